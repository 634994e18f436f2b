/*
 * A client-side Minecraft market screen that lays out one fixed panel, hands drawing, hit-testing
 * and tooltips to catalog, SAS, storage and shipyard views, and routes mouse input through a
 * shared drag state. Each input handler first converts screen coordinates into the unscaled
 * layout, using the same centre anchor and scale that render applies, so clicks land where things
 * were drawn. init registers the views' buttons as widgets, hooks the data service's update
 * callback and requests a sync, and removed unhooks that callback. An item move begins as a
 * pick-up in mouseClicked and ends in a later click, a release over another slot, or right-drag
 * painting.
 */
package com.zaldetia.market;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class CelestialMarketScreen extends Screen {

    /**
     * Panel size in unscaled pixels; every view and hit test positions itself from the left/top
     * derived from these values.
     */
    private final int panelW = 574;
    private final int panelH = 264;
    
    /**
     * init runs again whenever the window is resized, so this limits the registry reload and
     * player refresh to the first init.
     */
    private boolean firstLoad = true;

    private final CelestialTopTabs topTabs;

    private final MarketCatalogView catalogView = new MarketCatalogView();
    private final MarketSasView sasView = new MarketSasView();
    private final MarketStorageView storageView = new MarketStorageView();
    private final MarketShipyardView shipyardView = new MarketShipyardView();
    private final MarketDragState dragState = new MarketDragState();

    private final ItemStack goldCoinStack = MarketDataService.createStack("minecraft:gold_nugget", 1);
    private final ItemStack silverCoinStack = MarketDataService.createStack("minecraft:iron_nugget", 1);    
    private final ItemStack bronzeCoinStack = MarketDataService.createStack("create:copper_nugget", 1);
    
    public CelestialMarketScreen() {
        super(Component.literal("Celestial Sanctuary"));
        this.topTabs = new CelestialTopTabs(CelestialTopTabs.Tab.SANCTUARY);
    }

    /**
     * The panel plus a margin (16 wide, 40 tall) is the space the helper fits into the current
     * window; render scales only when the result is below 0.999.
     */
    private float getResponsiveScale() {
        return MarketResponsiveHelper.calculateScale(this.width, this.height, panelW + 16, panelH + 40);
    }

    @Override
    protected void init() {
        super.init();
        // Leaves the widget list holding only the buttons added below, so a repeated init does not
        // stack duplicate buttons.
        this.clearWidgets();
        
        // Centres the panel and shifts it down 8; for a 640×360 window, left = (640-574)/2 = 33
        // and top = (360-264)/2+8 = 56.
        int left = (this.width - panelW) / 2;
        int top = (this.height - panelH) / 2 + 8;

        topTabs.updateBounds(left, top);
        
        // An 18×18 close button inside the panel's top-right corner.
        this.addRenderableWidget(Button.builder(Component.literal("✕"), btn -> onClose()).bounds(left + panelW - 24, top + 5, 18, 18).build());

        catalogView.init(this, this.font, left, top);
        this.addRenderableWidget(catalogView.searchBox);
        this.addRenderableWidget(catalogView.btnPrev);
        this.addRenderableWidget(catalogView.btnNext);

        shipyardView.init(left, top, this::refreshData);
        this.addRenderableWidget(shipyardView.btnBuyStarter);
        this.addRenderableWidget(shipyardView.btnBuyShip2);
        this.addRenderableWidget(shipyardView.btnBuyEmpty);
        this.addRenderableWidget(shipyardView.btnRecycle);
        this.addRenderableWidget(shipyardView.btnBlueprint);

        storageView.init(left, top);
        this.addRenderableWidget(storageView.btnVaultPrev);
        this.addRenderableWidget(storageView.btnVaultNext);

        // Each init replaces the service callback with this screen's refresh; removed swaps it for
        // a no-op so the service stops reaching a closed screen.
        MarketDataService.INSTANCE.onDataUpdated = this::updateUIFromData;

        // Sent on every init, including resizes, unlike the one-time refreshData below.
        MarketDataService.INSTANCE.sendCommand("marketsync");
        
        if (firstLoad) {
            firstLoad = false;
            refreshData();
        }
    }

    private void updateUIFromData() {
        catalogView.filterCatalog();
    }

    /**
     * Reloads the item registry, then asks the service for an async refresh of the current
     * player's data with the catalog re-filter as completion; with no player only the reload
     * happens.
     */
    private void refreshData() {
        MarketItemRegistry.INSTANCE.reloadRegistry();
        if (Minecraft.getInstance().player != null) {
        	MarketDataService.INSTANCE.refreshAsync(Minecraft.getInstance().player.getUUID(), this::updateUIFromData);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // Dims the whole window; it is drawn before the pose is scaled so it always covers the
        // full screen.
        g.fillGradient(0, 0, this.width, this.height, 0x80000000, 0x80000000);

        float scale = getResponsiveScale();
        int anchorX = this.width / 2;
        int anchorY = this.height / 2;
        // The virtual mouse uses the same anchor and scale as the pose, so hover checks match the
        // shrunken layout.
        int virtualMouseX = MarketResponsiveHelper.toVirtual(mouseX, anchorX, scale);
        int virtualMouseY = MarketResponsiveHelper.toVirtual(mouseY, anchorY, scale);
        
        g.pose().pushPose();
        // Scales about the window centre: translate to the anchor, scale, translate back, so the
        // centre point stays fixed while the panel shrinks toward it.
        if (scale < 0.999f) {
            g.pose().translate(anchorX, anchorY, 0);
            g.pose().scale(scale, scale, 1.0f);
            g.pose().translate(-anchorX, -anchorY, 0);
        }

        // Layout coordinates come from the unscaled width and height, so they are virtual
        // coordinates like the mouse above.
        int left = (this.width - panelW) / 2;
        int top = (this.height - panelH) / 2 + 8;
        
        topTabs.render(g, this.font, virtualMouseX, virtualMouseY);
        MarketGuiHelper.drawPanel(g, left, top, panelW, panelH);      
        g.drawString(this.font, "✦ Market & Sanctuary", left + 12, top + 10, 0xFF404040, false);

        MarketGuiHelper.renderPurse(g, this.font, left + 138, top + 1, virtualMouseX, virtualMouseY, goldCoinStack, silverCoinStack, bronzeCoinStack);
        MarketGuiHelper.drawDivider(g, left + 172, top + 28, top + panelH - 6);

        catalogView.render(g, this.font, left, top, virtualMouseX, virtualMouseY);
        sasView.render(g, this.font, left, top, virtualMouseX, virtualMouseY, dragState);
        storageView.render(g, this.font, left, top, virtualMouseX, virtualMouseY, dragState);
        shipyardView.render(g, this.font, left, top, virtualMouseX, virtualMouseY);

        // Widgets are drawn here with the virtual mouse instead of through super.render, which
        // would pass raw screen coordinates and give wrong hover states.
        for (Renderable r : this.renderables) {
        	r.render(g, virtualMouseX, virtualMouseY, partialTicks);
        }

        // Tooltips are hidden while an item is carried; the purse tooltip, when shown, suppresses
        // all the view tooltips.
        if (!dragState.isDragging()) {
            topTabs.renderTooltips(g, this.font, virtualMouseX, virtualMouseY);
            if (!MarketGuiHelper.renderPurseTooltip(g, this.font, left + 138, top + 1, virtualMouseX, virtualMouseY)) {
                catalogView.renderTooltips(g, this.font, left, top, virtualMouseX, virtualMouseY);
                sasView.renderTooltips(g, this.font, left, top, virtualMouseX, virtualMouseY);
                shipyardView.renderTooltips(g, this.font, left, top, virtualMouseX, virtualMouseY);
                storageView.renderTooltips(g, this.font, left, top, virtualMouseX, virtualMouseY);
            }
        }

        // The carried stack is drawn last, centred on the cursor by the 8-pixel offset of a
        // 16-pixel item, so it sits above everything inside the panel.
        if (dragState.isDragging() && !dragState.stack.isEmpty()) {
            g.renderItem(dragState.stack, virtualMouseX - 8, virtualMouseY - 8);
            g.renderItemDecorations(this.font, dragState.stack, virtualMouseX - 8, virtualMouseY - 8);
        }

        g.pose().popPose();
        // Toasts are drawn after popPose, so they use full unscaled screen coordinates.
        MarketToastManager.render(g, this.font, this.width, this.height);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        float scale = getResponsiveScale();
        int anchorX = this.width / 2;
        int anchorY = this.height / 2;
        mx = MarketResponsiveHelper.toVirtual(mx, anchorX, scale);
        my = MarketResponsiveHelper.toVirtual(my, anchorY, scale);
        
        int left = (this.width - panelW) / 2;
        int top = (this.height - panelH) / 2 + 8;
        
        // While carrying, any click ends in placement or cancellation and is consumed. Right
        // button drops one item and switches to painting, remembering the slot so mouseDragged
        // will not drop into it again; left button drops the whole carried count and clears the
        // drag. A click over no slot simply clears it.
        if (dragState.isDragging()) {
            MarketDragState.TargetSlot target = MarketDragDropHandler.findTargetSlot(shipyardView, storageView, sasView, mx, my, left, top);
            if (target.type != MarketDragState.Source.NONE) {
                int countToSend = (btn == 1) ? 1 : dragState.carriedCount;
                MarketDragDropHandler.executeDrop(dragState, shipyardView, target, countToSend, this::updateUIFromData);
                
                if (btn == 1) {
                    dragState.decrementCarried(1);
                    dragState.isRightClickPainting = true;
                    dragState.lastPaintedSlot = target.index;
                    dragState.lastPaintedSource = target.type;
                } else {
                    dragState.reset();
                }
            } else {
                dragState.reset();
            }
            return true;
        }

        if (topTabs.mouseClicked(mx, my, btn)) return true;

        // Inclusive bounds in virtual coordinates; a left click outside both the panel and the
        // tabs closes the screen.
        boolean inBounds = mx >= left && mx <= left + panelW && my >= top && my <= top + panelH;

        if (!inBounds && !topTabs.isMouseOverAnyTab(mx, my) && btn == 0) {
            onClose();
            return true;
        }
        
        // A right click inside the fixed region at panel offsets x 527–566, y 41–73 asks the
        // service to sell an empty capsule, then refreshes.
        if (btn == 1 && mx >= left + 527 && mx <= left + 566 && my >= top + 41 && my <= top + 73) {
            MarketDataService.INSTANCE.sellEmptyCapsule(this::refreshData);
            return true;
        }

        // Widgets get the click before the catalog and slot logic below.
        if (super.mouseClicked(mx, my, btn)) return true;

        if (catalogView.isMouseOverCatalog(mx, my, left, top)) {
            return catalogView.mouseClicked(mx, my, btn, left, top, this::refreshData);
        }

        // A click on a filled dismantle, blueprint or paper slot clears it; an empty one falls
        // through to return false.
        MarketDragState.TargetSlot target = MarketDragDropHandler.findTargetSlot(shipyardView, storageView, sasView, mx, my, left, top);
        
        if (target.type == MarketDragState.Source.DISMANTLE) {
            if (!shipyardView.dismantleStack.isEmpty()) { shipyardView.clearDismantleItem(); return true; }
        } else if (target.type == MarketDragState.Source.BLUEPRINT) {
            if (!shipyardView.blueprintStack.isEmpty()) { shipyardView.clearBlueprintItem(); return true; }
        } else if (target.type == MarketDragState.Source.BLUEPRINT_PAPER) {
            if (!shipyardView.paperStack.isEmpty()) { shipyardView.clearPaperItem(); return true; }
        } else if (target.type == MarketDragState.Source.INVENTORY && target.index >= 0 && Minecraft.getInstance().player != null) {
            ItemStack stack = Minecraft.getInstance().player.getInventory().getItem(target.index);
            if (!stack.isEmpty()) {
                // Shift-click tries, in order, the shipyard capsule slot, then the paper slot if
                // it is empty and the stack fits, and otherwise sends the whole stack to the vault
                // with -1 as the target slot.
                if (Screen.hasShiftDown()) {
                    if (MarketDragDropHandler.trySetShipyardCapsule(shipyardView, MarketDragState.Source.INVENTORY, target.index, stack)) return true;
                    
                    if (shipyardView.isPaperOrEmptySchematic(stack) && shipyardView.paperStack.isEmpty()) {
                        shipyardView.setPaperItem(MarketDragState.Source.INVENTORY, target.index, stack);
                        return true;
                    }
                    
                    MarketDataService.INSTANCE.invToVaultTarget(target.index, -1, stack.getCount(), this::updateUIFromData);
                    return true;
                } else {
                    // Right click picks up half rounded up: a stack of 5 gives ceil(2.5) = 3, a
                    // stack of 1 gives 1.
                    int cToPickUp = (btn == 1) ? (int)Math.ceil(stack.getCount() / 2.0) : stack.getCount();
                    dragState.start(MarketDragState.Source.INVENTORY, target.index, stack, cToPickUp, mx, my, btn);
                    return true;
                }
            }
        } else if (target.type == MarketDragState.Source.VAULT && target.index >= 0) {
            // Indexes past the vault array give null, so out-of-range hits are ignored rather than
            // thrown.
            MarketDataService.VaultSlot vs = target.index < MarketDataService.INSTANCE.vaultSlots.length ? MarketDataService.INSTANCE.vaultSlots[target.index] : null;
            if (vs != null && vs.stack != null && !vs.stack.isEmpty()) {
                if (Screen.hasShiftDown()) {
                    if (MarketDragDropHandler.trySetShipyardCapsule(shipyardView, MarketDragState.Source.VAULT, target.index, vs.stack)) return true;
                    
                    if (shipyardView.isPaperOrEmptySchematic(vs.stack) && shipyardView.paperStack.isEmpty()) {
                        shipyardView.setPaperItem(MarketDragState.Source.VAULT, target.index, vs.stack);
                        return true;
                    }

                    // Mirrors the inventory branch, moving the whole vault count back to the
                    // inventory.
                    MarketDataService.INSTANCE.vaultToInvTarget(target.index, -1, vs.count, this::updateUIFromData);
                    return true;
                } else {
                    int cToPickUp = (btn == 1) ? (int)Math.ceil(vs.count / 2.0) : vs.count;
                    dragState.start(MarketDragState.Source.VAULT, target.index, vs.stack, cToPickUp, mx, my, btn);
                    return true;
                }
            }
        } else if (target.type == MarketDragState.Source.SAS) {
        	// Any click on the SAS area sends the sell command and then reloads data.
        	MarketDataService.INSTANCE.sendCommand("marketsell");
            refreshData();
            return true;
        }

        return false;
    }

    /**
     * Typed characters go to the search box only while it has focus; otherwise the default
     * handling applies.
     */
    @Override public boolean charTyped(char codePoint, int modifiers) { if (catalogView != null && catalogView.searchBox != null && catalogView.searchBox.isFocused()) { if(catalogView.searchBox.charTyped(codePoint, modifiers)) return true; } return super.charTyped(codePoint, modifiers); }
    /**
     * With the search box focused, Escape (GLFW 256) removes focus instead of closing the screen,
     * and key 69 (E) is consumed so it goes no further than the box.
     */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { if (catalogView != null && catalogView.searchBox != null && catalogView.searchBox.isFocused()) { if(catalogView.searchBox.keyPressed(keyCode, scanCode, modifiers)) return true; if (keyCode == 256) { catalogView.searchBox.setFocused(false); return true; } if (keyCode == 69) return true; } return super.keyPressed(keyCode, scanCode, modifiers); }
    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Replacing the callback keeps the data service from updating this screen after it closes.
     */
    @Override
    public void removed() {
        MarketDataService.INSTANCE.onDataUpdated = () -> {};
        super.removed();
    }

    /**
     * Right-drag painting drops one item into each new slot the cursor enters; comparing both
     * source and index against the last painted slot keeps it from repeating on the same slot
     * across drag events.
     */
    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        float scale = getResponsiveScale();
        int anchorX = this.width / 2;
        int anchorY = this.height / 2;
        mx = MarketResponsiveHelper.toVirtual(mx, anchorX, scale);
        my = MarketResponsiveHelper.toVirtual(my, anchorY, scale);
        
        int left = (this.width - panelW) / 2;
        int top = (this.height - panelH) / 2 + 8;
        
        dragState.onDrag(mx, my);
        
        if (btn == 1 && dragState.isRightClickPainting && dragState.isDragging()) {
            MarketDragState.TargetSlot target = MarketDragDropHandler.findTargetSlot(shipyardView, storageView, sasView, mx, my, left, top);
            if (target.type != MarketDragState.Source.NONE && target.index >= 0) {
                if (target.type != dragState.lastPaintedSource || target.index != dragState.lastPaintedSlot) {
                    MarketDragDropHandler.executeDrop(dragState, shipyardView, target, 1, this::updateUIFromData);
                    dragState.decrementCarried(1);
                    dragState.lastPaintedSlot = target.index;
                    dragState.lastPaintedSource = target.type;
                }
            }
        }
        
        // Drag deltas are divided by the scale so the widgets receive distances in virtual pixels.
        return super.mouseDragged(mx, my, btn, dx / scale, dy / scale);
    }

    /**
     * Releasing after painting ends painting but leaves any remaining items on the cursor.
     */
    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        float scale = getResponsiveScale();
        int anchorX = this.width / 2;
        int anchorY = this.height / 2;
        mx = MarketResponsiveHelper.toVirtual(mx, anchorX, scale);
        my = MarketResponsiveHelper.toVirtual(my, anchorY, scale);
        
        int left = (this.width - panelW) / 2;
        int top = (this.height - panelH) / 2 + 8;
        
        if (dragState.isDragging()) {
            if (dragState.isRightClickPainting) {
                dragState.isRightClickPainting = false;
                return true; 
            }
            
            // Only the release of the press that started the drag can drop here: if the cursor
            // moved and ended over another slot, the whole carried count is placed; otherwise the
            // items stay carried so a later click places them.
            if (dragState.dragStartedThisPress) {
                dragState.dragStartedThisPress = false;
                MarketDragState.TargetSlot target = MarketDragDropHandler.findTargetSlot(shipyardView, storageView, sasView, mx, my, left, top);
                // A slot counts as different if its source type differs, or the type matches and
                // the index differs.
                boolean isDifferentSlot = (target.type != dragState.source) || (target.index >= 0 && target.index != dragState.slot);
                
                if (dragState.hasMoved && isDifferentSlot && target.type != MarketDragState.Source.NONE) {
                    MarketDragDropHandler.executeDrop(dragState, shipyardView, target, dragState.carriedCount, this::updateUIFromData);
                    dragState.reset();
                }
                return true;
            }
        }
        return super.mouseReleased(mx, my, btn);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double ax, double ay) {
        float scale = getResponsiveScale();
        int anchorX = this.width / 2;
        int anchorY = this.height / 2;
        mx = MarketResponsiveHelper.toVirtual(mx, anchorX, scale);
        my = MarketResponsiveHelper.toVirtual(my, anchorY, scale);
        
        int left = (this.width - panelW) / 2;
        int top = (this.height - panelH) / 2 + 8;

        // The catalog gets the vertical scroll amount first; anything it does not consume goes to
        // the widgets.
        if (catalogView.mouseScrolled(mx, my, ay, left, top)) return true;
        return super.mouseScrolled(mx, my, ax, ay);
    }
}
