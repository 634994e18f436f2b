package dev.jalrevan.sanctuary;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Smart handler for player flight status:
 * - Activates celestial flight (mayfly) automatically when a player enters their sanctuary protective dome.
 * - Automatically restores physical gravity when the player leaves the dome.
 * - Never revokes flight from Creative, Spectator or admin perma-fly players.
 */
public class SanctuaryFlightManager {
    private static final String NBT_IN_SANCTUARY = "in_sanctuary_dome";

    private int tickCounter = 0;

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer() == null) return;
        tickCounter++;

        // Optimization: We check every 5 ticks
        if (tickCounter % 5 != 0) return;

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            if (player == null || !player.isAlive()) continue;

            boolean isImmuneToFlyRevoke = player.isCreative() || player.isSpectator() || player.getPersistentData().getBoolean("admin_perma_fly");

            // 1. Sanctuary flight is limited to the Overworld
            if (player.level().dimension() != Level.OVERWORLD) {
                // Revoke flight outside the Overworld
                if (!isImmuneToFlyRevoke && (player.getAbilities().mayfly || player.getAbilities().flying)) {
                    player.getAbilities().mayfly = false;
                    player.getAbilities().flying = false;
                    player.onUpdateAbilities();
                }
                continue;
            }

            double px = player.getX();
            double py = player.getY();
            double pz = player.getZ();

            // Find the dome the player is currently in
            SanctuaryRegistry.IslandData playerIsland = SanctuaryRegistry.getPlayerIsland(player);
            // Here the dome found at the position takes precedence, and the player's own island is
            // only a fallback. Authorization is decided against whichever dome is picked.
            SanctuaryRegistry.IslandData currentDome = SanctuaryRegistry.findIslandAt(px, py, pz);

            // Fall back to the player's own island if they are inside it
            if (currentDome == null && playerIsland != null && playerIsland.isInside(px, py, pz)) {
                currentDome = playerIsland;
            }

            boolean isAuthorizedInside = false;
            if (currentDome != null) {
                isAuthorizedInside = SanctuaryRegistry.isPlayerAuthorized(player, currentDome);
            }

            // The stored flag records the last known state. This lets entry and exit messages fire
            // once per transition rather than every check.
            boolean wasInDome = player.getPersistentData().getBoolean(NBT_IN_SANCTUARY);

            if (isAuthorizedInside) {
                if (!wasInDome) {
                    // Entering the protective dome!
                    player.getPersistentData().putBoolean(NBT_IN_SANCTUARY, true);
                    player.getAbilities().mayfly = true;
                    player.onUpdateAbilities();

                    // Soft notification of celestial flight
                    player.playNotifySound(SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8F, 1.5F);
                    player.displayClientMessage(Component.translatable("poh.sanctuary.sanctuary_celestial_flight_protective"), true);
                } else {
                    // Already inside: restore the flight ability if it was taken away
                    if (!player.getAbilities().mayfly) {
                        // Re-grants flight every check while inside, in case something else
                        // removed it.
                        player.getAbilities().mayfly = true;
                        player.onUpdateAbilities();
                    }
                }
            } else {
                if (wasInDome) {
                    // Exiting the protective dome
                    player.getPersistentData().putBoolean(NBT_IN_SANCTUARY, false);

                    // Immune players still have their flag cleared and see the exit message, but
                    // keep their flight.
                    if (!isImmuneToFlyRevoke) {
                        player.getAbilities().mayfly = false;
                        player.getAbilities().flying = false;
                        player.onUpdateAbilities();

                        // Apply brief slow falling for a soft fall
                        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, false, false));
                    }

                    player.displayClientMessage(Component.translatable("poh.sanctuary.exploration_you_left_the"), true);
                } else {
                    // Player is in a foreign sanctuary or in the neutral void: revoke flying
                    if (!isImmuneToFlyRevoke && (player.getAbilities().mayfly || player.getAbilities().flying)) {
                        player.getAbilities().mayfly = false;
                        player.getAbilities().flying = false;
                        player.onUpdateAbilities();
                    }
                }
            }
        }
    }
}
