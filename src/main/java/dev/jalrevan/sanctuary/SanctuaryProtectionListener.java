/*
 * Each handler maps the event's position to an island with findIslandAt and acts only when one is
 * found; every handler returns early outside the overworld. Breaking, placing and right-clicking
 * are cancelled for players that isPlayerAuthorized rejects, and creative players are exempt.
 * Explosions and Monster spawns are blocked no matter who causes them. Breaking and placing share
 * notifyGriefAttempt for the sound and message, while right-clicking shows its own lock message.
 */
package dev.jalrevan.sanctuary;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Global protection listener that enforces individual sanctuary island security.
 * Cancels block breaking, block interactions (chests, barrels, doors), placement, explosions,
 * and hostile monster spawns inside the boundaries of any sanctuary island defined in the registry.
 */
public class SanctuaryProtectionListener {

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        // Creative players skip every check, including the authorization test.
        if (player.isCreative()) return;

        // Run checks only for OVERWORLD islands
        if (player.level().dimension() != Level.OVERWORLD) return;

        BlockPos pos = event.getPos();
        // The broken block's position is tested, not the player's, so breaking into an island from
        // outside its bounds is also caught.
        SanctuaryRegistry.IslandData rect = SanctuaryRegistry.findIslandAt(pos.getX(), pos.getY(), pos.getZ());
        if (rect == null) return;

        if (!SanctuaryRegistry.isPlayerAuthorized(player, rect)) {
            event.setCanceled(true);
            notifyGriefAttempt(player, rect);
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.isCreative()) return;

        if (player.level().dimension() != Level.OVERWORLD) return;

        BlockPos pos = event.getPos();
        // As with breaking, the placed block's position decides which island applies.
        SanctuaryRegistry.IslandData rect = SanctuaryRegistry.findIslandAt(pos.getX(), pos.getY(), pos.getZ());
        if (rect == null) return;

        if (!SanctuaryRegistry.isPlayerAuthorized(player, rect)) {
            event.setCanceled(true);
            notifyGriefAttempt(player, rect);
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.isCreative()) return;

        if (player.level().dimension() != Level.OVERWORLD) return;

        BlockPos pos = event.getPos();
        SanctuaryRegistry.IslandData rect = SanctuaryRegistry.findIslandAt(pos.getX(), pos.getY(), pos.getZ());
        if (rect == null) return;

        // Unauthorized players are stopped only for blocks whose description id contains one of
        // the listed fragments, so a trapdoor counts through "door". Other blocks, such as a
        // crafting table, can still be used.
        if (!SanctuaryRegistry.isPlayerAuthorized(player, rect)) {
            // Check if the targeted block is an interactive block (chest, barrel, shulker, door, button, lever, hopper, furnace)
            String blockName = event.getLevel().getBlockState(pos).getBlock().getDescriptionId().toLowerCase();
            if (blockName.contains("chest") || blockName.contains("barrel") || blockName.contains("shulker") || 
                blockName.contains("door") || blockName.contains("button") || blockName.contains("lever") || 
                blockName.contains("hopper") || blockName.contains("furnace")) {
                
                event.setCanceled(true);
                player.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 1.0f, 1.0f);
                player.displayClientMessage(Component.literal("§c🔒 [Sanctuary] This mechanism belongs to the island of Captain §e" + rect.ownerName() + " §c!"), true);
            }
        }
    }

    @SubscribeEvent
    public void onExplosionStart(ExplosionEvent.Start event) {
        // Islands exist only in the OVERWORLD, so explosions in other levels are not checked.
        if (event.getLevel().dimension() != Level.OVERWORLD) return;
        // Only the explosion center is tested, so a blast centered outside an island is not
        // cancelled, even if it reaches inside.
        Vec3 center = event.getExplosion().center();
        double x = center.x;
        double y = center.y;
        double z = center.z;

        // Disable any explosion within any designated island bounds
        SanctuaryRegistry.IslandData rect = SanctuaryRegistry.findIslandAt(x, y, z);
        if (rect != null) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onMobSpawnCheck(MobSpawnEvent.PositionCheck event) {
        // Only Monster subclasses are checked; other mobs can still spawn on islands.
        if (!(event.getEntity() instanceof Monster)) return;
        if (event.getEntity().level().dimension() != Level.OVERWORLD) return;

        double x = event.getX();
        double y = event.getY();
        double z = event.getZ();

        // Prevent all hostile monster spawns inside any sanctuary island
        SanctuaryRegistry.IslandData rect = SanctuaryRegistry.findIslandAt(x, y, z);
        if (rect != null) {
            // FAIL rejects this spawn position rather than cancelling the event.
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    /**
     * Plays the lock sound and shows an action-bar message naming the island owner recorded in the
     * registry.
     */
    private void notifyGriefAttempt(ServerPlayer player, SanctuaryRegistry.IslandData rect) {
        player.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 1.0f, 1.0f);
        player.displayClientMessage(Component.literal("§c🛡️ [Private Sanctuary] You cannot modify the island of Captain §e" + rect.ownerName() + " §c!"), true);
    }
}
