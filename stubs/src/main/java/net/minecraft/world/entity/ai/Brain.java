// Stand-in for Minecraft's Brain: a mob's memories by type.
package net.minecraft.world.entity.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import java.util.HashMap;
import java.util.Map;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();



    public <U> void eraseMemory(MemoryModuleType<U> type) { memories.remove(type); }
}
