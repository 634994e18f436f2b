// Stand-in for Minecraft's EndCrystal: a crystal entity with an optional beam target and base.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EndCrystal extends Entity {
    /** Ticks lived; the renderer spins and bobs the crystal with it. */
    public int time;
    private boolean showBottom = true;

    public EndCrystal(EntityType<? extends EndCrystal> type, Level level) {
        super(type, level);
    }

    public void setShowBottom(boolean showBottom) { this.showBottom = showBottom; }
    public boolean showsBottom() { return showBottom; }

    @Override
    public void tick() {
        super.tick();
        time++;
    }

    /** Any damage that gets through breaks the crystal. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerable() && !source.bypassesInvulnerability() || isRemoved()) return false;
        discard();
        return true;
    }
}
