/*
 * Adjusts entities of another mod's moth types as they join a server level. Moths with a base max
 * health above 30 are cut to 24 and healed to that cap, and any unnamed moth gets a visible name.
 * Moth projectiles that have a living owner are cancelled and replaced by a plain arrow. The arrow
 * is aimed at the owner's mob target, or else along the projectile's own motion, and comes with a
 * bow sound and sparks.
 */
package dev.jalrevan.ship;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Nerfs les papillons lumineux :
 * - Réduit les PV max des papillons trop résistants
 * - Remplace les projectiles de papillon par des flèches
 */
public class CorsairMothEngine {

    /**
     * This value is applied only to moths whose base exceeds 30, so moths already between 24 and
     * 30 keep their health.
     */
    public static final double MOTH_MAX_HEALTH = 24.0;

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity entity = event.getEntity();
        if (entity == null) return;

        // This cast cannot fail a client check because client levels returned above.
        ServerLevel level = (ServerLevel) event.getLevel();
        String entId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();

        // ═══════════════════════════════════════
        // NERF PV DU PAPILLON
        // ═══════════════════════════════════════
        if ("luminous_beasts:luminous_moth".equals(entId)
                || "luminous_beasts:albino_luminous_moth".equals(entId)) {
            if (entity instanceof LivingEntity livingEntity) {
                var hpAttr = livingEntity.getAttribute(Attributes.MAX_HEALTH);
                // A moth that was already cut rejoins with base 24 and is left alone. Health is
                // set after the base so the moth starts at the new cap.
                if (hpAttr != null && hpAttr.getBaseValue() > 30.0) {
                    hpAttr.setBaseValue(MOTH_MAX_HEALTH);
                    livingEntity.setHealth((float) MOTH_MAX_HEALTH);
                }
                // Ajouter marqueur de pirate si pas encore fait
                if (livingEntity.getCustomName() == null) {
                    livingEntity.setCustomName(Component.literal("§e🦋 Papillon des Corsaires"));
                    livingEntity.setCustomNameVisible(true);
                }
            }
        }

        // ═══════════════════════════════════════
        // NERF PROJECTILES DU PAPILLON → FLÈCHES
        // ═══════════════════════════════════════
        else if ("luminous_beasts:moth_projectile".equals(entId)
                || "luminous_beasts:rare_moth_projectile".equals(entId)) {
            if (entity instanceof Projectile proj) {
                Entity owner = proj.getOwner();
                // Projectiles without a living owner are not cancelled and join unchanged.
                if (owner instanceof LivingEntity shooter) {
                    // Annuler le projectile du papillon
                    event.setCanceled(true);

                    // Spawner une flèche normale à la place
                    Arrow arrow = EntityType.ARROW.create(level);
                    if (arrow != null) {
                        arrow.setOwner(shooter);
                        arrow.pickup = AbstractArrow.Pickup.DISALLOWED; // Ne pas dupliquer le loot
                        arrow.setPos(proj.getX(), proj.getY(), proj.getZ());
                        // The arrow's base damage is fixed at 3, whatever the original projectile
                        // dealt.
                        arrow.setBaseDamage(3.0);

                        // Trajectoire vers la cible du propriétaire
                        Vec3 direction = proj.getDeltaMovement();
                        if (shooter instanceof Mob mobShooter && mobShooter.getTarget() != null) {
                            var target = mobShooter.getTarget();
                            Vec3 targetPos = target.position().add(0, target.getEyeHeight() * 0.75, 0);
                            direction = targetPos.subtract(arrow.position());
                        }

                        // This guards against normalizing a near-zero vector. In that case the
                        // arrow is spawned without being shot.
                        if (direction.lengthSqr() > 0.001) {
                            Vec3 normalized = direction.normalize();
                            // A 0.04 upward bias is added before shooting at speed 2.8 with
                            // inaccuracy 2.0.
                            arrow.shoot(normalized.x, normalized.y + 0.04, normalized.z, 2.8F, 2.0F);
                        }

                        arrow.setSoundEvent(SoundEvents.ARROW_SHOOT);
                        level.addFreshEntity(arrow);

                        // Jouer le son de tir d'arc
                        level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(),
                                SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE, 1.2F, 1.2F);

                        // Petite particule de transformation
                        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                                arrow.getX(), arrow.getY(), arrow.getZ(), 6, 0.1, 0.1, 0.1, 0.04);
                    }
                }
            }
        }
    }
}
