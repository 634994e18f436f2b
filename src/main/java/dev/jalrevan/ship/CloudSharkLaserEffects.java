/*
 * Provides the server-side geometry and presentation helpers for the shark laser.
 * distanceToSegment is the hit test the executor uses on each target. The render methods send
 * particles and play sounds at one point or along a line: charging at the snout, a telegraph line,
 * the muzzle blast, block impact, dome deflection and interruption. None of them change world
 * state beyond these effects.
 */
package dev.jalrevan.ship;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public class CloudSharkLaserEffects {

    /**
     * Projects p onto the segment, clamps the fraction t to [0, 1] so points beyond either end
     * measure to that end, and returns the distance to the projected point. A segment shorter than
     * 0.01 blocks is treated as the single point start, which avoids dividing by a near-zero
     * length.
     */
    public static double distanceToSegment(Vec3 p, Vec3 start, Vec3 end) {
        Vec3 v = end.subtract(start);
        double l2 = v.lengthSqr();
        if (l2 < 0.0001) return p.distanceTo(start);
        double t = Math.max(0, Math.min(1, p.subtract(start).dot(v) / l2));
        return p.distanceTo(start.add(v.scale(t)));
    }

    public static void renderChargingSnout(ServerLevel level, Vec3 pos, int tick, int maxTicks, boolean empowered) {
        // Progress is clamped to 1, so ticks past maxTicks keep the densest effect; particle
        // counts grow with it, for example at 0.5 the END_ROD count is 1 + 1 = 2 and the spark
        // count is 3 + 2 = 5.
        float progress = Math.min(1.0f, (float) tick / maxTicks);
        level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 1 + (int) (progress * 2.0f), 0.1, 0.1, 0.1, 0.02);

        if (empowered) {
            level.sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z, 2 + (int) (progress * 4.0f), 0.15, 0.15, 0.15, 0.03);
            level.sendParticles(ParticleTypes.GLOW, pos.x, pos.y, pos.z, 1 + (int) (progress * 2.0f), 0.08, 0.08, 0.08, 0.01);
        } else {
            //Phase-gun loading effect
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.x, pos.y, pos.z, 3 + (int)(progress * 5.0f), 0.16, 0.16, 0.16, 0.04);
            // Sculk souls appear only in the last 40% of a normal charge.
            if (progress > 0.6f) {
                level.sendParticles(ParticleTypes.SCULK_SOUL, pos.x, pos.y, pos.z, 1, 0.05, 0.05, 0.05, 0.02);
            }
        }

        // The startup sound plays only on tick 1, and the charge hum plays on each later tick
        // divisible by 10.
        if (tick == 1) {
            //Startup sound: beacon when empowered, thunder otherwise
            level.playSound(null, pos.x, pos.y, pos.z, empowered ? SoundEvents.BEACON_ACTIVATE : SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 1.8f, empowered ? 1.6f : 2.0f);
        } else if (tick % 10 == 0) {
            // Pitch rises with progress from 0.85 to 1.8; at 0.5 it is 0.85 + 0.475 = 1.325.
            float tone = 0.85f + (progress * 0.95f);
            level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 1.5f, tone);
        }
    }

    public static void renderTelegraphBeam(ServerLevel level, Vec3 start, Vec3 dir, double length, boolean empowered) {
        // Points are placed every 1.4 blocks from 0.8 along dir, which assumes dir has unit
        // length. For length 4 the line gets points at 0.8, 2.2 and 3.6, and the loop leaves p at
        // 5.0.
        double step = 1.4;  //Espacement entre particules
        Vec3 vec = dir.scale(step);
        Vec3 p = start.add(dir.scale(0.8));

        for (double d = 0.8; d < length; d += step) {
            level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
            //Phase-gun sparks shooting straight down the telegraph visual
            if (!empowered && (d % 2.8 < 1.4)) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.01);
            }
            p = p.add(vec);
        }

        // The end marker uses the first position past length, not length itself.
        level.sendParticles(empowered ? ParticleTypes.CRIT : ParticleTypes.ELECTRIC_SPARK, p.x, p.y + 0.1, p.z, 2, 0.08, 0.08, 0.08, 0.01);
        level.sendParticles(ParticleTypes.GLOW, p.x, p.y + 0.1, p.z, 1, 0.05, 0.05, 0.05, 0.01);
    }


    public static void renderMuzzleBlast(ServerLevel level, Vec3 pos) {
        level.sendParticles(ParticleTypes.FLASH, pos.x, pos.y, pos.z, 2, 0.15, 0.15, 0.15, 0);
        level.sendParticles(ParticleTypes.SONIC_BOOM, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);
        //Lightning muzzle flash highlighting thunder/Phase silver arcs
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.x, pos.y, pos.z, 16, 0.35, 0.35, 0.35, 0.08);
        level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 8, 0.25, 0.25, 0.25, 0.04);
        //Shot sounds: Warden's Sonic Boom with a thundercrack
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 4.0f, 1.4f);
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 2.0f, 1.8f);
    }

    public static void renderImpactExplosion(ServerLevel level, Vec3 pos) {
        level.sendParticles(ParticleTypes.EXPLOSION, pos.x, pos.y, pos.z, 2, 0.2, 0.2, 0.2, 0);

        level.sendParticles(ParticleTypes.SONIC_BOOM, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.FLASH, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);

        //Firmament-breaking laser impact with energized thunder and silver plasma
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.x, pos.y, pos.z, 25, 0.45, 0.45, 0.45, 0.15);
        level.sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z, 15, 0.35, 0.35, 0.35, 0.1);
        //Explosion sound
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 3.0f, 1.2f);
    }

    public static void renderSanctuaryDeflection(ServerLevel level, Vec3 pos) {
        level.sendParticles(ParticleTypes.FLASH, pos.x, pos.y, pos.z, 2, 0.15, 0.15, 0.15, 0);
        //brilliant Sanctuary barrier absorption arcs
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.x, pos.y, pos.z, 35, 0.6, 0.6, 0.6, 0.12);
        level.sendParticles(ParticleTypes.SONIC_BOOM, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.GLOW, pos.x, pos.y, pos.z, 15, 0.4, 0.4, 0.4, 0.02);
        level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 10, 0.3, 0.3, 0.3, 0.05);
        //sonorous shield strike with sci-fi chiming
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 2.5f, 0.85f);
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.8f, 1.6f);
    }

    /**
     * Plays a puff of smoke with a shield-break sound at pos.
     */
    public static void renderInterrupted(ServerLevel level, Vec3 pos) {
        level.sendParticles(ParticleTypes.POOF, pos.x, pos.y, pos.z, 10, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.SHIELD_BREAK, SoundSource.HOSTILE, 2.0f, 0.8f);
    }
}
