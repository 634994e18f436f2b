// Stand-in for Minecraft's Pig: a passive animal that may wear a saddle.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * Extends PathfinderMob directly; the game's Pig is an Animal.
 */
public class Pig extends PathfinderMob {
    private boolean saddled;

    public Pig(EntityType<? extends Pig> type, Level level) {
        super(type, level);
    }

    public boolean isSaddled() { return saddled; }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.contains("Saddle")) saddled = tag.getBoolean("Saddle");
    }
}
