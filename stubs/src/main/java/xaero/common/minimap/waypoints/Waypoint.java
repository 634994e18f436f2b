// Stand-in for Xaero's Minimap Waypoint: a named, coloured point with initials.
package xaero.common.minimap.waypoints;

public class Waypoint {
    private final int x;
    private final int y;
    private final int z;
    private final String name;
    private final String initials;
    private final int color;
    private boolean disabled;
    private WaypointVisibilityType visibility = WaypointVisibilityType.LOCAL;

    public Waypoint(int x, int y, int z, String name, String initials, int color) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.name = name;
        this.initials = initials;
        this.color = color;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public String getName() { return name; }
    public String getInitials() { return initials; }
    public int getColor() { return color; }
    public boolean isDisabled() { return disabled; }
    public void setDisabled(boolean disabled) { this.disabled = disabled; }
    public void setVisibility(WaypointVisibilityType visibility) { this.visibility = visibility; }

    @Override
    public String toString() {
        return "[" + initials + "] " + name + " (" + x + ", " + y + ", " + z + ")" + (disabled ? " disabled" : "");
    }
}
