/*
 * Draws the Codex screen: a player banner with a level progress bar, then the tech levels from
 * TechDataService as cards, three per page, each showing that level's item icons. Category buttons
 * and a locked-only toggle write static filter fields on TechDataService, and the mouse wheel
 * changes page. Drawing is scaled around the screen centre when MarketResponsiveHelper gives a
 * scale below 1, so render, scroll and click all convert the mouse into that virtual space first.
 * renderLevelCards records the hovered item each frame, and render draws its tooltip after the
 * widgets.
 */
package com.zaldetia.market;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CelestialTechScreen extends Screen {
    /**
     * Unscaled panel size; init, render and mouseClicked all centre the panel from these values.
     */
    private final int panelW = 540, panelH = 268;
    private int page = 0;
    /**
     * Page arithmetic depends on this value: with 7 levels there are ceil(7/3) = 3 pages, indexed
     * 0 to 2.
     */
    private final int CARDS_PER_PAGE = 3;
    private final CelestialTopTabs topTabs = new CelestialTopTabs(CelestialTopTabs.Tab.CODEX);
    private Button btnClose, btnToggleLocked;
    private final List<Button> categoryButtons = new ArrayList<>();
    private TechDataService.TechItem hoveredItem = null;

    public CelestialTechScreen() {
        super(Component.literal("Celestial Technology Codex"));
    }

    // Calcul du scale
    private float getResponsiveScale() {
        return MarketResponsiveHelper.calculateScale(this.width, this.height, 556, 308);
    }

    @Override
    protected void init() {
        super.init();
        this.clearWidgets();
        // init runs again whenever the screen is rebuilt, and clearWidgets drops the old buttons;
        // without this clear, stale buttons would fill the first five slots and
        // rebuildCategoryButtons would update those instead of the visible ones.
        categoryButtons.clear();
        // The +8 leaves room above the panel for the tab strip, which CelestialTopTabs draws from
        // top - 20.
        int x = (this.width - panelW) / 2, y = (this.height - panelH) / 2 + 8;
        topTabs.updateBounds(x, y);

        this.btnClose = this.addRenderableWidget(Button.builder(Component.literal("✕"), b -> onClose()).bounds(x + panelW - 24, y + 5, 18, 18).build());

        int curX = x + 14;
        String[] cats = {"ALL", "AERO", "CANNON", "CREATE", "SENSORS"};
        String[] labels = {"Tous", "Aeronautics ⛵", "Canons 💣", "Create ⚙️", "Capteurs 🧭"};
        int[] ws = {44, 94, 76, 74, 90};

        for (int i = 0; i < cats.length; i++) {
            // A per-iteration final copy lets each lambda capture its own category key.
            final String c = cats[i];
            Button b = Button.builder(Component.literal(labels[i]), button -> {
                // Sets the shared filter, returns to the first page, and greys out the newly
                // selected button.
                TechDataService.currentCategory = c; this.page = 0; rebuildCategoryButtons();
            }).bounds(curX, y + 64, ws[i], 16).build();
            // Buttons sit 4 px apart: the first at x + 14, the second at x + 14 + 44 + 4 = x + 62.
            this.addRenderableWidget(b); categoryButtons.add(b); curX += ws[i] + 4;
        }
        rebuildCategoryButtons();

        // After the loop curX is x + 14 + 378 + 5 * 4 = x + 412, so this 88 px toggle spans x +
        // 420 to x + 508, inside the 540 px panel.
        this.btnToggleLocked = this.addRenderableWidget(Button.builder(Component.literal(TechDataService.showOnlyLocked ? "🔒 Locked" : "👁️ Tous Niveaux"), b -> {
            TechDataService.showOnlyLocked = !TechDataService.showOnlyLocked; this.page = 0; b.setMessage(Component.literal(TechDataService.showOnlyLocked ? "🔒 Locked" : "👁️ Tous Niveaux"));
        }).bounds(curX + 8, y + 64, 88, 16).build());
    }

    private void rebuildCategoryButtons() {
        String[] cats = {"ALL", "AERO", "CANNON", "CREATE", "SENSORS"};
        // The button for the current category becomes inactive. The index bound also guards
        // against the list and the key array differing in length.
        for (int i=0; i<categoryButtons.size() && i<cats.length; i++) categoryButtons.get(i).active = !cats[i].equals(TechDataService.currentCategory);
    }

    @Override
    public void render(GuiGraphics graphics, int mx, int my, float pt) {
        // Both gradient colours are the same, so this draws a flat, half-transparent dimming over
        // the game.
        graphics.fillGradient(0, 0, this.width, this.height, 0x88000000, 0x88000000);

        // On convertit la souris en coordonnées virtuelles et on scale le dessin
        float scale = getResponsiveScale();
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        int vmx = MarketResponsiveHelper.toVirtual(mx, centerX, scale);
        int vmy = MarketResponsiveHelper.toVirtual(my, centerY, scale);

        graphics.pose().pushPose();
        // Translate, scale, translate back shrinks the drawing around the screen centre. At full
        // scale no transform is applied.
        if (scale < 0.999f) {
            graphics.pose().translate(centerX, centerY, 0);
            graphics.pose().scale(scale, scale, 1.0f);
            graphics.pose().translate(-centerX, -centerY, 0);
        }

        // Layout uses unscaled coordinates; the pose transform above shrinks them on screen, and
        // the virtual mouse (vmx, vmy) matches that space.
        int x = (this.width - panelW) / 2, y = (this.height - panelH) / 2 + 8;
        topTabs.render(graphics, this.font, vmx, vmy);
        MarketGuiHelper.drawPanel(graphics, x, y, panelW, panelH);

        graphics.drawString(this.font, "✦ Codex of Ranks & Technologies", x + 14, y + 9, 0xFFE5A823, false);

        // Utilisation des coordonnées virtuelles
        renderCaptainBanner(graphics, x + 14, y + 24, panelW - 28, 36);
        // Must run before the tooltip block below, because it sets hoveredItem for this frame.
        renderLevelCards(graphics, x + 14, y + 84, vmx, vmy);

        List<Integer> levels = TechDataService.getAvailableLevels();
        // Zero levels still shows "Page 1 / 1" because of the max with 1.
        int totalPages = Math.max(1, (int) Math.ceil(levels.size() / (double) CARDS_PER_PAGE));
        String pageInfo = "§8[Scroll wheel to browse] §7• Page " + (page + 1) + " / " + totalPages + " (" + levels.size() + " tiers)";
        graphics.drawString(this.font, pageInfo, x + (panelW - this.font.width(pageInfo)) / 2, y + panelH - 18, 0xFFCCCCCC, false);

        // Rendu des widgets avec coordonnées virtuelles
        for (Renderable w : this.renderables) {
            w.render(graphics, vmx, vmy, pt);
        }

        if (hoveredItem != null && !hoveredItem.stack().isEmpty()) {
            List<Component> tip = new ArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), hoveredItem.stack()));
            // An item counts as unlocked when its level is at or below the player's current level.
            boolean unlocked = hoveredItem.level() <= TechDataService.currentLevel;
            tip.add(Component.literal(unlocked ? "§a✔ Unlocked at Level " + hoveredItem.level() : "§c🔒 Required: Level " + hoveredItem.level()));
            graphics.renderComponentTooltip(this.font, tip, vmx, vmy);
        }

        topTabs.renderTooltips(graphics, this.font, vmx, vmy);
        // Matches the pushPose above so the scale does not leak into later rendering.
        graphics.pose().popPose();
    }

    private void renderCaptainBanner(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, 0xFF141923);
        graphics.renderOutline(x, y, w, h, 0xFF3D4B66);
        int lv = TechDataService.currentLevel, xp = TechDataService.currentXP;
        String name = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.getName().getString() : "Captain";
        String rank = TechDataService.getRankTitle(lv);
        graphics.drawString(this.font, "§6⚓ " + name + " §7• §b" + rank, x + 8, y + 6, 0xFFFFFFFF, false);
        String lvStr = "§6⭐ Level " + lv;
        graphics.drawString(this.font, lvStr, x + w - 8 - this.font.width(lvStr), y + 6, 0xFFFFFFFF, false);

        int bx = x + 8, by = y + 20, bw = w - 16, bh = 10;
        graphics.fill(bx, by, bx + bw, by + bh, 0xFF0D1017);
        graphics.renderOutline(bx, by, bw, bh, 0xFF2A3447);

        float ratio = TechDataService.getProgressRatio();
        // The bar width is proportional to the ratio and clamped at 0. The gradient is inset 1 px
        // inside the outline.
        int filled = Math.max(0, (int)(bw * ratio));
        if (filled > 0) graphics.fillGradient(bx + 1, by + 1, bx + filled - 1, by + bh - 1, 0xFFD49A24, 0xFFFFD700);

        // Example: start 100, end 250, xp 175 gives "75 / 150 XP". diff is at least 1, and
        // progress never goes below zero.
        int start = TechDataService.getStartXP(lv), end = TechDataService.getEndXP(lv), diff = Math.max(1, end - start), progress = Math.max(0, xp - start);
        // Level 50 or higher shows "Maximum Rank" instead of the remaining XP.
        String txt = progress + " / " + diff + " XP (" + (int)(ratio * 100) + "%)" + (lv < 50 ? " • " + (end - xp) + " XP restantes" : " • Maximum Rank");
        graphics.drawString(this.font, txt, bx + (bw - this.font.width(txt)) / 2, by + 1, 0xFFFFFFFF, true);
    }

    private void renderLevelCards(GuiGraphics graphics, int x, int y, int mx, int my) {
        List<Integer> levels = TechDataService.getAvailableLevels();
        // Page 2 starts at level index 6.
        int startIdx = page * CARDS_PER_PAGE, currentUserLevel = TechDataService.currentLevel;
        // Cleared each frame so the tooltip disappears once no icon is under the mouse.
        this.hoveredItem = null;

        for (int i = 0; i < CARDS_PER_PAGE; i++) {
            int lvIdx = startIdx + i;
            // The last page may hold fewer than three cards.
            if (lvIdx >= levels.size()) break;

            // Cards step 52 px and are 48 px tall, leaving a 4 px gap. The width 512 equals panelW
            // - 28, the same inset as the banner.
            int level = levels.get(lvIdx), currentY = y + i * 52, cardW = 512, cardH = 48;
            // Each card has one of three styles: unlocked, the next level (target), or locked.
            boolean isUnlocked = level <= currentUserLevel, isNext = level == currentUserLevel + 1;

            int bg = isUnlocked ? 0xFF14241B : (isNext ? 0xFF142838 : 0xFF12141A);
            int border = isUnlocked ? 0xFF2E7545 : (isNext ? 0xFF3588B8 : 0xFF2B3242);

            graphics.fill(x, currentY, x + cardW, currentY + cardH, bg);
            graphics.renderOutline(x, currentY, cardW, cardH, border);

            String lvLabel = "Niv. " + level;
            graphics.drawString(this.font, isUnlocked ? "§a" + lvLabel : (isNext ? "§b" + lvLabel : "§7" + lvLabel), x + 8, currentY + 8, 0xFFFFFFFF, false);

            String status = isUnlocked ? "§a✔ Unlocked" : (isNext ? "§b🎯 Target" : "§8🔒 Locked");
            graphics.drawString(this.font, status, x + 8, currentY + 22, 0xFFFFFFFF, false);
            int start = TechDataService.getStartXP(level);
            graphics.drawString(this.font, "§8" + start + " XP", x + 8, currentY + 34, 0xFFFFFFFF, false);

            graphics.fill(x + 72, currentY + 4, x + 73, currentY + cardH - 4, 0xFF2A3447);

            List<TechDataService.TechItem> items = TechDataService.getItemsForLevel(level);
            // At most 18 icons at a 23 px step: 18 * 23 = 414, ending near x + 494, inside the 512
            // px card.
            int iconX = x + 80, maxIcons = Math.min(18, items.size());

            if (items.isEmpty()) { graphics.drawString(this.font, "§8Intermediate tier (no new blueprints)", iconX, currentY + 20, 0xFF888888, false); }
            else {
                for (int j = 0; j < maxIcons; j++) {
                    TechDataService.TechItem item = items.get(j);
                    // An empty stack is skipped but keeps its slot, so later icons stay at
                    // position j.
                    if (item.stack().isEmpty()) continue;
                    int ix = iconX + (j*23), iy = currentY + 14;
                    graphics.fill(ix - 1, iy - 1, ix + 17, iy + 17, 0xFF0B0E14);
                    graphics.renderOutline(ix - 1, iy - 1, 18, 18, isUnlocked ? 0xFF264A34 : 0xFF232A38);
                    graphics.renderItem(item.stack(), ix, iy);
                    // Hit test includes both edges (0 to 16). A later matching icon overwrites an
                    // earlier one.
                    if (mx >= ix && mx <= ix + 16 && my >= iy && my <= iy + 16) { this.hoveredItem = item; graphics.fill(ix, iy, ix + 16, iy + 16, 0x55FFFFFF); }
                }
                // Shows how many items did not fit, for example "+3" for 21 items.
                if (items.size() > maxIcons) graphics.drawString(this.font, "§7+" + (items.size() - maxIcons), iconX + (maxIcons * 23) + 2, currentY + 18, 0xFFAAAAAA, false);
            }
        }
    }

    @Override public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // On applique le scroll dans l'espace virtuel
        float scale = getResponsiveScale();
        double vmx = MarketResponsiveHelper.toVirtual(mx, this.width / 2, scale);
        double vmy = MarketResponsiveHelper.toVirtual(my, this.height / 2, scale);

        // Despite its name this is the last valid page index: ceil(7/3) - 1 = 2, and 0 when there
        // are no levels.
        int totalPages = Math.max(0, (int) Math.ceil(TechDataService.getAvailableLevels().size() / (double) CARDS_PER_PAGE) - 1);
        // Scrolling down (negative) moves forward. The event is consumed only when the page
        // actually changes.
        if (scrollY < 0 && page < totalPages) { page++; return true; }
        if (scrollY > 0 && page > 0) { page--; return true; }
        return super.mouseScrolled(vmx, vmy, scrollX, scrollY);
    }

    @Override public boolean mouseClicked(double mx, double my, int btn) {
        // On capte le clic dans l'espace virtuel
        float scale = getResponsiveScale();
        double vmx = MarketResponsiveHelper.toVirtual(mx, this.width / 2, scale);
        double vmy = MarketResponsiveHelper.toVirtual(my, this.height / 2, scale);

        int x = (this.width - panelW) / 2, y = (this.height - panelH) / 2 + 8;
        // Tabs get the click first, because they lie above the panel.
        if (topTabs.mouseClicked(vmx, vmy, btn)) return true;
        boolean inside = vmx >= x && vmx <= x + panelW && vmy >= y && vmy <= y + panelH;
        // A left click outside the panel and outside the tabs closes the screen.
        if (!inside && !topTabs.isMouseOverAnyTab(vmx, vmy) && btn == 0) { onClose(); return true; }
        // Widgets receive virtual coordinates, the same space they were drawn in.
        return super.mouseClicked(vmx, vmy, btn);
    }
    @Override
    public boolean isPauseScreen() { return false; }
}
