// Stand-in for Minecraft's RecipeBookComponent: the recipe book panel beside a container window. The stand-in
// screens add none and draw no panel, so a click counts as outside when it misses the window.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.gui.components.events.GuiEventListener;

public class RecipeBookComponent implements GuiEventListener {
    private boolean focused;

    @Override public void setFocused(boolean focused) { this.focused = focused; }
    @Override public boolean isFocused() { return focused; }

    public boolean hasClickedOutside(double mouseX, double mouseY, int x, int y, int width, int height, int button) {
        return mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height;
    }
}
