// Stand-in for Sable's SubLevel: a block structure with its own pose, a plot holding its blocks, a name and a UUID.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

public abstract class SubLevel {
    private final UUID uniqueId;
    private final String name;
    private final Pose3d logicalPose = new Pose3d();
    private final Pose3d lastPose = new Pose3d();
    private boolean removed;

    protected SubLevel(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    public UUID getUniqueId() { return uniqueId; }

    public String getName() { return name; }

    /** The current pose; callers move the sub-level by changing it in place. */
    public Pose3d logicalPose() { return logicalPose; }


    /** Takes the current pose as the last one, as after a move that should not be interpolated. */
    public void updateLastPose() { lastPose.set(logicalPose); }

    public boolean isRemoved() { return removed; }

    /** Host use: set by the container when the sub-level is removed. */
    public void setRemoved() { removed = true; }

    public abstract LevelPlot getPlot();

    @Override
    public String toString() { return "SubLevel[" + name + ", " + uniqueId + "]"; }
}
