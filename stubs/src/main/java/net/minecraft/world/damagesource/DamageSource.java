// Stand-in for Minecraft's DamageSource: a damage type key with the causing and the direct entity.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> typeKey;
    private final DamageType type;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(ResourceKey<DamageType> typeKey, DamageType type, Entity directEntity, Entity causingEntity) {
        this.typeKey = typeKey;
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public boolean is(ResourceKey<DamageType> key) { return typeKey.equals(key); }
    public DamageType type() { return type; }
    /** The entity responsible (the shooter of an arrow, the attacker). */
    public Entity getEntity() { return causingEntity; }
    /** The entity that hit (the arrow itself, or the attacker). */
    public Entity getDirectEntity() { return directEntity; }
    public boolean bypassesInvulnerability() { return type.bypassesInvulnerability(); }

    @Override public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}
