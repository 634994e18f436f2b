// Stand-in for Xaero's Minimap MinimapWorld: the waypoint sets of one world/dimension, one of them current.
package xaero.hud.minimap.world;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.hud.minimap.waypoint.set.WaypointSet;

public class MinimapWorld {
    private final ResourceKey<Level> dimId;
    private final Map<String, WaypointSet> sets = new LinkedHashMap<>();
    private WaypointSet current;

    /** Host use: a world with the default set "gui.xaero_default" as current. */
    public MinimapWorld(ResourceKey<Level> dimId) {
        this.dimId = dimId;
        this.current = addWaypointSet("gui.xaero_default");
    }

    public ResourceKey<Level> getDimId() {
        return dimId;
    }

    public WaypointSet getCurrentWaypointSet() {
        return current;
    }

    public Iterable<WaypointSet> getIterableWaypointSets() {
        return sets.values();
    }

    /** Host use: adds (or returns) the set with that name. */
    public WaypointSet addWaypointSet(String name) {
        return sets.computeIfAbsent(name, WaypointSet::new);
    }

}
