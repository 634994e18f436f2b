/*
 * Draws a paged vault grid beside the player's backpack and maps mouse positions back to vault or
 * inventory slot indices for the screen that owns it. init builds the page and action buttons,
 * render draws both grids every frame and renderTooltips draws at most one tooltip, while the
 * hover and area methods answer hit tests. Every vault computation adds vaultPage * 54 to the
 * on-screen slot number, so vaultPage is the state they all share. Slot contents come from
 * MarketDataService.INSTANCE.vaultSlots, and a drag in progress from the MarketDragState passed to
 * render.
 */
package com.zaldetia.market;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Handles the Vault view.
 * 54 slots per page, 5 pages = 270 slots, plus backpack (36 slots).
 * Supports drag-and-drop and click transfers.
 */
public class MarketVaultView {
    
    /**
     * Zero-based page shown in the grid; the arrow buttons keep it between 0 and maxPages - 1, so
     * with 5 pages it ranges 0 to 4.
     */
    public int vaultPage = 0;
    public final int maxPages = 5;
    
    // Buttons
    public Button btnPrev, btnNext;
    public Button btnDepositAll, btnCompact, btnSort;
    
    public MarketVaultView() {}
    
    /**
     * Must run before setVisible can affect anything; positions are offsets from the panel origin
     * (x, y), and refreshCallback goes to each vault service call.
     */
    public void init(int x, int y, Runnable refreshCallback) {
        // Pagination buttons
        btnPrev = Button.builder(Component.literal("◀"), b -> { if (vaultPage > 0) vaultPage--; })
                .bounds(x + 160, y + 32, 16, 14).build();
        btnNext = Button.builder(Component.literal("▶"), b -> { if (vaultPage < maxPages - 1) vaultPage++; })
                .bounds(x + 180, y + 32, 16, 14).build();
        
        // Action buttons
        btnDepositAll = Button.builder(Component.literal("📦 Quick Deposit All"),
                b -> MarketDataService.INSTANCE.vaultDepositAll(refreshCallback))
                .bounds(x + 240, y + 30, 80, 16).build();
        btnCompact = Button.builder(Component.literal("🔄 Compacter"),
                b -> MarketDataService.INSTANCE.vaultCompact(refreshCallback))
                .bounds(x + 324, y + 30, 74, 16).build();
        btnSort = Button.builder(Component.literal("🔍 Trier A-Z"),
                b -> MarketDataService.INSTANCE.vaultSort(refreshCallback))
                .bounds(x + 402, y + 30, 68, 16).build();
    }
    
    /**
     * The null checks let this be called before init has created the buttons.
     */
    public void setVisible(boolean visible) {
        if (btnPrev != null) btnPrev.visible = visible;
        if (btnNext != null) btnNext.visible = visible;
        if (btnDepositAll != null) btnDepositAll.visible = visible;
        if (btnCompact != null) btnCompact.visible = visible;
        if (btnSort != null) btnSort.visible = visible;
    }
    
    /**
     * Draws the current vault page as a 9-wide, 6-row grid at a 19-pixel pitch with 18-pixel
     * slots, then the backpack, lowering the count shown in whichever slot a drag started from.
     */
    public void render(GuiGraphics graphics, Font font, int x, int y, int mouseX, int mouseY,
                       MarketDragState dragState) {
        MarketDataService svc = MarketDataService.INSTANCE;
        
        // Vault divider line
        MarketGuiHelper.drawDivider(graphics, x + 225, y + 30, y + 235);
        
        // Vault header
        graphics.drawString(font, "📦 XXL Island Vault (270)", x + 20, y + 35, 0xFF404040, false);
        graphics.drawString(font, (vaultPage + 1) + "/" + maxPages, x + 140, y + 35, 0xFF7A5800, false);
        
        // Render 6x9 vault grid
        int gridX = x + 20;
        int gridY = y + 50;
        int slotSize = 19;
        // First vault index on this page, e.g. page 2 starts at 108, so its top-left slot is vault
        // index 108.
        int pageOffset = vaultPage * 54;
        
        MarketDataService.VaultSlot[] vaultSlots = svc.vaultSlots;
        
        for (int i = 0; i < 54; i++) {
            int col = i % 9;
            int row = i / 9;
            int sx = gridX + col * slotSize;
            int sy = gridY + row * slotSize;
            int slotIndex = pageOffset + i;
            
            // Indices past the end of the service array are drawn as empty slots instead of being
            // read.
            MarketDataService.VaultSlot slot = slotIndex < vaultSlots.length ? vaultSlots[slotIndex] : null;
            int count = (slot != null && slot.stack != null && !slot.stack.isEmpty()) ? slot.count : 0;
            
            // Check if being dragged
            if (dragState.isDragging() && dragState.source == MarketDragState.Source.VAULT
                    && dragState.slot == slotIndex) {
                // Shows what remains while part of the stack is carried, e.g. 64 stored with 20
                // carried draws 44; carrying all 64 gives 0, so the slot draws as empty.
                count -= dragState.carriedCount;
            }
            
            boolean occupied = count > 0;
            boolean hovered = mouseX >= sx && mouseX <= sx + 18 && mouseY >= sy && mouseY <= sy + 18;
            
            MarketGuiHelper.drawSlot(graphics, sx, sy, 18, occupied, hovered);
            
            if (occupied) {
                // An unchanged count renders the stored stack directly; any other count renders a
                // copy so the stored stack's count is not altered by drawing.
                if (count == slot.count) {
                    graphics.renderItem(slot.stack, sx + 1, sy + 1);
                    graphics.renderItemDecorations(font, slot.stack, sx + 1, sy + 1);
                } else {
                    ItemStack renderStack = slot.stack.copy();
                    renderStack.setCount(count);
                    graphics.renderItem(renderStack, sx + 1, sy + 1);
                    graphics.renderItemDecorations(font, renderStack, sx + 1, sy + 1);
                }
            }
        }
        graphics.drawString(font, "§854 slots per page • 5 pages • Quick shift-click", x + 20, y + 172, 0xFF555555, false);
        
        // Backpack header
        graphics.drawString(font, "🎒 Your Backpack (36)", x + 240, y + 52, 0xFF404040, false);
        
        // Backpack inventory grid
        int invGridX = x + 240;
        int invGridY = y + 66;
        
        if (Minecraft.getInstance().player != null) {
            Inventory playerInv = Minecraft.getInstance().player.getInventory();
            // Main inventory (3 rows), then the hotbar
            for (int row = 0; row < 4; row++) {
                // The three main rows read inventory indices 9-35 (row 1, column 4 is 9 + 9 + 4 =
                // 22), and the fourth screen row reads the hotbar, indices 0-8.
                int realRow = row < 3 ? (9 + row * 9) : 0;
                // The hotbar sits 64 pixels below the grid top instead of 57, leaving a 7-pixel
                // gap under the third row.
                int sy = row < 3 ? (invGridY + row * slotSize) : (invGridY + 64);
                
                for (int col = 0; col < 9; col++) {
                    int invIndex = realRow + col;
                    if (row == 3) invIndex = col; // Hotbar
                    
                    int sx = invGridX + col * slotSize;
                    ItemStack stack = playerInv.getItem(invIndex);
                    int count = stack.isEmpty() ? 0 : stack.getCount();
                    
                    // Check dragging
                    if (dragState.isDragging() && dragState.source == MarketDragState.Source.INVENTORY
                            && dragState.slot == invIndex) {
                        count -= dragState.carriedCount;
                    }
                    
                    boolean occupied = count > 0;
                    boolean hovered = mouseX >= sx && mouseX <= sx + 18 && mouseY >= sy && mouseY <= sy + 18;
                    MarketGuiHelper.drawSlot(graphics, sx, sy, 18, occupied, hovered);
                    
                    if (occupied) {
                        if (count == stack.getCount()) {
                            graphics.renderItem(stack, sx + 1, sy + 1);
                            graphics.renderItemDecorations(font, stack, sx + 1, sy + 1);
                        } else {
                            ItemStack renderStack = stack.copy();
                            renderStack.setCount(count);
                            graphics.renderItem(renderStack, sx + 1, sy + 1);
                            graphics.renderItemDecorations(font, renderStack, sx + 1, sy + 1);
                        }
                    }
                }
            }
        }
        MarketGuiHelper.drawHorizontalDivider(graphics, x + 240, x + 465, y + 175);
        graphics.drawString(font, "Drag-and-drop or click to transfer.", x + 240, y + 182, 0xFF555555, false);
    }
    
    /**
     * Returns after the first tooltip, so vault slots win over the backpack; a hovered empty vault
     * slot shows nothing and the backpack loop then finds no match either.
     */
    public void renderTooltips(GuiGraphics graphics, Font font, int x, int y, int mouseX, int mouseY) {
        MarketDataService svc = MarketDataService.INSTANCE;
        
        // Vault slots tooltip
        int gridX = x + 20;
        int gridY = y + 50;
        int slotSize = 19;
        int pageOffset = vaultPage * 54;
        MarketDataService.VaultSlot[] vaultSlots = svc.vaultSlots;
        
        for (int i = 0; i < 54; i++) {
            int col = i % 9;
            int row = i / 9;
            int sx = gridX + col * slotSize;
            int sy = gridY + row * slotSize;
            if (mouseX >= sx && mouseX <= sx + 18 && mouseY >= sy && mouseY <= sy + 18) {
                int slotIndex = pageOffset + i;
                MarketDataService.VaultSlot slot = slotIndex < vaultSlots.length ? vaultSlots[slotIndex] : null;
                if (slot != null && slot.stack != null && !slot.stack.isEmpty()) {
                    java.util.List<Component> lines = new java.util.ArrayList<>();
                    lines.add(Component.literal("§6" + slot.name + " §ex" + slot.count));
                    // Shown 1-based, so vault index 0 reads as #1.
                    lines.add(Component.literal("§7[Emplacement #" + (slotIndex + 1) + " / 270]"));
                    lines.add(Component.literal("§a[Left-Click] Take All | [Right-Click] Take Half"));
                    lines.add(Component.literal("§e[Shift-Click] Direct transfer to Inventory"));
                    graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
                    return;
                }
            }
        }
        
        // Backpack slots tooltip
        int invGridX = x + 240;
        int invGridY = y + 66;
        
        if (Minecraft.getInstance().player != null) {
            Inventory playerInv = Minecraft.getInstance().player.getInventory();
            for (int row = 0; row < 4; row++) {
                int realRow = row < 3 ? (9 + row * 9) : 0;
                int sy = row < 3 ? (invGridY + row * slotSize) : (invGridY + 64);
                for (int col = 0; col < 9; col++) {
                    int invIndex = realRow + col;
                    if (row == 3) invIndex = col;
                    int sx = invGridX + col * slotSize;
                    if (mouseX >= sx && mouseX <= sx + 18 && mouseY >= sy && mouseY <= sy + 18) {
                        ItemStack stack = playerInv.getItem(invIndex);
                        if (!stack.isEmpty()) {
                            graphics.renderTooltip(font, stack, mouseX, mouseY);
                            return;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns the vault slot index that the mouse is hovering over, or -1.
     */
    public int getHoveredVaultSlot(double mouseX, double mouseY, int x, int y) {
        // Returns an index into the whole vault, not the page, e.g. page 1 with the mouse on row
        // 2, column 3 gives 54 + 21 = 75; the result is not checked against the array length.
        int gridX = x + 20;
        int gridY = y + 50;
        int slotSize = 19;
        int pageOffset = vaultPage * 54;
        
        for (int i = 0; i < 54; i++) {
            int col = i % 9;
            int row = i / 9;
            int sx = gridX + col * slotSize;
            int sy = gridY + row * slotSize;
            if (mouseX >= sx && mouseX <= sx + 18 && mouseY >= sy && mouseY <= sy + 18) {
                return pageOffset + i;
            }
        }
        return -1;
    }
    
    /**
     * Returns the inventory slot index hovered, or -1.
     */
    public int getHoveredInventorySlot(double mouseX, double mouseY, int x, int y) {
        int invGridX = x + 240;
        int invGridY = y + 66;
        int slotSize = 19;
        
        for (int row = 0; row < 4; row++) {
            int sy = row < 3 ? (invGridY + row * slotSize) : (invGridY + 64);
            for (int col = 0; col < 9; col++) {
                int sx = invGridX + col * slotSize;
                if (mouseX >= sx && mouseX <= sx + 18 && mouseY >= sy && mouseY <= sy + 18) {
                    // Uses the same row-to-index mapping as render, so a hit on the hotbar row
                    // returns the column alone.
                    return row < 3 ? (9 + row * 9 + col) : col;
                }
            }
        }
        return -1;
    }
    
    public boolean isMouseOverVaultArea(double mouseX, double mouseY, int x, int y) {
        // A loose rectangle around the grid, which itself spans x + 20 to x + 190 and y + 50 to y
        // + 163, so edges just outside a slot still count as the vault area.
        return mouseX >= x + 18 && mouseX <= x + 200 && mouseY >= y + 45 && mouseY <= y + 175;
    }
    
    public boolean isMouseOverInventoryArea(double mouseX, double mouseY, int x, int y) {
        // Covers the backpack grid, whose hotbar row ends at y + 148, with some margin.
        return mouseX >= x + 235 && mouseX <= x + 465 && mouseY >= y + 60 && mouseY <= y + 160;
    }
}
