/*
 * Draws and handles a row of three tabs above a panel, one of them fixed as active. updateBounds
 * stores the panel's top-left corner, and every position, hit box and drawing call is computed
 * from it, so it must be called before render or click handling. Clicking an inactive tab plays a
 * click sound and calls the matching CelestialMarketMod open method. Tooltips are drawn separately
 * so the caller can place them after its other rendering.
 */
package com.zaldetia.market;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public class CelestialTopTabs {

    /**
     * Declaration order sets the left-to-right order. width is the tab's pixel width, used for
     * layout, hit boxes and centring the label.
     */
    public enum Tab {
        SANCTUARY("🏛️ Sanctuary", "Auction House, XXL Vault & Shipyard", 116),
        FLEET("🔭 Flotte", "Helm controls, teleportation & crew", 96),
        CODEX("⚡ Codex", "Arbre de progression & technologies", 96);

        public final String label;
        public final String tooltip;
        public final int width;

        Tab(String label, String tooltip, int width) {
            this.label = label;
            this.tooltip = tooltip;
            this.width = width;
        }
    }

    private final Tab activeTab;
    /**
     * Panel corner supplied by updateBounds. They stay 0 until it is called.
     */
    private int left, top;

    public CelestialTopTabs(Tab activeTab) {
        this.activeTab = activeTab;
    }

    public void updateBounds(int panelX, int panelY) {
        this.left = panelX;
        this.top = panelY;
    }

    /**
     * Adds each earlier tab's width plus 4 px, starting at left + 10: FLEET is at left + 130,
     * CODEX at left + 230.
     */
    private int getTabX(Tab tab) {
        int x = left + 10;
        for (Tab t : Tab.values()) {
            if (t == tab) return x;
            x += t.width + 4;
        }
        return x;
    }

    public boolean isMouseOverTab(Tab tab, double mx, double my) {
        int tx = getTabX(tab);
        // The active tab is taller, spanning top - 20 to top + 2 so it overlaps the panel edge.
        // Inactive tabs span top - 17 to top + 1.
        int ty = (tab == activeTab) ? top - 20 : top - 17;
        int th = (tab == activeTab) ? 22 : 18;
        return mx >= tx && mx <= tx + tab.width && my >= ty && my <= ty + th;
    }

    public boolean isMouseOverAnyTab(double mx, double my) {
        for (Tab t : Tab.values()) {
            if (isMouseOverTab(t, mx, my)) return true;
        }
        return false;
    }

    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button opens tabs. Clicking the active tab returns false, so the caller
        // keeps handling the click.
        if (button != 0) return false;
        for (Tab t : Tab.values()) {
            if (t != activeTab && isMouseOverTab(t, mx, my)) {
                if (Minecraft.getInstance().player != null)
                    Minecraft.getInstance().player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.6f, 1.2f);

                switch (t) {
                    case SANCTUARY -> com.zaldetia.market.CelestialMarketMod.openMainScreen();
                    case FLEET -> com.zaldetia.market.CelestialMarketMod.openFleetScreen();
                    case CODEX -> com.zaldetia.market.CelestialMarketMod.openTechScreen();
                }
                return true;
            }
        }
        return false;
    }

    public void render(GuiGraphics graphics, Font font, int mx, int my) {
        for (Tab t : Tab.values()) {
            if (t != activeTab) renderSingleTab(graphics, font, t, false, mx, my);
        }
        // The active tab is drawn last so it overlaps its neighbours.
        renderSingleTab(graphics, font, activeTab, true, mx, my);
    }

    private void renderSingleTab(GuiGraphics graphics, Font font, Tab tab, boolean active, int mx, int my) {
        int tx = getTabX(tab);
        int ty = active ? top - 20 : top - 16;
        int th = active ? 22 : 17;
        boolean hovered = !active && isMouseOverTab(tab, mx, my);

        int bgColor = active ? 0xFFC6C6C6 : (hovered ? 0xFFBABABA : 0xFFA0A0A0);
        graphics.fill(tx, ty, tx + tab.width, ty + th, bgColor);

        // Light strips on the top and left and dark strips on the right give a raised bevel.
        graphics.fill(tx, ty, tx + tab.width - 1, ty + 1, 0xFFFFFFFF);
        graphics.fill(tx, ty, tx + 1, ty + th, 0xFFFFFFFF);
        graphics.fill(tx + tab.width - 1, ty, tx + tab.width, ty + th, 0xFF373737);
        graphics.fill(tx + tab.width - 2, ty + 1, tx + tab.width - 1, ty + th, 0xFF555555);

        if (active) {
            graphics.fill(tx + 2, ty + 1, tx + tab.width - 2, ty + 3, 0xFFFFAA00);
            // A strip in the panel colour over the panel's top edge makes the active tab look
            // joined to the panel. Inactive tabs instead get a dark line at that edge.
            graphics.fill(tx + 1, top, tx + tab.width - 1, top + 2, 0xFFC6C6C6);
        } else {
            graphics.fill(tx, top, tx + tab.width, top + 1, 0xFF373737);
            if (hovered) graphics.fill(tx + 2, ty + 1, tx + tab.width - 2, ty + 2, 0xFF55FFFF);
        }

        int textY = ty + (active ? 7 : 5);
        int textColor = active ? 0xFF222222 : (hovered ? 0xFFFFFFFF : 0xFF444444);
        // The bold prefix is included when measuring, so the centring accounts for the wider bold
        // text.
        String display = (active ? "§l" : "") + tab.label;
        int tw = font.width(display);
        graphics.drawString(font, display, tx + (tab.width - tw) / 2, textY, textColor, false);
    }

    public void renderTooltips(GuiGraphics graphics, Font font, int mx, int my) {
        for (Tab t : Tab.values()) {
            if (isMouseOverTab(t, mx, my)) {
                List<Component> lines = new ArrayList<>();
                lines.add(Component.literal("§6" + t.label + (t == activeTab ? " §a(Page actuelle)" : "")));
                lines.add(Component.literal("§7" + t.tooltip));
                if (t != activeTab) lines.add(Component.literal("§e👉 Click to open"));
                graphics.renderComponentTooltip(font, lines, mx, my);
                // Only the first hovered tab gets a tooltip.
                return;
            }
        }
    }
}
