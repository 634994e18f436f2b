package dev.jalrevan.sanctuary;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server-side security tick handler:
 * 1. Real-time scanning of physical sanctuary domes and private properties.
 * 2. Flight containment of players flying outside protection.
 * 3. Automatic repulsion of unauthorized players and hostile mobs near sanctuaries.
 */
public class SanctuaryBarrierListener {
    /**
     * Per-player timestamps in milliseconds, used only to throttle warnings.
     */
    private static final Map<UUID, Long> LAST_FLY_CONTAINMENT_WARN = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_INTRUDER_WARN = new ConcurrentHashMap<>();

    private int tickCounter = 0;

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer() == null) return;
        // After int overflow the counter goes negative. The remainders still come out zero on the
        // same spacing, so both cadences continue.
        tickCounter++;

        // Run player collision checks every 2 ticks (10 times per second)
        if (tickCounter % 2 != 0) return;

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            if (player == null || !player.isAlive() || player.level().dimension() != Level.OVERWORLD) {
                continue;
            }

            double px = player.getX();
            double py = player.getY();
            double pz = player.getZ();

            // 1. Identification of the dome they are inside
            SanctuaryRegistry.IslandData playerIsland = SanctuaryRegistry.getPlayerIsland(player);
            SanctuaryRegistry.IslandData targetDome = null;

            // The player's own dome is checked first. Where it overlaps a foreign dome, the player
            // is treated as at home and is not repelled.
            if (playerIsland != null && playerIsland.isInside(px, py, pz)) {
                targetDome = playerIsland;
            } else {
                targetDome = SanctuaryRegistry.findIslandAt(px, py, pz);
            }

            if (targetDome != null) {
                if (SanctuaryRegistry.isPlayerAuthorized(player, targetDome)) {
                    // 2. Player is in a dome they may access. Check flight containment!
                    boolean isFlying = player.getAbilities().flying;
                    boolean isPrivileged = player.isCreative() || player.isSpectator() || player.getPersistentData().getBoolean("admin_perma_fly");

                    // Distance from center (aerial dome radius is 45.5 meters)
                    double distSqr = targetDome.distanceSqTo(px, py, pz);
                    double dist = Math.sqrt(distSqr);

                    // If flying and outside 45.5m for non-admins
                    if (isFlying && !isPrivileged && dist >= 45.5) {
                        containFlyingPlayer(player, targetDome, dist);
                    }
                } else {
                    // 3. Player is in a foreign dome: expel if not in creative or spectator
                    if (!player.isCreative() && !player.isSpectator()) {
                        repelIntruder(player, targetDome);
                    }
                }
            }
        }

        // Repel hostile mobs near sanctuary domes on every 6th tick
        if (tickCounter % 6 == 0) {
            repelHostileMonsters(event.getServer());
        }
    }

    private void repelHostileMonsters(MinecraftServer server) {
        if (server == null) return;
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        // Mob repulsion is skipped entirely while no one is online.
        if (overworld == null || server.getPlayerList().getPlayerCount() == 0) return;

        double radiusSqr = 48.0 * 48.0; // Protective dome radius of 48 blocks
        for (SanctuaryRegistry.IslandData island : SanctuaryRegistry.getAllIslands()) {
            if (island == null) continue;
            // The 55-block half-width box covers the whole 48-block sphere. The exact distance
            // test below filters the box down to the sphere.
            AABB scanBox = new AABB(island.x() - 55, island.y() - 55, island.z() - 55, island.x() + 55, island.y() + 55, island.z() + 55);
            List<Entity> entities = overworld.getEntities((Entity) null, scanBox, e -> {
                if (e == null || !e.isAlive() || e instanceof Player) return false;
                
                // Native check of the base Enemy (inclusive of Zombies, Skeletons, Creepers, Endermen, etc.)
                if (e instanceof Enemy) return true;
                
                // Explicit check for Phantoms
                if (e instanceof Phantom) return true;
                
                // Keyword fallback for special mobs of this modpack (Worms, Phantoms, Molevores)
                String regName = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().toLowerCase();
                return regName.contains("phantom") || regName.contains("worm") || regName.contains("molevore") || regName.contains("remnant") || regName.contains("shark");
            });

            for (Entity e : entities) {
                double dSq = island.distanceSqTo(e.getX(), e.getY(), e.getZ());
                if (dSq <= radiusSqr) {
                    // Phantoms are removed outright
                    if (e instanceof Phantom || e.getType().toString().toLowerCase().contains("phantom")) {
                        e.discard();
                    } else {
                        // Repulsion vector towards the outside of the protective zone
                        double dx = e.getX() - island.x();
                        double dy = e.getY() - island.y();
                        double dz = e.getZ() - island.z();
                        double d = Math.sqrt(dSq);
                        // Guards against dividing by zero at the exact centre. The push is then
                        // near zero.
                        if (d < 0.01) d = 1.0;
                        // Strong repulsion blast to throw mobs away from the dome
                        e.setDeltaMovement(new net.minecraft.world.phys.Vec3((dx / d) * 1.5, 0.4, (dz / d) * 1.5));
                        // Marks the motion change so it is sent to clients. Without this, the new
                        // velocity may not reach them.
                        e.hurtMarked = true;
                    }
                }
            }
        }
    }

    /**
     * Teleports and brakes a flying player back inside their protected perimeter.
     */
    private void containFlyingPlayer(ServerPlayer player, SanctuaryRegistry.IslandData dome, double currentDist) {
        double dx = player.getX() - dome.x();
        double dy = player.getY() - dome.y();
        double dz = player.getZ() - dome.z();

        double d = currentDist;
        if (d < 0.01) d = 1.0;

        double unitX = dx / d;
        double unitY = dy / d;
        double unitZ = dz / d;

        // Safety radius the player is pulled back to
        double safeDistance = 45.5;

        // If the player has gone too far past the wall, teleport them back onto the safe sphere
        if (d > SanctuaryRegistry.DOME_RADIUS) {
            // The unit vector comes from the full 3D offset. A player high above the centre is
            // therefore placed horizontally closer than 45.5 blocks from it.
            double targetX = dome.x() + unitX * safeDistance;
            // Height is clamped to between 30 below and 45 above the dome centre. For example,
            // with the centre at y 250, a player at y 320 lands at y 295.
            double targetY = Math.max(dome.y() - 30.0, Math.min(dome.y() + 45.0, player.getY()));
            double targetZ = dome.z() + unitZ * safeDistance;

            player.teleportTo(targetX, targetY, targetZ);
        }

        // Repelling vector pointing inward, with a slight downward push
        player.setDeltaMovement(new net.minecraft.world.phys.Vec3(-unitX * 0.7, -Math.abs(unitY) * 0.2, -unitZ * 0.7));
        player.hurtMarked = true;

        // Sparkle effect visible from outside
        player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK,
                player.getX(), player.getY() + 1.0, player.getZ(), 10, 0.4, 0.4, 0.4, 0.05);

        long now = System.currentTimeMillis();
        long lastWarn = LAST_FLY_CONTAINMENT_WARN.getOrDefault(player.getUUID(), 0L);
        // Sound and message repeat at most every 1.5 s per player. The first warning always fires
        // because the default timestamp is 0.
        if (now - lastWarn > 1500) {
            LAST_FLY_CONTAINMENT_WARN.put(player.getUUID(), now);
            player.playNotifySound(SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0F, 1.2F);
            player.displayClientMessage(Component.translatable("poh.sanctuary.flight_security_land_first"), true);
        }
    }

    /**
     * Repels an unauthorized player outside of the island's security perimeter.
     */
    private void repelIntruder(ServerPlayer player, SanctuaryRegistry.IslandData intrudedDome) {
        // Calculate the velocity vector pointing outward from the dome's center
        double dx = player.getX() - intrudedDome.x();
        double dy = player.getY() - intrudedDome.y();
        double dz = player.getZ() - intrudedDome.z();

        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // At the exact centre, the player is pushed along +x.
        if (d < 0.01) {
            dx = 1.0;
            d = 1.0;
        }

        double px = (dx / d) * 0.45;
        // The player always gets at least 0.08 of lift, even when below the centre.
        double py = Math.max(0.08, (dy / d) * 0.3); // Ejection nudge upwards by preference
        double pz = (dz / d) * 0.45;

        player.setDeltaMovement(new net.minecraft.world.phys.Vec3(px, py, pz));
        player.hurtMarked = true;

        long now = System.currentTimeMillis();
        long lastWarn = LAST_INTRUDER_WARN.getOrDefault(player.getUUID(), 0L);
        if (now - lastWarn > 1500) {
            LAST_INTRUDER_WARN.put(player.getUUID(), now);
            player.playNotifySound(SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.PLAYERS, 0.8F, 1.2F);
            player.displayClientMessage(Component.literal("§c⚡ [Celestial Barrier] Private dome of Captain §e" + intrudedDome.ownerName() + " §c! Restricted access."), true);
        }
    }
}
