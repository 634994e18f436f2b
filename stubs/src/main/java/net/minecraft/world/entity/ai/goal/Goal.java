// Stand-in for Minecraft's Goal: one AI behaviour of a mob.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
