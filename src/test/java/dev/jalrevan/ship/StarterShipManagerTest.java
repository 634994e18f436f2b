/*
 * Checks /givestartership. Non-operators get a parse error. An operator can target another player
 * by name or, with no argument, himself, and a second call gives nothing to a player already
 * holding a sealed ship. Every sphere in the hotbar must carry ship1v925 under the
 * pirate_ship_capsule key.
 */
package dev.jalrevan.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.create.pocketspheres.item.PocketSphereItem;
import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

class StarterShipManagerTest {

    /**
     * Sums stack counts, not slots, over the whole container, so a stack of two spheres counts 2.
     */
    private static int spheres(ServerPlayer p) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s.getItem() instanceof PocketSphereItem) n += s.getCount();
        }
        return n;
    }

    @Test
    void anOperatorGivesTheStarterShipOnceToAPlayerHoldingOnlyHisHearthstone() {
        Launcher host = TestHost.start();
        ServerPlayer bob = host.join("Bob");
        host.handle("/givestartership");
        // Bob is no operator, so he gets the command parse error.
        assertEquals("[Bob] givestartership<--[HERE]", bob.received.get(bob.received.size() - 1));

        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("/givestartership Bob");
        assertEquals(1, spheres(bob));
        assertTrue(bob.received.contains("[Bob] (title) Starter airship in hand."), bob.received.toString());

        host.handle("/givestartership");
        // The second call must be refused because Alice already holds the first ship.
        host.handle("/givestartership");
        assertEquals(1, spheres(alice)); // a player already holding a sealed ship gets no second one
        // Only the nine hotbar slots are checked for the model tag.
        for (int i = 0; i < 9; i++) {
            ItemStack s = alice.getInventory().getItem(i);
            if (s.getItem() instanceof PocketSphereItem) {
                assertEquals("ship1v925", s.get(DataComponents.CUSTOM_DATA).copyTag().getString("pirate_ship_capsule"));
            }
        }
    }
}
