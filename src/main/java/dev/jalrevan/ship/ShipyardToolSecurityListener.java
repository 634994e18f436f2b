/*
 * Keeps shipyard tools from being used, placed, picked up or dropped by non-creative players
 * outside a sanctuary island. Each handler first drops creative players, then checks the item or
 * block registry id against one fixed set, then asks SanctuaryRegistry whether the player's
 * position is inside an island. Use and placement outside a sanctuary are cancelled with a sound
 * and an action-bar message. Pickups and tosses are instead moved into the player's island vault
 * through IslandVaultManager.
 */
package dev.jalrevan.ship;

import dev.jalrevan.sanctuary.IslandVaultManager;
import dev.jalrevan.sanctuary.SanctuaryRegistry;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Restricts sensitive shipyard items (Super Glue, Assembly Machinery, etc.)
 * outside sanctuary perimeters, and auto-absorbs them into the island vault.
 */
public class ShipyardToolSecurityListener {
    private static final Logger LOGGER = LogManager.getLogger("ShipyardToolSecurity");

    /**
     * These ids are matched as registry-key strings, both against held items and against the
     * blocks being placed or clicked.
     */
    private static final Set<String> RESTRICTED_TOOLS = Set.of(
        "create:super_glue",
        "simulated:honey_glue",
        "simulated:physics_assembler",
        "create:schematic_and_quill",
        "create:schematic_table",
        "create:schematicannon",
        "create:empty_schematic",
        "create:schematic",
        "create:cart_assembler"
    );

    public static boolean isRestrictedTool(ItemStack stack) {
        // Null and empty stacks never count as restricted, so an empty hand is let through.
        if (stack == null || stack.isEmpty()) return false;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return RESTRICTED_TOOLS.contains(id);
    }

    private static boolean isInsideSanctuary(ServerPlayer player) {
        // Being inside depends only on the player's current coordinates, not on where the item or
        // block is.
        var island = SanctuaryRegistry.findIslandAt(player.getX(), player.getY(), player.getZ());
        return island != null;
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.isCreative()) return; // Creative players bypass restrictions
        // Only entries in the set that are also block registry ids can match here.
        String blockId = BuiltInRegistries.BLOCK.getKey(event.getPlacedBlock().getBlock()).toString();
        if (RESTRICTED_TOOLS.contains(blockId)) {
            if (!isInsideSanctuary(player)) {
                event.setCanceled(true);
                player.playNotifySound(SoundEvents.ANVIL_HIT, SoundSource.PLAYERS, 0.8F, 0.5F);
                player.displayClientMessage(Component.translatable("poh.shipyard.shipyard_assembly_machinery_can"), true);
            }
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.isCreative()) return; // Creative players bypass restrictions
        if (isInsideSanctuary(player)) return;

        ItemStack stack = event.getItemStack();
        BlockState clickedState = event.getLevel().getBlockState(event.getPos());
        String clickedBlockId = BuiltInRegistries.BLOCK.getKey(clickedState.getBlock()).toString();

        // Either a restricted block being clicked or a restricted item in hand is enough to cancel
        // the interaction.
        if (RESTRICTED_TOOLS.contains(clickedBlockId) || isRestrictedTool(stack)) {
            event.setCanceled(true);
            player.playNotifySound(SoundEvents.ANVIL_HIT, SoundSource.PLAYERS, 0.8F, 0.5F);
            player.displayClientMessage(Component.translatable("poh.shipyard.shipyard_security_super_glue"), true);
        }
    }

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.isCreative()) return; // Creative players bypass restrictions
        if (isInsideSanctuary(player)) return;

        ItemStack stack = event.getItemStack();
        if (isRestrictedTool(stack)) {
            event.setCanceled(true);
            player.playNotifySound(SoundEvents.ANVIL_HIT, SoundSource.PLAYERS, 0.8F, 0.5F);
            player.displayClientMessage(Component.translatable("poh.shipyard.shipyard_security_this_shipyard"), true);
        }
    }

    @SubscribeEvent
    public void onItemPickup(ItemEntityPickupEvent.Pre event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (player.isCreative()) return; // Creative players bypass restrictions
        ItemEntity entity = event.getItemEntity();
        ItemStack stack = entity.getItem();

        // Outside a sanctuary, the pickup is refused and the ground entity is discarded. A copy of
        // its stack is deposited as ship cargo, so the item ends up in the vault instead of
        // staying on the ground.
        if (isRestrictedTool(stack) && !isInsideSanctuary(player)) {
            event.setCanPickup(TriState.FALSE);
            entity.discard();
            IslandVaultManager.depositShipCargo(player, List.of(stack.copy()));

            player.playNotifySound(SoundEvents.ENDER_CHEST_OPEN, SoundSource.PLAYERS, 1.0F, 1.2F);
            player.displayClientMessage(Component.translatable("poh.shipyard.autovault_shipyard_tool_secured"), false);
        }
    }

    @SubscribeEvent
    public void onItemToss(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (player.isCreative()) return; // Creative players bypass restrictions
        ItemStack stack = event.getEntity().getItem();

        // The toss is cancelled and a copy of the stack is deposited into the vault.
        if (isRestrictedTool(stack) && !isInsideSanctuary(player)) {
            event.setCanceled(true);
            IslandVaultManager.depositShipCargo(player, List.of(stack.copy()));
            player.displayClientMessage(Component.translatable("poh.shipyard.autovault_tool_dropped_at"), false);
        }
    }
}
