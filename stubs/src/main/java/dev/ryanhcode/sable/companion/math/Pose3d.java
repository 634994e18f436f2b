// Stand-in for Sable's Pose3d: where a sub-level sits in the world (position and orientation).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();

    public Vector3d position() { return position; }

    public Quaterniond orientation() { return orientation; }

    public void set(Pose3d other) {
        position.set(other.position);
        orientation.set(other.orientation);
    }

    /** A point given relative to the sub-level's origin, in world coordinates: rotated, then moved by the position. */
    public Vec3 transformPosition(Vec3 local) {
        Vector3d v = orientation.transform(new Vector3d(local.x, local.y, local.z)).add(position);
        return new Vec3(v.x, v.y, v.z);
    }
}
