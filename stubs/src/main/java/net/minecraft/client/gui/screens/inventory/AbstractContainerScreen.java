// Stand-in for Minecraft's AbstractContainerScreen: a screen showing a menu's slots; slot clicks go to the server.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        // The playerInventory argument is ignored and the label is fixed. The game takes this
        // label from the inventory's display name.
        this.playerInventoryTitle = Component.literal("Inventory");
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public T getMenu() {
        return menu;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    public int getXSize() {
        return imageWidth;
    }

    public int getYSize() {
        return imageHeight;
    }

    /** The title, the inventory label, and every slot's item and count. */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title, leftPos + 8, topPos + 6, 0x404040, false);
        g.drawString(font, playerInventoryTitle, leftPos + 8, topPos + imageHeight - 94, 0x404040, false);
        for (Slot slot : menu.slots) {
            g.renderItem(slot.getItem(), leftPos + slot.x, topPos + slot.y);
            g.renderItemDecorations(font, slot.getItem(), leftPos + slot.x, topPos + slot.y);
        }
        Slot hovered = findSlot(mouseX, mouseY);
        if (hovered != null && hovered.hasItem() && menu.getCarried().isEmpty()) {
            g.renderTooltip(font, hovered.getItem(), mouseX, mouseY);
        }
    }

    protected Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double sx = leftPos + slot.x;
            double sy = topPos + slot.y;
            if (mouseX >= sx - 1 && mouseX < sx + 17 && mouseY >= sy - 1 && mouseY < sy + 17) return slot;
        }
        return null;
    }

    /** Widgets first; then a slot (shift: quick move) or, with an item carried, outside the window; sent to the server. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The game also handles double-click collecting, middle-click cloning and drag splitting.
        // It routes clicks through the game mode, which applies them on the client as well. This
        // stub only sends PICKUP or QUICK_MOVE to the server.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        Slot slot = findSlot(mouseX, mouseY);
        boolean outside = mouseX < leftPos || mouseY < topPos || mouseX >= leftPos + imageWidth || mouseY >= topPos + imageHeight;
        int slotId = slot != null ? slot.index : outside ? AbstractContainerMenu.SLOT_CLICKED_OUTSIDE : -1;
        if (slotId == -1) return false;
        ClickType type = slot != null && hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
        ClientPacketListener connection = minecraft.getConnection();
        if (connection != null) connection.server().clickContainerSlot(slotId, button, type);
        return true;
    }

    /** Escape or the inventory key closes the container. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The game also handles the number keys for hotbar swaps and the drop key here. This stub
        // handles only closing.
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
