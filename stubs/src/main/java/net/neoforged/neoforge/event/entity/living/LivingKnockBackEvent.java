// Stand-in for NeoForge's LivingKnockBackEvent: knockback about to be applied; listeners may change its strength.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingKnockBackEvent extends LivingEvent implements ICancellableEvent {
    private float strength;

    public LivingKnockBackEvent(LivingEntity entity, float strength) {
        super(entity);
        this.strength = strength;
    }

    public float getStrength() { return strength; }

    public void setStrength(float strength) { this.strength = strength; }
}
