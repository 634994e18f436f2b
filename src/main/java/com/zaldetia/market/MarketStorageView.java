/*
 * Draws and hit-tests the storage half of a market screen: the player's 36-slot inventory in a
 * 9-wide grid and a paged 21 by 6 vault grid read from MarketDataService.INSTANCE.vaultSlots.
 * Callers pass the same originX/originY to render, renderTooltips and the hover helpers, so
 * drawing and mouse detection share one set of offsets. The vaultPage field, which the two page
 * buttons built in init step, picks which 126 vault slots every vault method covers. While a
 * MarketDragState drag is active, render shows the source slot minus the carried amount, so the
 * dragged items appear lifted out.
 */
package com.zaldetia.market;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class MarketStorageView {

    /**
     * Zero-based page index; the page buttons keep it between 0 and maxPages - 1, and every vault
     * method multiplies it by VAULT_PAGE_SIZE to get the first absolute slot shown.
     */
    public int vaultPage = 0;
    public static final int VAULT_PAGE_SIZE = 126; // 21 columns x 6 rows

    public Button btnVaultPrev;
    public Button btnVaultNext;

    // 270 vault slots split into pages
    public final int maxPages = (int) Math.ceil(270.0 / VAULT_PAGE_SIZE);

    /**
     * Builds the two page buttons at fixed offsets from the origin; their handlers only step
     * vaultPage within bounds, so the next render and hover query use the new page. With 270 slots
     * maxPages is 3 (270 / 126 rounded up), so Next stops at page index 2.
     */
    public void init(int originX, int originY) {
        // Buttons for flipping the vault pages
        this.btnVaultPrev = Button.builder(Component.literal("◀"), (b) -> {
            if (vaultPage > 0) vaultPage--;
        })
        .bounds(originX + 520, originY + 130, 14, 14)
        .build();

        this.btnVaultNext = Button.builder(Component.literal("▶"), (b) -> {
            if (vaultPage < maxPages - 1) vaultPage++;
        })
        .bounds(originX + 552, originY + 130, 14, 14)
        .build();
    }

    /**
     * Shows or hides both page buttons; a button that init has not built yet is skipped.
     */
    public void setVisible(boolean visible) {
        if (btnVaultPrev != null) btnVaultPrev.visible = visible;
        if (btnVaultNext != null) btnVaultNext.visible = visible;
    }

    public void render(GuiGraphics graphics, Font font, int originX, int originY, int mouseX, int mouseY, MarketDragState dragState) {
        // Render divider lines
        MarketGuiHelper.drawDivider(graphics, originX + 272, originY + 34, originY + 124);
        MarketGuiHelper.drawDivider(graphics, originX + 444, originY + 34, originY + 124);

        // 1. Player Inventory Panel (Box 2: x=276 to 442)
        graphics.drawString(font, "🎒 Player Inventory (36)", originX + 278, originY + 34, 0xFF404040, false);

        int invX = originX + 278;
        int invY = originY + 46;
        // With no client player, no inventory slots are drawn at all.
        if (Minecraft.getInstance().player != null) {
            Inventory inv = Minecraft.getInstance().player.getInventory();
            // Rows 0 to 2 hold main inventory slots 9 to 35, and row 3 holds the hotbar, drawn at
            // invY + 58 instead of invY + 54 to leave a 4-pixel gap. For example r = 1, c = 4
            // gives index 9 + 9 + 4 = 22.
            for (int r = 0; r < 4; r++) {
                int yOffset = (r < 3) ? invY + r * 18 : invY + 58; // hotbar is at row 4 (invOffset Y = 104)
                for (int c = 0; c < 9; c++) {
                    int invIndex = (r < 3) ? 9 + r * 9 + c : c; // hotbar is slot 0-8
                    int slotX = invX + c * 18;
                    
                    ItemStack slotStack = inv.getItem(invIndex);
                    int displayCount = slotStack.isEmpty() ? 0 : slotStack.getCount();

                    // Subtract carried amount if source is this slot
                    if (dragState.isDragging() && dragState.source == MarketDragState.Source.INVENTORY && dragState.slot == invIndex) {
                        // Example: a slot holding 64 with 32 carried shows 32; carrying the whole
                        // stack gives 0, so the slot draws as empty.
                        displayCount -= dragState.carriedCount;
                    }

                    boolean hasItem = displayCount > 0;
                    // Both edges are inclusive, so each hit box is 19 pixels wide and the border
                    // pixel shared by two neighbouring slots counts for both.
                    boolean isHovered = mouseX >= slotX && mouseX <= slotX + 18 && mouseY >= yOffset && mouseY <= yOffset + 18;
                    
                    MarketGuiHelper.drawSlot(graphics, slotX, yOffset, 18, hasItem, isHovered);

                    if (hasItem) {
                        // The real stack is drawn as it is only when nothing is lifted from it;
                        // otherwise a copy with the reduced count is drawn, leaving the inventory
                        // stack untouched.
                        if (displayCount == slotStack.getCount()) {
                            graphics.renderItem(slotStack, slotX + 1, yOffset + 1);
                            graphics.renderItemDecorations(font, slotStack, slotX + 1, yOffset + 1);
                        } else {
                            ItemStack visual = slotStack.copy();
                            visual.setCount(displayCount);
                            graphics.renderItem(visual, slotX + 1, yOffset + 1);
                            graphics.renderItemDecorations(font, visual, slotX + 1, yOffset + 1);
                        }
                    }
                }
            }
        }

        // 2. INTEGRATED ISLAND VAULT XXL (Box 3: x=176 to 560)
        MarketGuiHelper.drawHorizontalDivider(graphics, originX + 176, originX + 566, originY + 126);
        graphics.drawString(font, "🏝️ Island Vault XXL (270)", originX + 178, originY + 132, 0xFF404040, false);
        // Render page index number centered without shadow
        MarketGuiHelper.drawCenteredStringNoShadow(graphics, font, (vaultPage + 1) + "/" + maxPages, originX + 543, originY + 133, 0xFF404040);

        int vaultX = originX + 178;
        int vaultY = originY + 144;
        // First absolute vault index of the page, e.g. page 1 starts at 126.
        int pageOffset = vaultPage * VAULT_PAGE_SIZE;

        MarketDataService.VaultSlot[] currentSlots = MarketDataService.INSTANCE.vaultSlots;
        for (int i = 0; i < VAULT_PAGE_SIZE; i++) {
            // Slot i sits in column i % 21 and row i / 21; i = 47 lands in column 5, row 2.
            int col = i % 21;
            int row = i / 21;
            int slotX = vaultX + col * 18;
            int slotY = vaultY + row * 18;

            int absoluteSlot = pageOffset + i;
            // On the last page the absolute index can pass the array end (page 2 spans 252 to
            // 377), and those positions draw as empty slots.
            MarketDataService.VaultSlot slot = (absoluteSlot < currentSlots.length) ? currentSlots[absoluteSlot] : null;
            
            // The shown amount comes from slot.count, not from the stack's own count, and the
            // comparison further down uses the same field.
            int displayCount = (slot != null && slot.stack != null && !slot.stack.isEmpty()) ? slot.count : 0;

            // Subtract carried amount if source is this slot
            if (dragState.isDragging() && dragState.source == MarketDragState.Source.VAULT && dragState.slot == absoluteSlot) {
                displayCount -= dragState.carriedCount;
            }

            boolean hasItem = displayCount > 0;
            boolean isHovered = mouseX >= slotX && mouseX <= slotX + 18 && mouseY >= slotY && mouseY <= slotY + 18;
            
            MarketGuiHelper.drawSlot(graphics, slotX, slotY, 18, hasItem, isHovered);

            if (hasItem) {
                // Same lifted-amount handling as the inventory: the stored stack is drawn directly
                // only when nothing is carried from it, else a copy set to displayCount.
                if (displayCount == slot.count) {
                    graphics.renderItem(slot.stack, slotX + 1, slotY + 1);
                    graphics.renderItemDecorations(font, slot.stack, slotX + 1, slotY + 1);
                } else {
                    ItemStack visual = slot.stack.copy();
                    visual.setCount(displayCount);
                    graphics.renderItem(visual, slotX + 1, slotY + 1);
                    graphics.renderItemDecorations(font, visual, slotX + 1, slotY + 1);
                }
            }
        }
    }

    /**
     * Draws at most one tooltip: the inventory grid is checked first and the method returns once a
     * hovered, non-empty slot has its tooltip drawn, so the vault is reached only when no filled
     * inventory slot is under the mouse.
     */
    public void renderTooltips(GuiGraphics graphics, Font font, int originX, int originY, int mouseX, int mouseY) {
        // Tooltip for player inventory slots (Box 2)
        int invX = originX + 278;
        int invY = originY + 46;
        if (Minecraft.getInstance().player != null) {
            Inventory inv = Minecraft.getInstance().player.getInventory();
            for (int r = 0; r < 4; r++) {
                int yOffset = (r < 3) ? invY + r * 18 : invY + 58;
                for (int c = 0; c < 9; c++) {
                    int invIndex = (r < 3) ? 9 + r * 9 + c : c;
                    int slotX = invX + c * 18;
                    if (mouseX >= slotX && mouseX <= slotX + 18 && mouseY >= yOffset && mouseY <= yOffset + 18) {
                        ItemStack slotStack = inv.getItem(invIndex);
                        if (!slotStack.isEmpty()) {
                            // Copied into a mutable list so the sale lines can be appended after
                            // the item's normal tooltip.
                            List<Component> tooltip = new ArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), slotStack));
                            // The registry key in namespace:path form is the id the price lookup
                            // takes.
                            String itemId = BuiltInRegistries.ITEM.getKey(slotStack.getItem()).toString();
                            int unitPrice = MarketDataService.INSTANCE.getEstimatedSellPrice(itemId);
                            int stackCount = slotStack.getCount();
                            // The whole-stack payout comes from calculateSellPayout, and the same
                            // total appears on both the headline line and the per-stack line.
                            long totalPayout = MarketDataService.calculateSellPayout(unitPrice, stackCount);

                            tooltip.add(Component.empty());
                            tooltip.add(Component.literal("§6💰 Instant Cash Sale: +").append(MarketGuiHelper.formatCurrencyComponent(totalPayout)));
                            tooltip.add(Component.literal("§7  • Prix unitaire : ").append(MarketGuiHelper.formatCurrencyComponent(unitPrice)).append(Component.literal("§7/u")));
                            tooltip.add(Component.literal("§7  • Pile de §f" + stackCount + "§7: +").append(MarketGuiHelper.formatCurrencyComponent(totalPayout)));

                            tooltip.add(Component.literal("§a[Glisser vers Vente Cash pour vendre]"));

                            graphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
                            return;
                        }
                    }
                }
            }
        }

        // Tooltip for Integrated Island Vault XXL (Box 3)
        int vaultX = originX + 178;
        int vaultY = originY + 144;
        int pageOffset = vaultPage * VAULT_PAGE_SIZE;

        MarketDataService.VaultSlot[] currentSlots = MarketDataService.INSTANCE.vaultSlots;
        for (int i = 0; i < VAULT_PAGE_SIZE; i++) {
            int col = i % 21;
            int row = i / 21;
            int slotX = vaultX + col * 18;
            int slotY = vaultY + row * 18;

            if (mouseX >= slotX && mouseX <= slotX + 18 && mouseY >= slotY && mouseY <= slotY + 18) {
                int absoluteSlot = pageOffset + i;
                MarketDataService.VaultSlot slot = (absoluteSlot < currentSlots.length) ? currentSlots[absoluteSlot] : null;
                if (slot != null && slot.stack != null && !slot.stack.isEmpty()) {
                    List<Component> tooltip = new ArrayList<>();
                    // Falls back to a gold line with slot.name when the stack has no item or
                    // building the normal tooltip throws, so hovering a filled slot still shows a
                    // tooltip.
                    if (slot.stack.getItem() != null) {
                        try {
                            tooltip.addAll(Screen.getTooltipFromItem(Minecraft.getInstance(), slot.stack));
                        } catch (Exception e) {
                            tooltip.add(Component.literal("§6" + slot.name));
                        }
                    } else {
                        tooltip.add(Component.literal("§6" + slot.name));
                    }

                    // Pricing uses the stored slot.count and slot.id, not the stack's own count or
                    // registry key.
                    int totalCount = slot.count;
                    int unitPrice = MarketDataService.INSTANCE.getEstimatedSellPrice(slot.id);
                    long totalPayout = MarketDataService.calculateSellPayout(unitPrice, totalCount);

                    tooltip.add(Component.empty());
                    tooltip.add(Component.literal("§6💰 Instant Cash Sale: +").append(MarketGuiHelper.formatCurrencyComponent(totalPayout)));
                    tooltip.add(Component.literal("§7  • Prix unitaire : ").append(MarketGuiHelper.formatCurrencyComponent(unitPrice)).append(Component.literal("§7/u")));
                    tooltip.add(Component.literal("§7  • Pile de §f" + totalCount + "§7: +").append(MarketGuiHelper.formatCurrencyComponent(totalPayout)));

                    // The slot number is shown one-based, so absolute index 0 reads as Slot 1.
                    tooltip.add(Component.literal("§8[Island Vault: Slot " + (absoluteSlot + 1) + "/270]"));
                    tooltip.add(Component.literal("§a[L-Click] Tout prendre | [R-Click] Prendre moitié"));
                    tooltip.add(Component.literal("§e[Shift-Click] Déplacer vers l'inventaire"));
                    graphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
                    return;
                }
            }
        }
    }

    // --- Slot Detection Helpers for Mouse Actions ---

    public int getHoveredInventorySlot(double mouseX, double mouseY, int originX, int originY) {
        // Maps the mouse to the same inventory index layout render uses, or -1 when no slot is
        // hit; on a shared border pixel the earlier slot in row-then-column order wins.
        int invX = originX + 278;
        int invY = originY + 46;
        for (int r = 0; r < 4; r++) {
            int yOffset = (r < 3) ? invY + r * 18 : invY + 58;
            for (int c = 0; c < 9; c++) {
                int slotX = invX + c * 18;
                if (mouseX >= slotX && mouseX <= slotX + 18 && mouseY >= yOffset && mouseY <= yOffset + 18) {
                    return (r < 3) ? 9 + r * 9 + c : c;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the absolute vault index under the mouse, page offset included, or -1. On the last
     * page it can exceed 269 (page 2, i = 125 gives 377), so the result is not always a valid
     * index into vaultSlots.
     */
    public int getHoveredVaultSlot(double mouseX, double mouseY, int originX, int originY) {
        int vaultX = originX + 178;
        int vaultY = originY + 144;
        int pageOffset = vaultPage * VAULT_PAGE_SIZE;

        for (int i = 0; i < VAULT_PAGE_SIZE; i++) {
            int col = i % 21;
            int row = i / 21;
            int slotX = vaultX + col * 18;
            int slotY = vaultY + row * 18;
            if (mouseX >= slotX && mouseX <= slotX + 18 && mouseY >= slotY && mouseY <= slotY + 18) {
                return pageOffset + i;
            }
        }
        return -1;
    }

    /**
     * Covers the whole inventory panel between the two vertical dividers, a wider box than the
     * slot grid, so a point in a gap between slots still counts as inside.
     */
    public boolean isMouseOverInventoryArea(double mouseX, double mouseY, int originX, int originY) {
        return mouseX >= originX + 276 && mouseX <= originX + 442 && mouseY >= originY + 34 && mouseY <= originY + 124;
    }

    public boolean isMouseOverVaultArea(double mouseX, double mouseY, int originX, int originY) {
        // Covers the vault panel from just below the horizontal divider, including the title row,
        // which is a wider box than the slot grid spanning x 178 to 556 and y 144 to 252.
        return mouseX >= originX + 176 && mouseX <= originX + 560 && mouseY >= originY + 125 && mouseY <= originY + 254;
    }

}
