package dev.jalrevan.security;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Safe server-side containment defense.
 * Monitors open menus and dynamically cleans unauthorized protected items from other containers
 * (ex: other player's inventories, chests).
 */
public class ContainerSecurityListener {

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        AbstractContainerMenu menu = player.containerMenu;
        // The player's own inventory menu counts as no open container, so there is nothing to
        // scan.
        if (menu == null || menu == player.inventoryMenu) {
            return;
        }

        // Runs every tick while another menu is open, so a protected item placed in a disallowed
        // slot is pulled back on the next tick.
        int recovered = recoverProtectedItemsFromMenu(player, menu);
        if (recovered > 0) {
            player.containerMenu.broadcastChanges();
            player.displayClientMessage(Component.translatable("poh.security.pirates_of_heaven_hearthstone"), true);
            player.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 1.0f, 1.2f);
        }
    }

    @SubscribeEvent
    public void onContainerClose(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        AbstractContainerMenu menu = event.getContainer();
        if (menu == null) return;

        // A final pass on close catches items moved after the last tick's scan.
        int recovered = recoverProtectedItemsFromMenu(player, menu);
        if (recovered > 0) {
            player.containerMenu.broadcastChanges();
            player.displayClientMessage(Component.translatable("poh.security.pirates_of_heaven_soulbound"), false);
            player.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 1.0f, 1.2f);
        }
    }

    /**
     * Returns true if the given container may hold protected items for this player.
     * Only the Sanctuary Vault is allowed; block entity containers (chests, hoppers...) and
     * everything else are not.
     */
    private static boolean isContainerAllowedForPlayer(ServerPlayer player, Container container, AbstractContainerMenu menu) {
        if (player == null) return false;

        // Any container backed by a block entity is rejected before the vault check.
        if (container instanceof BlockEntity) return false;

        // Allow personal Sanctuary Vault menus:
        if (container instanceof dev.jalrevan.sanctuary.IslandVaultScreen.IslandVaultContainer) return true;

        return false;
    }

    private static int recoverProtectedItemsFromMenu(ServerPlayer player, AbstractContainerMenu menu) {
        int fixed = 0;
        for (Slot slot : menu.slots) {
            Container slotContainer = slot.container;
            // Skip player's own main inventory (slots belong to player's inventory)
            if (slotContainer == player.getInventory()) continue;

            ItemStack stack = slot.getItem();
            if (SoulboundSecurityListener.isProtectedItem(stack)) {
                // Is this container type allowed for this player?
                if (!isContainerAllowedForPlayer(player, slotContainer, menu)) {
                    // The copy is taken before the slot is emptied, so the recovered stack does
                    // not depend on the slot's instance.
                    ItemStack toRecover = stack.copy();
                    slot.set(ItemStack.EMPTY); // We physically remove the item from the foreground container menu slot
                    // Now give it securely back to the player's inventory (or drop it if it cannot fit)
                    if (!player.getInventory().add(toRecover)) {
                        player.drop(toRecover, false);
                    }
                    // Counts slots cleared, not item count.
                    fixed++;
                }
            }
        }
        return fixed;
    }

}
