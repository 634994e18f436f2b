/*
 * Guards players around a lobby dimension, recognised as any dimension whose id contains "lobby",
 * using island records from SanctuaryRegistry and persistent-data tags ("has_island", "last_tp"
 * and the island coordinates). The damage handler cancels all damage in the lobby, and cancels
 * fall damage elsewhere for players without an island or within 15 seconds of "last_tp". The login
 * and respawn handlers copy registry data into the tags and set the respawn point, then send
 * island owners to their island and everyone else to the lobby spawn pad with protective effects.
 * The tick handler keeps lobby players fed and unburnt, sends players with an island out, holds
 * the rest within 45 blocks of the pad and turns standing on a faction pad into a faction choice.
 */
package dev.jalrevan.security;

import dev.jalrevan.island.IslandCommandHandler;
import dev.jalrevan.sanctuary.LobbySanctuaryBuilder;
import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.jalrevan.sanctuary.SanctuarySafeTeleport;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class LobbySafetyListener {

    @SubscribeEvent
    public void onLivingDamage(LivingIncomingDamageEvent event) {
        // The pattern match lets only ServerPlayer instances through, so other living entities
        // take damage normally.
        if (event.getEntity() instanceof ServerPlayer player) {
            ResourceKey<Level> dim = player.level().dimension();
            // The test is a substring match on the full "namespace:path" id, so any dimension with
            // "lobby" anywhere in its id counts as the lobby.
            String dimId = dim.location().toString();

            // 1. GLOBAL DAMAGE AND FALL PROTECTION WITHIN LOBBY
            if (dimId.contains("lobby")) {
                event.setCanceled(true);
                // The fall distance is reset as well as the damage cancelled, so distance built up
                // in the lobby is not carried into a later landing.
                player.resetFallDistance();
                return;
            }

            // 2. FALL PROTECTION (grace period after the last teleport)
            if (event.getSource().is(DamageTypes.FALL)) {
                CompoundTag pData = player.getPersistentData();
                // getBoolean returns false when the tag has never been written.
                boolean claimed = pData.getBoolean("has_island");
                SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(player);
                
                if (island != null) {
                    // A registry entry counts as claimed even when the tag is missing, so either
                    // source is enough.
                    claimed = true; // Sync if data exists but persistent is un-tagged
                }

                // getLong returns 0 for a missing tag, so elapsed becomes the full epoch time, far
                // above 15000, and the grace period never applies.
                long claimTime = pData.getLong("last_tp");
                long now = System.currentTimeMillis();
                // Example: "last_tp" 10,000 ms ago gives elapsed 10000 < 15000, so the fall is
                // cancelled; at 16,000 ms the damage goes through.
                long elapsed = now - claimTime;

                boolean applyFallProtection = false;

                if (!claimed) {
                    // Players without an island are always protected from falls
                    applyFallProtection = true;
                } else {
                    // Grant a 15-second safe grace period after the last teleport
                    if (elapsed < 15000) {
                        applyFallProtection = true;
                    }
                }

                if (applyFallProtection) {
                    event.setCanceled(true);
                    player.resetFallDistance();
                }
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            player.resetFallDistance();

            SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(player);
            if (island != null) {
                // Registered player, ensure tags match registry
                CompoundTag pData = player.getPersistentData();
                pData.putBoolean("has_island", true);
                pData.putString("faction", island.faction());
                pData.putInt("island_x", island.x());
                pData.putInt("island_y", island.y());
                pData.putInt("island_z", island.z());

                // 2. Respawn anchor & spawn point
                ResourceKey<Level> respawnDim = player.getRespawnDimension();
                
                // Move the spawn point to the island if it is in the lobby or unset
                if (respawnDim.equals(LobbySanctuaryBuilder.LOBBY_KEY) || player.getRespawnPosition() == null) {
                    // Arguments are the dimension, the block one above the island's stored y,
                    // angle 0, forced true and no chat message.
                    player.setRespawnPosition(
                            Level.OVERWORLD,
                            new BlockPos(island.x(), island.y() + 1, island.z()),
                            0.0f,
                            true,
                            false
                    );
                }

                // If player was sent to lobby, retract them back out
                if (player.level().dimension().location().toString().contains("lobby") && !player.isCreative()) {
                    // Creative players may stay in the lobby; everyone else with an island is
                    // moved out at once.
                    SanctuarySafeTeleport.teleportSafelyToIsland(player, island);
                }

            } else {
                // 1. Build the Lobby deck
                LobbySanctuaryBuilder.ensureLobbyBuilt(player.server);

                // 2. Teleport to spawn setup
                ServerLevel lobby = player.server.getLevel(LobbySanctuaryBuilder.LOBBY_KEY);
                // getLevel returns null when the lobby level is not loaded; the teleport and
                // respawn setting are then skipped, but the effects below still apply.
                if (lobby != null) {
                    // (0.5, 121.2, 3500.5) is the centre of block (0, 121, 3500), raised by 0.2;
                    // the tick handler uses the same pad for its boundary check.
                    player.teleportTo(lobby, 0.5, 121.2, 3500.5, 0.0f, 0.0f);
                    
                    // Set respawn location in the lobby
                    player.setRespawnPosition(
                            lobby.dimension(),
                            new BlockPos(0, 121, 3500),
                            0.0f,
                            true,
                            false
                    );
                }

                // Resets the fall distance after the teleport. It then gives 600 ticks (30 seconds
                // at 20 ticks per second) of Resistance at amplifier 4, which is level V and
                // blocks all damage in vanilla, plus Slow Falling, with ambient and particles off.
                player.resetFallDistance();
                // Safe anchor effects
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 4, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 600, 0, false, false));
            }
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Unlike login, respawn always overwrites the respawn point with the island, whatever
            // it was before.
            player.resetFallDistance();

            SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(player);
            if (island != null) {
                // 1. Ensure custom data is filled
                CompoundTag pData = player.getPersistentData();
                pData.putBoolean("has_island", true);
                pData.putString("faction", island.faction());
                pData.putInt("island_x", island.x());
                pData.putInt("island_y", island.y());
                pData.putInt("island_z", island.z());

                // Set their active respawn point anchor to island immediately
                player.setRespawnPosition(
                        Level.OVERWORLD,
                        new BlockPos(island.x(), island.y() + 1, island.z()),
                        0.0f,
                        true,
                        false
                );

                // Teleport safely onto the island
                SanctuarySafeTeleport.teleportSafelyToIsland(player, island);
                // Sent after the teleport call, as a translatable key resolved on the client.
                player.sendSystemMessage(Component.translatable("poh.security.respawn_you_returned_to"));
            } else {
                // Restore lobby placement and 10s safe fall
                ServerLevel lobby = player.server.getLevel(LobbySanctuaryBuilder.LOBBY_KEY);
                if (lobby != null) {
                    player.teleportTo(lobby, 0.5, 121.2, 3500.5, 0.0f, 0.0f);
                }
                // 200 ticks is 10 seconds at 20 ticks per second, a third of the login protection.
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 4, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0, false, false));
            }
        }
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Tick server-side only
            if (player.tickCount % 5 != 0) return; // check only periodically to keep CPU lightweight

            // Work is done only when tickCount is a multiple of 5, so four times a second at 20
            // ticks per second.
            ResourceKey<Level> dim = player.level().dimension();
            String dimId = dim.location().toString();

            // 1. DISABLE HAZARDS WITHIN LOBBY
            if (dimId.contains("lobby")) {
                // Keep hunger full and extinguish fire
                if (player.getFoodData().getFoodLevel() < 20) {
                    // Food level 20 is the vanilla maximum, so hunger never drops while in the
                    // lobby.
                    player.getFoodData().setFoodLevel(20);
                }
                if (player.isOnFire()) {
                    player.clearFire();
                }

                CompoundTag pData = player.getPersistentData();
                SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(player);
                // Either the tag or a registry entry counts as claimed, as in the damage handler.
                boolean claimed = pData.getBoolean("has_island") || island != null;

                // 2. RELEASE IF CLAIMED (Except Creative Mode to avoid debug troubles)
                if (claimed && !player.isCreative()) {
                    // The registry entry is preferred. The branch below is reached only when the
                    // tag says claimed but the registry has no entry.
                    if (island != null) {
                        SanctuarySafeTeleport.teleportSafelyToIsland(player, island);
                    } else {
                        ServerLevel overworld = player.server.getLevel(Level.OVERWORLD);
                        if (overworld != null) {
                            int tx = pData.getInt("island_x");
                            int ty = pData.getInt("island_y");
                            int tz = pData.getInt("island_z");
                            // The stored y is raised to at least 250. Example: island_y 64 becomes
                            // 250 and the player lands at y 251.2. Missing coordinate tags read as
                            // 0, giving (0.5, 251.2, 0.5).
                            ty = ty < 250 ? 250 : ty;
                            
                            player.teleportTo(overworld, tx + 0.5, ty + 1.2, tz + 0.5, player.getYRot(), player.getXRot());
                            player.resetFallDistance();
                        }
                    }
                    // Returns so the boundary and pad checks do not act on a player who has just
                    // been moved out.
                    return;
                }

                // 3. BOUNDARY & SANDBOX LIMITER
                double px = player.getX();
                double py = player.getY();
                double pz = player.getZ();

                // Force player back to Spawn Pad if they walk out of bounds or fall through sandbox
                if (py < 115.0 || Math.hypot(px - 0.5, pz - 3500.5) > 45.0) {
                    // Example: a player at (40, 120, 3480) is hypot(39.5, -20.5) ≈ 44.5 from the
                    // pad centre and stays; at x 46, z 3500.5 the distance is 45.5 > 45 and they
                    // are sent back. This teleportTo overload keeps the current dimension.
                    player.teleportTo(0.5, 121.2, 3500.5);
                    player.resetFallDistance();
                    return;
                }

                // 4. TELEPORT PAD INPUT DETECTION (Inside Lobby)
                if (!claimed) {
                    // Blue Faction Pad: Center = (0.5, 3486.5)
                    if (Math.hypot(px - 0.5, pz - 3486.5) <= 2.2 && Math.abs(py - 121.0) <= 2.5) {
                        // Each pad is a horizontal circle of radius 2.2 around its centre, within
                        // 2.5 blocks of y 121. Example: standing at (1.5, 121, 3488) is hypot(1,
                        // 1.5) ≈ 1.8 from the blue centre, so blue is chosen. The else-if chain
                        // fires at most one pad per check.
                        IslandCommandHandler.chooseFaction(player.createCommandSourceStack(), "blue");
                    } 
                    // Red Faction Pad: Center = (-11.5, 3510.5)
                    else if (Math.hypot(px - (-11.5), pz - 3510.5) <= 2.2 && Math.abs(py - 121.0) <= 2.5) {
                        IslandCommandHandler.chooseFaction(player.createCommandSourceStack(), "red");
                    } 
                    // Gold Faction Pad: Center = (12.5, 3510.5)
                    else if (Math.hypot(px - 12.5, pz - 3510.5) <= 2.2 && Math.abs(py - 121.0) <= 2.5) {
                        IslandCommandHandler.chooseFaction(player.createCommandSourceStack(), "gold");
                    }
                }
            }
        }
    }
}
