package dev.jalrevan.ship;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Comportamento de fuga do Zephyr do Aether e limite do knockback causado por ele.
 */
public class ZephyrBehaviorEngine {

    /**
     * This is per-zephyr state keyed by entity UUID. With lastDecisionTime at 0, the first flee
     * check runs on the first tick a target exists.
     */
    private static class ZephyrFleeState {
        int fleeTicksLeft = 0;
        Vec3 fleeDirection = Vec3.ZERO;
        long lastDecisionTime = 0;
    }

    /**
     * Entries are removed on death and when the entity leaves a server level. The death handler
     * removes any dying entity's UUID, so other mobs never touch this map.
     */
    private static final Map<UUID, ZephyrFleeState> FLEE_STATES = new ConcurrentHashMap<>();

    @SubscribeEvent
    public void onEntityTickPost(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof Mob mob)) return;
        if (!isZephyr(mob)) return;
        if (!(mob.level() instanceof ServerLevel level)) return;

        ZephyrFleeState state = FLEE_STATES.computeIfAbsent(mob.getUUID(), k -> new ZephyrFleeState());

        // Se estiver em modo de fuga forçada, executa velocidades rápidas e ignora tudo mais
        if (state.fleeTicksLeft > 0) {
            // This counts down once per server tick, so a duration of 70 means 70 ticks of flight.
            state.fleeTicksLeft--;

            // Limpa o alvo agressivo para forçar a perda de aggro natural na IA do nativo
            mob.setTarget(null);

            // Move velocidade de voo massiva (sobe e foge)
            mob.setDeltaMovement(state.fleeDirection.scale(0.38));
            // The goal is 30 blocks out horizontally and 12 vertically, so the native AI keeps
            // steering the same way as the forced velocity.
            mob.getMoveControl().setWantedPosition(
                mob.getX() + state.fleeDirection.x * 30,
                mob.getY() + state.fleeDirection.y * 12,
                mob.getZ() + state.fleeDirection.z * 30,
                1.25
            );

            // Efeito ambiental dramático
            if (mob.tickCount % 4 == 0) {
                level.sendParticles(ParticleTypes.CLOUD,
                    mob.getX(), mob.getY() + 0.8, mob.getZ(),
                    3, 0.4, 0.4, 0.4, 0.02);
            }
            // While fleeing, no new flee roll happens and lastDecisionTime is not updated.
            return; // Ignora motores de agressão por completo durante a corrida de fuga
        }

        // Se não estiver fugindo, verifica se possui alvos hostis (Players)
        Player target = mob.getTarget() instanceof Player p ? p : null;
        if (target == null || !target.isAlive() || target.isSpectator() || target.isCreative()) {
            return;
        }

        // A cada 35 ticks, 30% de chance de desistir da caçada e fugir do alvo
        long clock = level.getGameTime();
        // There is one roll per 35 ticks while a valid target is held, at 30% per roll.
        if (clock - state.lastDecisionTime >= 35) {
            state.lastDecisionTime = clock;
            if (level.random.nextFloat() < 0.30f) {
                triggerFlee(mob, target.position(), level, 70); // Inicia fuga por 3.5s (70 ticks)
            }
        }
    }

    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;
        if (!(victim instanceof Mob mob)) return;
        if (!isZephyr(mob)) return;
        if (!(mob.level() instanceof ServerLevel level)) return;

        // Ao sofrer qualquer dano, 40% de chance de fugir da origem do ataque
        Entity attacker = event.getSource().getEntity();
        // With no attacker entity, the threat is placed one block below, so the flee goes straight
        // up.
        Vec3 threatPos = attacker != null ? attacker.position() : mob.position().add(0, -1, 0);

        if (level.random.nextFloat() < 0.40f) {
            // A new hit while already fleeing resets the countdown to 80 and recomputes the
            // direction.
            triggerFlee(mob, threatPos, level, 80); // Foge por 4s sob ataque
        }
    }

    @SubscribeEvent
    public void onPlayerKnockback(net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent event) {
        if (event.getEntity() instanceof Player) {
            // Verifica se a fonte do dano que causou o knockback foi um zephyr
            net.minecraft.world.damagesource.DamageSource lastDamage = event.getEntity().getLastDamageSource();
            if (lastDamage != null) {
                Entity attacker = lastDamage.getEntity();
                Entity direct = lastDamage.getDirectEntity();
                // The attacker key or the direct key can match, so a projectile whose type key
                // contains "zephyr" also counts. This is a substring test, broader than the exact
                // id in isZephyr.
                String attackerKey = attacker != null ? net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(attacker.getType()).toString() : "";
                String directKey = direct != null ? net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(direct.getType()).toString() : "";
                
                if (attackerKey.contains("zephyr") || directKey.contains("zephyr")) {
                    float maxStrength = 0.55F; // Força máxima permitida para o knockback
                    // The strength is only ever lowered to the cap, never raised.
                    if (event.getStrength() > maxStrength) {
                        event.setStrength(maxStrength);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        FLEE_STATES.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        FLEE_STATES.remove(event.getEntity().getUUID());
    }

    private static void triggerFlee(Mob mob, Vec3 threatPos, ServerLevel level, int durationTicks) {
        ZephyrFleeState state = FLEE_STATES.computeIfAbsent(mob.getUUID(), k -> new ZephyrFleeState());
        state.fleeTicksLeft = durationTicks;

        // Direciona o movimento na direção horizontal/vertical oposta à origem da ameaça
        Vec3 awayDir = mob.position().subtract(threatPos);
        // Inside 0.1 blocks, the away vector is too short to normalize reliably. A random
        // horizontal heading in [-0.5, 0.5) with 0.4 upward is used instead.
        if (awayDir.lengthSqr() < 0.01) {
            awayDir = new Vec3(level.random.nextDouble() - 0.5, 0.4, level.random.nextDouble() - 0.5);
        }

        // Garante que a direção de fuga tenha uma ascensão levemente positiva (sobe no céu)
        state.fleeDirection = awayDir.normalize().add(0, 0.35, 0).normalize();

        mob.setTarget(null);

        // Partículas de ativação da fuga e som de rajada de vento
        level.sendParticles(ParticleTypes.POOF,
            mob.getX(), mob.getY() + 0.5, mob.getZ(),
            8, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
            SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.HOSTILE, 1.4F, 1.5F);
    }

    public static boolean isZephyr(Entity e) {
        if (e == null) return false;
        // This is an exact id match, so zephyr variants under other ids are not affected by the
        // flee logic.
        return BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().equals("aether:zephyr");
    }
}
