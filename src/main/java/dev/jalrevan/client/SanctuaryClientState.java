/*
 * Holds the client's view of the player's own island (coordinates and faction) and the list of
 * islands shown on the map, all in static fields shared by every caller. updateIsland and
 * updateAllIslands feed that list from incoming data, while getAllIslands fills it with 36
 * computed placeholder islands when nothing has arrived yet. hasCoords tries two fallback sources
 * whenever no coordinates are known: a reflective field lookup on another mod's class, then the
 * local player's persistent NBT. Throughout, an island with x = 0 and z = 0 counts as not placed.
 */
package dev.jalrevan.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jalrevan.island.IslandGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class SanctuaryClientState {
    private static int islandX = 0;
    private static int islandY = 250;
    private static int islandZ = 0;
    /**
     * Stays false while x and z are both zero, whatever y is, so (0, 120, 0) still means no
     * island.
     */
    private static boolean hasIslandCoords = false;
    private static String faction = "sky_tides"; // Valeur par défaut

    public record ClientIsland(String ownerName, String faction, int x, int y, int z) {}

    /**
     * A copy-on-write list, so readers iterating it see a stable snapshot while updates clear and
     * refill it.
     */
    private static final List<ClientIsland> ALL_ISLANDS = new CopyOnWriteArrayList<>();

    /**
     * Met à jour les coordonnées et la faction de l'île du joueur.
     */
    public static void updateIsland(int x, int y, int z, String factionName) {
        islandX = x;
        islandY = y;
        islandZ = z;
        hasIslandCoords = (x != 0 || z != 0);
        if (factionName != null && !factionName.isEmpty()) {
            // Only a non-empty name replaces the faction, so null or "" keeps the previous value.
            faction = factionName.toLowerCase();
        }

        if (hasIslandCoords) {
            // Ajouter l'île à la liste pour la carte si elle n'y est pas encore
            boolean exists = false;
            // Duplicates are detected by x and z alone, so an existing entry at the same spot is
            // kept unchanged even if y or faction differ.
            for (ClientIsland isl : ALL_ISLANDS) {
                if (isl.x() == x && isl.z() == z) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                ALL_ISLANDS.add(new ClientIsland("Mon Sanctuaire", faction, x, y, z));
            }
        }
    }

    public static void updateAllIslands(String json) {
        if (json == null || json.isEmpty()) return;
        try {
            // A top-level value that is not an array throws, and the catch below leaves the list
            // untouched.
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            List<ClientIsland> islands = new ArrayList<>();
            for (JsonElement element : array) {
                if (!element.isJsonObject()) continue;
                JsonObject obj = element.getAsJsonObject();
                // Missing keys fall back to defaults, so an entry with neither x nor z becomes (0,
                // 250, 0) and is skipped by the placement check.
                String name = obj.has("name") ? obj.get("name").getAsString() : "Inconnu";
                String fac = obj.has("faction") ? obj.get("faction").getAsString() : "sky_tides";
                int x = obj.has("x") ? obj.get("x").getAsInt() : 0;
                int y = obj.has("y") ? obj.get("y").getAsInt() : 250;
                int z = obj.has("z") ? obj.get("z").getAsInt() : 0;
                if (x == 0 && z == 0) continue; // Ignorer les îles non placées
                islands.add(new ClientIsland(name, fac, x, y, z));
            }
            // An input with no placed islands, such as "[]", keeps the previous list instead of
            // emptying it.
            if (!islands.isEmpty()) {
                ALL_ISLANDS.clear();
                ALL_ISLANDS.addAll(islands);
            }
        } catch (Throwable e) {
            // Ignorer les erreurs de parsing JSON
        }
    }

    /**
     * Returns the live shared list, not a copy, so callers see later updates; an empty list is
     * first filled with placeholders.
     */
    public static List<ClientIsland> getAllIslands() {
        if (ALL_ISLANDS.isEmpty()) {
            ensureDeterministicIslands();
        }
        return ALL_ISLANDS;
    }

    private static void ensureDeterministicIslands() {
        if (!ALL_ISLANDS.isEmpty()) return;
        
        // Toujours s'assurer que mon îlot personnel est correctement chargé si on a les coordonnées
        hasCoords();

        List<ClientIsland> virtual = new ArrayList<>();
        // Three factions times indices 0 to 11 gives 36 entries, with positions taken from
        // IslandGeometry.calculateIslandCoords.
        for (IslandGeometry.FactionInfo faction : new IslandGeometry.FactionInfo[]{IslandGeometry.BLUE, IslandGeometry.RED, IslandGeometry.GOLD}) {
            for (int i = 0; i < 12; i++) {
                BlockPos pos = IslandGeometry.calculateIslandCoords(faction, i);
                
                String name;
                // The player's island is recognised by x and z only, as elsewhere in this class.
                if (hasIslandCoords && pos.getX() == islandX && pos.getZ() == islandZ) {
                    name = "Mon Sanctuaire";
                } else {
                    name = "Sanctuaire " + (i + 1) + " (" + faction.displayName() + ")";
                }
                
                virtual.add(new ClientIsland(name, faction.id(), pos.getX(), pos.getY(), pos.getZ()));
            }
        }
        ALL_ISLANDS.addAll(virtual);
    }

    /**
     * Each call made while no coordinates are known retries the fallbacks, so the lookup repeats
     * until one of them succeeds.
     */
    public static boolean hasCoords() {
        if (!hasIslandCoords) {
            checkFallback();
        }
        return hasIslandCoords;
    }

    public static int getIslandX() {
        return islandX;
    }

    public static int getIslandY() {
        return islandY;
    }

    public static int getIslandZ() {
        return islandZ;
    }

    public static String getFaction() {
        return faction;
    }

    /**
     * Tries the reflective lookup first and returns early if that reports coordinates, so the NBT
     * is then not read; any lookup failure, such as a missing class or field, is swallowed. That
     * path sets the flag to true even at (0, 0) and leaves the faction unchanged.
     */
    private static void checkFallback() {
        // Fallback 1 : Vérifier via réflexion Java si CelestialMarketMod possède les coordonnées
        try {
            Class<?> cmClass = Class.forName("com.zaldetia.market.CelestialMarketMod");
            java.lang.reflect.Field hasCoordsField = cmClass.getField("hasIslandCoords");
            if (hasCoordsField.getBoolean(null)) {
                islandX = cmClass.getField("islandX").getInt(null);
                islandY = cmClass.getField("islandY").getInt(null);
                islandZ = cmClass.getField("islandZ").getInt(null);
                hasIslandCoords = true;
                return;
            }
        } catch (Throwable ignored) {
        }

        // Fallback 2 : Vérifier dans les données persistantes du joueur
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return;

        CompoundTag data = mc.player.getPersistentData();
        if (data.contains("island_x") && data.contains("island_z")) {
            islandX = data.getInt("island_x");
            // A missing island_y falls back to 250, the same as the field's initial value.
            islandY = data.contains("island_y") ? data.getInt("island_y") : 250;
            islandZ = data.getInt("island_z");
            // Applies the same origin rule as updateIsland: stored coordinates of (0, 0) still
            // mean no island.
            hasIslandCoords = (islandX != 0 || islandZ != 0);
            if (data.contains("faction")) {
                faction = data.getString("faction").toLowerCase();
            }
        }
    }
}
