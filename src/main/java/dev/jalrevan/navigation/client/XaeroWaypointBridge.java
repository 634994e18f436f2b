/*
 * Applies a server-sent marker tag to the Xaero minimap's current world, keeping waypoints for the
 * player's island and ship, the world centre, ally beacons and graves in step with that tag.
 * applyMarkerUpdate is the entry point and hands the tag to updateWaypointsInternal, which runs
 * its sections in a fixed order. Each section adds, moves or deletes waypoints through
 * upsertWaypoint, which finds an existing waypoint by a case-insensitive name or alias using
 * matchesName. One changed flag gathers the results of every section, so the world is saved at
 * most once per call. Unchanged waypoints are left alone, so reapplying the same tag normally
 * changes nothing.
 */
package dev.jalrevan.navigation.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.jalrevan.navigation.CompassNavigationSync;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.common.minimap.waypoints.WaypointVisibilityType;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.minimap.waypoint.set.WaypointSet;
import xaero.hud.minimap.world.MinimapWorld;

public class XaeroWaypointBridge {
    private static final Logger LOGGER = LogManager.getLogger("PoH-XaeroBridge");
    private static final Gson GSON = new Gson();
    /**
     * Gson needs this captured generic type to build a List of NavWaypoint records from the JSON
     * array; a plain List.class would lose the element type to erasure.
     */
    private static final Type ALLY_LIST_TYPE = new TypeToken<List<CompassNavigationSync.NavWaypoint>>(){}.getType();

    public static void applyMarkerUpdate(CompoundTag tag) {
        // Nothing is done when the minimap mod is not loaded or no tag was given.
        if (!ModList.get().isLoaded("xaerominimap") || tag == null) return;
        try {
            updateWaypointsInternal(tag);
        } catch (Throwable t) {
            // Throwable is caught, so any failure inside the update is logged at debug level only
            // and never reaches the packet handler or the periodic tick that call this method.
            LOGGER.debug("[PoH-XaeroBridge] Failed to update Xaero waypoints: {}", t.getMessage());
        }
    }

    /**
     * Walks from the minimap session to the world manager, the current world and its current
     * waypoint set, returning with no change if any link in that chain is null.
     */
    private static void updateWaypointsInternal(CompoundTag tag) {
        if (BuiltInHudModules.MINIMAP == null) return;
        MinimapSession session = (MinimapSession) BuiltInHudModules.MINIMAP.getCurrentSession();
        if (session == null || session.getWorldManager() == null) return;
        MinimapWorld world = session.getWorldManager().getCurrentWorld();
        if (world == null) return;

        WaypointSet primarySet = world.getCurrentWaypointSet();
        if (primarySet == null) return;

        // Set by each section that touches a set; checked once at the end to decide whether to
        // stamp and save the world.
        boolean changed = false;

        // 1. Personal Island
        if (tag.contains("islandX") && tag.contains("islandZ")) {
            // A missing hasIsland reads as false, so upsertWaypoint removes a matching island
            // waypoint instead of adding one; islandY defaults to 250 when absent.
            boolean has = tag.getBoolean("hasIsland");
            int x = tag.getInt("islandX");
            int y = tag.contains("islandY") ? tag.getInt("islandY") : 250;
            int z = tag.getInt("islandZ");
            // The aliases let older names match, so a rename replaces the waypoint instead of
            // duplicating it. Example: an existing "island" waypoint and a label of "Home" match
            // through the alias, the label differs, and the waypoint is recreated as "Home".
            if (upsertWaypoint(primarySet, tag.contains("islandName") ? tag.getString("islandName") : "My Island", "I", x, y, z, 6, has,
                    List.of("mon ile", "island", "ile", "sanctuaire", "my island"))) changed = true;
        }

        // 2. Personal Ship
        if (tag.contains("shipX") && tag.contains("shipZ")) {
            // Same pattern as the island, with hasShip controlling presence and a default height
            // of 130.
            boolean has = tag.getBoolean("hasShip");
            int x = tag.getInt("shipX");
            int y = tag.contains("shipY") ? tag.getInt("shipY") : 130;
            int z = tag.getInt("shipZ");
            if (upsertWaypoint(primarySet, tag.contains("shipName") ? tag.getString("shipName") : "My Ship", "S", x, y, z, 11, has,
                    List.of("mon navire", "expedition ship", "ship", "navire", "my ship"))) changed = true;
        }

        // 2.1 Center (0,0), overworld only
        if (world.getDimId() == null || Level.OVERWORLD.equals(world.getDimId())) {
            // Added when the world's dimension is unknown or is the overworld, always active, at
            // 0, 0, 0.
            if (upsertWaypoint(primarySet, "Centre (0, 0)", "0", 0, 0, 0, 12, true,
                    List.of("centre", "coeur", "core", "center", "centre (0, 0)", "0 0 0", "0,0,0"))) changed = true;
        }

        // 2.5 Ally Beacons (JSON array)
        if (tag.contains("crewMarkersJson")) {
            String json = tag.getString("crewMarkersJson");
            if (json != null) {
                try {
                    // An empty string or "[]" gives an empty list, so no beacons are upserted and
                    // the purge below removes every ally waypoint.
                    List<CompassNavigationSync.NavWaypoint> allyBeacons =
                            (json == null || json.isEmpty() || json.equals("[]")) ? List.of() : GSON.fromJson(json, ALLY_LIST_TYPE);

                    Set<String> active = new HashSet<>();
                    if (allyBeacons != null) {
                        for (CompassNavigationSync.NavWaypoint beacon : allyBeacons) {
                            // Only a type equal to "ship", ignoring case, gives colour 13 and
                            // initials S; any other value, null included, gives colour 10 and P.
                            boolean isShip = "ship".equalsIgnoreCase(beacon.type());
                            int color = isShip ? 13 : 10;
                            String initials = isShip ? "S" : "P";
                            // The purge compares these names exactly, while upsertWaypoint matches
                            // ignoring case, so a name that differs only in case still counts as
                            // stale.
                            active.add(beacon.name());
                            if (upsertWaypoint(primarySet, beacon.name(), initials, beacon.x(), beacon.y(), beacon.z(), color, true, List.of())) changed = true;
                        }
                    }

                    // The purge visits every waypoint set of the world, falling back to the
                    // current set alone when no iterable is returned.
                    Iterable<WaypointSet> allSets = world.getIterableWaypointSets();
                    for (WaypointSet set : (allSets != null ? allSets : List.of(primarySet))) {
                        // Removals are gathered first and applied after the loop, not while the
                        // set's waypoint list is being iterated.
                        List<Waypoint> toRemove = new ArrayList<>();
                        for (Waypoint wp : set.getWaypoints()) {
                            if (wp == null) continue;
                            String name = wp.getName();
                            // 2.6 Island waypoints are always purged
                            if (name != null && name.endsWith("'s Island")) {
                                toRemove.add(wp);
                                continue;
                            }
                            // An ally waypoint is removed unless its exact name was in this
                            // update.
                            if (isAllyWaypoint(wp) && !active.contains(name)) toRemove.add(wp);
                        }
                        for (Waypoint wp : toRemove) { set.remove(wp); changed = true; }
                    }
                } catch (Exception ignored) {}
            }
        }

        // 3. Clear Active Tombes
        boolean shouldClearGraves = tag.contains("clearAllGraves") ||
                (tag.contains("clearDeathPoints") && tag.getBoolean("clearDeathPoints") &&
                        !tag.contains("activeGraves"));

        // The presence of clearAllGraves alone triggers clearing, whatever its value;
        // clearDeathPoints needs a true value and an absent activeGraves. Since the refresh branch
        // is an else-if, clearing takes precedence.
        if (shouldClearGraves) {
            List<Waypoint> toRemove = new ArrayList<>();
            for (Waypoint wp : primarySet.getWaypoints()) {
                if (wp == null) continue;
                String lowerName = String.valueOf(wp.getName()).toLowerCase();
                // 3.1 Relaxed matching: Catch "Tombe", "Deathpoint", or anything with "death" in the name
                if (lowerName.contains("tombe") || lowerName.contains("deathpoint") || lowerName.contains("death") || wp.getName().startsWith("☠")) {
                    toRemove.add(wp);
                }
            }
            for (Waypoint wp : toRemove) { primarySet.remove(wp); changed = true; }
        }

        // 4. Update/Cleanup Active Tombes (If list provided)
        else if (tag.contains("activeGraves")) {
            // Each element is a compound holding x, y, z, isLatest and label; an absent key gives
            // an empty list.
            ListTag list = tag.getList("activeGraves", Tag.TAG_COMPOUND);
            Set<String> activeLabels = new HashSet<>();
            for (int i = 0; i < list.size(); i++) {
                CompoundTag itm = list.getCompound(i);
                int x = itm.getInt("x"), y = itm.getInt("y"), z = itm.getInt("z");
                boolean isLatest = itm.getBoolean("isLatest");
                String label = itm.getString("label");
                activeLabels.add(label);
                // The latest grave gets initials ☠ and colour 13, and older graves get † and
                // colour 8; every label is recorded for the cleanup below.
                if (upsertWaypoint(primarySet, label, isLatest ? "☠" : "†", x, y, z, isLatest ? 13 : 8, true, List.of())) changed = true;
            }

            // 4.1 Remove unused and legacy "Deathpoint" waypoints
            List<Waypoint> toRemove = new ArrayList<>();
            // Candidates are chosen by name only, starting with ☠ or containing "deathpoint", and
            // a candidate is kept only if its name exactly equals one of the labels just sent.
            for (Waypoint wp : primarySet.getWaypoints()) {
                if (wp == null) continue;
                String name = wp.getName();
                // Identify legacy or active deathpoints
                if (name != null && (name.startsWith("☠") || name.toLowerCase().contains("deathpoint"))) {
                    // If it's not in our current list of active labels, remove it
                    if (!activeLabels.contains(name)) {
                        toRemove.add(wp);
                    }
                }
            }
            for (Waypoint wp : toRemove) { primarySet.remove(wp); changed = true; }
        }

        // The saving block is skipped when nothing changed, which matters because the client
        // reapplies the last tag every 20 ticks.
        if (changed) {
            try {
                if (session.getWaypointSession() != null) session.getWaypointSession().setSetChangedTime(System.currentTimeMillis());
                if (session.getWorldManagerIO() != null) session.getWorldManagerIO().saveWorld(world);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Returns true when the set was modified. A match that is no longer active is removed; a
     * matching waypoint that differs is replaced; a matching one that is the same is left
     * untouched; with no match, a waypoint is added only if active. Only the first matching
     * waypoint is considered.
     */
    private static boolean upsertWaypoint(WaypointSet set, String label, String init, int x, int y, int z, int color, boolean active, List<String> aliases) {
        if (set == null) return false;
        Waypoint found = null;
        for (Waypoint wp : set.getWaypoints()) { if (wp != null && matchesName(wp.getName(), label, aliases)) { found = wp; break; } }

        if (found != null) {
            if (!active) { set.remove(found); return true; }
            // Recreate the waypoint if its position or name changed, or if it was disabled
            boolean statsChanged = found.getX() != x || found.getY() != y || found.getZ() != z || !label.equals(found.getName()) || found.isDisabled();
            if (statsChanged) {
                set.remove(found);
                // The replacement is built fresh from the given values, with global visibility and
                // enabled, after the old one is removed.
                Waypoint newWp = new Waypoint(x, y, z, label, init, color);
                newWp.setVisibility(WaypointVisibilityType.GLOBAL);
                newWp.setDisabled(false);
                set.add(newWp);
                return true;
            }
            return false;
        } else if (active) {
            Waypoint newWp = new Waypoint(x, y, z, label, init, color);
            newWp.setVisibility(WaypointVisibilityType.GLOBAL);
            newWp.setDisabled(false);
            set.add(newWp);
            return true;
        }
        return false;
    }

    /**
     * Both sides are trimmed and lower-cased before comparing; ally and grave calls pass no
     * aliases, so only the label can match for them.
     */
    private static boolean matchesName(String actual, String expected, List<String> aliases) {
        if (actual == null || expected == null) return false;
        String a = actual.trim().toLowerCase();
        if (a.equals(expected.trim().toLowerCase())) return true;
        for (String alias : aliases) { if (a.equals(alias.trim().toLowerCase())) return true; }
        return false;
    }

    /**
     * Name-based check: an ally island or ship suffix, the "P" initials in the ally colour 10 that
     * the beacons above get, or one of the localized ally tags in parentheses.
     */
    private static boolean isAllyWaypoint(Waypoint wp) {
        if (wp == null) return false;
        String name = wp.getName();
        if (name == null) return false;
        String lower = name.toLowerCase(Locale.ROOT);
        // Lower-cased, so this also catches island names whose capitalisation the exact "'s
        // Island" check in the purge misses.
        if (lower.endsWith("'s island") || lower.endsWith("'s ship") || lower.contains("'s ship")) return true;
        if ("P".equals(wp.getInitials()) && wp.getColor() == 10) return true;
        return lower.contains("(ally)") || lower.contains("(allié)") || lower.contains("(allie)")
                || lower.contains("(aliado)") || lower.contains("(verbündeter)") || lower.contains("(союзник)");
    }
}
