/*
 * Turns a pointer position over the market screen into a drop target, then carries out the drop
 * that the drag state describes. findTargetSlot checks the shipyard, storage and SAS views in
 * turn. executeDrop reads the source slot and stack from MarketDragState and either hands the
 * stack to a shipyard slot or sends a transfer request through MarketDataService.
 * trySetShipyardCapsule places a capsule into whichever shipyard slot is empty.
 */
package com.zaldetia.market;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MarketDragDropHandler {

    /**
     * Trouve la TargetSlot sous la position donnée, en vérifiant dans l'ordre :
     * 1. Slots shipyard (dismantle, blueprint, paper)
     * 2. Slots inventaire joueur
     * 3. Zone inventaire
     * 4. Slots vault
     * 5. Zone vault
     * 6. Slots SAS
     * 7. Zone SAS
     */
    public static MarketDragState.TargetSlot findTargetSlot(MarketShipyardView shipyardView, MarketStorageView storageView,
                                                            MarketSasView sasView, double mx, double my, int guiLeft, int guiTop) {
        // The first check that matches wins, so where regions overlap the shipyard slots come
        // first, then inventory, vault and SAS. Within each store, an exact slot beats the area
        // around it.
        if (shipyardView.isMouseOverDismantleSlot(mx, my, guiLeft, guiTop))
            return new MarketDragState.TargetSlot(MarketDragState.Source.DISMANTLE, 0);

        if (shipyardView.isMouseOverBlueprintSlot(mx, my, guiLeft, guiTop))
            return new MarketDragState.TargetSlot(MarketDragState.Source.BLUEPRINT, 0);

        if (shipyardView.isMouseOverPaperSlot(mx, my, guiLeft, guiTop))
            return new MarketDragState.TargetSlot(MarketDragState.Source.BLUEPRINT_PAPER, 0);

        int hoverInv = storageView.getHoveredInventorySlot(mx, my, guiLeft, guiTop);
        if (hoverInv >= 0) return new MarketDragState.TargetSlot(MarketDragState.Source.INVENTORY, hoverInv);
        // A hit on the area but on no slot gives index -1, which executeDrop passes on as a drop
        // onto the area rather than onto a given slot.
        if (storageView.isMouseOverInventoryArea(mx, my, guiLeft, guiTop))
            return new MarketDragState.TargetSlot(MarketDragState.Source.INVENTORY, -1);

        int hoverVault = storageView.getHoveredVaultSlot(mx, my, guiLeft, guiTop);
        if (hoverVault >= 0) return new MarketDragState.TargetSlot(MarketDragState.Source.VAULT, hoverVault);
        if (storageView.isMouseOverVaultArea(mx, my, guiLeft, guiTop))
            return new MarketDragState.TargetSlot(MarketDragState.Source.VAULT, -1);

        int hoverSas = sasView.getHoveredSasSlot(mx, my, guiLeft, guiTop);
        if (hoverSas >= 0) return new MarketDragState.TargetSlot(MarketDragState.Source.SAS, hoverSas);
        if (sasView.isMouseOverSasArea(mx, my, guiLeft, guiTop))
            return new MarketDragState.TargetSlot(MarketDragState.Source.SAS, -1);

        // Nothing is under the pointer: NONE with -1 matches no branch in executeDrop, so such a
        // drop does nothing.
        return new MarketDragState.TargetSlot(MarketDragState.Source.NONE, -1);
    }

    public static void executeDrop(MarketDragState dragState, MarketShipyardView shipyardView, MarketDragState.TargetSlot target,
                                   int buyAmount, Runnable onFailure) {
        MarketDragState.Source src = dragState.source;
        int slot = dragState.slot;
        int destIdx = target.index;

        // The SAS refuses a stack that passes isFullCapsule before any transfer starts, showing
        // only a chat message when a local player exists; the drag state is not touched here.
        if (target.type == MarketDragState.Source.SAS && shipyardView.isFullCapsule(dragState.stack)) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.displayClientMessage(Component.literal("§c🔒 Les PocketSpheres contenant un navire ne peuvent pas être vendues au marché !"), false);
            }
            return;
        }

        // Shipyard targets are handled before the source dispatch and take the source slot and
        // stack directly. A stack that fails the check falls through, and since no source branch
        // handles these target types, nothing happens.
        if (target.type == MarketDragState.Source.DISMANTLE && shipyardView.isFullCapsule(dragState.stack)) {
            shipyardView.setDismantleItem(src, slot, dragState.stack);
            return;
        }
        if (target.type == MarketDragState.Source.BLUEPRINT && shipyardView.isFullCapsule(dragState.stack)) {
            shipyardView.setBlueprintItem(src, slot, dragState.stack);
            return;
        }
        if (target.type == MarketDragState.Source.BLUEPRINT_PAPER && shipyardView.isPaperOrEmptySchematic(dragState.stack)) {
            shipyardView.setPaperItem(src, slot, dragState.stack);
            return;
        }

        // A move inside one store needs a concrete slot that differs from the source, so dropping
        // back on the same slot or on the bare area does nothing. Transfers between stores pass
        // destIdx as is, including -1, and any source and target pair not listed here is ignored.
        if (src == MarketDragState.Source.INVENTORY) {
            if (target.type == MarketDragState.Source.INVENTORY && destIdx >= 0 && destIdx != slot) {
                MarketDataService.INSTANCE.invMove(slot, destIdx, buyAmount, onFailure);
            } else if (target.type == MarketDragState.Source.VAULT) {
                MarketDataService.INSTANCE.invToVaultTarget(slot, destIdx, buyAmount, onFailure);
            } else if (target.type == MarketDragState.Source.SAS) {
                // The sale toast is built from the local registry price and calculateSellPayout,
                // and it is shown before the deposit request is sent, so it does not wait for that
                // request's outcome.
                String itemId = BuiltInRegistries.ITEM.getKey(dragState.stack.getItem()).toString();
                long price = MarketItemRegistry.INSTANCE.getPrice(itemId);
                long revenu = MarketDataService.calculateSellPayout(price, buyAmount);
                MarketToastManager.showSale(dragState.stack, buyAmount, revenu);
                MarketDataService.INSTANCE.depositTarget(slot, destIdx, buyAmount, onFailure);
            }
        } else if (src == MarketDragState.Source.VAULT) {
            if (target.type == MarketDragState.Source.VAULT && destIdx >= 0 && destIdx != slot) {
                MarketDataService.INSTANCE.vaultMove(slot, destIdx, buyAmount, onFailure);
            } else if (target.type == MarketDragState.Source.INVENTORY) {
                MarketDataService.INSTANCE.vaultToInvTarget(slot, destIdx, buyAmount, onFailure);
            } else if (target.type == MarketDragState.Source.SAS) {
                // Same toast as the inventory path, but the sold items leave from the vault slot.
                String itemId = BuiltInRegistries.ITEM.getKey(dragState.stack.getItem()).toString();
                long price = MarketItemRegistry.INSTANCE.getPrice(itemId);
                long revenu = MarketDataService.calculateSellPayout(price, buyAmount);
                MarketToastManager.showSale(dragState.stack, buyAmount, revenu);
                MarketDataService.INSTANCE.vaultToSasTarget(slot, destIdx, buyAmount, onFailure);
            }
        } else if (src == MarketDragState.Source.SAS) {
            if (target.type == MarketDragState.Source.SAS && destIdx >= 0 && destIdx != slot) {
                MarketDataService.INSTANCE.sasMove(slot, destIdx, buyAmount, onFailure);
            } else if (target.type == MarketDragState.Source.INVENTORY) {
                MarketDataService.INSTANCE.sasWithdrawCount(slot, destIdx, buyAmount, onFailure);
            } else if (target.type == MarketDragState.Source.VAULT) {
                MarketDataService.INSTANCE.sasToVaultCount(slot, destIdx, buyAmount, onFailure);
            }
        }
    }

    /**
     * Returns false and changes nothing if the stack is not a full capsule or both shipyard slots
     * are occupied. Otherwise it fills the dismantle slot first, and the blueprint slot only when
     * dismantle already holds something.
     */
    public static boolean trySetShipyardCapsule(MarketShipyardView shipyardView, MarketDragState.Source src, int slot, ItemStack stack) {
        if (!shipyardView.isFullCapsule(stack)) return false;
        if (shipyardView.dismantleStack.isEmpty()) { shipyardView.setDismantleItem(src, slot, stack); return true; }
        if (shipyardView.blueprintStack.isEmpty()) { shipyardView.setBlueprintItem(src, slot, stack); return true; }
        return false;
    }
}
