package dev.jalrevan.ship;

import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.Iterator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ShipProtectionAntiDupeListener {
    private static final Logger LOGGER = LogManager.getLogger("ShipProtectionAntiDupe");

    /**
     * Checks if the given block position lies in the coordinate range used for sublevel plots.
     */
    public static boolean isShipPlotCoordinates(BlockPos pos) {
        // Sublevel plots are allocated far outside the regular world coordinates (>100,000)
        return Math.abs(pos.getX()) > 100000 || Math.abs(pos.getZ()) > 100000;
    }

    /**
     * Verifies if the position physically lies inside an active sublevel container plot.
     */
    public static boolean isBlockOnSubLevel(ServerLevel level, BlockPos pos) {
        // Coordinates alone decide first: x = 100001 returns true, while exactly 100000 falls
        // through to the container lookup.
        if (isShipPlotCoordinates(pos)) {
            return true; // Strict coordinate check
        }
        try {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) return false;
            // >> 4 is floor division by 16, so x = -1 maps to chunk -1, not 0.
            int chunkX = pos.getX() >> 4;
            int chunkZ = pos.getZ() >> 4;
            // inBounds is checked before getPlot. Any exception counts as not on a sublevel.
            if (container.inBounds(chunkX, chunkZ)) {
                LevelPlot plot = container.getPlot(chunkX, chunkZ);
                return plot != null && plot.getSubLevel() != null;
            }
        } catch (Exception ignored) {}
        return false;
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (player.isCreative()) return;

        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();

        if (!isBlockOnSubLevel(level, pos)) return;

        // Anti-Dupe & Inventory Cleanup Shield:
        // If the block is on an active airborne sublevel, prevent the physical drop of its item form.
        boolean isInsideHome = SanctuaryRegistry.findIslandAt(player.getX(), player.getY(), player.getZ()) != null;
        // The sanctuary test uses the player's position, not the block's. Breaking a ship block
        // while standing on a home island proceeds as a normal break with drops.
        if (!isInsideHome) {
            // The event is cancelled and the block is cleared by hand, so it disappears without
            // dropping items.
            event.setCanceled(true); // Prevent item duplication

            // Delete the block visually mid-flight
            BlockState state = event.getState();
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);

            // Show block break particles and play a break sound as feedback
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                    12, 0.3D, 0.3D, 0.3D, 0.1D);
            
            player.playNotifySound(SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 0.8F, 1.0F);
            player.displayClientMessage(Component.translatable("poh.shipyard.high_seas_airship_damage"), true);
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.isCreative()) return;

        BlockState state = event.getLevel().getBlockState(event.getPos());
        ResourceLocation rl = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // The full id including namespace is searched, so any block whose id contains "assembler"
        // or "shipyard" is covered.
        String registryId = rl.toString().toLowerCase();

        // Assembler and shipyard blocks may only be used inside a sanctuary island
        if (registryId.contains("physics_assembler") || registryId.contains("assembler") || registryId.contains("shipyard")) {
            // Again uses the player's position, not the clicked block's.
            boolean isSafeColony = SanctuaryRegistry.findIslandAt(player.getX(), player.getY(), player.getZ()) != null;
            if (!isSafeColony) {
                event.setCanceled(true);
                player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
                player.displayClientMessage(Component.translatable("poh.shipyard.cannot_dismantle_an_airship"), false);
                player.displayClientMessage(Component.translatable("poh.shipyard.docking_required_at_your"), false);
            }
        }
    }

    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (event.getLevel().isClientSide()) return;

        Level level = event.getLevel();
        Iterator<BlockPos> iterator = event.getAffectedBlocks().iterator();
        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            // Only the coordinate test is used here; ship blocks within 100000 stay in the
            // explosion.
            if (isShipPlotCoordinates(pos)) {
                // Directly delete sublevel blocks caught in an explosion to avoid item dropping mid-flight
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                // Dropped from the affected list so the explosion does not break the block again
                // or spawn its drops.
                iterator.remove();
            }
        }
    }
}
