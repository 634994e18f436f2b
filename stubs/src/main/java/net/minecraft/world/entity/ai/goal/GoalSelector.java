// Stand-in for Minecraft's GoalSelector: the prioritised goals of a mob.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    private final List<Goal> goals = new ArrayList<>();

    public void removeAllGoals(Predicate<Goal> filter) { goals.removeIf(filter); }
}
