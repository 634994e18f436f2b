// Stand-in for Minecraft's Camera: a position and angles, set each frame (Minecraft.renderLevel) or by the host.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private boolean initialized;
    private float yRot;
    private float xRot;
    private float roll;

    public boolean isInitialized() {
        return initialized;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getRoll() {
        return roll;
    }

    /** Host use: places the camera; it counts as initialized from then on. */
    public void setPosition(Vec3 position) {
        this.position = position;
        this.initialized = true;
    }

    /** Host use: the angles of this frame (after ViewportEvent.ComputeCameraAngles). */
    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
    }
}
