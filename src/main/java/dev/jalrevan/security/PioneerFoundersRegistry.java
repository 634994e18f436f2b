/*
 * Records every joining player once in a JSON file, under a "pioneers" object keyed by UUID
 * string, and shows a welcome banner. A login reaches the file only while the persistent
 * "is_alpha_pioneer" tag is unset. The tag and a join date are written only after a fresh read of
 * the file confirms the UUID, so a failed write is retried on the next login. File access goes
 * through two static synchronized methods, and new content is written to a temporary file that
 * then replaces the registry by an atomic move.
 */
package dev.jalrevan.security;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sistema de Registro Exclusivo para Alpha Pioneers!
 * Salva a validação dos jogadores que entram no servidor durante o estágio Alpha / Early Access
 * para futura distribuição de recompensas de lançamento final.
 * Exibe um banner de boas-vindas.
 */
public class PioneerFoundersRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger(PioneerFoundersRegistry.class);
    /**
     * A relative path, resolved against the server process's working directory.
     */
    private static final String REGISTRY_PATH = "kubejs/data/alpha_pioneers_registry.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MinecraftServer server = player.getServer();
            if (server == null) return;

            CompoundTag pData = player.getPersistentData();
            String uuidStr = player.getUUID().toString();
            String playerName = player.getScoreboardName();

            // Register player into registry if not already there
            if (!pData.getBoolean("is_alpha_pioneer")) {
                // Thread-safe file update
                registerPioneerInFile(uuidStr, playerName);

                // The file is read again rather than trusting the write, because
                // registerPioneerInFile logs and swallows its errors.
                if (isPioneerInFile(uuidStr)) {
                    pData.putBoolean("is_alpha_pioneer", true);
                    // Instant.toString gives an ISO-8601 UTC timestamp.
                    pData.putString("pioneer_joined_date", Instant.now().toString());
                }
            }

            // Schedule alpha welcome banner (40 ticks later)
            server.tell(new TickTask(server.getTickCount() + 40, () -> {
                // The task runs once the server tick count reaches the target, 40 ticks (2 seconds
                // at 20 ticks per second) after login. It is skipped if the player is not alive
                // then.
                if (player.isAlive()) {
                    sendWelcomeBanner(player);
                }
            }));
        }
    }

    /**
     * Both file methods synchronize on the class, so one thread's read-modify-write cannot
     * interleave with another's within this server process.
     */
    private static synchronized void registerPioneerInFile(String uuidStr, String playerName) {
        try {
            File file = new File(REGISTRY_PATH);
            JsonObject registry;

            if (file.exists()) {
                try (FileReader reader = new FileReader(file)) {
                    // getAsJsonObject throws if the top-level value is not an object; the catch
                    // below logs it and nothing is written.
                    registry = JsonParser.parseReader(reader).getAsJsonObject();
                }
            } else {
                // Creates the "kubejs/data" directories before the first write.
                file.getParentFile().mkdirs();
                registry = new JsonObject();
                registry.addProperty("phase", "Early Access / Alpha Development");
                registry.addProperty("registered_count", 0);
                registry.add("pioneers", new JsonObject());
            }

            JsonObject pioneers = registry.getAsJsonObject("pioneers");
            // Restores a missing "pioneers" object so an otherwise valid file can still take new
            // entries.
            if (pioneers == null) {
                pioneers = new JsonObject();
                registry.add("pioneers", pioneers);
            }

            // Look up if player is already added
            if (!pioneers.has(uuidStr)) {
                // A UUID already present is left untouched, so renamed players keep their first
                // recorded username and no write happens.
                JsonObject pioneerData = new JsonObject();
                pioneerData.addProperty("username", playerName);
                pioneerData.addProperty("registered_at", Instant.now().toString());
                pioneerData.addProperty("reward_tier", "Founder Pioneer (Exclusive)");

                pioneers.add(uuidStr, pioneerData);
                // The count is recomputed from the map size. Example: 3 existing entries plus this
                // one stores 4.
                registry.addProperty("registered_count", pioneers.size());

                // The registry is written to a ".tmp" file first and then moved over the old one,
                // so no reader sees a half-written file. A file system that cannot move atomically
                // throws, and the catch below handles it.
                File tmp = new File(file.getPath() + ".tmp");
                try (FileWriter writer = new FileWriter(tmp)) {
                    GSON.toJson(registry, writer);
                }
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                LOGGER.info("[PioneersRegistry] New Alpha Pioneer registered: {} ({}) - Total: {}", playerName, uuidStr, pioneers.size());
            }

        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            LOGGER.error("[PioneersRegistry] Error updating pioneer registry: {}", e.getMessage());
        }
    }

    private static synchronized boolean isPioneerInFile(String uuidStr) {
        // A missing or unparsable file falls into the catch and reports the player as not
        // registered.
        try (FileReader reader = new FileReader(REGISTRY_PATH)) {
            JsonObject pioneers = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("pioneers");
            return pioneers != null && pioneers.has(uuidStr);
        } catch (Exception e) {
            return false;
        }
    }

    private static void sendWelcomeBanner(ServerPlayer player) {
        player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        player.sendSystemMessage(Component.literal("§e⭐ [EARLY ACCESS / ALPHA PIONEER]"));
        player.sendSystemMessage(Component.literal("§fThe server is currently in active development."));
        player.sendSystemMessage(Component.literal("§a✔ You are registered as an Official Alpha Pioneer!"));
        player.sendSystemMessage(Component.literal("§b🎁 Exclusive & Unique Founder rewards will be awarded on final release."));
        player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
    }
}
