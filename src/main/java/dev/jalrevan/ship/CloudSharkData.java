/*
 * Holds one shark's mutable attack state: the FIRING/COOLDOWN timer, the locked aim and the target
 * tracking that the attack code reads and writes.
 */
package dev.jalrevan.ship;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public class CloudSharkData {
    public CloudSharkState state = CloudSharkState.ORBITING;
    public int timer = 0;
    public double orbitSign = 1.0;

    public Vec3 lockedPos = Vec3.ZERO;
    /**
     * Must stay unit length for the dome intersection maths.
     */
    public Vec3 lockedAimVec = new Vec3(0, 0, 1);
    public float lockedYaw = 0f;
    public float lockedPitch = 0f;
    public UUID targetUUID = null;
    public int attackIndex = 0;
    public Vec3 lastTargetPos = null;
    public Vec3 targetVelocity = Vec3.ZERO;
}
