// Stand-in for Minecraft's DeltaTracker: the partial tick of the frame being drawn.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ZERO = paused -> 0.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
