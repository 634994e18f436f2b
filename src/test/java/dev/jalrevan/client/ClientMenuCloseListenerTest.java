/*
 * Checks on the client that a click outside an open chest window or book closes it while a click
 * inside leaves it open, and that closing the chest also returns the server player to the
 * inventory menu.
 */
package dev.jalrevan.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

class ClientMenuCloseListenerTest {

    @Test
    void aClickOutsideClosesTheVaultChestAndABookButAClickInsideDoesNot() {
        Launcher host = TestHost.start("--client");
        ServerPlayer alice = host.join("Alice");
        // The chest sits on an iron block placed two blocks east of the player; using it after
        // choosing a faction opens the island vault.
        host.handle("/faction choose red");
        String at = alice.getBlockX() + 2 + " " + alice.getBlockY() + " " + alice.getBlockZ();
        host.handle("place " + at + " minecraft:iron_block");
        String chest = alice.getBlockX() + 2 + " " + (alice.getBlockY() + 1) + " " + alice.getBlockZ();
        host.handle("place " + chest + " minecraft:chest");
        host.handle("useon " + chest); // the island vault opens in a 9x6 chest window at 232,69 (176 x 222)
        Minecraft mc = Minecraft.getInstance();

        // The window spans x 232 to 408 and y 69 to 291, so 240,72 is inside and the screen stays.
        host.handle("click 240 72"); // inside the window, on no slot
        assertInstanceOf(ContainerScreen.class, mc.screen);
        host.handle("click 10 10 1"); // a right click outside
        assertNull(mc.screen);
        assertSame(alice.inventoryMenu, alice.containerMenu);

        mc.setScreen(new BookViewScreen(List.of(Component.literal("Log")))); // the 192 px book at 224,2
        // The book spans x 224 to 416: 320 is inside and keeps it open, 420 is outside and closes
        // it.
        host.handle("click 320 100");
        assertInstanceOf(BookViewScreen.class, mc.screen);
        host.handle("click 420 100");
        assertNull(mc.screen);
    }
}
