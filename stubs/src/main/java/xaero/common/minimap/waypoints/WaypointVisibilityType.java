// Stand-in for Xaero's Minimap WaypointVisibilityType: where a waypoint shows.
package xaero.common.minimap.waypoints;

public enum WaypointVisibilityType {
    LOCAL,
    GLOBAL
}
