/*
 * Drives the market commands through a started test host and checks their effects on the bronze
 * balance, the inventory, the per-faction listings and the saved catalog file. The first test buys
 * oak logs as a red-faction player, then sells everything and reads the last chat line for net,
 * gross and tax. The second shows that an id naming no item is refused before any money moves.
 * Each test starts its own host, and each command is typed as the player joined or switched to
 * most recently.
 */
package dev.jalrevan.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

class MarketTradeControllerTest {

    /**
     * Sums the counts of every main-inventory stack whose item registry id equals id, so several
     * partial stacks of one item add up; an id held nowhere gives 0.
     */
    static int count(ServerPlayer p, String id) {
        return p.getInventory().items.stream().filter(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString().equals(id)).mapToInt(s -> s.getCount()).sum();
    }

    @Test
    void buyingAndSellingMoveThePlayersFactionPriceAndPayTheNetAfterTax() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("/faction choose red");
        host.handle("/givemoney 10000");

        host.handle("/marketbuy minecraft:oak_log 5"); // 100 a unit, +1 before each unit: 101 + ... + 105
        // The buyer pays exactly the sum of the five rising unit prices, and nothing more is
        // charged on top.
        assertEquals(10000 - 515, CurrencyEngine.getPlayerBronzeBalance(alice));
        assertEquals(5, count(alice, "minecraft:oak_log"));
        // Only the buyer's faction listing moves: red ends at 105, one above the price of the last
        // unit charged, while blue stays at its starting 100.
        assertEquals(105, MarketOrderBook.getListing("red", "minecraft:oak_log").unitPrice);
        assertEquals(100, MarketOrderBook.getListing("blue", "minecraft:oak_log").unitPrice);
        // The new red price is also in the red catalog file under config right after the purchase,
        // so a change in price is written to disk and not only kept in memory.
        assertTrue(Files.readString(Path.of("config/jalrevan/market_catalog_red.json")).contains("\"unitPrice\": 105"));

        host.handle("give minecraft:diamond 2");
        host.handle("/marketsell all"); // the hearthstone is kept
        // 2500 + 2497 (the price drops by 0.1% after each unit) = 4997, less 5% tax = 4747.
        assertEquals("[Alice] Sold 2 x Diamond for §f4 🪙 §c747 🪙 (net §f4 🪙 §c747 🪙, gross §f4 🪙 §c997 🪙, tax §c250 🪙).",
                alice.received.get(alice.received.size() - 1));
        // After selling all, neither the bought logs nor the given diamonds are left in the
        // inventory.
        assertEquals(0, count(alice, "minecraft:oak_log") + count(alice, "minecraft:diamond"));
        // Slot 0 still holds the echo shard, the item the sell-all skipped.
        assertTrue(alice.getInventory().items.get(0).is(Items.ECHO_SHARD));
        // With no argument the sell is refused for the hearthstone, as the soulbound reply shows.
        host.handle("/marketsell");
        assertEquals("[Alice] The hearthstone is soulbound.", alice.received.get(alice.received.size() - 1));
        // /ah answers only with a pointer to a lectern, checked against the exact chat line.
        host.handle("/ah");
        assertEquals("[Alice] Visit the lectern on...", alice.received.get(alice.received.size() - 1));
    }

    @Test
    void anIdThatNamesNoItemIsRefusedBeforeAnyCharge() {
        Launcher host = TestHost.start();
        ServerPlayer bob = host.join("Bob");
        host.handle("op Bob");
        host.handle("/givemoney 10000");

        // nothing:here is no registered item, so the lookup fails before pricing.
        host.handle("/marketbuy nothing:here 3");

        assertEquals("[Bob] §c❌ Objet inconnu : nothing:here", bob.received.get(bob.received.size() - 1));
        // The balance is untouched at 10000, so the refusal comes before any charge.
        assertEquals(10000, CurrencyEngine.getPlayerBronzeBalance(bob));
        // No listing is created for the unknown id either, so a failed lookup leaves nothing
        // behind in the order book.
        assertNull(MarketOrderBook.getListing("blue", "nothing:here"));
    }
}
