/*
 * Keeps an in-memory map of ship records and mirrors it to a pretty-printed JSON file, which is
 * reloaded when the server starts. Each call that changes the map sets the dirty flag and saves at
 * once. The tick handler saves again every 6000 ticks while the flag is still set, which repeats a
 * save that did not finish. Loading and saving are synchronized on the class, while reads go
 * straight to the concurrent map.
 */
package dev.jalrevan.ship;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persistent registry of all ships attached to players, stored as JSON on disk.
 */
public class ShipInstanceRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(ShipInstanceRegistry.class);
    /**
     * Relative path, resolved against the working directory. Saving always writes here, while
     * loading also tries a copy under a server_core/ prefix when this one is missing.
     */
    private static final String REGISTRY_PATH = "kubejs/data/registered_ships.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public record ShipRecord(
            String sKey,
            String ownerUuid,
            String ownerName,
            String modelKey,
            boolean isStarter,
            long createdAt,
            long updatedAt
    ) {}

    /**
     * Keyed by sKey, which is also the key of each object in the JSON file. The concurrent map
     * lets reads run without the class lock that load and save hold.
     */
    private static final Map<String, ShipRecord> SHIPS = new ConcurrentHashMap<>();
    /**
     * Set by every change to SHIPS and cleared only after a successful load or save, so a write
     * that threw leaves it true for the periodic attempt.
     */
    private static boolean dirty = false;

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        loadFromDisk();
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        var server = event.getServer();
        if (server == null) {
            return;
        }
        // Each change already calls saveToDisk, so dirty is normally still set here only when that
        // save did not complete, and this acts as a retry.
        if (server.getTickCount() % 6000 == 0 && dirty) { // Save every 5 minutes if modified
            saveToDisk();
        }
    }

    public static synchronized void loadFromDisk() {
        File file = new File(REGISTRY_PATH);
        if (!file.exists()) {
            file = new File("server_core/" + REGISTRY_PATH);
        }
        if (!file.exists()) {
            return;
        }

        try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // Cleared only after the root parsed as an object, so an unparsable file keeps the
            // current entries. An entry with a bad field type is skipped, and the others still load.
            SHIPS.clear();
            for (var entry : root.entrySet()) {
                if (!entry.getValue().isJsonObject()) continue;
                JsonObject obj = entry.getValue().getAsJsonObject();
                // The JSON object key, not the stored sKey field, becomes the record key, so
                // renaming a key in the file renames the ship.
                String key = entry.getKey();
                try {
                    // Missing fields fall back to defaults: an empty owner UUID, a fixed owner
                    // name, the premiervaisseau model, not a starter, createdAt set to the load
                    // time and updatedAt equal to createdAt.
                    String ownerUuid = obj.has("ownerUUID") ? obj.get("ownerUUID").getAsString() : "";
                    String ownerName = obj.has("ownerName") ? obj.get("ownerName").getAsString() : "Inconnu";
                    String modelKey = obj.has("modelKey") ? obj.get("modelKey").getAsString() : "premiervaisseau";
                    boolean isStarter = obj.has("isStarter") && obj.get("isStarter").getAsBoolean();
                    long createdAt = obj.has("createdAt") ? obj.get("createdAt").getAsLong() : System.currentTimeMillis();
                    long updatedAt = obj.has("updatedAt") ? obj.get("updatedAt").getAsLong() : createdAt;

                    SHIPS.put(key, new ShipRecord(key, ownerUuid, ownerName, modelKey, isStarter, createdAt, updatedAt));
                } catch (RuntimeException e) {
                    LOGGER.error("[ShipInstanceRegistry] Skipped unreadable ship {}: {}", key, e.getMessage());
                }
            }
            dirty = false;
            LOGGER.info("[ShipInstanceRegistry] Loaded {} airship(s) from disk.", SHIPS.size());
        } catch (Exception e) {
            LOGGER.error("[ShipInstanceRegistry] Failed to read {}: {}", REGISTRY_PATH, e.getMessage());
        }
    }

    /**
     * Builds the whole JSON tree from the current SHIPS values and writes it to a .tmp sibling
     * before moving it over the real file, so a crash mid-write leaves the previous file intact.
     */
    public static synchronized void saveToDisk() {
        File file = new File(REGISTRY_PATH);
        try {
            // Creates kubejs/data when it does not exist yet, since the temp file is written into
            // that directory.
            file.getParentFile().mkdirs();
            JsonObject root = new JsonObject();
            for (ShipRecord record : SHIPS.values()) {
                JsonObject obj = new JsonObject();
                obj.addProperty("sKey", record.sKey());
                obj.addProperty("ownerUUID", record.ownerUuid());
                obj.addProperty("ownerName", record.ownerName());
                obj.addProperty("modelKey", record.modelKey());
                obj.addProperty("isStarter", record.isStarter());
                obj.addProperty("createdAt", record.createdAt());
                obj.addProperty("updatedAt", record.updatedAt());
                root.add(record.sKey(), obj);
            }
            File tmp = new File(file.getPath() + ".tmp");
            try (FileWriter writer = new FileWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            // If the filesystem cannot perform an atomic replace, the move throws and is logged
            // below, and dirty stays true.
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            dirty = false;
        } catch (Exception e) {
            LOGGER.error("[ShipInstanceRegistry] Failed to write {}: {}", REGISTRY_PATH, e.getMessage());
        }
    }

    /**
     * A null or empty key is ignored. Registering an existing key replaces its record and resets
     * both timestamps to now, so the earlier createdAt is lost.
     */
    public static void registerShip(String key, String ownerUuid, String ownerName, String modelKey, boolean isStarter) {
        if (key == null || key.isEmpty()) return;
        long now = System.currentTimeMillis();
        SHIPS.put(key, new ShipRecord(key, ownerUuid, ownerName, modelKey, isStarter, now, now));
        dirty = true;
        saveToDisk();
    }

    /**
     * Saves only when a record was actually removed. An unknown key changes nothing and writes
     * nothing.
     */
    public static void unregisterShip(String key) {
        if (key == null) return;
        if (SHIPS.remove(key) != null) {
            dirty = true;
            saveToDisk();
        }
    }

    public static ShipRecord getShip(String key) {
        if (key == null) return null;
        return SHIPS.get(key);
    }

    /**
     * Returns an unmodifiable copy, so callers cannot change the registry through it and do not
     * see later changes.
     */
    public static Map<String, ShipRecord> getAllShips() {
        return Map.copyOf(SHIPS);
    }

    /**
     * Moves every ship whose owner UUID matches oldOwnerUuid, ignoring case, to the new owner.
     * Model, starter flag and createdAt are kept, and updatedAt is stamped with the current time.
     */
    public static void transferOwnership(String oldOwnerUuid, String newOwnerUuid, String newOwnerName) {
        if (oldOwnerUuid == null || newOwnerUuid == null) return;
        boolean changed = false;
        for (var entry : SHIPS.entrySet()) {
            ShipRecord r = entry.getValue();
            // Replacing a value while iterating is allowed on a ConcurrentHashMap. The key set
            // does not change, so each matching ship is rewritten once.
            if (r.ownerUuid() != null && r.ownerUuid().equalsIgnoreCase(oldOwnerUuid)) {
                SHIPS.put(entry.getKey(), new ShipRecord(
                        r.sKey(),
                        newOwnerUuid,
                        newOwnerName,
                        r.modelKey(),
                        r.isStarter(),
                        r.createdAt(),
                        System.currentTimeMillis()
                ));
                changed = true;
            }
        }
        if (changed) {
            dirty = true;
            saveToDisk();
        }
    }
}
