/*
 * Shows one short-lived notification in the top-right corner for a sale, a purchase or an error.
 * Each show method builds a Toast and stores it in the single static activeToast field, replacing
 * whatever was showing. On each render call the toast's age is measured: it slides in during the
 * first 200 ms, is drawn, and is cleared once 3500 ms have passed since it was created.
 */
package com.zaldetia.market;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

public class MarketToastManager {

    /**
     * Fixed apart from isError; spawnTime is taken at construction, so the display timer starts
     * when the toast is made, not when it is first drawn.
     */
    public static class Toast {
        public final boolean isSale;
        public final ItemStack stack;
        public final int count;
        public final String title;
        public final Component priceComponent;
        public final long spawnTime;
        public final long duration = 3500; // Toast duration in ms
        public boolean isError = false;

        public Toast(boolean isSale, ItemStack stack, int count, String title, Component priceComponent) {
            this.isSale = isSale;
            if (stack != null && !stack.isEmpty()) {
                // The icon stack is capped at 64 while count keeps the full number for the header
                // and the count label; 200 sold gives a 64 icon labelled 200.
                this.stack = stack.copyWithCount(Math.min(count, 64));
            } else {
                // A null or empty stack becomes EMPTY. Render draws no icon for an empty stack.
                this.stack = ItemStack.EMPTY;
            }
            this.count = count;
            this.title = title;
            this.priceComponent = priceComponent;
            this.spawnTime = System.currentTimeMillis();
        }
    }

    /**
     * Only one toast exists at a time; a later show call overwrites it even before it expires.
     */
    private static Toast activeToast = null;

    public static void showSale(ItemStack stack, int count, long price) {
        // Uses a generic title when no item is given.
        String title = (stack != null && !stack.isEmpty()) ? stack.getHoverName().getString() : "Cargaison";
        MutableComponent pComp = Component.literal("+ ").append(MarketGuiHelper.formatCurrencyComponent(price));
        activeToast = new Toast(true, stack, count, title, pComp);
    }

    public static void showPurchase(ItemStack stack, int count, long price) {
        String title = (stack != null && !stack.isEmpty()) ? stack.getHoverName().getString() : "Cargaison";
        MutableComponent pComp = Component.literal("- ").append(MarketGuiHelper.formatCurrencyComponent(price));
        activeToast = new Toast(false, stack, count, title, pComp);
    }

    public static void showError(String msg) {
        // The isError flag is what render uses to select the red outline and the "Attention"
        // header.
        Toast toast = new Toast(false, ItemStack.EMPTY, 0, "§cErreur", Component.literal(msg));
        toast.isError = true;
        activeToast = toast;
    }

    public static void render(GuiGraphics graphics, Font font, int screenWidth, int screenHeight) {
        if (activeToast == null) return;

        long now = System.currentTimeMillis();
        long elapsed = now - activeToast.spawnTime;

        if (elapsed > activeToast.duration) {
            activeToast = null;
            return;
        }

        int bgWidth = 186;
        int bgHeight = 40;
        int x = screenWidth - bgWidth - 12;
        int y = 10; // Top right corner

        // Slide in from the right edge
        if (elapsed < 200) {
            float progress = (float) elapsed / 200f;
            // Example: at 100 ms progress is 0.5, so x = screenWidth - 99, halfway from the screen
            // edge to the resting x of screenWidth - 198.
            x = (int) (screenWidth - (bgWidth + 12) * progress);
        }

        // Draw Toast background
        graphics.fill(x, y, x + bgWidth, y + bgHeight, 0xEE1A1A22);
        // isSale is checked before isError, giving a green outline for sales, red for errors and
        // blue for purchases.
        MarketGuiHelper.drawRectOutline(graphics, x, y, bgWidth, bgHeight, 
                activeToast.isSale ? 0xFF2ECC71 : (activeToast.isError ? 0xFFE74C3C : 0xFF3498DB));

        // Draw Item Image
        int slotX = x + 6;
        int slotY = y + 6;
        MarketGuiHelper.drawSlot(graphics, slotX, slotY, 20, !activeToast.stack.isEmpty(), false);
        if (!activeToast.stack.isEmpty()) {
            graphics.renderItem(activeToast.stack, slotX + 2, slotY + 2);
            // Only counts above 1 get a label, and the full count is passed as text because the
            // stack itself may be capped at 64.
            if (activeToast.count > 1) {
                graphics.renderItemDecorations(font, activeToast.stack, slotX + 2, slotY + 2, String.valueOf(activeToast.count));
            }
        }

        // Draw Text
        int textX = x + 32;
        int textY = y + 5;

        String header = activeToast.isSale ? "§a✔ Vente effectuée (§f" + activeToast.count + "x§a)" : 
                       (activeToast.isError ? "§cAttention" : "§b✔ Achat effectué (§f" + activeToast.count + "x§b)");
        graphics.drawString(font, header, textX, textY, 0xFFFFFFFF, true);
        
        // Truncate title if too long
        String cleanTitle = font.plainSubstrByWidth(activeToast.title, bgWidth - 38);
        graphics.drawString(font, "§7" + cleanTitle, textX, textY + 11, 0xFFFFFFFF, false);
        
        graphics.drawString(font, activeToast.priceComponent, textX, textY + 22, 0xFFFFFFFF, true);
    }
}
