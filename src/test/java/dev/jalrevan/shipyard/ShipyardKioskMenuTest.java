/*
 * Checks the shipyard kiosk menu. A lectern on a lapis block opens it as a chest menu whose lore
 * shows prices of the viewer's own faction. Clicking the starter airship icon charges and delivers
 * a capsule and keeps the menu open. Swap, throw and information clicks move no icon, and an order
 * without funds is refused and delivers nothing.
 */
package dev.jalrevan.shipyard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.economy.CurrencyEngine;
import dev.jalrevan.ship.ShipDeploymentListener;
import host.Launcher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Items;

class ShipyardKioskMenuTest {

    /**
     * Lore lines of the item in the given menu slot, joined as a list's text for contains checks.
     */
    static String lore(ServerPlayer p, int slot) {
        return p.containerMenu.slots.get(slot).getItem().get(DataComponents.LORE).lines().toString();
    }

    @Test
    void aLecternOnLapisOpensTheKioskWithThePricesOfThePlayersOwnFaction() {
        Launcher host = TestHost.start();
        host.join("Bob");
        host.handle("op Bob");
        host.handle("/faction choose blue");
        host.handle("/givemoney 5000");
        // This buy happens in the blue market only.
        host.handle("/buyship empty"); // the blue market now prices the sphere at 101
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("/faction choose red");
        host.handle("/givemoney 5000");
        host.handle("place 5 69 5 minecraft:lapis_block");
        host.handle("place 5 70 5 minecraft:lectern");

        host.handle("useon 5 70 5");

        assertTrue(alice.containerMenu instanceof ChestMenu);
        // Slot 16 shows the red faction's sphere price, 1200, untouched by Bob's blue purchase.
        assertTrue(lore(alice, 16).contains("Market Purchase: 1200 Bronze"), lore(alice, 16));
        assertTrue(lore(alice, 10).contains("Prix : " + ShipyardHdvAssembler.calculateShipPrice("red", "ship1v925") + " Bronze"));
        host.handle("/buyship empty");
        // 5000 minus the 1200 shown leaves 3800.
        assertEquals(3800, CurrencyEngine.getPlayerBronzeBalance(alice));
    }

    @Test
    void aClickOnTheStarterAirshipOrdersItAndNoClickTakesAnIcon() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        // With no name given, the operator status goes to the current player, Alice.
        host.handle("op");
        host.handle("/faction choose blue");
        // Exactly the ship's price, so the order leaves 0.
        host.handle("/givemoney " + ShipyardHdvAssembler.calculateShipPrice("blue", "ship1v925"));
        host.handle("/kiosk");

        host.handle("menuclick 10");
        assertEquals(0, CurrencyEngine.getPlayerBronzeBalance(alice));
        assertTrue(alice.getInventory().items.stream().anyMatch(ShipDeploymentListener::isCapsuleFull));
        // The kiosk stays open after an order.
        assertInstanceOf(ShipyardKioskMenu.KioskMenu.class, alice.containerMenu);

        host.handle("menuclick 10 0 swap"); // the hotbar key over an icon
        host.handle("menuclick 10 0 throw");
        host.handle("menuclick 1");         // information only
        assertTrue(alice.containerMenu.getCarried().isEmpty());
        // Slot 0 still holds the echo shard, so the swap with hotbar key 0 put no icon there.
        assertTrue(alice.getInventory().getItem(0).is(Items.ECHO_SHARD));
        // The icon is still in slot 10 after all three clicks.
        assertEquals("§6🔮 Starter Airship (v925)", alice.containerMenu.slots.get(10).getItem().getHoverName().getString());
    }

    @Test
    void withoutFundsAnOrderIsRefusedAndNothingIsDelivered() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("/faction choose blue");
        // Alice has no money here.
        host.handle("/kiosk");

        // Slot 16 holds the empty sphere offer seen in the first test.
        host.handle("menuclick 16");
        assertTrue(alice.received.get(alice.received.size() - 1).startsWith("[Alice] §c❌ Insufficient funds ("));
        assertTrue(alice.getInventory().items.stream().noneMatch(s -> s.getItem() instanceof dev.create.pocketspheres.item.PocketSphereItem));
    }
}
