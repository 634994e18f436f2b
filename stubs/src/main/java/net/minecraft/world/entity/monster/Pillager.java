// Stand-in for Minecraft's Pillager: a hostile illager that may lead a patrol.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Minecraft's Pillager reaches Monster through illager, raider and patrolling classes.
 */
public class Pillager extends Monster {
    private boolean patrolLeader;

    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }

    public boolean isPatrolLeader() { return patrolLeader; }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.contains("PatrolLeader")) patrolLeader = tag.getBoolean("PatrolLeader");
    }
}
