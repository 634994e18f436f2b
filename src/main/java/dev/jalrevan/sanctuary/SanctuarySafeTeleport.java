/*
 * Moves a player to an island in the overworld onto a standing spot found near its centre, then
 * grants flight, short protective effects and sounds. findSafeSpawnPosition tries the centre
 * column, then square rings out to radius 4, each column through checkVerticalColumn, and falls
 * back to two blocks above the centre.
 */
package dev.jalrevan.sanctuary;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SanctuarySafeTeleport {

    public static void teleportSafelyToIsland(ServerPlayer player, SanctuaryRegistry.IslandData island) {
        if (player == null || island == null) return;
        ServerLevel level = player.server.getLevel(Level.OVERWORLD);
        if (level == null) return;

        Vec3 targetPos = findSafeSpawnPosition(level, island.x(), island.y(), island.z());

        // Flags are set before the teleport so they are already present when the player arrives.
        player.getPersistentData().putBoolean("in_sanctuary_dome", true);
        player.getPersistentData().putLong("last_tp", System.currentTimeMillis());
        player.getAbilities().mayfly = true;
        player.getAbilities().flying = true;
        player.onUpdateAbilities();

        // Keeps the player's yaw and resets pitch to level.
        player.teleportTo(level, targetPos.x, targetPos.y, targetPos.z, player.getYRot(), 0.0f);
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        // 120 ticks is six seconds; amplifier 4 is Resistance V, with ambient and visible both
        // false.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 120, 4, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 120, 0, false, false));
        player.playNotifySound(SoundEvents.PLAYER_TELEPORT, SoundSource.PLAYERS, 0.7f, 1.2f);
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.4f);
    }

    public static Vec3 findSafeSpawnPosition(ServerLevel level, int cx, int cy, int cz) {
        BlockPos.MutableBlockPos checkPos = new BlockPos.MutableBlockPos();

        Vec3 center = checkVerticalColumn(level, cx, cy, cz, checkPos);
        if (center != null) return center;

        // A ring of radius r checks only its border columns, where ox or oz reaches plus or minus
        // r: 8r columns per ring, 80 over radii 1 to 4.
        for (int radius = 1; radius <= 4; radius++) {
            for (int ox = -radius; ox <= radius; ox++) {
                for (int oz = -radius; oz <= radius; oz++) {
                    if (Math.abs(ox) == radius || Math.abs(oz) == radius) {
                        Vec3 spot = checkVerticalColumn(level, cx + ox, cy, cz + oz, checkPos);
                        if (spot != null) return spot;
                    }
                }
            }
        }

        return new Vec3(cx + 0.5, cy + 2.0, cz + 0.5);
    }

    private static Vec3 checkVerticalColumn(ServerLevel level, int x, int baseY, int z, BlockPos.MutableBlockPos checkPos) {
        // Scans from 15 blocks above down to 5 below, so the highest standing spot in that range
        // is chosen.
        for (int y = baseY + 15; y >= baseY - 5; y--) {
            checkPos.set(x, y, z);
            BlockState ground = level.getBlockState(checkPos);
            if (!ground.isAir() && ground.isSolid()) {
                checkPos.set(x, y + 1, z);
                BlockState feet = level.getBlockState(checkPos);
                checkPos.set(x, y + 2, z);
                BlockState head = level.getBlockState(checkPos);
                if (isPassable(feet) && isPassable(head)) {
                    // Ground at y fills up to y + 1, so feet land 0.1 above its top face, centred
                    // in the block.
                    return new Vec3(x + 0.5, y + 1.1, z + 0.5);
                }
            }
        }
        return null;
    }

    /**
     * Air or any non-solid block counts only when it holds no fluid, so water and lava columns are
     * rejected.
     */
    private static boolean isPassable(BlockState state) {
        return (state.isAir() || !state.isSolid()) && state.getFluidState().isEmpty();
    }
}
