/*
 * Runs the hearthstone's timed recall through flags in the player's persistent data. A right-click
 * records that channeling has started, its start position and whether an owned ship was nearby.
 * Each post-tick then advances the progress, cancels on movement, and at CHANNEL_TICKS sets the
 * cooldown, optionally recalls the ship, and teleports the player to their island. Tossing the
 * stone and dropping it on death are blocked, and login, respawn and a check every 100 ticks
 * restore a missing stone through CelestialHearthstoneHelper.
 */
package dev.jalrevan.security;

import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.jalrevan.sanctuary.SanctuarySafeTeleport;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Manages the Celestial Hearthstone feature:
 * - Given to the player on login, on respawn and periodically if missing.
 * - 7-second channeled teleport to the player's island after right-clicking.
 * - Recalls the player's own airship if it is loaded nearby.
 * - Prevents tossing the hearthstone and dropping it on death.
 */
public class CelestialHearthstoneListener {

    /**
     * Progress is counted in player ticks, and the code divides it by 20 to get seconds.
     */
    public static final int CHANNEL_TICKS = 140; // 7 secondes = 140 ticks
    /**
     * This is 900,000 ms, compared with System.currentTimeMillis, so the cooldown runs on the wall
     * clock rather than game ticks.
     */
    public static final long COOLDOWN_MS = 15 * 60 * 1000L; // 15 minutes de refroidissement
    /**
     * The radius is in blocks, measured to a sub-level's pose position.
     */
    public static final double SHIP_DETECTION_RADIUS = 50.0; // Rayon de détection du vaisseau propre

    /** Checks if an ItemStack represents a Celestial Hearthstone. */
    public static boolean isHearthstone(ItemStack stack) {
        return CelestialHearthstoneHelper.isHearthstone(stack);
    }

    /**
     * Returns a loaded ServerSubLevel owned by the player within SHIP_DETECTION_RADIUS,
     * or null if none found.
     */
    public static dev.ryanhcode.sable.sublevel.ServerSubLevel findNearbyShip(ServerPlayer player) {
        return CelestialHearthstoneHelper.findNearbyOwnedShip(player, SHIP_DETECTION_RADIUS);
    }

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        net.minecraft.world.item.ItemStack stack = event.getItemStack();
        if (!isHearthstone(stack)) return;

        // The island check comes before the cooldown check, so a player without an island never
        // spends a use.
        if (SanctuaryRegistry.getPlayerIsland(player) == null) {
            player.displayClientMessage(Component.translatable("poh.sanctuary.you_must_choose_a"), true);
            return;
        }

        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        long now = System.currentTimeMillis();
        // A missing key reads as 0, so a player who has never used the stone is never on cooldown.
        long cooldownEnd = data.getLong("hearthstone_cooldown_until");

        if (now < cooldownEnd) {
            // For example, 125,400 ms left gives 125 s, shown as "2m 5s". The floor of 1 stops a
            // remainder under a second from showing as zero.
            long remainingSec = Math.max(1, (cooldownEnd - now) / 1000);
            long remainingMin = remainingSec / 60;
            long remainingSecsOnly = remainingSec % 60;
            player.displayClientMessage(Component.literal("§c⏳ Pierre de Foyer en recharge : " + remainingMin + "m " + remainingSecsOnly + "s restantes."), true);
            player.playNotifySound(net.minecraft.sounds.SoundEvents.CHEST_LOCKED, net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.2f);
            return;
        }

        // A second right-click during a channel is ignored and neither resets the progress nor
        // moves the start point.
        if (data.getBoolean("hearthstone_channeling")) {
            return; // Déjà en cours de canalisation
        }

        // This early ship check only picks the messages and the stored flag; completion searches
        // for the ship again.
        boolean shipNearby = findNearbyShip(player) != null;
        data.putBoolean("hearthstone_ship_nearby", shipNearby);

        data.putBoolean("hearthstone_channeling", true);
        data.putInt("hearthstone_channel_progress", 0);
        // The start position is the anchor for the movement check in onPlayerTick.
        data.putDouble("hearthstone_start_x", player.getX());
        data.putDouble("hearthstone_start_y", player.getY());
        data.putDouble("hearthstone_start_z", player.getZ());

        player.playNotifySound(SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 1.0f, 1.4f);
        if (shipNearby) {
            player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 1.2f);
            player.displayClientMessage(Component.translatable("poh.sanctuary.channeling_7s_airship_detected"), true);
            player.displayClientMessage(Component.translatable("poh.sanctuary.recall_airship_detected_nearby"), false);
        } else {
            player.playNotifySound(SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.PLAYERS, 1.0f, 0.8f);
            player.displayClientMessage(Component.translatable("poh.sanctuary.channeling_7s_no_airship"), true);
            player.displayClientMessage(Component.translatable("poh.sanctuary.sanctuary_returning_to_base"), false);
            player.displayClientMessage(Component.translatable("poh.sanctuary.to_recall_your_airship"), false);
        }

        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Every 100 ticks, each server player gets a top-up check, whether or not they are
        // channeling.
        if (player.tickCount % 100 == 0) {
            CelestialHearthstoneHelper.ensurePlayerHasHearthstone(player);
        }

        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        if (!data.getBoolean("hearthstone_channeling")) return;

        double startX = data.getDouble("hearthstone_start_x");
        double startY = data.getDouble("hearthstone_start_y");
        double startZ = data.getDouble("hearthstone_start_z");

        // Vérifie si le joueur a bougé (interruption)
        double dist = Math.sqrt(player.distanceToSqr(startX, startY, startZ));
        // Moving more than 1.2 blocks from the start in any direction, including vertically,
        // cancels the channel. No cooldown is set, so the player can start again at once; the
        // start coordinates stay until the next start overwrites them.
        if (dist > 1.2) {
            data.putBoolean("hearthstone_channeling", false);
            data.remove("hearthstone_channel_progress");
            data.remove("hearthstone_ship_nearby");
            player.playNotifySound(SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.PLAYERS, 0.8f, 1.2f);
            player.displayClientMessage(Component.translatable("poh.sanctuary.channeling_interrupted_you_moved"), true);
            return;
        }

        // Progress rises by one per tick, so the first channel tick stores 1.
        int progress = data.getInt("hearthstone_channel_progress") + 1;
        data.putInt("hearthstone_channel_progress", progress);

        // Affichage action bar chaque seconde
        if (progress % 20 == 0) {
            // Progress 20 gives (140-20)/20 = 6 s, and progress 120 gives 1 s. Progress 140 gives
            // 0, which the floor raises to 1, in the same tick that completion runs.
            int remainingSec = Math.max(1, (CHANNEL_TICKS - progress) / 20);
            boolean shipNearby = data.getBoolean("hearthstone_ship_nearby");
            if (shipNearby) {
                player.displayClientMessage(Component.literal("§a⚓ Canalisation : " + remainingSec + "s (Airship included)..."), true);
            } else {
                player.displayClientMessage(Component.literal("§e⚠️ Canalisation : " + remainingSec + "s (Without airship!)..."), true);
            }
        }

        // Particules mystiques sur le joueur
        player.serverLevel().sendParticles(ParticleTypes.PORTAL,
            player.getX(), player.getY() + 1.0, player.getZ(),
            6, 0.4, 0.4, 0.4, 0.05);

        if (progress >= CHANNEL_TICKS) {
            data.putBoolean("hearthstone_channeling", false);
            data.remove("hearthstone_channel_progress");
            // The cooldown starts before the recall and teleport, so it applies even if both fail.
            data.putLong("hearthstone_cooldown_until", System.currentTimeMillis() + COOLDOWN_MS);
            boolean shipNearby = data.getBoolean("hearthstone_ship_nearby");
            data.remove("hearthstone_ship_nearby");

            boolean shipRecalled = false;
            String recalledShipName = "Celestial Airship";
            // The stored flag only permits a second search. If the ship is no longer within range,
            // ssl is null and the "recall failed" message follows.
            if (shipNearby) {
                var ssl = findNearbyShip(player);
                if (ssl != null) {
                    if (ssl.getName() != null && !ssl.getName().isEmpty()) {
                        recalledShipName = ssl.getName();
                    }
                    // The player is dismounted first, so they ride nothing when the ship is
                    // recalled and the teleport follows.
                    if (player.getVehicle() != null) {
                        player.stopRiding();
                    }
                    // Rappel du vaisseau puis remise de la capsule scellée au joueur
                    shipRecalled = dev.jalrevan.ship.ShipKinematicsManager.executeSafeShipRecall(ssl, player);
                    // Only a successful recall clears the expedition flags and the active ship
                    // key, and gives the capsule named after the ship.
                    if (shipRecalled) {
                        data.putBoolean("has_expedition_ship", false);
                        data.putBoolean("ship_active", false);
                        data.remove("active_ship_sublevel_key");
                        dev.jalrevan.ship.ShipRecallCommand.deliverSealedCapsule(player, recalledShipName);
                    }
                }
            }

            // The island is read again here; if it is gone, there is no teleport and no message,
            // although the cooldown is already set.
            SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(player);
            if (island != null) {
                SanctuarySafeTeleport.teleportSafelyToIsland(player, island);
                player.playNotifySound(SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.8f, 1.2f);
                player.displayClientMessage(Component.translatable("poh.sanctuary.hearthstone_welcome_to_your"), false);
                // There are three outcomes: recalled, a ship was seen but the recall failed, or no
                // ship was seen at the start.
                if (shipRecalled) {
                    player.displayClientMessage(Component.literal("§6⚓ [Recall Complete] Your airship §e" + recalledShipName + " §6was packed into a PocketSphere and its cargo transferred to your XXL Island Vault!"), false);
                } else if (shipNearby) {
                    player.displayClientMessage(Component.translatable("poh.sanctuary.recall_failed_airship_could"), false);
                } else {
                    player.displayClientMessage(Component.translatable("poh.sanctuary.sanctuary_you_returned_alone"), false);
                }
            }
        }
    }

    @SubscribeEvent
    public void onItemToss(ItemTossEvent event) {
        net.minecraft.world.item.ItemStack stack = event.getEntity().getItem();
        if (isHearthstone(stack)) {
            // Cancelling the toss event stops the hearthstone from being thrown; only server
            // players get the message.
            event.setCanceled(true);
            if (event.getPlayer() instanceof ServerPlayer player) {
                player.displayClientMessage(Component.translatable("poh.sanctuary.the_hearthstone_is_soulbound"), true);
                player.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 0.8f, 1.2f);
            }
        }
    }

    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
        // Only player deaths are filtered, and any entry the hearthstone test matches is removed
        // from the drop list.
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        // The hearthstone never drops on a player's death.
        event.getDrops().removeIf(drop -> isHearthstone(drop.getItem()));
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Login runs the same top-up as the periodic check, so the stone is there without
            // waiting up to 100 ticks.
            CelestialHearthstoneHelper.ensurePlayerHasHearthstone(player);
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Because death drops leave out the hearthstone, respawn is where the player gets a
            // new one.
            CelestialHearthstoneHelper.ensurePlayerHasHearthstone(player);
        }
    }

}
