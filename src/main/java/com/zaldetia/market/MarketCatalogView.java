/*
 * Draws and drives the market catalog: a paged grid of 7 by 8 slots (56 per page), filtered by the
 * active category tab and by the search text. init must run first, because it creates the search
 * box and page buttons and does the first filter. filterCatalog rebuilds filteredCatalog whenever
 * the search or the category changes. render, renderTooltips and mouseClicked share the same slot
 * geometry: 20-pixel slots on a 22-pixel pitch from guiLeft+10, guiTop+72. They map a mouse
 * position to the index catalogPage*56 plus the slot number. A click on a filled slot shows a
 * purchase toast and sends a buy request through MarketDataService.
 */
package com.zaldetia.market;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Widget de la grille catalogue avec pagination et scroll.
 */
public class MarketCatalogView {
    public static final int GRID_COLS = 7;
    public static final int GRID_ROWS = 8;
    public static final int PAGE_SIZE = GRID_COLS * GRID_ROWS;

    public EditBox searchBox;
    public Button btnPrev;
    public Button btnNext;

    /**
     * lastSearch and activeCategory live on this object, not in the widgets, so a later init
     * restores the same search text and tab.
     */
    private MarketCategory activeCategory = MarketCategory.ESSENTIALS;
    private int catalogPage = 0;
    private String lastSearch = "";
    private final List<MarketDataService.CatalogGroup> filteredCatalog = new ArrayList<>();

    public void init(Screen parent, Font font, int guiLeft, int guiTop) {
        searchBox = new EditBox(font, guiLeft + 10, guiTop + 26, 84, 16, Component.literal("Search..."));
        searchBox.setHint(Component.literal("§7Search..."));
        searchBox.setValue(lastSearch);
        // Any edit returns to the first page before refiltering, so the page number never outlives
        // the list it indexed.
        searchBox.setResponder(str -> {
            lastSearch = str;
            catalogPage = 0;
            filterCatalog();
        });

        btnPrev = Button.builder(Component.literal("◀"), b -> {
            if (catalogPage > 0) catalogPage--;
        }).bounds(guiLeft + 98, guiTop + 26, 14, 16).build();

        btnNext = Button.builder(Component.literal("▶"), b -> {
            if (catalogPage + 1 < getMaxPages()) catalogPage++;
        }).bounds(guiLeft + 148, guiTop + 26, 14, 16).build();

        filterCatalog();
    }

    /**
     * Keeps groups that match the active category and, if the trimmed lowercase query is not
     * empty, whose name or id contains it. Matching ignores case and uses Locale.ROOT. An empty
     * query keeps the whole category. The page is then clamped into range, e.g. page 3 of a list
     * shrunk to 60 items becomes page 1 (0-based) of 2.
     */
    public void filterCatalog() {
        String q = lastSearch.toLowerCase(Locale.ROOT).trim();
        filteredCatalog.clear();
        for (MarketDataService.CatalogGroup g : MarketItemRegistry.INSTANCE.getAllItems()) {
            if (!activeCategory.matches(g.id, g.name)) continue;
            if (!q.isEmpty() && !g.name.toLowerCase(Locale.ROOT).contains(q)
                    && !g.id.toLowerCase(Locale.ROOT).contains(q)) continue;
            filteredCatalog.add(g);
        }
        int max = getMaxPages();
        catalogPage = Math.min(catalogPage, max - 1);
        if (catalogPage < 0) catalogPage = 0;
    }

    /**
     * At least 1, so an empty list shows "1/1" and the clamp in filterCatalog never goes below 0.
     * Example: 57 items gives ceil(57/56) = 2 pages.
     */
    private int getMaxPages() {
        return Math.max(1, (int) Math.ceil(filteredCatalog.size() / (double) PAGE_SIZE));
    }

    /**
     * Returns {x, y, width, height} for each tab, laid out as two rows of three. Any other
     * category falls back to a small tab at the first position.
     */
    public int[] getTabBounds(MarketCategory cat, int guiLeft, int guiTop) {
        switch (cat) {
            case ESSENTIALS: return new int[]{guiLeft + 10, guiTop + 45, 58, 11};
            case ALL:        return new int[]{guiLeft + 70, guiTop + 45, 42, 11};
            case MINERALS:   return new int[]{guiLeft + 114, guiTop + 45, 50, 11};
            case NATURE:     return new int[]{guiLeft + 10, guiTop + 58, 48, 11};
            case TECH:       return new int[]{guiLeft + 60, guiTop + 58, 46, 11};
            case EQUIPMENT:  return new int[]{guiLeft + 108, guiTop + 58, 56, 11};
        }
        return new int[]{guiLeft + 10, guiTop + 45, 40, 11};
    }

    public void render(GuiGraphics gg, Font font, int guiLeft, int guiTop, int mouseX, int mouseY) {
        int maxPages = getMaxPages();
        MarketGuiHelper.drawCenteredStringNoShadow(gg, font, (catalogPage + 1) + "/" + maxPages, guiLeft + 130, guiTop + 30, -12566464);

        for (MarketCategory cat : MarketCategory.values()) {
            int[] b = getTabBounds(cat, guiLeft, guiTop);
            int tx = b[0], ty = b[1], tw = b[2], th = b[3];
            boolean isAct = (cat == activeCategory);
            // Hit tests include both edges, so a tab 58 wide responds over 59 pixels; the slot
            // tests below do the same.
            boolean isHov = mouseX >= tx && mouseX <= tx + tw && mouseY >= ty && mouseY <= ty + th;

            int bgCol = isAct ? -12766694 : (isHov ? -14013900 : -15198178);
            int brdCol = isAct ? -1719976 : (isHov ? -7697766 : -12829624);
            int labelCol = isAct ? -10496 : (isHov ? -1 : -5592406);

            gg.fill(tx, ty, tx + tw, ty + th, bgCol);
            gg.renderOutline(tx, ty, tw, th, brdCol);
            MarketGuiHelper.drawCenteredStringNoShadow(gg, font, cat.label, tx + tw / 2, ty + 2, labelCol);
        }

        int slotStartX = guiLeft + 10;
        int slotStartY = guiTop + 72;
        int start = catalogPage * PAGE_SIZE;
        // All 56 slots are drawn, empty ones included, so the grid keeps its shape on a short last
        // page. Example: slot i=15 is column 1, row 2, at guiLeft+32, guiTop+116.
        for (int i = 0; i < PAGE_SIZE; i++) {
            int col = i % GRID_COLS;
            int row = i / GRID_COLS;
            int sx = slotStartX + col * 22;
            int sy = slotStartY + row * 22;
            int idx = start + i;
            MarketDataService.CatalogGroup g = idx < filteredCatalog.size() ? filteredCatalog.get(idx) : null;
            boolean hasItem = g != null;
            boolean hover = mouseX >= sx && mouseX <= sx + 20 && mouseY >= sy && mouseY <= sy + 20;

            MarketGuiHelper.drawSlot(gg, sx, sy, 20, hasItem, hover);
            if (hover && hasItem) gg.renderOutline(sx - 1, sy - 1, 22, 22, -22016);
            if (hasItem) {
                gg.renderItem(g.stack, sx + 2, sy + 2);
                gg.renderItemDecorations(font, g.stack, sx + 2, sy + 2, "");
            }
        }
    }

    public void renderTooltips(GuiGraphics gg, Font font, int guiLeft, int guiTop, int mouseX, int mouseY) {
        // Tab tooltips come first and return at once, so at most one tooltip is drawn per frame.
        for (MarketCategory cat : MarketCategory.values()) {
            int[] b = getTabBounds(cat, guiLeft, guiTop);
            if (mouseX >= b[0] && mouseX <= b[0] + b[2] && mouseY >= b[1] && mouseY <= b[1] + b[3]) {
                List<Component> tip = new ArrayList<>();
                tip.add(Component.literal("§6" + cat.label));
                tip.add(Component.literal("§7" + cat.tooltip));
                gg.renderComponentTooltip(font, tip, mouseX, mouseY);
                return;
            }
        }

        int slotStartX = guiLeft + 10;
        int slotStartY = guiTop + 72;
        int start = catalogPage * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE; i++) {
            int col = i % GRID_COLS;
            int row = i / GRID_COLS;
            int sx = slotStartX + col * 22;
            int sy = slotStartY + row * 22;
            if (mouseX >= sx && mouseX <= sx + 20 && mouseY >= sy && mouseY <= sy + 20) {
                int idx = start + i;
                if (idx < filteredCatalog.size()) {
                    MarketDataService.CatalogGroup g = filteredCatalog.get(idx);
                    List<Component> tip = new ArrayList<>();
                    tip.add(Component.literal("§6" + g.name));
                    tip.add(Component.literal("§7Cours actuel : ").append(MarketGuiHelper.formatCurrencyComponent(g.lowestPrice)));
                    tip.add(Component.literal("§8--------------------------------"));
                    // The three quotes are computed on every frame the mouse stays over a filled
                    // slot.
                    MarketDataService.BulkQuote q1 = g.getQuote(1);
                    MarketDataService.BulkQuote q10 = g.getQuote(10);
                    MarketDataService.BulkQuote q64 = g.getQuote(64);
                    tip.add(Component.literal("§7Acheter 1x :   ").append(MarketGuiHelper.formatCurrencyComponent(q1.totalCost)));
                    tip.add(Component.literal("§7Acheter 10x :  ")
                            .append(MarketGuiHelper.formatCurrencyComponent(q10.totalCost))
                            .append(Component.literal(" §8(moy : ")).append(MarketGuiHelper.formatCurrencyComponent(Math.round(q10.avgPrice)))
                            .append(Component.literal("/u§8)")));
                    tip.add(Component.literal("§7Acheter 64x :  ")
                            .append(MarketGuiHelper.formatCurrencyComponent(q64.totalCost))
                            .append(Component.literal(" §8(moy : ")).append(MarketGuiHelper.formatCurrencyComponent(Math.round(q64.avgPrice)))
                            .append(Component.literal("/u§8)")));
                    tip.add(Component.literal("§8--------------------------------"));
                    tip.add(Component.literal("§a[Clic Gauche]         §fAcheter 1"));
                    tip.add(Component.literal("§e[Clic Droit]          §fAcheter 10"));
                    tip.add(Component.literal("§d[Shift + Clic]        §fAcheter 64 (Pile)"));
                    gg.renderComponentTooltip(font, tip, mouseX, mouseY);
                    return;
                }
            }
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button, int guiLeft, int guiTop, Runnable onComplete) {
        // A click on a tab is consumed even if that tab is already active; it then only skips the
        // refilter and the sound.
        for (MarketCategory cat : MarketCategory.values()) {
            int[] b = getTabBounds(cat, guiLeft, guiTop);
            if (mouseX >= b[0] && mouseX <= b[0] + b[2] && mouseY >= b[1] && mouseY <= b[1] + b[3]) {
                if (activeCategory != cat) {
                    activeCategory = cat;
                    catalogPage = 0;
                    filterCatalog();
                    if (Minecraft.getInstance().player != null) {
                        Minecraft.getInstance().player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.6f, 1.2f);
                    }
                }
                return true;
            }
        }

        int slotStartX = guiLeft + 10;
        int slotStartY = guiTop + 72;
        int start = catalogPage * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE; i++) {
            int col = i % GRID_COLS;
            int row = i / GRID_COLS;
            int sx = slotStartX + col * 22;
            int sy = slotStartY + row * 22;
            if (mouseX >= sx && mouseX <= sx + 20 && mouseY >= sy && mouseY <= sy + 20) {
                int idx = start + i;
                if (idx < filteredCatalog.size()) {
                    MarketDataService.CatalogGroup g = filteredCatalog.get(idx);
                    // Shift takes precedence over the button and always buys 64. Otherwise right
                    // click buys 10 and left click buys 1. Any other button leaves 0, buys
                    // nothing, and lets the method return false.
                    int amt = 0;
                    if (Screen.hasShiftDown()) amt = 64;
                    else if (button == 1) amt = 10;
                    else if (button == 0) amt = 1;

                    if (amt > 0) {
                        MarketDataService.BulkQuote q = g.getQuote(amt);
                        // The toast uses the local quote and appears at once, before buy
                        // completes; onComplete is handed on to buy.
                        MarketToastManager.showPurchase(g.stack, amt, q.totalCost);
                        MarketDataService.INSTANCE.buy(g.id, amt, onComplete);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Covers the search row, the tabs and the whole grid, whose last row ends at guiTop+246.
     */
    public boolean isMouseOverCatalog(double mouseX, double mouseY, int guiLeft, int guiTop) {
        return mouseX >= guiLeft + 8 && mouseX <= guiLeft + 166 &&
                mouseY >= guiTop + 24 && mouseY <= guiTop + 250;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta, int guiLeft, int guiTop) {
        if (isMouseOverCatalog(mouseX, mouseY, guiLeft, guiTop)) {
            int maxPages = getMaxPages();
            // Scrolling down (negative delta) moves to the next page and scrolling up to the
            // previous one. At either end the method returns false, so the caller can handle the
            // scroll.
            if (delta < 0 && catalogPage + 1 < maxPages) {
                catalogPage++;
                if (Minecraft.getInstance().player != null) {
                    Minecraft.getInstance().player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.4f, 1.3f);
                }
                return true;
            } else if (delta > 0 && catalogPage > 0) {
                catalogPage--;
                if (Minecraft.getInstance().player != null) {
                    Minecraft.getInstance().player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.4f, 1.1f);
                }
                return true;
            }
        }
        return false;
    }
}
