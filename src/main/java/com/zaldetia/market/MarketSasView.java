/*
 * Draws the instant-cash sell drop zone on the market screen and answers hit tests for it. The
 * zone is a rectangle at a fixed offset from the screen origin (leftPos, topPos), and the same
 * rectangle is written out in render, renderTooltips and getHoveredSasSlot, so all three must
 * change together. render takes the caller's drag state to choose colours, icon and text for idle,
 * hover and drag-over cases. getHoveredSasSlot and isMouseOverSasArea let drop handling ask
 * whether the cursor is over the zone. The only state is two cached display stacks, so one
 * instance can be reused every frame.
 */
package com.zaldetia.market;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * S.A.S View
 * Handles the rendering of the instant cash sell drag-and-drop area.
 */
public class MarketSasView {

    /**
     * Built once and reused on every frame. The hopper is the idle icon, and the gold nugget
     * replaces it while any drag is in progress.
     */
    private final ItemStack hopperStack = new ItemStack(Items.HOPPER);
    private final ItemStack goldCoinStack = new ItemStack(Items.GOLD_NUGGET);

    public void render(GuiGraphics graphics, Font font, int leftPos, int topPos, int mouseX, int mouseY, MarketDragState dragState) {
        graphics.drawString(font, "⚡ Instant Cash Sale", leftPos + 178, topPos + 34, 0xFF404040, false);

        int sasX = leftPos + 178;
        int sasY = topPos + 46;
        int sasWidth = 88;
        int sasHeight = 76;
        // Both edges are inclusive, so the hit area is 89 by 77 pixels. The same test appears in
        // renderTooltips and getHoveredSasSlot, so drops are accepted exactly where the highlight
        // shows.
        boolean isOverSas = mouseX >= sasX && mouseX <= sasX + sasWidth && mouseY >= sasY && mouseY <= sasY + sasHeight;
        boolean isDragging = dragState.isDragging();

        // Background and dynamic drop-zone highlight
        int borderColor = isDragging && isOverSas ? 0xFF55FF55 : (isOverSas ? 0xFFFFAA00 : 0xFF333333);
        // The border has three cases: green when dragging over the zone, amber when only hovering,
        // and grey otherwise. The background is a translucent fill that turns green only in the
        // dragging-over case.
        int bgColor = isDragging && isOverSas ? 0x4000AA00 : 0x40101010;
        graphics.fill(sasX, sasY, sasX + sasWidth, sasY + sasHeight, bgColor);
        MarketGuiHelper.drawRectOutline(graphics, sasX, sasY, sasWidth, sasHeight, borderColor);

        // Draw central hopper target slot
        int hopperX = sasX + (sasWidth - 24) / 2;
        // The 24-pixel slot is centred in the 88-pixel zone: (88 - 24) / 2 = 32, so with leftPos
        // 100, sasX is 278 and the slot starts at x 310.
        int hopperY = sasY + 10;
        MarketGuiHelper.drawSlot(graphics, hopperX, hopperY, 24, false, isOverSas);

        // The icon follows isDragging alone, so it turns into a coin even when the drag is outside
        // the zone. It is drawn 4 pixels in, which centres a 16-pixel item icon in the 24-pixel
        // slot.
        ItemStack displayStack = isDragging ? goldCoinStack : hopperStack;
        graphics.renderItem(displayStack, hopperX + 4, hopperY + 4);

        // Drag-over shows two lines of release prompt. Any other state shows three lines of
        // instructions stacked 12 pixels apart below the slot.
        if (isDragging && isOverSas) {
            MarketGuiHelper.drawCenteredStringNoShadow(graphics, font, "§a§lRELEASE !", sasX + sasWidth / 2, hopperY + 28, 0x55FF55);
            MarketGuiHelper.drawCenteredStringNoShadow(graphics, font, "§ePaiement direct", sasX + sasWidth / 2, hopperY + 40, 0xFFFF55);
        } else {
            MarketGuiHelper.drawCenteredStringNoShadow(graphics, font, "§eDrag & Drop", sasX + sasWidth / 2, hopperY + 28, 0xFF404040);
            MarketGuiHelper.drawCenteredStringNoShadow(graphics, font, "§7Paiement Cash", sasX + sasWidth / 2, hopperY + 40, 0xFF555555);
            MarketGuiHelper.drawCenteredStringNoShadow(graphics, font, "§8(Pas d'attente)", sasX + sasWidth / 2, hopperY + 52, 0x888888);
        }
    }

    /**
     * Uses the same rectangle as render but takes no drag state, so the tooltip appears whenever
     * the cursor is over the zone, whether or not a drag is in progress.
     */
    public void renderTooltips(GuiGraphics graphics, Font font, int leftPos, int topPos, int mouseX, int mouseY) {
        int sasX = leftPos + 178;
        int sasY = topPos + 46;
        int sasWidth = 88;
        int sasHeight = 76;

        if (mouseX >= sasX && mouseX <= sasX + sasWidth && mouseY >= sasY && mouseY <= sasY + sasHeight) {
            List<Component> tips = new ArrayList<>();
            tips.add(Component.literal("§6⚡ Instant Cash Sale Slot"));
            tips.add(Component.literal("§7Deposit an item to receive instant cash value!"));
            tips.add(Component.literal("§a• Coins credited immediately to your balance"));
            tips.add(Component.literal("§c• Each sale lowers global price (-1 🪙)"));
            tips.add(Component.literal("§8─────────────────────────────"));
            tips.add(Component.literal("§eDrag an item from your backpack or vault."));
            tips.add(Component.literal("§bAstuce : Tapez §e/marketsell §bpour vendre l'item en main."));
            graphics.renderComponentTooltip(font, tips, mouseX, mouseY);
        }
    }

    /**
     * Takes double mouse coordinates as mouse events supply them, compared against integer bounds.
     * It returns slot index 0 inside the zone and -1 outside, since the zone has only one slot.
     */
    public int getHoveredSasSlot(double mouseX, double mouseY, int leftPos, int topPos) {
        int sasX = leftPos + 178;
        int sasY = topPos + 46;
        int sasWidth = 88;
        int sasHeight = 76;

        if (mouseX >= sasX && mouseX <= sasX + sasWidth && mouseY >= sasY && mouseY <= sasY + sasHeight) {
            return 0; // Single instant-cash slot index
        }
        return -1;
    }

    public boolean isMouseOverSasArea(double mouseX, double mouseY, int leftPos, int topPos) {
        // Any non-negative index from getHoveredSasSlot means the cursor is over the zone.
        return getHoveredSasSlot(mouseX, mouseY, leftPos, topPos) >= 0;
    }
}
