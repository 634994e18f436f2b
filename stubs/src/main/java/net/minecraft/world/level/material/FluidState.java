// Stand-in for Minecraft's FluidState: the fluid a block holds, here only water in a waterlogged block.
package net.minecraft.world.level.material;

public final class FluidState {
    private final boolean water;

    public FluidState(boolean water) { this.water = water; }

    public boolean isEmpty() { return !water; }
}
