// Stand-in for Minecraft's Explosion: a centre, a radius and its source; explode() lists the blocks in the radius, finalizeExplosion() clears those still listed.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
    }

    public Level getLevel() { return level; }
    public Vec3 center() { return center; }
    public float radius() { return radius; }
    public List<BlockPos> getToBlow() { return toBlow; }
    public LivingEntity getIndirectSourceEntity() { return source instanceof LivingEntity living ? living : null; }

    /** Host use: lists the breakable non-air blocks within the radius (no physics, no entity damage). */
    public void explode() {
        toBlow.clear();
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(center.x, center.y, center.z);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos p = c.offset(dx, dy, dz);
                    if (Vec3.atCenterOf(p).distanceTo(center) > radius) continue;
                    var state = level.getBlockState(p);
                    if (!state.isAir() && state.getDestroySpeed(level, p) >= 0) toBlow.add(p);
                }
    }

    /** Host use, after ExplosionEvent.Detonate: sets the listed blocks to air (no drops). */
    public void finalizeExplosion() {
        for (BlockPos p : toBlow) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
    }
}
