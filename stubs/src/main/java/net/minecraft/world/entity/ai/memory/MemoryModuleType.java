// Stand-in for Minecraft's MemoryModuleType: a key of a mob brain's memories.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;

import java.util.List;

public final class MemoryModuleType<U> {
    public static final MemoryModuleType<BlockPos> JOB_SITE = new MemoryModuleType<>("job_site");
    public static final MemoryModuleType<BlockPos> POTENTIAL_JOB_SITE = new MemoryModuleType<>("potential_job_site");
    public static final MemoryModuleType<List<BlockPos>> SECONDARY_JOB_SITE = new MemoryModuleType<List<BlockPos>>("secondary_job_site");

    private final String name;

    private MemoryModuleType(String name) {
        this.name = name;
    }

    /**
     * The name is fixed here; the game reads it from the type's registry key.
     */
    @Override public String toString() { return "minecraft:" + name; }
}
