/*
 * Checks that the hearthstone commands hand out stones and that naming another player requires
 * operator rights. It also checks that every alias of the tech command opens the codex screen on
 * the client.
 */
package dev.jalrevan.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

import com.zaldetia.market.CelestialTechScreen;

import dev.jalrevan.TestHost;
import dev.jalrevan.security.CelestialHearthstoneHelper;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

class TechAndHearthstoneCommandsTest {

    @Test
    void givehearthstoneRestoresOneStoneAndGivingToAnotherNeedsAnOperator() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        ServerPlayer bob = host.join("Bob");
        // Clearing the inventory first makes Alice's count start at zero.
        alice.getInventory().clearContent();
        bob.getInventory().setItem(7, CelestialHearthstoneHelper.createHearthstoneStack());
        host.handle("switch Alice");

        host.handle("/givehearthstone");
        assertEquals(1, stones(alice));

        host.handle("/hearthstone Bob");
        assertEquals("[Alice] Incorrect argument for command", alice.received.get(alice.received.size() - 2));
        // Bob still has two stones, so the rejected command changed nothing.
        assertEquals(2, stones(bob));
        host.handle("op");
        host.handle("/hearthstone Bob");
        // With operator rights Bob ends with exactly one stone, so the command brings a player
        // down to a single stone, not only up to one.
        assertEquals(1, stones(bob));
    }

    @Test
    void techAndItsAliasesOpenTheCodexOnTheClient() {
        Launcher host = TestHost.start("--client");
        host.join("Alice");
        for (String alias : new String[] {"/tech", "/codex", "/progression", "/niveaux"}) {
            // The screen is reset before each alias so the check sees the screen that alias
            // opened.
            Minecraft.getInstance().setScreen(null);
            host.handle(alias);
            assertInstanceOf(CelestialTechScreen.class, Minecraft.getInstance().screen, alias);
        }
    }

    /**
     * Counts slots holding a hearthstone, not items, so a stack of several counts once.
     */
    private static int stones(ServerPlayer p) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (CelestialHearthstoneHelper.isHearthstone(p.getInventory().getItem(i))) n++;
        }
        return n;
    }
}
