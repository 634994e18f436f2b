package dev.jalrevan.island;

import dev.jalrevan.sanctuary.SanctuaryRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Capital → sanctuary teleport.
 *
 * The player teleports automatically when they step on the altar pedestal
 * at their native faction capital.
 *
 * Implementation: every 5 ticks, for each player with an island, check whether
 * their position is within ~1 block of the altar at their native capital.
 * If so, teleport them to their own island spawn. A per-player cooldown
 * prevents rapid-fire re-trigger.
 */
public class IslandTeleportListener {

    /**
     * Wall-clock time in milliseconds of each player's last altar teleport.
     */
    private static final java.util.Map<java.util.UUID, Long> LAST_PEDESTAL_TP = new java.util.concurrent.ConcurrentHashMap<>();
    private static final long PEDESTAL_COOLDOWN_MS = 4000L;

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The altar is checked every 5 ticks, which is four times a second at 20 TPS.
        if ((player.tickCount % 5) != 0) return;
        var island = SanctuaryRegistry.getPlayerIsland(player);
        if (island == null) return;

        long now = System.currentTimeMillis();
        long lastTp = LAST_PEDESTAL_TP.getOrDefault(player.getUUID(), 0L);
        if (now - lastTp < PEDESTAL_COOLDOWN_MS) return;

        double px = player.getX();
        double py = player.getY();
        double pz = player.getZ();

        BlockPos cap = IslandGeometry.getFaction(island.faction()).capitalPos();
        // The altar sits 3 blocks west, 2 south and 1 up from the capital position. The arguments
        // are passed in X, Z, Y order.
        boolean onNativeAltar = isOnAltar(px, py, pz, cap.getX() - 3, cap.getZ() + 2, cap.getY() + 1);

        if (onNativeAltar) {
            // The time is recorded before teleporting, so the 4-second cooldown starts even if the
            // overworld lookup fails.
            LAST_PEDESTAL_TP.put(player.getUUID(), now);

            // Clean any flight state that might carry over
            player.getAbilities().flying = false;
            player.onUpdateAbilities();

            // Buff d'arrivée dans le sanctuaire
            player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 100, 4, false, false));
            player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.SLOW_FALLING, 100, 0, false, false));

            ServerLevel serverLevel = player.server.getLevel(net.minecraft.world.level.Level.OVERWORLD);
            if (serverLevel != null) {
                // The player is placed on the centre of the island block, 1.2 blocks above it.
                player.teleportTo(serverLevel,
                        island.x() + 0.5, island.y() + 1.2, island.z() + 0.5,
                        player.getYRot(), player.getXRot());
            }
            player.resetFallDistance();

            player.playNotifySound(SoundEvents.PLAYER_TELEPORT, SoundSource.PLAYERS, 0.6f, 1.2f);
            player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.7f, 1.4f);
            player.displayClientMessage(
                Component.translatable("poh.sanctuary.sanctuary_welcome_to_your_1"),
                false);
        }
    }

    private static boolean isOnAltar(double px, double py, double pz, int altarX, int altarZ, int altarY) {
        // A 1.7-block square around the altar block's centre, with 1.5 blocks of vertical slack.
        boolean nearX = Math.abs(px - (altarX + 0.5)) <= 0.85;
        boolean nearZ = Math.abs(pz - (altarZ + 0.5)) <= 0.85;
        boolean nearY = Math.abs(py - altarY) <= 1.5;
        return nearX && nearZ && nearY;
    }

}
