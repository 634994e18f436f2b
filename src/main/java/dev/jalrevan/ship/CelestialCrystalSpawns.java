/*
 * Spawns named, tagged end crystals ahead of overworld players and removes them after a real-time
 * lifespan. Every 120 ticks, each non-creative, non-spectator player at Y 80 or above and outside
 * all sanctuaries gets at most one spawn attempt. The attempt is gated by a per-player cooldown in
 * persistent data, a 12% roll and the absence of another tagged crystal nearby. Each crystal
 * stores a wall-clock spawn time in its persistent data. A sweep every 600 ticks discards crystals
 * past the lifespan, and the join handler refuses expired ones when they load again.
 */
package dev.jalrevan.ship;

import dev.jalrevan.sanctuary.SanctuaryRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * CelestialCrystalSpawns.java
 * ────────────────────────────────────────────────────────────────
 * Spawns celestial end crystals near players in the overworld, extends their
 * tracking range and disables their culling for long-distance rendering, and
 * destroys crystals that are older than 24 hours.
 */
public class CelestialCrystalSpawns {

    // Check interval every ~6 seconds
    private static final long CHECK_INTERVAL_TICKS = 120L;
    
    // Purge interval every ~30 seconds (600 ticks)
    private static final long DECAY_CHECK_TICKS = 600L;
    
    // Player-specific anti-spam cooldown (90 seconds)
    private static final long PLAYER_COOLDOWN_TICKS = 1800L;
    
    // 12% chance to manifest on each attempt
    private static final double SPAWN_CHANCE = 0.12;

    // 24 Hours limit in milliseconds for crystal lifespan
    public static final long CRYSTAL_LIFESPAN_MS = 24L * 60L * 60L * 1000L; 

    static {
        try {
            // Reflection sets the clientTrackingRange field of the end crystal type to 32, which
            // applies to every end crystal, not only the ones spawned here; any failure is
            // swallowed and the default range stays.
            Field trackingRangeField = EntityType.class.getDeclaredField("clientTrackingRange");
            trackingRangeField.setAccessible(true);
            // Raise the tracking range so natural crystals are visible from further away
            trackingRangeField.setInt(EntityType.END_CRYSTAL, 32); 
        } catch (Throwable t) {
            // Ignore if reflection fails
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) return;

        // The server tick count drives both intervals; because 600 is a multiple of 120, every
        // sweep tick is also a spawn tick.
        long tickCount = server.getTickCount();

        // Sweep out old crystals systematically
        if (tickCount % DECAY_CHECK_TICKS == 0L) {
            sweepCrystalDecay(overworld);
        }

        if (tickCount % CHECK_INTERVAL_TICKS != 0L) return;

        RandomSource random = overworld.random;

        for (ServerPlayer player : overworld.players()) {
            if (player.isCreative() || player.isSpectator()) continue;
            
            // Player must be at or above Y=80 and not inside a sanctuary
            if (player.getY() < 80.0) continue;
            
            int px = (int) Math.floor(player.getX());
            int py = (int) Math.floor(player.getY());
            int pz = (int) Math.floor(player.getZ());
            if (SanctuaryRegistry.isInsideAnySanctuary(px, py, pz)) continue;

            CompoundTag persistentData = player.getPersistentData();
            long lastAttempt = persistentData.getLong("last_celestial_crystal_attempt");
            // Skips players whose last attempt was under 1800 ticks ago, and a stored value
            // greater than the current count does not block. A player with no stored value reads
            // 0, so they get no attempts while the tick count is below 1800.
            if (tickCount >= lastAttempt && tickCount - lastAttempt < PLAYER_COOLDOWN_TICKS) continue;

            // The attempt is recorded before the 12% roll, so a failed roll still starts the
            // cooldown.
            persistentData.putLong("last_celestial_crystal_attempt", tickCount);

            if (random.nextDouble() > SPAWN_CHANCE) continue;

            // Skip if a celestial crystal already exists within 200 blocks of the player
            AABB box = new AABB(
                    player.getX() - 200, 60, player.getZ() - 200,
                    player.getX() + 200, 260, player.getZ() + 200
            );
            // The search box reaches 200 blocks each way horizontally and spans Y 60 to 260; only
            // crystals with the poh_celestial_target tag count.
            if (!overworld.getEntities((Entity) null, box, e -> e instanceof EndCrystal && e.getTags().contains("poh_celestial_target")).isEmpty())
                continue;

            // Yaw is turned into a facing direction, using (-sin, cos) as forward and (cos, sin)
            // as sideways. At yaw 0 the crystal lands 80 to 130 blocks toward +Z, shifted up to 20
            // blocks either way on X.
            double angle = Math.toRadians(player.getYRot()); 
            double spawnDist = 80.0 + random.nextDouble() * 50.0; 
            double offset = (random.nextDouble() - 0.5) * 40.0;

            double sx = player.getX() - Math.sin(angle) * spawnDist + Math.cos(angle) * offset;
            double sz = player.getZ() + Math.cos(angle) * spawnDist + Math.sin(angle) * offset;
            
            // Player height +/- 10, clamped to the 120-220 altitude range
            int sy = Math.min(220, Math.max(120, (int) player.getY() + random.nextInt(21) - 10));

            // The sanctuary check is repeated for the spawn point itself, since a player outside
            // every sanctuary can still face into one.
            if (SanctuaryRegistry.isInsideAnySanctuary(sx, sy, sz)) continue;

            BlockPos ePos = BlockPos.containing(sx, sy, sz);
            // Spawns only where the block at the chosen position is air; otherwise the attempt
            // ends and the cooldown already set still applies.
            if (!overworld.getBlockState(ePos).isAir()) continue;

            EndCrystal target = EntityType.END_CRYSTAL.create(overworld);
            if (target == null) continue;

            target.moveTo(sx, sy, sz, random.nextFloat() * 360f, 0f);
            target.setShowBottom(false); 

            Component premiumName = Component.literal("§d💎 Cristal d'Énergie Pur Géant");
            target.setCustomName(premiumName);
            target.setCustomNameVisible(true); 
            target.addTag("poh_celestial_target");
            target.addTag("poh_natural_crystal");
            target.noCulling = true; // Disables frustum culling client-side

            // Spawn timestamp for the 24h lifespan
            target.getPersistentData().putLong("poh_spawn_time", System.currentTimeMillis());

            target.refreshDimensions();
            overworld.addFreshEntity(target);
        }
    }

    private void sweepCrystalDecay(ServerLevel level) {
        long now = System.currentTimeMillis();
        List<EndCrystal> expired = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof EndCrystal crystal && entity.getTags().contains("poh_celestial_target")) {
                CompoundTag nbt = crystal.getPersistentData();
                // A tagged crystal with no spawn time gets the current time, so its lifespan
                // starts at this sweep and it does not expire at once.
                if (!nbt.contains("poh_spawn_time")) {
                    nbt.putLong("poh_spawn_time", now);
                    continue;
                }
                
                long spawnTime = nbt.getLong("poh_spawn_time");
                // The lifespan is measured in wall-clock milliseconds, so time while the server is
                // stopped also counts toward it.
                if (now - spawnTime >= CRYSTAL_LIFESPAN_MS) {
                    // Crystal is older than 24 hours! Neutralize and vaporize it.
                    level.sendParticles(ParticleTypes.FLASH, crystal.getX(), crystal.getY(), crystal.getZ(), 2, 0.5, 0.5, 0.5, 0.0);
                    level.sendParticles(ParticleTypes.PORTAL, crystal.getX(), crystal.getY(), crystal.getZ(), 50, 1.5, 1.5, 1.5, 0.1);
                    level.playSound(null, crystal.getX(), crystal.getY(), crystal.getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 2.0f, 0.8f);
                    expired.add(crystal);
                }
            }
        }
        // Expired crystals are discarded only after the entity loop finishes, so the collection
        // being iterated is not disturbed.
        for (EndCrystal crystal : expired) {
            crystal.discard();
        }
    }

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;

        Entity entity = event.getEntity();
        if (entity instanceof EndCrystal crystal && crystal.getTags().contains("poh_celestial_target")) {
            // Culling is switched off on each server-side join, so crystals loaded from saved
            // chunks get it as well as freshly spawned ones.
            crystal.noCulling = true; 

            long now = System.currentTimeMillis();
            CompoundTag nbt = crystal.getPersistentData();
            if (!nbt.contains("poh_spawn_time")) {
                nbt.putLong("poh_spawn_time", now);
            } else {
                long spawnTime = nbt.getLong("poh_spawn_time");
                // The sweep only sees loaded entities, so this check catches crystals whose
                // lifespan ran out while their chunk was unloaded.
                if (now - spawnTime >= CRYSTAL_LIFESPAN_MS) {
                    event.setCanceled(true); // Reject expired crystals before they join the level
                }
            }
        }
    }
}
