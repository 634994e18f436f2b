/*
 * Runs a server-side attack cycle for mobs whose entity type id is antarchy:cloud_shark: each one
 * orbits a chosen player, locks its aim and charges, fires through CloudSharkAttackExecutor, then
 * cools down before orbiting again. Per-shark state lives in a static concurrent map keyed by
 * entity UUID; the post-tick handler creates the entry on first sight, and the death handler
 * removes it. The pre-tick handler holds a charging or firing shark at its locked position and
 * angles. The post-tick handler picks a target and dispatches to the current phase. Damage
 * handling zeroes the shark's own melee hits and cancels a charge when one hit reaches 9 damage.
 */
package dev.jalrevan.ship;

import dev.jalrevan.sanctuary.SanctuaryRegistry;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.windcharge.BreezeWindCharge;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class CloudSharkLaserEngine {
    /**
     * Holds one state record per shark UUID. It is filled lazily by onEntityTickPost and cleared
     * only by onLivingDeath.
     */
    private static final Map<UUID, CloudSharkData> SHARK_REGISTRY = new ConcurrentHashMap<>();

    /**
     * Phase lengths are counted in ticks by data.timer: orbit for 150 ticks before lock-on, charge
     * for 45, and cool down for 65. The firing length is left to the executor.
     */
    private static final int ORBIT_DURATION = 150;
    private static final int CHARGE_DURATION = 45;
    private static final int COOLDOWN_DURATION = 65;

    @SubscribeEvent
    public void onEntityTickPre(EntityTickEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof Mob shark) || !isCloudShark(shark)) return;

        // Force neutral AI every tick
        CelestialFlightKinematics.neutralizeSharkAI(shark);

        // Uses get rather than computeIfAbsent, so a shark with no entry yet stays free until its
        // first post-tick creates one.
        CloudSharkData data = SHARK_REGISTRY.get(shark.getUUID());
        if (data != null && (data.state == CloudSharkState.CHARGING || data.state == CloudSharkState.FIRING)) {
            shark.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            lockSharkTransform(shark, data);
        }
    }

    @SubscribeEvent
    public void onEntityTickPost(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof Mob shark)) return;
        if (!isCloudShark(shark)) return;
        if (!(shark.level() instanceof ServerLevel serverLevel)) return;

        // Keep the shark neutral and prevent it from despawning
        CelestialFlightKinematics.neutralizeSharkAI(shark);
        shark.setPersistenceRequired();

        // The lambda runs only for a new shark. It picks a random orbit direction and, if the
        // speed is below 0.1 blocks per tick (squared length under 0.01), gives a starting push of
        // 0.5 blocks per tick along the look direction.
        CloudSharkData data = SHARK_REGISTRY.computeIfAbsent(shark.getUUID(), u -> {
            CloudSharkData d = new CloudSharkData();
            d.orbitSign = serverLevel.random.nextBoolean() ? 1.0 : -1.0;
            if (shark.getDeltaMovement().lengthSqr() < 0.01) {
                shark.setDeltaMovement(shark.getLookAngle().scale(0.5));
            }
            return d;
        });

        // The target is re-evaluated every tick before dispatch and may be null. Each phase method
        // handles null in its own way.
        Player worthyPlayer = acquireTarget(serverLevel, shark, data);
        tickProjectileTrails(serverLevel, shark);

        switch (data.state) {
            case ORBITING -> tickOrbit(shark, data, worthyPlayer);
            case CHARGING -> tickCharging(shark, data, serverLevel, worthyPlayer);
            case FIRING   -> tickFiring(shark, data, serverLevel);
            case COOLDOWN -> tickCooldown(shark, data, worthyPlayer);
        }
    }

    /**
     * Keeps the stored target while it is alive, not a spectator and outside every sanctuary.
     * Otherwise it falls back to the nearest player within 120 blocks who passes the same tests,
     * and records that player's UUID. If the stored player is not found in this level, the old
     * UUID stays until a new candidate qualifies. Creative players are not filtered here;
     * tickOrbit filters them.
     */
    private static Player acquireTarget(ServerLevel level, Mob shark, CloudSharkData data) {
        Player nearest = null;
        if (data.targetUUID != null) {
            nearest = level.getPlayerByUUID(data.targetUUID);
            if (nearest != null && (!nearest.isAlive() || nearest.isSpectator() ||
                    SanctuaryRegistry.isInsideAnySanctuary(nearest.position()))) {
                nearest = null;
                data.targetUUID = null;
            }
        }
        if (nearest == null) {
            Player potential = level.getNearestPlayer(shark, 120.0D);
            if (potential != null && potential.isAlive() && !potential.isSpectator() &&
                    !SanctuaryRegistry.isInsideAnySanctuary(potential.position())) {
                nearest = potential;
                data.targetUUID = nearest.getUUID();
            }
        }
        return nearest;
    }

    /**
     * Decorates every wind charge tagged poh_celestial_projectile within 85 blocks of the shark's
     * box. It runs in every state, so a charge near two sharks gets two sets of particles per
     * tick.
     */
    private static void tickProjectileTrails(ServerLevel serverLevel, Mob shark) {
        List<BreezeWindCharge> sentinels = serverLevel.getEntitiesOfClass(
                BreezeWindCharge.class,
                shark.getBoundingBox().inflate(85.0D),
                c -> c.getTags().contains("poh_celestial_projectile")
        );
        for (BreezeWindCharge charge : sentinels) {
            Vec3 pos = charge.position();
            serverLevel.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 6, 0.35D, 0.35D, 0.35D, 0.02D);
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.x, pos.y, pos.z, 8, 0.45D, 0.45D, 0.45D, 0.06D);
            serverLevel.sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z, 4, 0.30D, 0.30D, 0.30D, 0.03D);
            serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, pos.x, pos.y, pos.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private void tickOrbit(Mob shark, CloudSharkData data, Player worthyPlayer) {
        // With no usable target, the timer resets so a later orbit must run the full 150 ticks
        // again, and the shark drifts forward along its look direction.
        if (worthyPlayer == null || worthyPlayer.isCreative() || worthyPlayer.isSpectator() ||
                SanctuaryRegistry.isInsideAnySanctuary(worthyPlayer.position())) {
            data.timer = 0;
            data.targetUUID = null;
            shark.setDeltaMovement(CelestialFlightKinematics.steerTowards(
                    shark.getDeltaMovement(),
                    shark.getLookAngle().scale(0.35D),
                    0.03D,
                    0.40D
            ));
            return;
        }

        Vec3 playerPos = worthyPlayer.position();

        // Velocity prediction
        if (data.lastTargetPos != null) {
            // Exponential smoothing keeps 65% of the old estimate and takes 35% of this tick's
            // displacement. For example, a stationary estimate and a 0.2-block step on x give 0.07
            // on x.
            Vec3 instantaneous = playerPos.subtract(data.lastTargetPos);
            data.targetVelocity = data.targetVelocity.scale(0.65D).add(instantaneous.scale(0.35D));
        } else {
            // On the first orbit tick there is no previous position, so the player's own motion
            // seeds the estimate.
            data.targetVelocity = worthyPlayer.getDeltaMovement();
        }
        data.lastTargetPos = playerPos;

        Vec3 flatOffset = shark.position().subtract(playerPos);
        // This is the horizontal distance only, floored at 0.1 so the division below stays finite
        // when the shark is directly over the player.
        double radialDistance = Math.max(0.1D, Math.sqrt(flatOffset.x * flatOffset.x + flatOffset.z * flatOffset.z));

        // Circular orbit: tangent + centripetal pull — stays at ~24 blocks horizontal distance from the player
        double angle = Math.atan2(flatOffset.z, flatOffset.x);
        // The tangent is perpendicular to the player-to-shark direction, and orbitSign picks
        // clockwise or anticlockwise. The radial pull is zero at 24 blocks. At 14 blocks it is
        // (24-14)*0.05=0.5, clamped to 0.25, which pushes outward; at 34 blocks it is -0.25, which
        // pulls inward. The sum is normalized to a speed of 0.58.
        double tangentX = -Math.sin(angle) * data.orbitSign;
        double tangentZ = Math.cos(angle) * data.orbitSign;
        double pullStrength = Mth.clamp((24.0D - radialDistance) * 0.05D, -0.25D, 0.25D);

        Vec3 orbitDir = new Vec3(
                tangentX + (flatOffset.x / radialDistance) * pullStrength,
                0.0D,
                tangentZ + (flatOffset.z / radialDistance) * pullStrength
        ).normalize().scale(0.58D);

        // Altitude: 4-9 blocks above player, gently bobbing
        double altitudeOffset = 6.5D + Math.sin(data.timer * 0.07D) * 2.5D;
        double targetY = playerPos.y + altitudeOffset;
        // Climb speed is 6% of the height gap, capped at 0.22. A 10-block gap gives 0.6, which is
        // capped to 0.22.
        double vertical = Mth.clamp((targetY - shark.getY()) * 0.06D, -0.22D, 0.22D);

        Vec3 steering = new Vec3(orbitDir.x, vertical, orbitDir.z);
        Vec3 newVel = CelestialFlightKinematics.steerTowards(shark.getDeltaMovement(), steering, 0.048D, 0.62D);
        shark.setDeltaMovement(newVel);
        applySmoothAngles(shark, CelestialFlightKinematics.getYawFromVector(newVel),
                CelestialFlightKinematics.getPitchFromVector(newVel), 5.0F, 3.5F);

        // The timer drives both the bobbing phase and the countdown to lock-on.
        data.timer++;

        // Lock-on after orbit phase — velocity prediction applied
        if (data.timer >= ORBIT_DURATION) {
            lockOnTarget(shark, data, worthyPlayer);
        }
    }

    /**
     * Snapshots the aim once at the end of the orbit; every later phase reuses this fixed position
     * and direction. If the smoothed velocity is near zero while the player is moving, the
     * player's raw motion is used instead.
     */
    private void lockOnTarget(Mob shark, CloudSharkData data, Player worthyPlayer) {
        // Predict where the player will be 45 ticks from now
        Vec3 playerEyePos = worthyPlayer.getEyePosition();
        Vec3 targetVel = data.targetVelocity;
        if (targetVel.lengthSqr() < 0.001D && worthyPlayer.getDeltaMovement().lengthSqr() > 0.001D) {
            targetVel = worthyPlayer.getDeltaMovement();
        }

        double horizontalSpeed = Math.sqrt(targetVel.x * targetVel.x + targetVel.z * targetVel.z);
        // Lead is applied only above 0.03 blocks per tick of horizontal speed. Horizontal motion
        // is extrapolated over 45 ticks, the charge length, and vertical motion over 12 ticks,
        // clamped to ±2.5. For example, 0.2 on x leads by 9 blocks, and -0.3 on y gives -3.6,
        // clamped to -2.5.
        if (horizontalSpeed > 0.03D) {
            double prediction = 45.0D;
            double predictedX = targetVel.x * prediction;
            double predictedZ = targetVel.z * prediction;
            double predictedY = Mth.clamp(targetVel.y * 12.0D, -2.5D, 2.5D);
            playerEyePos = playerEyePos.add(predictedX, predictedY, predictedZ);
        }

        Vec3 aimVec = playerEyePos.subtract(shark.getEyePosition()).normalize();
        data.lockedPos = shark.position();
        data.lockedAimVec = aimVec;
        data.lockedYaw = CelestialFlightKinematics.getYawFromVector(aimVec);
        data.lockedPitch = CelestialFlightKinematics.getPitchFromVector(aimVec);

        // The timer restarts at 0, so the charge warning below fires on the second charging tick.
        data.state = CloudSharkState.CHARGING;
        data.timer = 0;
        shark.setDeltaMovement(Vec3.ZERO);
        lockSharkTransform(shark, data);
    }

    private void tickCharging(Mob shark, CloudSharkData data, ServerLevel serverLevel, Player worthyPlayer) {
        // The beam length is recomputed every tick. An 85-block ray starts 1.8 blocks ahead of the
        // eye, stops at block colliders, ignores fluids, and excludes the shark itself.
        lockSharkTransform(shark, data);

        Vec3 shootOrigin = shark.getEyePosition().add(data.lockedAimVec.scale(1.8D));
        Vec3 endVec = shootOrigin.add(data.lockedAimVec.scale(85.0D));
        BlockHitResult blockResult = serverLevel.clip(new ClipContext(
                shootOrigin, endVec,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                shark
        ));
        if (blockResult.getType() != HitResult.Type.MISS) {
            endVec = blockResult.getLocation();
        }

        double distToEnd = shootOrigin.distanceTo(endVec);
        double domeEntryDist = CloudSharkAttackExecutor.findSanctuaryDomeIntersectionDist(
                shootOrigin, data.lockedAimVec, distToEnd);
        // A negative dome distance means no entry, and only an entry nearer than the block hit
        // shortens the telegraph.
        if (domeEntryDist >= 0 && domeEntryDist < distToEnd) {
            endVec = shootOrigin.add(data.lockedAimVec.scale(domeEntryDist));
        }

        CloudSharkLaserEffects.renderChargingSnout(serverLevel, shootOrigin, data.timer, CHARGE_DURATION, true);
        CloudSharkLaserEffects.renderTelegraphBeam(serverLevel, shootOrigin, data.lockedAimVec,
                shootOrigin.distanceTo(endVec), true);

        // Sent once per charge as an action-bar message, and only if the target is outside
        // sanctuaries at that moment.
        if (data.timer == 1 && worthyPlayer != null && !SanctuaryRegistry.isInsideAnySanctuary(worthyPlayer.position())) {
            worthyPlayer.displayClientMessage(
                    Component.literal("§e⚠️ [CHARGE] Le Requin Céleste arme son : §6§lCANON LASER CÉLESTE"),
                    true
            );
        }

        data.timer++;
        // After 45 ticks, control passes to the executor with this tick's muzzle point. Any state
        // change comes from that call.
        if (data.timer >= CHARGE_DURATION) {
            CloudSharkAttackExecutor.startAttack(shark, data, shootOrigin, serverLevel, worthyPlayer);
        }
    }

    private void tickFiring(Mob shark, CloudSharkData data, ServerLevel serverLevel) {
        lockSharkTransform(shark, data);
        CloudSharkAttackExecutor.tickFiring(shark, data, serverLevel);
    }

    private void tickCooldown(Mob shark, CloudSharkData data, Player worthyPlayer) {
        Vec3 sharkPos = shark.position();
        // With no target the distance becomes 0, but the branches test for null directly. Beyond
        // 26 blocks the shark closes in at 0.35 with a slight climb. Within 26 blocks it backs
        // away at 0.42 with a stronger climb.
        Vec3 playerPos = worthyPlayer != null ? worthyPlayer.position() : sharkPos;
        double distance = sharkPos.distanceTo(playerPos);

        Vec3 desired;
        if (worthyPlayer != null && distance > 26.0D) {
            desired = playerPos.subtract(sharkPos).normalize().scale(0.35D).add(0.0D, 0.06D, 0.0D);
        } else if (worthyPlayer != null) {
            desired = sharkPos.subtract(playerPos).normalize().scale(0.42D).add(0.0D, 0.12D, 0.0D);
        } else {
            desired = shark.getLookAngle().scale(0.35D);
        }

        Vec3 steered = CelestialFlightKinematics.steerTowards(shark.getDeltaMovement(), desired, 0.045D, 0.55D);
        shark.setDeltaMovement(steered);
        applySmoothAngles(shark, CelestialFlightKinematics.getYawFromVector(steered),
                CelestialFlightKinematics.getPitchFromVector(steered), 4.5F, 3.5F);

        data.timer++;
        // After 65 ticks the shark returns to orbiting with a fresh random direction and a zeroed
        // timer. The stored target is kept.
        if (data.timer >= COOLDOWN_DURATION) {
            data.state = CloudSharkState.ORBITING;
            data.timer = 0;
            data.orbitSign = shark.level().random.nextBoolean() ? 1.0D : -1.0D;
        }
    }

    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent.Pre event) {
        // Cancel any melee damage dealt by the Cloud Shark
        if (event.getSource().is(DamageTypes.MOB_ATTACK) && event.getSource().getDirectEntity() instanceof Mob attacker) {
            // Only melee hits whose direct source is a cloud shark are zeroed. The early return
            // skips the interrupt check for that event.
            if (isCloudShark(attacker)) {
                event.setNewDamage(0.0F);
                return;
            }
        }
        // Interrupt charge if shark takes weapon-level damage
        if (event.getEntity() instanceof Mob shark && isCloudShark(shark)) {
            CloudSharkData data = SHARK_REGISTRY.get(shark.getUUID());
            // The test uses the damage after earlier modifiers and applies only while CHARGING.
            // Switching to COOLDOWN skips firing entirely and starts the 65-tick cooldown.
            if (data != null && data.state == CloudSharkState.CHARGING && event.getNewDamage() >= 9.0F) {
                if (shark.level() instanceof ServerLevel serverLevel) {
                    Vec3 shootOrigin = shark.getEyePosition().add(data.lockedAimVec.scale(1.8D));
                    CloudSharkLaserEffects.renderInterrupted(serverLevel, shootOrigin);
                }
                data.state = CloudSharkState.COOLDOWN;
                data.timer = 0;
            }
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Runs for every dying entity; removing a UUID that has no entry does nothing.
        SHARK_REGISTRY.remove(event.getEntity().getUUID());
    }

    /**
     * Setting the previous-tick rotations equal to the current ones leaves clients nothing to
     * interpolate between. Every fifth tick the head yaw is sent as a byte in 1/256 turns (90°
     * becomes 64), along with a teleport packet, to resync clients.
     */
    private static void lockSharkTransform(Mob shark, CloudSharkData data) {
        shark.setPos(data.lockedPos.x, data.lockedPos.y, data.lockedPos.z);
        shark.setDeltaMovement(Vec3.ZERO);
        shark.setYRot(data.lockedYaw);
        shark.setXRot(data.lockedPitch);
        shark.yHeadRot = data.lockedYaw;
        shark.yBodyRot = data.lockedYaw;
        shark.yRotO = data.lockedYaw;
        shark.xRotO = data.lockedPitch;
        if (shark.level() instanceof ServerLevel level && shark.tickCount % 5 == 0) {
            level.getChunkSource().broadcast(
                    shark,
                    new ClientboundRotateHeadPacket(shark, (byte) ((data.lockedYaw * 256.0F) / 360.0F))
            );
            level.getChunkSource().broadcast(shark, new ClientboundTeleportEntityPacket(shark));
        }
    }

    /**
     * Each axis turns toward its target by at most the given step per tick, and the head and body
     * yaw follow the smoothed yaw.
     */
    private static void applySmoothAngles(Mob shark, float targetYaw, float targetPitch, float maxYawStep, float maxPitchStep) {
        float smoothedYaw = CelestialFlightKinematics.approachAngle(shark.getYRot(), targetYaw, maxYawStep);
        float smoothedPitch = CelestialFlightKinematics.approachAngle(shark.getXRot(), targetPitch, maxPitchStep);
        shark.setYRot(smoothedYaw);
        shark.yHeadRot = smoothedYaw;
        shark.yBodyRot = smoothedYaw;
        shark.setXRot(smoothedPitch);
    }

    private static boolean isCloudShark(Mob mob) {
        // Compares the full namespaced id string on every call.
        return BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString().equals("antarchy:cloud_shark");
    }
}
