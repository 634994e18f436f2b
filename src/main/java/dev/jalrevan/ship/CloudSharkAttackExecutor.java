/*
 * Runs the cloud shark's laser attack on the server. startAttack switches the shark's
 * CloudSharkData into FIRING and fires the first pulse at once, and tickFiring, called each tick,
 * counts the beam time, fires any further pulses and drops into COOLDOWN. Each pulse follows
 * data.lockedAimVec, is cut short at the first solid block or sanctuary dome, is broadcast to
 * clients, damages and pushes nearby living entities, and may break the block it struck. The
 * static tuning fields are shared by every shark and read on each call.
 */
package dev.jalrevan.ship;

import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.jalrevan.ship.network.CelestialBeamBroadcast;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class CloudSharkAttackExecutor {

/**
 * Also the tick spacing between pulses in tickFiring, so it must stay above zero whenever
 * PULSE_COUNT is greater than 1.
 */
public static int TICKS_PER_PULSE = 8;        // durée du rendu visuel de chaque pulse du faisceau
public static int PULSE_COUNT = 1;           // UN SEUL tir visible par attaque

public static float DAMAGE_PER_PULSE = 14.0f;    // gros dégâts du tir laser unique
public static boolean BREAK_BLOCKS_ON_HIT = true;
/**
 * Beam length in blocks when nothing is struck; a miss is treated as a hit at this distance.
 */
public static double MAX_BEAM_RANGE = 85.0;
public static float BEAM_INNER_RADIUS = 0.4f;    // rayon intérieur du faisceau
public static float BEAM_OUTER_RADIUS = 0.9f;    // rayon extérieur, sert aussi de rayon de touche


    public static int getTotalBeamDuration() {
        return PULSE_COUNT * TICKS_PER_PULSE;  // 1 * 8 = 8 tics de faisceau visible
    }

    /**
     * Pulse 0 fires right here with timer 0, so data.lockedAimVec must already hold the aim before
     * this call.
     */
    public static void startAttack(Mob shark, CloudSharkData data, Vec3 predictedTarget, ServerLevel level, Player targetPlayer) {
        data.state = CloudSharkState.FIRING;
        data.timer = 0;
        data.attackIndex++;
        firePulse(shark, data, level, targetPlayer);
    }

    public static void tickFiring(Mob shark, CloudSharkData data, ServerLevel level) {
        data.timer++;

        //Pulses supplémentaires tous les TICKS_PER_PULSE tics tant que PULSE_COUNT n'est pas atteint
        if (PULSE_COUNT > 1) {
            // Pulse k fires when timer reaches k × TICKS_PER_PULSE: with PULSE_COUNT 3 and 8
            // ticks, pulses land at ticks 0 (from startAttack), 8 and 16, and the attack ends at
            // 24. These later pulses pass no player, so no chat message is shown for them.
            if (data.timer > 0 && data.timer % TICKS_PER_PULSE == 0) {
                int currentPulse = data.timer / TICKS_PER_PULSE;
                if (currentPulse < PULSE_COUNT) {
                    firePulse(shark, data, level, null);
                }
            }
        }

        // With the defaults this happens at timer 8, and the velocity set here replaces the recoil
        // from the last pulse with a push 0.45 against the aim and 0.2 upward.
        if (data.timer >= getTotalBeamDuration()) {
            data.state = CloudSharkState.COOLDOWN;
            data.timer = 0;
            //Impulsion de recul à la fin du tir
            shark.setDeltaMovement(data.lockedAimVec.scale(-0.45).add(0, 0.2, 0));
        }
    }

    /**
     * Returns the distance along dir to the nearest dome entry closer than maxRange, 0 when start
     * is already inside a dome, or -1 when no dome is crossed. Each island is a sphere of radius
     * 48 around its stored position, and solving |o + t·dir|² = r² with a = 1 assumes dir has unit
     * length.
     */
    public static double findSanctuaryDomeIntersectionDist(Vec3 start, Vec3 dir, double maxRange) {
        double minDist = maxRange;
        boolean intersected = false;
        double radius = 48.0;
        double radiusSq = radius * radius;

        for (SanctuaryRegistry.IslandData data : SanctuaryRegistry.getAllIslands()) {
            if (data == null) continue;

            double ox = start.x - data.x();
            double oy = start.y - data.y();
            double oz = start.z - data.z();

            double distSq = ox * ox + oy * oy + oz * oz;

            //inside sphere -> minDist=0
            if (distSq <= radiusSq) {
                // A dome containing the start ends the scan, so the beam is stopped at its origin.
                return 0.0;
            }

            double a = 1.0;
            double b = 2.0 * (ox * dir.x + oy * dir.y + oz * dir.z);
            double c = distSq - radiusSq;
            double disc = b * b - 4.0 * a * c;

            if (disc >= 0) {
                // Only the nearer root is used, and a negative t1 means the sphere lies behind the
                // start. Example: start 60 blocks from a centre, aimed straight at it, gives b =
                // -120, c = 1296, disc = 9216, sqrt 96, t1 = (120 - 96) / 2 = 12, the dome surface
                // 12 blocks ahead.
                double t1 = (-b - Math.sqrt(disc)) / (2.0 * a);
                if (t1 >= 0 && t1 < minDist) {
                    minDist = t1;
                    intersected = true;
                }
            }
        }
        return intersected ? minDist : -1.0;
    }

    /**
     * The beam is resolved instantly: it is cut at the closer of the block hit and the dome, and
     * every effect below uses that cut end point.
     */
    public static void firePulse(Mob shark, CloudSharkData data, ServerLevel level, Player targetPlayer) {
        Vec3 start = shark.getEyePosition().add(data.lockedAimVec.scale(1.8)); // quasi depuis le museau du requin
        Vec3 end = start.add(data.lockedAimVec.scale(MAX_BEAM_RANGE));

        //Raycast bloc
        BlockHitResult ray = level.clip(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shark));

        // Passing the block distance as the limit means only domes in front of the block can be
        // found.
        double blockDist = ray.getType() != HitResult.Type.MISS ? start.distanceTo(ray.getLocation()) : MAX_BEAM_RANGE;

        //Raycast bouclier sanctuaire
        double shieldDist = findSanctuaryDomeIntersectionDist(start, data.lockedAimVec, blockDist);
        // A dome at exactly the block's distance takes priority, so a block is never broken
        // through a shield.
        boolean hitShield = shieldDist >= 0 && shieldDist <= blockDist;
        double effectiveDist = hitShield ? shieldDist : blockDist;

        Vec3 beamEnd = start.add(data.lockedAimVec.scale(effectiveDist));

        //Visuel du faisceau
        CelestialBeamBroadcast.broadcastBeam(
                level, start, beamEnd,
                TICKS_PER_PULSE,
                BEAM_INNER_RADIUS,
                BEAM_OUTER_RADIUS,
                -1,             // couleur coeur blanc
                0xAA66FFFF,     // halo bleu-céleste
                (byte) 0
        );

        // The 2-block inflation keeps entities beside the beam in the search even when the box
        // spanned by a nearly axis-aligned segment is almost flat.
        AABB searchBox = new AABB(start, beamEnd).inflate(2.0);
        final double beamRadius = BEAM_OUTER_RADIUS;

        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, searchBox, t -> {
            if (t == shark || !t.isAlive() || t.isSpectator()) return false;
            // Entities standing inside any sanctuary are skipped even when the beam passes through
            // them.
            if (SanctuaryRegistry.isInsideAnySanctuary(t.position())) return false;
            return true;
        });

        for (LivingEntity target : targets) {
            Vec3 feet = target.position();
            Vec3 chest = feet.add(0, target.getBbHeight() * 0.5, 0);
            Vec3 eye = target.getEyePosition();

            double dFeet = CloudSharkLaserEffects.distanceToSegment(feet, start, beamEnd);
            double dChest = CloudSharkLaserEffects.distanceToSegment(chest, start, beamEnd);
            double dEye = CloudSharkLaserEffects.distanceToSegment(eye, start, beamEnd);
            // Three sample heights let a beam that passes above the feet still catch the chest or
            // head.
            double minDist = Math.min(dFeet, Math.min(dChest, dEye));
            // Example: for a target 0.6 wide the beam hits when any sample point is within 0.9 +
            // 0.3 = 1.2 blocks of the segment.
            double hitSphereRadius = beamRadius + target.getBbWidth() * 0.5;

            if (minDist <= hitSphereRadius) {
                target.hurt(shark.damageSources().sonicBoom(shark), DAMAGE_PER_PULSE);
                Vec3 lift = data.lockedAimVec.scale(0.85).add(0, 0.35, 0);
                target.setDeltaMovement(target.getDeltaMovement().add(lift));
                target.hasImpulse = true;
            }
        }

        if (hitShield) {
            CloudSharkLaserEffects.renderSanctuaryDeflection(level, beamEnd);
            if (targetPlayer != null && SanctuaryRegistry.isInsideAnySanctuary(targetPlayer.position())) {
                targetPlayer.displayClientMessage(Component.translatable("poh.sanctuary.laser_deflected"), true);
            }
        } else if (ray.getType() == HitResult.Type.BLOCK && BREAK_BLOCKS_ON_HIT) {
            BlockPos hitBlock = ray.getBlockPos();
            if (!SanctuaryRegistry.isInsideAnySanctuary(hitBlock)) {
                // Blocks with a negative destroy speed, such as bedrock, are unbreakable and stay;
                // the impact effect still plays, but only outside sanctuaries.
                if (level.getBlockState(hitBlock).getDestroySpeed(level, hitBlock) >= 0.0F) {
                    level.destroyBlock(hitBlock, true, shark);
                }
                CloudSharkLaserEffects.renderImpactExplosion(level, beamEnd);
            }
        }

        //Petite déflagration au bout du "phasegun"
        CloudSharkLaserEffects.renderMuzzleBlast(level, start);
        // Each pulse overwrites the shark's velocity with a push 0.55 against the aim and 0.2
        // upward.
        shark.setDeltaMovement(data.lockedAimVec.scale(-0.55).add(0, 0.2, 0));

        // Only the player passed to startAttack is told, and only when no shield stopped the beam.
        if (targetPlayer != null && !hitShield) {
            targetPlayer.displayClientMessage(Component.literal("§6§l[REQUIN CÉLESTE] §f⚡ §c§lTIR LASER FULGURANT §f(14 dégâts) !"), true);
        }
    }
}
