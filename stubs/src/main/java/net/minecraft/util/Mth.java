// Stand-in for Minecraft's Mth: the maths helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    /** Moves current towards target by at most maxTurn degrees, taking the short way round. */
    public static float approachDegrees(float current, float target, float maxTurn) {
        float delta = (target - current) % 360.0F;
        if (delta >= 180.0F) delta -= 360.0F;
        if (delta < -180.0F) delta += 360.0F;
        float step = Math.abs(maxTurn);
        return current + Math.max(-step, Math.min(step, delta));
    }
}
