// Stand-in for Xaero's Minimap waypoint session: remembers when a waypoint set last changed.
package xaero.hud.minimap.waypoint;

public class WaypointSession {
    private long setChangedTime;

    public void setSetChangedTime(long time) {
        this.setChangedTime = time;
    }

}
