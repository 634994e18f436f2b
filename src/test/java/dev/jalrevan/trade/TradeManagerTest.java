/*
 * Checks player trades. A request sent by a sneaking interact, or by /trade, is accepted with
 * /trade accept, and both players then get a TradeMenu. Each side offers items by quick-move and
 * Bronze through button 29, locks with 36 and confirms with 40. The swap happens only once both
 * are locked and both confirm. Other tests check that a player already trading cannot accept
 * another request, that cancel ends the trade for both sides, and that a double click never pulls
 * the partner's offer.
 */
package dev.jalrevan.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.economy.CurrencyEngine;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

class TradeManagerTest {

    /**
     * Sums diamond counts over every inventory slot.
     */
    private static int diamonds(ServerPlayer p) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(Items.DIAMOND)) n += p.getInventory().getItem(i).getCount();
        }
        return n;
    }

    @Test
    void aSneakClickRequestOpensTheChestMenuWhereBothOffersSwap() {
        Launcher host = TestHost.start();
        ServerPlayer bob = host.join("Bob");
        host.handle("op Bob");
        // Bob gets 500 Bronze to offer.
        host.handle("/givemoney 500");
        ServerPlayer alice = host.join("Alice");
        host.handle("give minecraft:diamond 5"); // hotbar slot 1: menu slot 82
        host.handle("sneak on");
        host.handle("interact Bob");
        // Commands from here act as Bob.
        host.handle("switch Bob");
        host.handle("/trade accept Alice");
        assertTrue(alice.containerMenu instanceof TradeMenu && bob.containerMenu instanceof TradeMenu);

        host.handle("switch Alice");
        // Menu slot 81 is hotbar slot 0, which holds the hearthstone.
        host.handle("menuclick 81 0 quick_move"); // the soulbound hearthstone stays out of the offer
        assertEquals("[Alice] (action bar) Forbidden item.", alice.received.get(alice.received.size() - 1));
        host.handle("menuclick 82 0 quick_move");
        host.handle("switch Bob");
        host.handle("menuclick 29"); // +100 bronze
        // Each click on 29 adds 100 Bronze, so Bob offers 200.
        host.handle("menuclick 29");
        assertTrue(bob.containerMenu.slots.get(5).getItem().is(Items.DIAMOND)); // Alice's offer, mirrored
        host.handle("menuclick 36");
        // Only Bob is locked, so this confirm must not complete the trade.
        host.handle("menuclick 40"); // not both locked yet: no confirmation
        host.handle("switch Alice");
        host.handle("menuclick 36");
        host.handle("menuclick 40");
        host.handle("switch Bob");
        // Bob's first confirm was ignored, so he confirms again once both are locked.
        host.handle("menuclick 40");

        assertEquals("[Alice] Trade completed with Bob.", alice.received.get(alice.received.size() - 1));
        assertEquals(5, diamonds(bob));
        assertEquals(0, diamonds(alice));
        // Alice had 0 and receives 200; Bob keeps 500 minus 200.
        assertEquals(200, CurrencyEngine.getPlayerBronzeBalance(alice));
        assertEquals(300, CurrencyEngine.getPlayerBronzeBalance(bob));
    }

    @Test
    void aPlayerAlreadyTradingCannotAcceptASecondRequest() {
        Launcher host = TestHost.start();
        ServerPlayer carol = host.join("Carol");
        // Bob has not joined yet, so this request cannot reach him.
        host.handle("/trade Bob"); // Bob is not online yet
        ServerPlayer bob = host.join("Bob");
        ServerPlayer alice = host.join("Alice");
        // Alice, the latest to join, asks Bob; Carol then asks too.
        host.handle("/trade Bob");
        host.handle("switch Carol");
        host.handle("/trade Bob");
        host.handle("switch Bob");
        host.handle("/trade accept Alice");

        host.handle("/trade accept Carol");
        // Bob already trades with Alice, so Carol's request is refused.
        assertEquals("[Bob] Already trading.", bob.received.get(bob.received.size() - 1));
        assertFalse(TradeManager.isInTrade(carol));
        host.handle("/trade cancel");
        // Cancel ends the trade for both sides and tells the partner.
        assertEquals("[Alice] Trade cancelled: Bob a annulé l'échange.", alice.received.get(alice.received.size() - 1));
        assertFalse(TradeManager.isInTrade(alice) || TradeManager.isInTrade(bob));
    }

    @Test
    void aDoubleClickInTheOwnInventoryDoesNotGatherThePartnersOffer() {
        Launcher host = TestHost.start();
        ServerPlayer bob = host.join("Bob");
        // Bob's two diamonds land in hotbar slot 1, menu slot 82.
        host.handle("give minecraft:diamond 2"); // hotbar slot 1: menu slot 82
        ServerPlayer alice = host.join("Alice");
        host.handle("give minecraft:diamond 5");
        host.handle("/trade Bob");
        host.handle("switch Bob");
        host.handle("/trade accept Alice");
        host.handle("switch Alice");
        // Alice offers her five diamonds.
        host.handle("menuclick 82 0 quick_move");

        host.handle("switch Bob");
        host.handle("menuclick 82");
        // A pickup_all double click with diamonds on the cursor must gather only Bob's own items.
        host.handle("menuclick 82 0 pickup_all");
        host.handle("/trade cancel");
        assertEquals(5, diamonds(alice));
        // After cancel the counts are unchanged, so no diamond crossed sides.
        assertEquals(2, diamonds(bob));
    }
}
