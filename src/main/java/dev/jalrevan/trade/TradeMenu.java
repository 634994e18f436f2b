/*
 * Server-side trade screen for one of the two players. It is a 6-row chest menu whose top 54 slots
 * come from that player's side of the TradeSession, followed by the player's own inventory. Every
 * click passes through clicked. Offer slots and inventory clicks go to vanilla item handling,
 * while fixed top slots act as buttons that adjust money, toggle readiness, confirm or cancel on
 * the session. Locking, protected items and a finished session block edits, and closing the screen
 * or losing validity cancels the trade.
 */
package dev.jalrevan.trade;

import dev.jalrevan.security.SoulboundSecurityListener;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class TradeMenu extends ChestMenu {

    private final TradeSession session;
    /**
     * Picks which side of the session this menu drives; player and partner below are resolved from
     * it once, at construction.
     */
    private final boolean isPlayerA;
    private final ServerPlayer player;
    private final ServerPlayer partner;

    public TradeMenu(int containerId, Inventory playerInventory, Container customContainer, TradeSession session, boolean isPlayerA) {
        // Six rows of nine give container slots 0-53. The player's 27 main and 9 hotbar slots
        // follow as 54-89, which every slot range below relies on.
        super(MenuType.GENERIC_9x6, containerId, playerInventory, customContainer, 6);
        this.session = session;
        this.isPlayerA = isPlayerA;
        this.player = isPlayerA ? session.getPlayerA() : session.getPlayerB();
        this.partner = isPlayerA ? session.getPlayerB() : session.getPlayerA();
    }

    @Override
    public void clicked(int slotId, int dragType, ClickType clickType, Player player) {
        // Once the session is inactive or completed, every click is ignored, buttons included.
        if (!session.isActive() || session.isCompleted()) {
            return;
        }

        // 1. Interdire le drop dehors dès qu'on verrouille
        if (slotId < 0) {
            // Negative ids are clicks outside any slot, such as dropping the carried stack; once
            // this side is locked they are refused silently.
            if (session.isPlayerLocked(isPlayerA)) {
                return;
            }
            super.clicked(slotId, dragType, clickType, player);
            return;
        }

        // 2. Clic dans l'inventaire du joueur (Slots 54 - 89)
        if (slotId >= 54) {
            // Only shift-clicks from the inventory are screened here. Those that pass reach
            // quickMoveStack through super.clicked.
            if (clickType == ClickType.QUICK_MOVE) {
                if (session.isPlayerLocked(isPlayerA)) {
                    this.player.displayClientMessage(Component.translatable("poh.trade.locked_cannot_modify"), true);
                    return;
                }
                Slot slot = this.slots.get(slotId);
                if (slot != null && slot.hasItem() && SoulboundSecurityListener.isProtectedItem(slot.getItem())) {
                    this.player.displayClientMessage(Component.translatable("poh.trade.forbidden_item"), true);
                    return;
                }
            }
            super.clicked(slotId, dragType, clickType, player);
            return;
        }

        // 3. Slots de l'offre (échangeables)
        if (TradeMenuHelper.isOfferSlot(slotId)) {
            if (session.isPlayerLocked(isPlayerA)) {
                this.player.displayClientMessage(Component.translatable("poh.trade.locked_cannot_modify"), true);
                return;
            }

            // Bloquer items protégés sur le curseur
            ItemStack cursor = getCarried();
            // All checks run before super.clicked, because after that call the item has already
            // moved.
            if (!cursor.isEmpty() && SoulboundSecurityListener.isProtectedItem(cursor)) {
                this.player.displayClientMessage(Component.translatable("poh.trade.forbidden_item"), true);
                return;
            }

            // Bloquer swap (touche 1-9 ou F) si l'item dans l'inventaire est protégé
            if (clickType == ClickType.SWAP) {
                // For SWAP, dragType carries the key's inventory index: 0-8 for the number keys,
                // or 40 for the offhand key, which matches Inventory.getItem.
                ItemStack hotbarItem = this.player.getInventory().getItem(dragType);
                if (!hotbarItem.isEmpty() && SoulboundSecurityListener.isProtectedItem(hotbarItem)) {
                    this.player.displayClientMessage(Component.translatable("poh.trade.forbidden_item"), true);
                    return;
                }
            }

            // Le clic respecte les restrictions : on signale la modification de l'offre
            super.clicked(slotId, dragType, clickType, player);
            // Called after the move, so the session sees the new offer contents.
            session.onOfferModified();
            return;
        }

        // 4. Contrôle Monétaire - Ajustement (clic gauche ajoute, clic droit retire)
        if (slotId == 27) {
            if (checkLocked()) return;
            // A right click (button 1) subtracts and any other button adds. Here a right click
            // passes -1,000,000; a left click on slot 28 passes +1,000, and on slot 29 passes
            // +100.
            session.adjustMoney(isPlayerA, dragType == 1 ? -1_000_000L : 1_000_000L);
            return;
        }
        if (slotId == 28) {
            if (checkLocked()) return;
            session.adjustMoney(isPlayerA, dragType == 1 ? -1_000L : 1_000L);
            return;
        }
        if (slotId == 29) {
            if (checkLocked()) return;
            session.adjustMoney(isPlayerA, dragType == 1 ? -100L : 100L);
            return;
        }
        if (slotId == 30) {
            if (checkLocked()) return;
            session.resetMoney(isPlayerA);
            return;
        }

        // 5. Validation et Confirmation
        if (slotId == 36) {
            // Unlike the money buttons, readiness has no lock check.
            session.toggleReady(isPlayerA);
            return;
        }
        if (slotId == 40) {
            // The confirm click reaches the session only once both sides are ready; otherwise it
            // is ignored.
            if (session.isReadyA() && session.isReadyB()) {
                session.confirm(isPlayerA);
            }
            return;
        }

        // 6. Annulation de l'échange
        if (slotId == 49) {
            session.cancel(this.player.getScoreboardName() + " a annulé l'échange.");
            return;
        }

        // Autres slots : aucune action, on resynchronise le client
        sendAllDataToRemote();
    }

    /**
     * Shared guard for the money buttons: it shows the lock message on the action bar and returns
     * true so the caller stops.
     */
    private boolean checkLocked() {
        if (session.isPlayerLocked(isPlayerA)) {
            this.player.displayClientMessage(Component.translatable("poh.trade.locked_cannot_modify"), true);
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // A locked side moves nothing, and returning EMPTY ends vanilla's shift-click loop.
        if (session.isPlayerLocked(isPlayerA)) {
            return ItemStack.EMPTY;
        }

        Slot slot = this.slots.get(slotIndex);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        // The copy is returned on success. Vanilla then calls again while the source slot holds
        // the same item, so a leftover is retried until a call moves nothing.
        ItemStack copyBefore = stack.copy();

        // Si shift-clic depuis l'inventaire du joueur
        if (slotIndex >= 54) {
            // Bloquer immédiatement les items protégés quand on fait shift-clic vers l'offre
            if (SoulboundSecurityListener.isProtectedItem(stack)) {
                this.player.displayClientMessage(Component.translatable("poh.trade.forbidden_item"), true);
                return ItemStack.EMPTY;
            }

            // Déplacement vers l'un de nos slots d'offre
            boolean moved = false;
            // Offer slots are tried in OFFER_SLOTS order. Matching stacks are topped up, and the
            // first empty slot takes the whole remainder and ends the loop.
            for (int offerSlotIdx : TradeMenuHelper.OFFER_SLOTS) {
                Slot tradeSlot = this.slots.get(offerSlotIdx);
                if (tradeSlot.hasItem()) {
                    if (ItemStack.isSameItemSameComponents(tradeSlot.getItem(), stack)) {
                        // The room left is the lower of the item and slot limits minus the current
                        // count. For example, 50 of a 64-stack item leaves 14, so from 40 carried,
                        // 14 move and 26 go on to the next slot.
                        int maxMove = Math.min(tradeSlot.getItem().getMaxStackSize(), tradeSlot.getMaxStackSize()) - tradeSlot.getItem().getCount();
                        if (maxMove > 0) {
                            int toAdd = Math.min(maxMove, stack.getCount());
                            tradeSlot.getItem().grow(toAdd);
                            stack.shrink(toAdd);
                            if (stack.isEmpty()) {
                                slot.set(ItemStack.EMPTY);
                            }
                            moved = true;
                            if (stack.isEmpty()) break;
                        }
                    }
                } else {
                    tradeSlot.set(stack.copy());
                    stack.setCount(0);
                    slot.set(ItemStack.EMPTY);
                    moved = true;
                    break;
                }
            }
            if (moved) {
                slot.setChanged();
                session.onOfferModified();
                return copyBefore;
            }
        } else if (TradeMenuHelper.isOfferSlot(slotIndex)) {
            // Déplacement vers notre inventaire depuis l'offre
            if (moveItemStackTo(stack, 54, 90, true)) {
                if (stack.isEmpty()) {
                    slot.set(ItemStack.EMPTY);
                }
                slot.setChanged();
                session.onOfferModified();
                return copyBefore;
            }
        }

        // Reached for non-offer top slots, or when nothing could be moved.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Gathering a stack by double-click only draws from the player's own inventory.
        return slot.index >= 54 && super.canTakeItemForPickAll(stack, slot);
    }

    @Override
    public boolean stillValid(Player player) {
        // Vanilla checks this while the screen is open and closes it once it becomes false;
        // removed then cancels the trade. It compares level objects, whereas the tick compares
        // dimension keys.
        return session.isActive() && !session.isCompleted() &&
               this.player.isAlive() && partner.isAlive() &&
               this.player.level() == partner.level() &&
               this.player.distanceToSqr(partner) <= TradeManager.MAX_SESSION_DIST_SQ;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only a close while the session is still active and unfinished cancels it.
        if (session.isActive() && !session.isCompleted()) {
            // Si le joueur ferme son interface d'échange (touche E ou Esc), on annule tout pour protéger les items
            session.cancel(this.player.getScoreboardName() + " a fermé l'échange.");
        }
    }
}
