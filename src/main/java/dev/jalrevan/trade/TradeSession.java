/*
 * Holds the state of one two-player trade and enforces its handshake. Each side places items in
 * the offer slots of its own 54-slot container and sets a bronze amount, then locks (ready); once
 * both are locked, each side confirms. The second confirmation runs completeTrade, which swaps the
 * money and items. Any offer change goes through onOfferModified, which clears both locks and
 * confirmations, and updateMenuStates redraws both grids through TradeMenuHelper after each
 * change. The session ends in completeTrade or cancel, and either path calls
 * TradeManager.removeSession.
 */
package dev.jalrevan.trade;

import dev.jalrevan.economy.CurrencyEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Session d'échange P2P individuelle entre deux joueurs.
 */
public class TradeSession {

    private final UUID sessionId;
    private final ServerPlayer playerA;
    private final ServerPlayer playerB;

    private final SimpleContainer containerA; // Contenu local A (54 slots)
    private final SimpleContainer containerB; // Contenu local B (54 slots)
    
    /**
     * Attached after construction through setMenu; until then updateMenuStates skips that side.
     */
    private TradeMenu menuA;
    private TradeMenu menuB;

    /**
     * Amounts in bronze; adjustMoney keeps each between 0 and its owner's balance at the moment of
     * change.
     */
    private long moneyOfferA = 0;
    private long moneyOfferB = 0;

    private boolean readyA = false;
    private boolean readyB = false;
    
    private boolean confirmedA = false;
    private boolean confirmedB = false;

    /**
     * active becomes false on completion or cancellation, while completed is set only by a
     * successful trade; mutating methods return early unless active and not completed.
     */
    private boolean active = true;
    private boolean completed = false;
    private final long startTime;

    public TradeSession(ServerPlayer playerA, ServerPlayer playerB) {
        this.sessionId = UUID.randomUUID();
        this.playerA = playerA;
        this.playerB = playerB;
        this.containerA = new SimpleContainer(54);
        this.containerB = new SimpleContainer(54);
        this.startTime = System.currentTimeMillis();
    }

    public void setMenu(boolean isA, TradeMenu menu) {
        if (isA) this.menuA = menu;
        else this.menuB = menu;
    }

    /**
     * Clears both sides, not just the editor, so a player locked on the old terms must lock again
     * after seeing the new ones.
     */
    public synchronized void onOfferModified() {
        if (!active || completed) return;
        readyA = false;
        readyB = false;
        confirmedA = false;
        confirmedB = false;
        updateMenuStates();
    }

    public synchronized void adjustMoney(boolean isA, long delta) {
        if (!active || completed) return;
        ServerPlayer currentPlayer = isA ? playerA : playerA;
        long oldOffer = isA ? moneyOfferA : moneyOfferB;
        // Clamped to [0, balance]: with balance 1500 and offer 1000, delta +1000 gives min(1500,
        // 2000) = 1500; from 500, delta -1000 gives max(0, -500) = 0.
        long newOffer = Math.max(0, Math.min(CurrencyEngine.getPlayerBronzeBalance(isA ? playerA : playerB), oldOffer + delta));

        if (isA) moneyOfferA = newOffer;
        else moneyOfferB = newOffer;

        onOfferModified();
    }

    public synchronized void resetMoney(boolean isA) {
        if (!active || completed) return;
        if (isA) moneyOfferA = 0;
        else moneyOfferB = 0;
        onOfferModified();
    }

    /**
     * Locking checks that the balance still covers the offer. If it does not, the lock is undone
     * and the method returns before confirmations are touched or menus redrawn.
     */
    public synchronized void toggleReady(boolean isA) {
        if (!active || completed) return;
        
        if (isA) {
            readyA = !readyA;
            if (readyA) {
                if (!CurrencyEngine.hasEnoughBronze(playerA, moneyOfferA)) {
                    readyA = false;
                    playerA.sendSystemMessage(Component.translatable("poh.trade.currency_insufficient"));
                    return;
                }
            }
        } else {
            readyB = !readyB;
            if (readyB) {
                if (!CurrencyEngine.hasEnoughBronze(playerB, moneyOfferB)) {
                    readyB = false;
                    playerB.sendSystemMessage(Component.translatable("poh.trade.currency_insufficient"));
                    return;
                }
            }
        }

        // Any successful toggle, lock or unlock, cancels both confirmations.
        confirmedA = false;
        confirmedB = false;

        if (isA && readyA) playerA.playNotifySound(SoundEvents.CHEST_CLOSE, SoundSource.PLAYERS, 1.0f, 1.2f);
        if (!isA && readyB) playerB.playNotifySound(SoundEvents.CHEST_CLOSE, SoundSource.PLAYERS, 1.0f, 1.2f);

        updateMenuStates();
    }

    /**
     * Ignored unless both sides are locked. The second confirmation calls completeTrade while
     * still holding the session lock.
     */
    public synchronized void confirm(boolean isA) {
        if (!active || completed || !readyA || !readyB) return;

        if (isA) confirmedA = true;
        else confirmedB = true;

        if (isA) playerA.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0f, 1.5f);
        else playerB.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0f, 1.5f);

        updateMenuStates();

        if (confirmedA && confirmedB) {
            completeTrade();
        }
    }

    /**
     * Called from the synchronized methods; for each attached side it redraws, pushes slot
     * changes, then resends all menu data to the client.
     */
    public void updateMenuStates() {
        if (menuA != null) {
            TradeMenuHelper.refreshMenuDisplay(this, true);
            menuA.broadcastChanges();
            menuA.sendAllDataToRemote();
        }
        if (menuB != null) {
            TradeMenuHelper.refreshMenuDisplay(this, false);
            menuB.broadcastChanges();
            menuB.sendAllDataToRemote();
        }
    }

    public synchronized void completeTrade() {
        if (!active || completed) return;

        // Vérification finale
        if (!CurrencyEngine.hasEnoughBronze(playerA, moneyOfferA)) {
            cancel(playerA.getScoreboardName() + " n'a plus assez d'argent.");
            return;
        }
        if (!CurrencyEngine.hasEnoughBronze(playerB, moneyOfferB)) {
            cancel(playerB.getScoreboardName() + " n'a plus assez d'argent.");
            return;
        }

        // Collecter les stacks offerts par les deux joueurs
        List<ItemStack> listItemsA = new ArrayList<>();
        List<ItemStack> listItemsB = new ArrayList<>();

        // Offered stacks are copied out and their slots emptied before the space check, which is
        // why the failure branch below has to write them back.
        for (int x : TradeMenuHelper.OFFER_SLOTS) {
            ItemStack stackA = containerA.getItem(x);
            if (!stackA.isEmpty()) {
                listItemsA.add(stackA.copy());
                containerA.setItem(x, ItemStack.EMPTY);
            }

            ItemStack stackB = containerB.getItem(x);
            if (!stackB.isEmpty()) {
                listItemsB.add(stackB.copy());
                containerB.setItem(x, ItemStack.EMPTY);
            }
        }

        // Vérifier les emplacements d'inventaire avant de donner
        boolean spaceA = hasSpace(playerA, listItemsB);
        boolean spaceB = hasSpace(playerB, listItemsA);

        // On failure the session stays open: items return to the offer slots, confirmations are
        // cleared while locks are kept, and both players are told about the full inventory.
        if (!spaceA || !spaceB) {
            // Échange annulé car inventaire plein : on restaure
            for (int i = 0; i < listItemsA.size(); i++) {
                containerA.setItem(TradeMenuHelper.OFFER_SLOTS[i], listItemsA.get(i));
            }
            for (int i = 0; i < listItemsB.size(); i++) {
                containerB.setItem(TradeMenuHelper.OFFER_SLOTS[i], listItemsB.get(i));
            }
            
            confirmedA = false;
            confirmedB = false;
            playerA.sendSystemMessage(Component.translatable("poh.trade.inventory_full"));
            playerB.sendSystemMessage(Component.translatable("poh.trade.inventory_full"));
            updateMenuStates();
            return;
        }

        // Set before any transfer so that nested or repeated calls return early.
        completed = true;
        active = false;

        // Argents
        if (moneyOfferA > 0) {
            CurrencyEngine.deductPlayerBronze(playerA, moneyOfferA);
            CurrencyEngine.givePlayerBronze(playerB, moneyOfferA);
        }
        if (moneyOfferB > 0) {
            CurrencyEngine.deductPlayerBronze(playerB, moneyOfferB);
            CurrencyEngine.givePlayerBronze(playerA, moneyOfferB);
        }

        // Items
        for (ItemStack s : listItemsB) {
            // A stack the inventory cannot take is dropped at the player instead of being lost.
            if (!playerA.getInventory().add(s)) {
                playerA.drop(s, false);
            }
        }
        for (ItemStack s : listItemsA) {
            if (!playerB.getInventory().add(s)) {
                playerB.drop(s, false);
            }
        }

        // Rafraîchir leurs inventaires systèmes
        playerA.inventoryMenu.broadcastChanges();
        playerB.inventoryMenu.broadcastChanges();

        playerA.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.2f);
        playerB.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.2f);

        playerA.sendSystemMessage(Component.translatable("poh.trade.success_with", playerB.getScoreboardName()));
        playerB.sendSystemMessage(Component.translatable("poh.trade.success_with", playerA.getScoreboardName()));

        playerA.closeContainer();
        playerB.closeContainer();

        TradeManager.removeSession(this);
    }

    /**
     * Used for explicit cancellation and for failed final balance checks; active is cleared first,
     * so nested calls do nothing.
     */
    public synchronized void cancel(String reason) {
        if (!active || completed) return;
        active = false;

        // Rendre tous les objets aux deux joueurs
        returnItems(playerA, containerA);
        returnItems(playerB, containerB);

        playerA.sendSystemMessage(Component.translatable("poh.trade.cancelled_reason", reason));
        playerB.sendSystemMessage(Component.translatable("poh.trade.cancelled_reason", reason));

        playerA.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
        playerB.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);

        // Fermeture des menus
        if (playerA.containerMenu instanceof TradeMenu) {
            playerA.closeContainer();
        }
        if (playerB.containerMenu instanceof TradeMenu) {
            playerB.closeContainer();
        }

        TradeManager.removeSession(this);
    }

    /**
     * Empties each offer slot and gives the stack back, dropping it when the inventory cannot take
     * it; decorative slots are ignored.
     */
    private void returnItems(ServerPlayer player, Container container) {
        for (int x : TradeMenuHelper.OFFER_SLOTS) {
            ItemStack stack = container.getItem(x);
            if (!stack.isEmpty()) {
                container.setItem(x, ItemStack.EMPTY);
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
        }
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * Counts empty slots among inventory slots 0–35 and requires one per incoming stack, so each
     * stack needs a free slot of its own.
     */
    private boolean hasSpace(ServerPlayer player, List<ItemStack> itemsToReceive) {
        if (itemsToReceive.isEmpty()) return true;
        int freeSlots = 0;
        for (int i = 0; i < 36; i++) {
            if (player.getInventory().getItem(i).isEmpty()) freeSlots++;
        }
        return freeSlots >= itemsToReceive.size();
    }

    // Getters
    public UUID getSessionId() { return sessionId; }
    public ServerPlayer getPlayerA() { return playerA; }
    public ServerPlayer getPlayerB() { return playerB; }
    public SimpleContainer getContainerA() { return containerA; }
    public SimpleContainer getContainerB() { return containerB; }
    public long getMoneyOfferA() { return moneyOfferA; }
    public long getMoneyOfferB() { return moneyOfferB; }
    public boolean isReadyA() { return readyA; }
    public boolean isReadyB() { return readyB; }
    public boolean isConfirmedA() { return confirmedA; }
    public boolean isConfirmedB() { return confirmedB; }
    public boolean isActive() { return active; }
    public boolean isCompleted() { return completed; }
    /**
     * True when that side has locked its offer.
     */
    public boolean isPlayerLocked(boolean isA) {
        return isA ? readyA : readyB;
    }
}
