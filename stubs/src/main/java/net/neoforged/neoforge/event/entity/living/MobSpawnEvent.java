// Stand-in for NeoForge's MobSpawnEvent: PositionCheck asks whether a mob may spawn at a position.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.entity.EntityEvent;

/**
 * The stub's level is a ServerLevel, while NeoForge's MobSpawnEvent gives a ServerLevelAccessor.
 */
public abstract class MobSpawnEvent extends EntityEvent {
    private final ServerLevel level;
    private final double x, y, z;

    protected MobSpawnEvent(Mob mob, ServerLevel level, double x, double y, double z) {
        super(mob);
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Mob getEntity() { return (Mob) super.getEntity(); }

    public ServerLevel getLevel() { return level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public static class PositionCheck extends MobSpawnEvent {
        public enum Result { SUCCEED, DEFAULT, FAIL }

        private Result result = Result.DEFAULT;

        public PositionCheck(Mob mob, ServerLevel level, double x, double y, double z) { super(mob, level, x, y, z); }

        public Result getResult() { return result; }

        public void setResult(Result result) { this.result = result; }
    }
}
