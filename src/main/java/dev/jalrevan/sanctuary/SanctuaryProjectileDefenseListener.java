/*
 * Keeps foreign projectiles and hostile attacks away from registered sanctuary islands in two
 * ways. The tick handler sweeps around every island and discards projectiles inside the dome
 * sphere unless the island owner fired them, adding particles, sounds and a message to a player
 * shooter. The damage handler cancels incoming damage to players standing on an island when it
 * comes from a non-owner projectile, or from a monster or a shark-type entity. Both paths rely on
 * isShooterIslandOwner for the owner test.
 */
package dev.jalrevan.sanctuary;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class SanctuaryProjectileDefenseListener {

    /**
     * Counts only the ticks this listener instance has received, so the sweep runs on every second
     * tick this instance sees.
     */
    private int tickCounter = 0;

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer() == null) return;
        tickCounter++;
        if (tickCounter % 2 != 0) return; // Runs every 2 ticks

        ServerLevel level = event.getServer().getLevel(Level.OVERWORLD);
        if (level == null) return;
        if (event.getServer().getPlayerList().getPlayerCount() == 0) return;

        double radius = SanctuaryRegistry.DOME_RADIUS;
        double radiusSq = radius * radius;

        for (SanctuaryRegistry.IslandData island : SanctuaryRegistry.getAllIslands()) {
            if (island == null) continue;
            double ix = island.x();
            double iy = island.y();
            double iz = island.z();

            // The search cube reaches 50 blocks each way from the island center, so the sphere
            // test below only sees projectiles inside that cube.
            AABB searchBox = new AABB(ix - 50.0, iy - 50.0, iz - 50.0, ix + 50.0, iy + 50.0, iz + 50.0);
            List<Entity> nearby = level.getEntities((Entity) null, searchBox, e -> e != null && e.isAlive() && isProjectileEntity(e));

            for (Entity proj : nearby) {
                double dx = proj.getX() - ix;
                double dy = proj.getY() - iy;
                double dz = proj.getZ() - iz;
                double distSq = dx * dx + dy * dy + dz * dz;

                // The squared distance is compared against DOME_RADIUS squared. For example, a
                // projectile 30 blocks away gives 900, which is inside a dome of radius 40 (1600).
                if (distSq <= radiusSq) {
                    Entity shooter = getShooter(proj);
                    // Check if the projectile is fired by the Island Owner
                    if (isShooterIslandOwner(shooter, island)) {
                        continue; // Allowed to leave/enter (exit dome)
                    }

                    // Disintegrate outside projectiles - Neutralize before they hit the dome border!
                    double px = proj.getX();
                    double py = proj.getY();
                    double pz = proj.getZ();

                    proj.discard();

                    // Spectacular futuristic visual effects
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, px, py, pz, 15, 0.3, 0.3, 0.3, 0.1);
                    level.sendParticles(ParticleTypes.POOF, px, py, pz, 10, 0.2, 0.2, 0.2, 0.05);

                    // Defensive sounds
                    level.playSound(null, px, py, pz, SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 1.4f);
                    level.playSound(null, px, py, pz, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 0.8f, 1.8f);

                    if (shooter instanceof ServerPlayer p) {
                        p.displayClientMessage(Component.translatable("poh.sanctuary.sky_shield_disintegrated"), true);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Only players are protected, and any player on the island is covered, not just its owner.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Retrieve island registration if the player is inside a sanctuary
        if (player.level().dimension() != Level.OVERWORLD) return;
        SanctuaryRegistry.IslandData island = SanctuaryRegistry.findIslandAt(player.getX(), player.getY(), player.getZ());
        if (island == null) return;

        // 1. Block projectile attacks fired by non-owners
        Entity attacker = event.getSource().getDirectEntity();
        // Tests the direct entity. An owner's arrow passes here and is then judged below by its
        // causing entity, the owner, who is a player and is not blocked.
        if (attacker instanceof Projectile projectile) {
            if (!isShooterIslandOwner(projectile.getOwner(), island)) {
                event.setCanceled(true);
                player.playNotifySound(SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 1.2f);
                // Discard the projectile
                projectile.discard();
                player.displayClientMessage(Component.translatable("poh.sanctuary.protective_dome_enemy_projectile"), true);
                return;
            }
        }

        // 2. Attacks from monsters and sharks absorbed by the dome
        Entity directAttacker = event.getSource().getEntity();
        if (directAttacker != null && !(directAttacker instanceof ServerPlayer)) {
            net.minecraft.resources.ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(directAttacker.getType());
            String t = id.toString().toLowerCase();
            // Block any aggressive monster/shark inside the island
            if (directAttacker instanceof Enemy || t.contains("shark")) {
                event.setCanceled(true);
                player.playNotifySound(SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.8f, 1.4f);
                player.displayClientMessage(Component.translatable("poh.sanctuary.protective_dome_absorbed_attack"), true);
            }
        }
    }

    /**
     * Matches the owner by UUID or, for an island without an owner UUID, by display name ignoring
     * case.
     */
    private static boolean isShooterIslandOwner(Entity shooter, SanctuaryRegistry.IslandData island) {
        if (shooter == null || island == null) return false;
        if (shooter instanceof ServerPlayer p) {
            // A null ownerUuid never equals the player's UUID, so only in that case is the name
            // fallback reached.
            if (p.getUUID().equals(island.ownerUuid())) return true;
            if (island.ownerUuid() == null && island.ownerName() != null && island.ownerName().equalsIgnoreCase(p.getName().getString())) return true;
        }
        return false;
    }

    /**
     * Returns null for name-matched entities that are not Projectile instances, so they count as
     * having no owner and are always removed.
     */
    private static Entity getShooter(Entity proj) {
        if (proj instanceof Projectile p) {
            return p.getOwner();
        }
        return null;
    }

    private static boolean isProjectileEntity(Entity e) {
        if (e instanceof Projectile) return true;
        // A non-Projectile entity counts when the lowercase string form of its type contains any
        // of these fragments, so matching is by substring, not by exact id.
        String t = e.getType().toString().toLowerCase();
        return t.contains("arrow") || t.contains("trident") || t.contains("fireball") || 
               t.contains("bullet") || t.contains("projectile") || t.contains("potion") ||
               t.contains("wind_charge") || t.contains("mortar") || t.contains("cannon") ||
               t.contains("snowball") || t.contains("egg") || t.contains("firework");
    }
}
