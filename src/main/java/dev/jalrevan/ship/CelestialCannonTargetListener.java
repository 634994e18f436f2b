package dev.jalrevan.ship;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Targets tagged "poh_celestial_target" are announced as "Sensible CBC": a cannon projectile
 * (entity type namespace "createbigcannons") that hits one or passes within its diameter of
 * 3 blocks per scale unit destroys it, and the shooter is told.
 */
public class CelestialCannonTargetListener {
    private static final String TARGET_TAG = "poh_celestial_target";
    private static final double MAX_DIAMETER = 90.0; // 3 blocks per unit up to the command's scale 30

    @SubscribeEvent
    public void onEntityTickPost(EntityTickEvent.Post event) {
        Entity projectile = event.getEntity();
        if (!(projectile.level() instanceof ServerLevel level)) return;
        if (!"createbigcannons".equals(BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType()).getNamespace())) return;

        AABB area = projectile.getBoundingBox().inflate(MAX_DIAMETER);
        for (Entity target : level.getEntities(projectile, area, e -> e.getTags().contains(TARGET_TAG) && e.isAlive())) {
            if (projectile.distanceTo(target) > getDiameter(target)) continue;
            destroyTarget(level, target, projectile);
            break;
        }
    }

    /**
     * 3 blocks per scale unit; the scale comes from a "[SCALE:xN]" name tag and is 3 otherwise.
     */
    static double getDiameter(Entity target) {
        float scale = 3.0F;
        Component name = target.getCustomName();
        if (name != null) {
            String text = name.getString();
            int start = text.indexOf("[SCALE:x");
            int end = start < 0 ? -1 : text.indexOf("]", start);
            if (end != -1) {
                try {
                    scale = Float.parseFloat(text.substring(start + 8, end));
                } catch (NumberFormatException ignored) {}
            }
        }
        return scale * 3.0;
    }

    private static void destroyTarget(ServerLevel level, Entity target, Entity projectile) {
        level.sendParticles(ParticleTypes.EXPLOSION, target.getX(), target.getY(), target.getZ(), 2, 0.2, 0.2, 0.2, 0);
        level.sendParticles(ParticleTypes.FLASH, target.getX(), target.getY(), target.getZ(), 1, 0, 0, 0, 0);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 3.0f, 1.2f);
        target.discard();
        projectile.discard();

        // The projectile's owner, or the nearest player when the cannon left none.
        ServerPlayer shooter = projectile instanceof Projectile p && p.getOwner() instanceof ServerPlayer owner ? owner : null;
        if (shooter == null) {
            for (ServerPlayer player : level.players()) {
                if (shooter == null || player.distanceTo(target) < shooter.distanceTo(target)) shooter = player;
            }
        }
        if (shooter != null) {
            shooter.sendSystemMessage(Component.literal("§6💥 Cible céleste détruite par un tir de canon ! §7(" + (int) shooter.distanceTo(target) + " blocs)"));
        }
    }
}
