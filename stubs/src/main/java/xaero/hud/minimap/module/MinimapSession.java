// Stand-in for Xaero's Minimap MinimapSession: the minimap's state for the current game session.
package xaero.hud.minimap.module;

import xaero.hud.minimap.waypoint.WaypointSession;
import xaero.hud.minimap.world.MinimapWorldManager;
import xaero.hud.minimap.world.MinimapWorldManagerIO;

public class MinimapSession {
    private final MinimapWorldManager worldManager = new MinimapWorldManager();
    private final MinimapWorldManagerIO worldManagerIO = new MinimapWorldManagerIO();
    private final WaypointSession waypointSession = new WaypointSession();

    public MinimapWorldManager getWorldManager() {
        return worldManager;
    }

    public MinimapWorldManagerIO getWorldManagerIO() {
        return worldManagerIO;
    }

    public WaypointSession getWaypointSession() {
        return waypointSession;
    }
}
