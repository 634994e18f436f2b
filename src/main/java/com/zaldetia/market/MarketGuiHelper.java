/*
 * Draws the market screen's bevelled panels, cards, slots and dividers from flat fills, renders
 * the coin purse with its hover tooltip, and formats currency amounts. An amount is one long in
 * bronze units, where 1,000 bronze make one silver and 1,000 silver make one gold. The formatters
 * split that total and show at most two adjacent denominations. The purse reads its counts and
 * total balance from MarketDataService on each call, and renderPurse and renderPurseTooltip share
 * one hard-coded slot layout.
 */
package com.zaldetia.market;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

public class MarketGuiHelper {

    /**
     * ARGB colours for GuiGraphics.fill; the alpha byte is FF, so these fills are opaque.
     */
    public static final int COLOR_BG = 0xFFC6C6C6;
    public static final int COLOR_HEADER = 0xFFB8B8B8;
    public static final int COLOR_INSET = 0xFF8B8B8B;
    public static final int COLOR_CARD = 0xFFB4B4B4;
    public static final int COLOR_CARD_HOVER = 0xFFBEBEBE;
    public static final int COLOR_BORDER_LIGHT = 0xFFFFFFFF;
    public static final int COLOR_BORDER_DARK = 0xFF373737;
    public static final int COLOR_BORDER_SHADOW = 0xFF555555;
    public static final int COLOR_TEXT_TITLE = 0xFF404040;
    public static final int COLOR_TEXT_BODY = 0xFF222222;
    public static final int COLOR_TEXT_MUTED = 0xFF555555;
    public static final int COLOR_TEXT_GOLD = 0xFF7A5800;
    public static final int COLOR_TEXT_GREEN = 0xFF1B6A1B;
    public static final int COLOR_TEXT_BLUE = 0xFF183D7A;
    public static final int COLOR_TEXT_WHITE = 0xFFFFFFFF;

    /**
     * RGB colours without alpha, used with Style.withColor on chat components.
     */
    public static final int COLOR_GOLD_INT = 0xFFD54F;
    public static final int COLOR_SILVER_INT = 0xEDF2F7;
    public static final int COLOR_BRONZE_INT = 0xD97448;

    /**
     * Section-sign formatting codes that are prefixed to plain strings; formatCurrencyPlain strips
     * them again.
     */
    public static final String COLOR_GOLD = "\u00a76";
    public static final String COLOR_SILVER = "\u00a7f";
    public static final String COLOR_BRONZE = "\u00a7c";

    public static void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        // Fill order matters. The background and a header band from y+2 to y+26 come first. Light
        // top and left edges follow, then shadow and dark bottom and right edges drawn over them.
        // A divider under the header at y+27 comes last.
        g.fill(x, y, x + w, y + h, COLOR_BG);
        g.fill(x + 2, y + 2, x + w - 2, y + 26, COLOR_HEADER);
        g.fill(x, y, x + w - 1, y + 2, COLOR_BORDER_LIGHT);
        g.fill(x, y, x + 2, y + h - 1, COLOR_BORDER_LIGHT);
        g.fill(x + 1, y + h - 2, x + w, y + h, COLOR_BORDER_SHADOW);
        g.fill(x + w - 2, y + 1, x + w, y + h, COLOR_BORDER_SHADOW);
        g.fill(x, y + h - 1, x + w, y + h, COLOR_BORDER_DARK);
        g.fill(x + w - 1, y, x + w, y + h, COLOR_BORDER_DARK);

        drawHorizontalDivider(g, x + 4, x + w - 4, y + 27);
    }

    public static void drawCenteredStringNoShadow(GuiGraphics g, Font font, String text, int x, int y, int color) {
        // Halving the width with integer division centres the text, shifting it half a pixel left
        // when the width is odd.
        g.drawString(font, text, x - font.width(text) / 2, y, color, false);
    }

    public static void drawCard(GuiGraphics g, int x, int y, int w, int h, boolean hover) {
        int bg = hover ? COLOR_CARD_HOVER : COLOR_CARD;
        // Dark top and left edges with light bottom and right edges give a sunken look, the
        // reverse of drawPanel; the background fills the inside of the 1px frame.
        g.fill(x, y, x + w, y + 1, COLOR_BORDER_DARK);
        g.fill(x, y, x + 1, y + h, COLOR_BORDER_DARK);
        g.fill(x, y + h - 1, x + w, y + h, COLOR_BORDER_LIGHT);
        g.fill(x + w - 1, y, x + w, y + h, COLOR_BORDER_LIGHT);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, bg);
    }

    public static void drawRectOutline(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * Same sunken frame as drawCard at a square size; hover lays half-transparent white over the
     * inset.
     */
    public static void drawSlot(GuiGraphics g, int x, int y, int size, boolean shadow, boolean hover) {
        g.fill(x, y, x + size, y + 1, COLOR_BORDER_DARK);
        g.fill(x, y, x + 1, y + size, COLOR_BORDER_DARK);
        g.fill(x, y + size - 1, x + size, y + size, COLOR_BORDER_LIGHT);
        g.fill(x + size - 1, y, x + size, y + size, COLOR_BORDER_LIGHT);
        g.fill(x + 1, y + 1, x + size - 1, y + size - 1, COLOR_INSET);
        if (hover) {
            g.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0x80FFFFFF);
        }
    }

    /**
     * A shadow line with a light line just below it reads as an etched groove; drawDivider draws
     * the same groove vertically.
     */
    public static void drawHorizontalDivider(GuiGraphics g, int x1, int x2, int y) {
        g.fill(x1, y, x2, y + 1, COLOR_BORDER_SHADOW);
        g.fill(x1, y + 1, x2, y + 2, COLOR_BORDER_LIGHT);
    }

    public static void drawDivider(GuiGraphics g, int x, int y1, int y2) {
        g.fill(x, y1, x + 1, y2, COLOR_BORDER_SHADOW);
        g.fill(x + 1, y1, x + 2, y2, COLOR_BORDER_LIGHT);
    }

    public static void renderPurse(GuiGraphics g, Font font, int x, int y, int mouseX, int mouseY,
                                     ItemStack goldStack, ItemStack silverStack, ItemStack bronzeStack) {
        g.drawString(font, "Purse:", x, y + 8, COLOR_TEXT_TITLE, false);

        int gold = MarketDataService.INSTANCE.getGold();
        int silver = MarketDataService.INSTANCE.getSilver();
        int bronze = MarketDataService.INSTANCE.getBronze();

        // The coin slots sit 22px apart. renderPurseTooltip repeats these offsets and hit boxes,
        // so both must change together.
        int goldX = x + 46;
        int silX = x + 68;
        int broX = x + 90;

        // The hit box is inclusive at both ends, so it covers 19 pixels each way for an 18px slot.
        boolean hGold = mouseX >= goldX && mouseX <= goldX + 18 && mouseY >= y + 3 && mouseY <= y + 21;
        boolean hSil = mouseX >= silX && mouseX <= silX + 18 && mouseY >= y + 3 && mouseY <= y + 21;
        boolean hBro = mouseX >= broX && mouseX <= broX + 18 && mouseY >= y + 3 && mouseY <= y + 21;

        drawSlot(g, goldX, y + 3, 18, true, hGold);
        // Items are drawn 1px inside the slot, and the decoration text is the purse count rather
        // than the stack's own count.
        g.renderItem(goldStack, goldX + 1, y + 4);
        g.renderItemDecorations(font, goldStack, goldX + 1, y + 4, String.valueOf(gold));

        drawSlot(g, silX, y + 3, 18, true, hSil);
        g.renderItem(silverStack, silX + 1, y + 4);
        g.renderItemDecorations(font, silverStack, silX + 1, y + 4, String.valueOf(silver));

        drawSlot(g, broX, y + 3, 18, true, hBro);
        g.renderItem(bronzeStack, broX + 1, y + 4);
        g.renderItemDecorations(font, bronzeStack, broX + 1, y + 4, String.valueOf(bronze));
    }

    public static boolean renderPurseTooltip(GuiGraphics g, Font font, int x, int y, int mouseX, int mouseY) {
        int goldX = x + 46;
        int silX = x + 68;
        int broX = x + 90;

        boolean hGold = mouseX >= goldX && mouseX <= goldX + 18 && mouseY >= y + 3 && mouseY <= y + 21;
        boolean hSil = mouseX >= silX && mouseX <= silX + 18 && mouseY >= y + 3 && mouseY <= y + 21;
        boolean hBro = mouseX >= broX && mouseX <= broX + 18 && mouseY >= y + 3 && mouseY <= y + 21;

        // Returns false and draws nothing when no coin is hovered; otherwise it draws one tooltip
        // and returns true.
        if (!hGold && !hSil && !hBro) return false;

        long playerBalance = MarketDataService.INSTANCE.playerBalance;

        List<Component> tooltip = new ArrayList<>();

        // Only the hovered coin's lines are built. Each shows that coin's purse count and the
        // total balance formatted by formatCurrencyComponent.
        if (hGold) {
            tooltip.add(Component.literal("§6🥇 Gold Sovereign"));
            tooltip.add(Component.literal("§7Solde bourse: ").append(Component.literal(MarketDataService.INSTANCE.getGold() + " 🪙").withStyle(s -> s.withColor(COLOR_GOLD_INT))));
            tooltip.add(Component.literal("§81 Sovereign = 1,000 Silver = 1,000,000 Bronze"));
            tooltip.add(Component.literal("§7Fortune totale: ").append(formatCurrencyComponent(playerBalance)));
        } else if (hSil) {
            tooltip.add(Component.literal("§f🥈 Silver Doubloon"));
            tooltip.add(Component.literal("§7Solde bourse: ").append(Component.literal(MarketDataService.INSTANCE.getSilver() + " 🪙").withStyle(s -> s.withColor(COLOR_SILVER_INT))));
            tooltip.add(Component.literal("§81 Silver = 1,000 Bronze"));
            tooltip.add(Component.literal("§7Fortune totale: ").append(formatCurrencyComponent(playerBalance)));
        } else {
            tooltip.add(Component.literal("§c🥉 Bronze Doubloon"));
            tooltip.add(Component.literal("§7Solde bourse: ").append(Component.literal(MarketDataService.INSTANCE.getBronze() + " 🪙").withStyle(s -> s.withColor(COLOR_BRONZE_INT))));
            tooltip.add(Component.literal("§8Base currency unit (1 Bronze)"));
            tooltip.add(Component.literal("§7Fortune totale: ").append(formatCurrencyComponent(playerBalance)));
        }

        g.renderComponentTooltip(font, tooltip, mouseX, mouseY);
        return true;
    }

    public static MutableComponent formatCurrencyComponent(long total) {
        // Zero is handled first and shown in the bronze colour.
        if (total == 0) return Component.literal("0 🪙").withStyle(s -> s.withColor(COLOR_BRONZE_INT));

        boolean neg = total < 0;
        long val = Math.abs(total);

        // Splits the bronze total: 1,234,567 gives g=1, s=234 and b=567. When gold is present only
        // gold and silver show, so that example renders 1 and 234 and drops the 567 bronze. Below
        // one gold, silver and bronze show, and a zero lower part is left out.
        long g = val / 1000000L;
        long s = (val % 1000000L) / 1000L;
        long b = val % 1000L;

        MutableComponent comp = Component.empty();
        if (neg) {
            // The sign is a separate bronze-coloured prefix, while the parts are computed from the
            // absolute value.
            comp.append(Component.literal("-").withStyle(style -> style.withColor(COLOR_BRONZE_INT)));
        }

        if (g > 0) {
            comp.append(Component.literal(g + " 🪙").withStyle(style -> style.withColor(COLOR_GOLD_INT)));
            if (s > 0) {
                comp.append(Component.literal(" "));
                comp.append(Component.literal(s + " 🪙").withStyle(style -> style.withColor(COLOR_SILVER_INT)));
            }
        } else if (s > 0) {
            comp.append(Component.literal(s + " 🪙").withStyle(style -> style.withColor(COLOR_SILVER_INT)));
            if (b > 0) {
                comp.append(Component.literal(" "));
                comp.append(Component.literal(b + " 🪙").withStyle(style -> style.withColor(COLOR_BRONZE_INT)));
            }
        } else {
            comp.append(Component.literal(b + " 🪙").withStyle(style -> style.withColor(COLOR_BRONZE_INT)));
        }
        return comp;
    }

    public static MutableComponent formatButtonCurrencyComponent(long total) {
        // Zero and negative totals both render as 0, unlike formatCurrencyComponent, which keeps
        // the sign.
        if (total <= 0) return Component.literal("0 🪙").withStyle(s -> s.withColor(COLOR_BRONZE_INT));

        // Never shows bronze next to silver: 5,000,042 gives g=5 and s=0 and shows only 5 gold.
        // 3,042 shows only 3 silver and drops the 42 bronze. Bronze appears only for totals under
        // 1,000.
        long g = total / 1000000L;
        long s = (total % 1000000L) / 1000L;

        if (g > 0) {
            MutableComponent comp = Component.literal(g + " 🪙").withStyle(style -> style.withColor(COLOR_GOLD_INT));
            if (s > 0) {
                comp.append(Component.literal(" "));
                comp.append(Component.literal(s + " 🪙").withStyle(style -> style.withColor(COLOR_SILVER_INT)));
            }
            return comp;
        }

        if (s > 0) {
            return Component.literal(s + " 🪙").withStyle(style -> style.withColor(COLOR_SILVER_INT));
        }

        long cents = total % 1000L;
        return Component.literal(cents + " 🪙").withStyle(style -> style.withColor(COLOR_BRONZE_INT));
    }

    /**
     * String form of formatCurrencyComponent, with the same split and dropped denominations, using
     * section codes instead of styles. Example: -2,500 gives the prefix §c- followed by silver 2
     * and bronze 500.
     */
    public static String formatCurrency(long total) {
        if (total == 0) return COLOR_BRONZE + "0 🪙";
        boolean neg = total < 0;
        long val = Math.abs(total);
        long g = val / 1000000L;
        long s = (val % 1000000L) / 1000L;
        long b = val % 1000L;

        String prefix = neg ? "\u00a7c-" : "";

        if (g > 0) {
            if (s > 0) {
                return prefix + COLOR_GOLD + g + " 🪙 " + COLOR_SILVER + s + " 🪙";
            } else {
                return prefix + COLOR_GOLD + g + " 🪙";
            }
        } else if (s > 0) {
            if (b > 0) {
                return prefix + COLOR_SILVER + s + " 🪙 " + COLOR_BRONZE + b + " 🪙";
            } else {
                return prefix + COLOR_SILVER + s + " 🪙";
            }
        } else {
            return prefix + COLOR_BRONZE + b + " 🪙";
        }
    }

    /**
     * String form of formatButtonCurrencyComponent: totals of zero or less show 0, and bronze
     * appears only for totals below 1,000.
     */
    public static String formatButtonCurrency(long total) {
        if (total <= 0) return COLOR_BRONZE + "0 🪙";

        long g = total / 1000000L;
        long s = (total % 1000000L) / 1000L;

        if (g > 0) {
            if (s > 0) {
                return COLOR_GOLD + g + " 🪙 " + COLOR_SILVER + s + " 🪙";
            } else {
                return COLOR_GOLD + g + " 🪙";
            }
        }

        if (s > 0) {
            return COLOR_SILVER + s + " 🪙";
        }

        long cents = total % 1000L;
        return COLOR_BRONZE + cents + " 🪙";
    }

    public static String formatCurrencyPlain(long total) {
        // Removes each section sign followed by a colour or style code character, leaving the
        // digits, spaces, minus sign and coin symbols.
        return formatCurrency(total).replaceAll("\u00a7[0-9a-fk-or]", "");
    }
}
