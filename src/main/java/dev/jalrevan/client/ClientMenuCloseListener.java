package dev.jalrevan.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Client-side listener that closes container screens (except the creative inventory) and book views
 * when the player clicks outside of them.
 */
@EventBusSubscriber(modid = "jalrevan", value = Dist.CLIENT)
public class ClientMenuCloseListener {

    /**
     * Lowest priority so other handlers see the click first. If any of them cancels it, the screen
     * stays open.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenMouseClicked(ScreenEvent.MouseButtonPressed.Pre event) {
        if (event.isCanceled()) return;

        // Only left or right clicks are handled
        int button = event.getButton();
        // Button 0 is left and 1 is right; other buttons pass through.
        if (button != 0 && button != 1) return;

        Screen screen = event.getScreen();
        if (screen == null) return;

        double mouseX = event.getMouseX();
        double mouseY = event.getMouseY();

        // 1. Container GUIs (inventory, chests, dispensers, ...)
        if (screen instanceof AbstractContainerScreen<?> containerScreen) {
            // The creative inventory is never closed this way
            if (screen instanceof CreativeModeInventoryScreen) {
                return;
            }

            AbstractContainerMenu menu = containerScreen.getMenu();
            ItemStack cursor = menu.getCarried();

            // Only intercept if the cursor is empty (nothing being carried!)
            if (cursor.isEmpty()) {
                int guiLeft = containerScreen.getGuiLeft();
                int guiTop = containerScreen.getGuiTop();
                int xSize = containerScreen.getXSize();
                int ySize = containerScreen.getYSize();

                // Bounds are half-open, so x equal to guiLeft + xSize counts as outside.
                boolean isOutsideWindow = mouseX < guiLeft || mouseX >= guiLeft + xSize || mouseY < guiTop || mouseY >= guiTop + ySize;

                if (isOutsideWindow) {
                    // Check child widget hit-detection (like overlay panels, side panels)
                    if (screen.getChildAt(mouseX, mouseY).isPresent()) {
                        return; // overlays/buttons will handle it themselves
                    }
                    // The recipe book side panel reports no mouse-over, so ask it directly
                    for (var child : screen.children()) {
                        if (child instanceof RecipeBookComponent recipeBook
                                && !recipeBook.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, xSize, ySize, button)) {
                            return;
                        }
                    }

                    // Cancelling before closing keeps the click from also reaching the screen's
                    // own handling.
                    event.setCanceled(true);
                    screen.onClose();
                }
            }
        } 
        // 2. Book Views
        else if (screen instanceof BookViewScreen) {
            // The book area is 192x192, centered horizontally.
            int bookWidth = 192;
            int bookHeight = 192;
            // Integer division, so a width of 427 puts the book's left edge at 117.
            int guiLeft = (screen.width - bookWidth) / 2;
            int guiTop = 2; // Book view has top coordinate at 2

            boolean isOutsideBook = mouseX < guiLeft || mouseX >= guiLeft + bookWidth || mouseY < guiTop || mouseY >= guiTop + bookHeight;

            if (isOutsideBook) {
                if (screen.getChildAt(mouseX, mouseY).isPresent()) {
                    return;
                }
                event.setCanceled(true);
                screen.onClose();
            }
        }
    }
}
