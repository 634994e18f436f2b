/*
 * Keeps each online player's expedition ship recorded in their persistent data and publishes a
 * fleet summary built from it. The static helpers read, register, move and clear a group of
 * expedition_ship_* keys, all gated by the has_expedition_ship flag. The tick handler counts down
 * queued respawn notices every tick. Every 20 ticks it matches live overworld Sable sub-levels to
 * players and writes their positions through updateExpeditionShipPosition. It also syncs crew
 * teams every 40 ticks and, every 60 ticks, writes the JSON that buildFleetStatusJson produces,
 * which sendFleetSyncPacket also sends to single players.
 */
package dev.jalrevan.fleet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.jalrevan.sanctuary.SanctuaryMenuNetworkSync;
import dev.jalrevan.ship.ShipInstanceRegistry;
import dev.jalrevan.ship.ShipModelRegistry;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3dc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fleet Hub — Real-Time Ship Position Tracker & Expedition Registry Sync.
 *
 * When a Sable ship sub-level exists for a player, its world position is read
 * directly from the Sable container every 20 ticks (once per second). Player
 * persistentData is updated so the fleetJson reflects the real current
 * position. When no sub-level matches, the player's existing persistentData
 * values are left untouched.
 *
 * On player respawn, {@code PENDING_RESPAWN_NOTIFY} queues a "you are back on
 * your ship" message delivered after a 1-second delay.
 */
public class FleetTeleportEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger(FleetTeleportEngine.class);

    /**
     * Pretty printing applies to both the packet payload string and the status file, since both
     * serialize through this instance.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A relative path, so java.io.File resolves it against the server process's working directory.
     */
    private static final String STATUS_PATH = "kubejs/data/fleet_live_status.json";

    /** Players awaiting the respawn notification, mapped to the remaining ticks before it is shown. */
    private static final Map<UUID, Integer> PENDING_RESPAWN_NOTIFY = new ConcurrentHashMap<>();

    // ═══════════════════════════════════════════════════════
    //  SHIP REGISTRY HELPERS
    // ═══════════════════════════════════════════════════════

    public static boolean hasActiveExpeditionShip(ServerPlayer player) {
        if (player == null) return false;
        // getBoolean yields false when the key was never written, so players who never registered
        // a ship report no ship.
        return player.getPersistentData().getBoolean("has_expedition_ship");
    }

    public static CompoundTag getExpeditionShipData(ServerPlayer player) {
        if (player == null) return null;
        CompoundTag pd = player.getPersistentData();
        // Returns null rather than an empty tag when no ship is registered, so callers must
        // null-check.
        if (!pd.getBoolean("has_expedition_ship")) return null;

        String activeShip = pd.getString("active_ship");
        if (activeShip.isBlank()) activeShip = "premiervaisseau";
        ShipModelRegistry.ShipModel model = ShipModelRegistry.get(activeShip);

        // A name from the model registry takes precedence over the stored name. For example, with
        // active_ship blank and the "premiervaisseau" model registered, its displayName is used
        // even if expedition_ship_name holds something else.
        String shipName = model != null ? model.displayName() : pd.getString("expedition_ship_name");
        if (shipName == null || shipName.isBlank()) shipName = "Vaisseau Pirate";

        CompoundTag out = new CompoundTag();
        out.putBoolean("available", true);
        out.putString("name", shipName);
        out.putString("shipName", shipName);
        // Missing coordinate keys read as 0, because CompoundTag.getInt defaults absent keys to 0.
        out.putInt("x", pd.getInt("expedition_ship_x"));
        out.putInt("y", pd.getInt("expedition_ship_y"));
        out.putInt("z", pd.getInt("expedition_ship_z"));
        out.putString("dim", pd.contains("expedition_ship_dim") ? pd.getString("expedition_ship_dim") : "minecraft:overworld");
        out.putString("owner", player.getScoreboardName());
        return out;
    }

    public static boolean registerExpeditionShip(ServerPlayer player, double x, double y, double z, String dim, String shipName) {
        if (player == null) return false;
        CompoundTag pd = player.getPersistentData();
        // Refuses to overwrite an existing registration. Callers must use
        // updateExpeditionShipPosition to move a ship or clearExpeditionShip to replace it.
        if (pd.getBoolean("has_expedition_ship")) return false;

        String activeShip = pd.getString("active_ship");
        if (activeShip.isBlank()) activeShip = "premiervaisseau";
        ShipModelRegistry.ShipModel model = ShipModelRegistry.get(activeShip);

        // A non-blank caller name wins. Otherwise the model's display name is used, then the fixed
        // default, so the stored name is never blank.
        String name = (shipName != null && !shipName.isBlank()) ? shipName
                : (model != null ? model.displayName() : "Vaisseau Pirate");

        pd.putBoolean("has_expedition_ship", true);
        pd.putString("expedition_ship_name", name);
        // Math.floor before the cast rounds negative coordinates down. For x = -3.2 it stores -4,
        // where a plain cast would give -3.
        pd.putInt("expedition_ship_x", (int) Math.floor(x));
        pd.putInt("expedition_ship_y", (int) Math.floor(y));
        pd.putInt("expedition_ship_z", (int) Math.floor(z));
        pd.putString("expedition_ship_dim", dim != null ? dim : "minecraft:overworld");
        return true;
    }

    public static void updateExpeditionShipPosition(ServerPlayer player, double x, double y, double z, String dim) {
        if (player == null) return;
        CompoundTag pd = player.getPersistentData();
        // Does nothing for unregistered players, which is why the tick scan sets
        // has_expedition_ship before calling this.
        if (!pd.getBoolean("has_expedition_ship")) return;
        pd.putInt("expedition_ship_x", (int) Math.floor(x));
        pd.putInt("expedition_ship_y", (int) Math.floor(y));
        pd.putInt("expedition_ship_z", (int) Math.floor(z));
        // A null dimension keeps the previously stored one instead of resetting it.
        if (dim != null) pd.putString("expedition_ship_dim", dim);
    }

    public static void clearExpeditionShip(ServerPlayer player) {
        if (player == null) return;
        CompoundTag pd = player.getPersistentData();
        // The flag is stored as false rather than removed, and the cached sub-level key is dropped
        // so the tick scan cannot re-match by key. A sub-level that ShipInstanceRegistry still
        // lists as owned by the player can still be re-matched and re-registered on a later scan.
        pd.putBoolean("has_expedition_ship", false);
        pd.remove("expedition_ship_name");
        pd.remove("expedition_ship_x");
        pd.remove("expedition_ship_y");
        pd.remove("expedition_ship_z");
        pd.remove("expedition_ship_dim");
        pd.remove("active_ship_sublevel_key");
    }

    // ═══════════════════════════════════════════════════════
    //  REAL-TIME SHIP POSITION SYNC (every 20 ticks)
    //
    //  Reads live Sable sub-level positions and updates the
    //  PO persistentData so fleetJson reflects the actual ship.
    // ═══════════════════════════════════════════════════════

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // With no players online the method returns before the countdown loop, so pending respawn
        // notices pause until someone is online.
        if (server == null || server.getPlayerList().getPlayers().isEmpty()) return;

        int tick = server.getTickCount();

        // ── Pending respawn notifications (1 s after respawn) ──────
        // Uses a per-tick countdown in PENDING_RESPAWN_NOTIFY.
        if (!PENDING_RESPAWN_NOTIFY.isEmpty()) {
            // ConcurrentHashMap iterators tolerate removal during iteration, so finished entries
            // can be removed inside the loop.
            for (var entry : PENDING_RESPAWN_NOTIFY.entrySet()) {
                int remaining = entry.getValue() - 1;
                // An entry queued at 20 is decremented on 20 consecutive ticks, and the message
                // fires on the tick that brings it to 0.
                if (remaining <= 0) {
                    PENDING_RESPAWN_NOTIFY.remove(entry.getKey());
                    // The player may have disconnected during the countdown. In that case the
                    // entry is removed without sending anything.
                    ServerPlayer p = server.getPlayerList().getPlayer(entry.getKey());
                    if (p != null) {
                        // The first and last literal lines frame the two translated message lines.
                        p.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
                        p.sendSystemMessage(Component.translatable("poh.fleet.you_are_back_on"));
                        p.sendSystemMessage(Component.translatable("poh.fleet.rightclick_the_amethyst_lectern"));
                        p.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
                    }
                } else {
                    entry.setValue(remaining);
                }
            }
        }

        // Everything below runs only on multiples of 20. This is why the 40 and 60 tick checks
        // further down also line up.
        if (tick % 20 != 0) return;

        // ── Sync FleetCrewRegistry shared teams (every 2nd call = every 2 s) ──
        if (tick % 40 == 0) {
            FleetCrewRegistry.syncCrewTeams(server);
        }

        // ── Sync ship positions from live Sable sub-level data ──────────
        ServerLevel overworld = server.overworld();
        if (overworld != null) {
            try {
                ServerSubLevelContainer container = SubLevelContainer.getContainer(overworld);
                if (container != null) {
                    List<ServerSubLevel> allSubLevels = container.getAllSubLevels();
                    for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                        CompoundTag pd = player.getPersistentData();
                        String uuid = player.getStringUUID();
                        String playerName = player.getScoreboardName();
                        // Blank when no sub-level has been matched yet or the ship was cleared.
                        String cachedKey = pd.getString("active_ship_sublevel_key");
                        int islandX = pd.getInt("island_x");
                        int islandZ = pd.getInt("island_z");

                        for (ServerSubLevel sl : allSubLevels) {
                            if (sl == null || sl.isRemoved()) continue;
                            // Sub-levels whose names match the hostile patterns are never
                            // attributed to a player.
                            if (ShipDeckLocator.isBotPirateSubLevel(sl)) continue;

                            String id = sl.getUniqueId().toString();
                            var pose = sl.logicalPose();
                            Vector3dc pos = pose.position();
                            double sx = pos.x(), sy = pos.y(), sz = pos.z();

                            // Island-proximity guard — same logic as checkShipAvailability
                            double islandDist = (islandX != 0 || islandZ != 0)
                                    ? Math.hypot(sx - islandX, sz - islandZ)
                                    : 999.0;
                            boolean islandFarEnough = islandDist >= 48.0 && sy >= 30.0;

                            // The cached key and registry ownership are tested on the same
                            // sub-level, so the first qualifying sub-level in container order
                            // wins. Unlike checkShipAvailability, the cached key gets no priority
                            // here.
                            boolean match = false;
                            if (!cachedKey.isBlank() && id.equals(cachedKey) && islandFarEnough) {
                                match = true;
                            } else {
                                ShipInstanceRegistry.ShipRecord record = ShipInstanceRegistry.getShip(id);
                                // Ownership accepts either a matching UUID string or a
                                // case-insensitive scoreboard name.
                                if (record != null
                                        && (record.ownerUuid().equals(uuid) || record.ownerName().equalsIgnoreCase(playerName))
                                        && islandFarEnough) {
                                    match = true;
                                }
                            }
                            if (!match) continue;

                            // Register ship exists at current live position
                            boolean hasExpedition = pd.getBoolean("has_expedition_ship");
                            if (!hasExpedition) {
                                // Setting the flag first is required, because
                                // updateExpeditionShipPosition returns early when it is false.
                                pd.putBoolean("has_expedition_ship", true);
                            }
                            updateExpeditionShipPosition(player, sx, sy, sz, "minecraft:overworld");
                            // Caching the matched id lets later scans and checkShipAvailability
                            // find this sub-level by key.
                            pd.putString("active_ship_sublevel_key", id);
                            break; // one match per player per tick is enough
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }

        // Write live status file every 3 seconds (60 ticks)
        if (tick % 60 == 0) {
            writeFleetLiveStatus(server);
        }
    }

    // ═══════════════════════════════════════════════════════
    //  FLEET SYNC — Send fleet data to a player (fleetJson)
    //
    //  Builds fleetJson from all online players and their ship positions.
    // ═══════════════════════════════════════════════════════

    /** Send a fleet sync packet to one player. */
    public static void sendFleetSyncPacket(ServerPlayer player) {
        if (player == null || player.server == null) return;
        try {
            JsonObject fleetObj = buildFleetStatusJson(player.server);

            CompoundTag payload = new CompoundTag();
            // The whole fleet object travels as one JSON string under the fleetJson key.
            payload.putString("fleetJson", GSON.toJson(fleetObj));
            SanctuaryMenuNetworkSync.sendPacket(
                    player, "po_sync_fleet_data", payload);
        } catch (Throwable t) {
            // Non-fatal: the packet is simply skipped
        }
    }

    /**
     * Build the full fleetJson object for all online Minecraft players.
     * Shared between {@link #sendFleetSyncPacket} and {@link #writeFleetLiveStatus}
     * to avoid duplication.
     */
    public static JsonObject buildFleetStatusJson(MinecraftServer server) {
        JsonObject fleetJson = new JsonObject();
        // Entries are keyed by scoreboard name, so the object holds one property per online
        // player.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String username = player.getScoreboardName();
            // checkShipAvailability also writes matched positions and the sub-level key into the
            // player's persistent data, so building this summary has side effects.
            ShipDeckLocator.ShipStatus status = ShipDeckLocator.checkShipAvailability(player);
            List<String> crew = FleetCrewRegistry.getAllCrewMembers(username, server);

            CompoundTag pd = player.getPersistentData();
            String activeShip = pd.getString("active_ship");
            if (activeShip.isBlank()) activeShip = "premiervaisseau";
            ShipModelRegistry.ShipModel model = ShipModelRegistry.get(activeShip);
            // This repeats the name resolution of getExpeditionShipData, so both report the same
            // ship name.
            String shipName = model != null ? model.displayName() : pd.getString("expedition_ship_name");
            if (shipName == null || shipName.isBlank()) shipName = "Vaisseau Pirate";

            JsonObject playerJson = new JsonObject();
            playerJson.addProperty("username", username);
            playerJson.addProperty("hasShip", status.available());
            playerJson.addProperty("shipName", shipName);
            playerJson.addProperty("shipKey", activeShip);
            // When no ship is available, the stored coordinates are reported, which read as 0 when
            // never written.
            playerJson.addProperty("x", status.available() ? status.x() : pd.getInt("expedition_ship_x"));
            playerJson.addProperty("y", status.available() ? status.y() : pd.getInt("expedition_ship_y"));
            playerJson.addProperty("z", status.available() ? status.z() : pd.getInt("expedition_ship_z"));

            JsonArray crewArray = new JsonArray();
            for (String member : crew) crewArray.add(member);
            playerJson.add("crewMembers", crewArray);

            fleetJson.add(username, playerJson);
        }
        return fleetJson;
    }

    // ═══════════════════════════════════════════════════════
    //  LIVE STATUS FILE & RESPAWN HOOK
    // ═══════════════════════════════════════════════════════

    private static void writeFleetLiveStatus(MinecraftServer server) {
        try {
            JsonObject out = buildFleetStatusJson(server);
            File f = new File(STATUS_PATH);
            // Creates the kubejs/data directory on first write. getParentFile is non-null here
            // because the path contains a directory part.
            f.getParentFile().mkdirs();
            // FileWriter without append truncates the file, so it always holds only the latest
            // snapshot.
            try (FileWriter w = new FileWriter(f, StandardCharsets.UTF_8)) {
                GSON.toJson(out, w);
            }
        } catch (Throwable t) {
            // Non-fatal: file I/O should not crash trackers
        }
    }

    /**
     * put replaces any pending countdown, so dying again before the notice restarts it at 20
     * ticks.
     */
    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Queue a deferred "you are back" notification arriving 20 ticks later
            PENDING_RESPAWN_NOTIFY.put(player.getUUID(), 20);
        }
    }
}
