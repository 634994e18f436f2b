/*
 * Turns a right-click on a navigation station into an open-navigation packet plus an attempt to
 * send the player to their own airship. A station is any block whose registry id contains
 * "amethyst", or a lectern standing on such a block. The teleport happens only when the player's
 * ship is available and no other online crew member has one available. With no ship anywhere, the
 * player gets a notice instead.
 */
package dev.jalrevan.fleet;

import dev.jalrevan.sanctuary.SanctuaryMenuNetworkSync;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FleetNavigationStationListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(FleetNavigationStationListener.class);

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Runs only on the server and for the main hand, so one click is handled once rather than
        // once per hand.
        if (event.getLevel().isClientSide()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos pos = event.getPos();
        BlockState blockState = event.getLevel().getBlockState(pos);
        String blockId = BuiltInRegistries.BLOCK.getKey(blockState.getBlock()).toString().toLowerCase();
        String blockName = "";
        BlockState belowState = event.getLevel().getBlockState(pos.below());
        String blockBelowId = BuiltInRegistries.BLOCK.getKey(belowState.getBlock()).toString().toLowerCase();

        // Substring matching covers every amethyst block; for example minecraft:amethyst_block and
        // minecraft:budding_amethyst both count.
        boolean isStation = blockId.contains("amethyst") || (blockId.contains("lectern") && blockBelowId.contains("amethyst"));
        if (isStation) {
            player.playNotifySound(SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS, 1f, 1f);
            CompoundTag data = new CompoundTag();
            data.putInt("ok", 1);
            SanctuaryMenuNetworkSync.sendPacket(player, "open_navigation", data);
            handleGroundPedestalShipTeleport(player);
            // Cancelling stops the clicked block's own use action, such as a lectern opening.
            event.setCanceled(true);
        }
    }

    /**
     * Counts other crew members with an available ship by asking ShipDeckLocator about each one
     * who is online.
     */
    public static void handleGroundPedestalShipTeleport(ServerPlayer player) {
        if (player == null) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;

        String playerName = player.getScoreboardName();
        ShipDeckLocator.ShipStatus status = ShipDeckLocator.checkShipAvailability(player);

        List<String> crewNames = FleetCrewRegistry.getAllCrewMembers(playerName, server);
        int activeShipsCount = 0;

        for (String name : crewNames) {
            // Skips the player themself, whatever casing getAllCrewMembers returned for them.
            if (name.equalsIgnoreCase(playerName)) continue;
            ServerPlayer op = FleetCrewRegistry.findOnlinePlayerByName(server, name);
            if (op != null && ShipDeckLocator.checkShipAvailability(op).available()) activeShipsCount++;
        }

        // When another crew member has an available ship, neither branch runs and the click only
        // opens navigation.
        if (status.available() && activeShipsCount == 0) {
            Vec3 ship = ShipDeckLocator.findSafeShipDeck(server, status.x(), status.y(), status.z(), player, status.subLevel());
            ServerLevel level = server.overworld();
            if (level != null) {
                // The target is always the overworld, and the player's facing is kept.
                player.teleportTo(level, ship.x, ship.y, ship.z, player.getYRot(), player.getXRot());
                player.resetFallDistance();
                // Both effects last 100 ticks, five seconds. Resistance at amplifier 255 is far
                // past the level that cancels all damage, and together with the fall-distance
                // reset and slow falling it covers the landing.
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 255, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 1, false, false, true));
                level.playSound(null, ship.x, ship.y, ship.z, SoundEvents.PLAYER_TELEPORT, SoundSource.PLAYERS, 1f, 1f);
                player.sendSystemMessage(Component.translatable("poh.fleet.teleporting_directly_to_your"));
            }
        } else if (!status.available() && activeShipsCount == 0) {
            player.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 1f, 1f);
            // A red divider line framing the no-ship notice.
            player.sendSystemMessage(Component.literal("\u00a7c\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
            player.sendSystemMessage(Component.translatable("poh.fleet.no_airship_deployed_on"));
            player.sendSystemMessage(Component.translatable("poh.fleet.use_your_pocketsphere_to"));
            player.sendSystemMessage(Component.literal("\u00a7c\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        }
    }
}
