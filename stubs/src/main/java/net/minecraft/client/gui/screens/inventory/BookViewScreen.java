// Stand-in for Minecraft's BookViewScreen: reads a book page by page.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BookViewScreen extends Screen {
    private final List<Component> pages;
    private int page;

    public BookViewScreen(List<Component> pages) {
        super(Component.empty());
        this.pages = pages;
    }

    /** The 192 px wide book at the top centre: the page number and the page's text. */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int left = (width - 192) / 2;
        String pageNumber = (page + 1) + "/" + Math.max(1, pages.size());
        g.drawString(font, pageNumber, left + 192 - 44 - font.width(pageNumber), 18, 0, false);
        if (page < pages.size()) g.drawString(font, pages.get(page), left + 36, 32, 0, false);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
