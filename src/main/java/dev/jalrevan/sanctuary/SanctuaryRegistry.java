/*
 * Keeps an in-memory map of player islands keyed by owner UUID and answers whether a point lies
 * inside any island's spherical dome. The map is filled from a JSON file under kubejs data and
 * then passed to SanctuaryAutoDiscovery with the server. Lookups reload lazily: getPlayerIsland
 * reloads when the map is empty or the primary file is newer than the last load, and findIslandAt
 * reloads once more than a minute has passed. registerAndSaveIsland and removePlayerIsland change
 * the map and rewrite the file through a temporary file moved into place. getPlayerIsland also
 * mirrors the island into the player's persistent NBT, which getPlayerFaction and
 * isPlayerAuthorized read back.
 */
package dev.jalrevan.sanctuary;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SanctuaryRegistry {
    private static final Logger LOGGER = LogManager.getLogger("SanctuaryRegistry");
    public static final double DOME_RADIUS = 48.0;
    /**
     * Containment checks compare squared distances, so no square root is taken; 48 squared is
     * 2304.
     */
    public static final double DOME_RADIUS_SQ = DOME_RADIUS * DOME_RADIUS;
    /**
     * Y used when an island entry or the player's NBT carries no altitude.
     */
    public static final int DEFAULT_ALTITUDE = 250;

    /**
     * One island: its JSON key as id, its owner, its faction and the integer centre of its dome.
     */
    public record IslandData(String id, UUID ownerUuid, String ownerName, String faction, int x, int y, int z) {
        public double distanceSqTo(double px, double py, double pz) {
            double dx = px - this.x;
            double dy = py - this.y;
            double dz = pz - this.z;
            return dx * dx + dy * dy + dz * dz;
        }

        /**
         * Sphere test: a point 30 blocks east of and 40 blocks above the centre gives 900 + 1600 =
         * 2500, above 2304, so it is outside.
         */
        public boolean isInside(double px, double py, double pz) {
            return distanceSqTo(px, py, pz) <= DOME_RADIUS_SQ;
        }

        /**
         * Cylinder test that ignores height and widens the radius by buffer before squaring; a
         * buffer of 2 compares against 50 squared, which is 2500.
         */
        public boolean isInsideXZ(double px, double pz, double buffer) {
            double dx = px - this.x;
            double dz = pz - this.z;
            return (dx * dx + dz * dz) <= (DOME_RADIUS + buffer) * (DOME_RADIUS + buffer);
        }
    }

    /**
     * Shared by every static method; keyed by owner UUID, so each owner holds at most one island
     * and a later put replaces the earlier one.
     */
    private static final Map<UUID, IslandData> ISLANDS_BY_OWNER = new ConcurrentHashMap<>();
    /**
     * Milliseconds of the last complete file parse; it stays 0 while no file has loaded, so every
     * findIslandAt call tries a reload.
     */
    private static long lastFileReload = 0;

    public static void reloadIslands(MinecraftServer server) {
        // The first of three relative paths that exists is used, resolved against the process
        // working directory.
        File file = new File("kubejs/data/registered_islands.json");
        if (!file.exists()) {
            file = new File("server_core/kubejs/data/registered_islands.json");
        }
        if (!file.exists()) {
            file = new File("JalreVan/server_core/kubejs/data/registered_islands.json");
        }

        // With no file the map keeps its current contents and only auto-discovery runs.
        if (!file.exists()) {
            if (server != null) {
                SanctuaryAutoDiscovery.discoverAndRegisterIslands(server, ISLANDS_BY_OWNER);
            }
            return;
        }

        try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
            // Cleared only after the file parsed as a JSON object, so a malformed file leaves the
            // previous islands in place.
            ISLANDS_BY_OWNER.clear();
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                if (entry.getValue().isJsonObject()) {
                    JsonObject data = entry.getValue().getAsJsonObject();
                    // Entries with a missing or empty ownerUUID are skipped silently, while an
                    // unparseable one is logged and skipped; other missing fields default to
                    // "Inconnu", "blue", x and z 0 and DEFAULT_ALTITUDE.
                    String ownerUuidStr = data.has("ownerUUID") ? data.get("ownerUUID").getAsString() : "";
                    if (!ownerUuidStr.isEmpty()) {
                        UUID ownerUuid;
                        try {
                            ownerUuid = UUID.fromString(ownerUuidStr);
                        } catch (IllegalArgumentException e) {
                            LOGGER.warn("[SanctuaryRegistry] Skipping island {} with invalid ownerUUID.", entry.getKey());
                            continue;
                        }
                        String ownerName = data.has("ownerName") ? data.get("ownerName").getAsString() : "Inconnu";
                        String faction = data.has("faction") ? data.get("faction").getAsString() : "blue";
                        int x = data.has("x") ? data.get("x").getAsInt() : 0;
                        int y = data.has("y") ? data.get("y").getAsInt() : DEFAULT_ALTITUDE;
                        int z = data.has("z") ? data.get("z").getAsInt() : 0;
                        ISLANDS_BY_OWNER.put(ownerUuid, new IslandData(entry.getKey(), ownerUuid, ownerName, faction, x, y, z));
                    }
                }
            }
            // Reached only when every entry parsed; an exception inside the loop leaves the map
            // partly filled and this timestamp unchanged.
            lastFileReload = System.currentTimeMillis();
            LOGGER.info("[SanctuaryRegistry] Loaded {} registered player islands.", ISLANDS_BY_OWNER.size());
        } catch (Exception e) {
            LOGGER.error("[SanctuaryRegistry] Failed loading registered_islands.json: ", e);
        }

        // Runs whether the file load succeeded or failed.
        if (server != null) {
            SanctuaryAutoDiscovery.discoverAndRegisterIslands(server, ISLANDS_BY_OWNER);
        }
    }

    public static IslandData getPlayerIsland(ServerPlayer player) {
        if (player == null) return null;

        File file = new File("kubejs/data/registered_islands.json");
        // Only the first path's modification time is compared, so a file found at a fallback path
        // is re-read here only when the map is empty.
        if (ISLANDS_BY_OWNER.isEmpty() || (file.exists() && file.lastModified() > lastFileReload)) {
            reloadIslands(player.getServer());
        }

        UUID uuid = player.getUUID();
        IslandData data = ISLANDS_BY_OWNER.get(uuid);

        // Fall back to a name match for entries without an owner UUID and re-key them under the player's current UUID
        if (data == null) {
            String playerName = player.getName().getString();
            for (IslandData knownData : ISLANDS_BY_OWNER.values()) {
                if (knownData.ownerUuid() == null && knownData.ownerName() != null && knownData.ownerName().equalsIgnoreCase(playerName)) {
                    data = knownData;
                    ISLANDS_BY_OWNER.put(uuid, data);
                    break;
                }
            }
        }

        // Last resort: rebuild the island from NBT written by an earlier call, then store it in
        // the map and the file; a missing island_x or island_z reads as 0.
        if (data == null) {
            CompoundTag nbt = player.getPersistentData();
            if (nbt.getBoolean("has_island")) {
                int nx = nbt.getInt("island_x");
                int ny = nbt.contains("island_y") ? nbt.getInt("island_y") : DEFAULT_ALTITUDE;
                int nz = nbt.getInt("island_z");
                String faction = nbt.getString("faction");
                if (faction == null || faction.isEmpty()) {
                    faction = "blue";
                }
                data = new IslandData("island_" + uuid.toString(), uuid, player.getName().getString(), faction, nx, ny, nz);
                ISLANDS_BY_OWNER.put(uuid, data);
                registerAndSaveIsland(data);
            }
        }

        // Written back on every successful lookup, so the NBT fallback above and the coordinate
        // check in isPlayerAuthorized see the current island.
        if (data != null) {
            CompoundTag nbt = player.getPersistentData();
            nbt.putBoolean("has_island", true);
            nbt.putString("faction", data.faction());
            nbt.putInt("island_x", data.x());
            nbt.putInt("island_y", data.y());
            nbt.putInt("island_z", data.z());
        }

        return data;
    }

    /**
     * Order of sources: the island's faction, then the NBT faction, then "blue"; any empty value
     * passes to the next source.
     */
    public static String getPlayerFaction(ServerPlayer player) {
        if (player == null) return "blue";
        IslandData node = getPlayerIsland(player);
        if (node != null && node.faction() != null && !node.faction().isEmpty()) {
            return node.faction();
        }
        CompoundTag nbt = player.getPersistentData();
        if (nbt.contains("faction")) {
            String f = nbt.getString("faction");
            if (!f.isEmpty()) return f;
        }
        return "blue";
    }

    public static IslandData findIslandAt(double x, double y, double z) {
        // Reloads without a server, so auto-discovery is skipped on this path.
        if (System.currentTimeMillis() - lastFileReload > 60000L) {
            reloadIslands(null);
        }
        // Returns the first dome that contains the point in map iteration order, which
        // ConcurrentHashMap does not define, so overlapping domes give no fixed winner.
        for (IslandData data : ISLANDS_BY_OWNER.values()) {
            if (data.isInside(x, y, z)) {
                return data;
            }
        }
        return null;
    }

    public static boolean isInsideAnySanctuary(net.minecraft.core.BlockPos pos) {
        if (pos == null) return false;
        return findIslandAt(pos.getX(), pos.getY(), pos.getZ()) != null;
    }

    public static boolean isInsideAnySanctuary(net.minecraft.world.phys.Vec3 vec) {
        if (vec == null) return false;
        return findIslandAt(vec.x, vec.y, vec.z) != null;
    }

    public static boolean isInsideAnySanctuary(double x, double y, double z) {
        return findIslandAt(x, y, z) != null;
    }

    /**
     * Case-insensitive name match returning the first island found.
     */
    public static IslandData getIslandByOwner(String ownerName) {
        if (ownerName == null || ownerName.isBlank()) return null;
        for (IslandData data : ISLANDS_BY_OWNER.values()) {
            if (data.ownerName() != null && data.ownerName().equalsIgnoreCase(ownerName)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Checks in order: owner UUID, name match on an island without UUID, NBT island X and Z equal
     * to the island's (Y ignored), then operators at permission level 2 only when in creative, in
     * spectator or flagged admin_barrier_bypass.
     */
    public static boolean isPlayerAuthorized(ServerPlayer player, IslandData island) {
        if (player == null || island == null) return false;

        if (player.getUUID().equals(island.ownerUuid())) return true;

        if (island.ownerUuid() == null && island.ownerName() != null && island.ownerName().equalsIgnoreCase(player.getName().getString())) return true;

        CompoundTag nbt = player.getPersistentData();
        if (nbt.getBoolean("has_island") && nbt.getInt("island_x") == island.x() && nbt.getInt("island_z") == island.z()) return true;

        if (player.hasPermissions(2)) {
            return player.isCreative() || player.isSpectator() || player.getPersistentData().getBoolean("admin_barrier_bypass");
        }

        return false;
    }

    /**
     * The map is updated before any disk work, so the in-memory island stands even if the write
     * fails.
     */
    public static void registerAndSaveIsland(IslandData newIsland) {
        if (newIsland == null) return;
        ISLANDS_BY_OWNER.put(newIsland.ownerUuid(), newIsland);

        File file = new File("kubejs/data/registered_islands.json");
        if (!file.exists()) {
            file = new File("server_core/kubejs/data/registered_islands.json");
        }

        try {
            JsonObject root = new JsonObject();
            // An unreadable existing file aborts the save rather than replacing it with a file
            // holding only this island.
            if (file.exists()) {
                try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
                    root = JsonParser.parseReader(reader).getAsJsonObject();
                } catch (Exception e) {
                    LOGGER.error("[SanctuaryRegistry] Could not read registered_islands.json, island not saved: ", e);
                    return;
                }
            } else {
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
            }

            JsonObject nodeObj = new JsonObject();
            nodeObj.addProperty("id", newIsland.id());
            nodeObj.addProperty("ownerUUID", newIsland.ownerUuid().toString());
            nodeObj.addProperty("ownerName", newIsland.ownerName());
            nodeObj.addProperty("faction", newIsland.faction());
            nodeObj.addProperty("x", newIsland.x());
            nodeObj.addProperty("y", newIsland.y());
            nodeObj.addProperty("z", newIsland.z());

            // Keyed by id, so saving the same id again replaces its entry, while an older entry of
            // the same owner under another id stays in the file.
            root.add(newIsland.id(), nodeObj);

            // The whole JSON goes to a sibling .tmp file which is then moved over the target in
            // one atomic step, so a reader never sees a partly written file; a failing move is
            // caught below.
            File tmp = new File(file.getPath() + ".tmp");
            try (java.io.FileWriter writer = new java.io.FileWriter(tmp, StandardCharsets.UTF_8)) {
                com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
                gsonBuilder.setPrettyPrinting();
                com.google.gson.Gson gson = gsonBuilder.create();
                gson.toJson(root, writer);
            }
            java.nio.file.Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            LOGGER.info("[SanctuaryRegistry] Saved island {} for player {} to disk.", newIsland.id(), newIsland.ownerName());
        } catch (Exception e) {
            LOGGER.error("[SanctuaryRegistry] Failed saving island to disk: ", e);
        }
    }

    public static void removePlayerIsland(String uuidStr) {
        if (uuidStr == null) return;
        // An unparseable string leaves the map untouched but still drops file entries whose
        // ownerUUID equals the string exactly.
        try {
            UUID uuid = UUID.fromString(uuidStr);
            ISLANDS_BY_OWNER.remove(uuid);
        } catch (Exception ignored) {}

        File file = new File("kubejs/data/registered_islands.json");
        if (!file.exists()) {
            file = new File("server_core/kubejs/data/registered_islands.json");
        }

        if (!file.exists()) return;

        try {
            JsonObject root;
            try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            }
            java.util.List<String> keysToRemove = new java.util.ArrayList<>();
            for (String key : root.keySet()) {
                JsonObject node = root.getAsJsonObject(key);
                if (node != null && node.has("ownerUUID") && node.get("ownerUUID").getAsString().equals(uuidStr)) {
                    keysToRemove.add(key);
                }
            }
            // Keys are collected first and removed afterwards so the key set is not changed while
            // it is being iterated.
            for (String k : keysToRemove) {
                root.remove(k);
            }
            File tmp = new File(file.getPath() + ".tmp");
            try (java.io.FileWriter writer = new java.io.FileWriter(tmp, StandardCharsets.UTF_8)) {
                com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
                gsonBuilder.setPrettyPrinting();
                com.google.gson.Gson gson = gsonBuilder.create();
                gson.toJson(root, writer);
            }
            java.nio.file.Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            LOGGER.error("[SanctuaryRegistry] Error removing island from disk: {}", e.getMessage());
        }
    }

    /**
     * Live view of the map's values, not a copy: later reloads, saves and removals show through
     * it.
     */
    public static java.util.Collection<IslandData> getAllIslands() {
        return ISLANDS_BY_OWNER.values();
    }
}
