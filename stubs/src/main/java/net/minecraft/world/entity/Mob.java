// Stand-in for Minecraft's Mob: a living entity with goals, a target, a move control and persistence.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.Level;

import java.util.function.Predicate;

public class Mob extends LivingEntity {
    /**
     * Goals are only held and removed here; nothing ticks these selectors, while the game runs
     * them every server tick.
     */
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl moveControl;
    private LivingEntity target;
    private boolean persistenceRequired;
    private Entity leashHolder;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new MoveControl(this);
    }

    public MoveControl getMoveControl() { return moveControl; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isLeashed() { return leashHolder != null; }
    public void removeAllGoals(Predicate<Goal> filter) { goalSelector.removeAllGoals(filter); }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.contains("PersistenceRequired")) persistenceRequired = tag.getBoolean("PersistenceRequired");
    }
}
