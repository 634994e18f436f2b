/*
 * Uses menu slot clicks in the kiosk to buy one item from the first listing of the Celestial
 * Exchange and to sell a held coal stack through the instant sale slot, checking inventory counts
 * and the bronze balance.
 */
package dev.jalrevan.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

class MarketMenuProviderTest {

    /**
     * Sums the stack counts of an item over the main inventory list.
     */
    static int count(ServerPlayer p, Item item) {
        return p.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(s -> s.getCount()).sum();
    }

    @Test
    void aListingClickThenBuyOneBuysItAndAStackOnTheSaleSlotIsSold() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("op");
        host.handle("/faction choose blue");
        host.handle("/givemoney 1000");
        host.handle("give minecraft:coal 5"); // hotbar 1: menu slot 82
        host.handle("/kiosk");
        host.handle("menuclick 47"); // Celestial Exchange (AH)
        // The item shown in menu slot 9 is read before buying, since the test does not fix which
        // listing comes first.
        Item listed = alice.containerMenu.slots.get(9).getItem().getItem();

        host.handle("menuclick 9");
        host.handle("menuclick 25"); // Acheter x1
        assertEquals(1, count(alice, listed));
        assertTrue(CurrencyEngine.getPlayerBronzeBalance(alice) < 1000);

        host.handle("menuclick 82 0 quick_move"); // not among the icons, where it would be lost
        assertEquals(5, count(alice, Items.COAL));
        long before = CurrencyEngine.getPlayerBronzeBalance(alice);
        // Clicking slot 82 picks the coal up on the cursor; clicking 43 sells it, after which the
        // cursor must be empty.
        host.handle("menuclick 82");
        host.handle("menuclick 43"); // the instant cash sale slot
        assertEquals(0, count(alice, Items.COAL));
        assertTrue(CurrencyEngine.getPlayerBronzeBalance(alice) > before);
        assertTrue(alice.containerMenu.getCarried().isEmpty());
    }
}
