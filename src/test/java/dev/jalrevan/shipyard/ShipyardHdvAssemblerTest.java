/*
 * Checks ship purchase at the faction market. The price comes from calculateShipPrice for the
 * buyer's faction. Being one Bronze short is refused, as are ship2 below pilot rank 5 and an
 * unknown model. With exact funds the balance drops to zero and a sealed capsule arrives tagged
 * with the model and the owner's UUID. Each block bought through the ship is recorded as market
 * demand, and an empty sphere can be bought and sold back.
 */
package dev.jalrevan.shipyard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.economy.CurrencyEngine;
import dev.jalrevan.economy.MarketOrderBook;
import dev.jalrevan.ship.ShipDeploymentListener;
import host.Launcher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

class ShipyardHdvAssemblerTest {

    @Test
    void aShipIsPricedAtTheFactionMarketChargedAndDeliveredAsASealedCapsule() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("/faction choose blue");
        // Taken from the pricing method itself, so the test keeps passing if the price rules
        // change.
        long price = ShipyardHdvAssembler.calculateShipPrice("blue", "ship1v925");
        host.handle("/givemoney " + (price - 1));
        host.handle("/buyship ship1v925");
        // The message shows balance over price, here price-1 over price.
        assertEquals("[Alice] §c❌ Insufficient funds (" + (price - 1) + "/" + price + " Bronze required).", alice.received.get(alice.received.size() - 1));
        host.handle("/buyship ship2");
        assertEquals("[Alice] Pilot rank level 5.", alice.received.get(alice.received.size() - 1));
        host.handle("/buyship ship9"); // names no model: refused before any charge
        assertEquals("[Alice] §c❌ Unknown airship: ship9", alice.received.get(alice.received.size() - 1));

        // Tops the balance up to exactly the price, so the purchase leaves 0.
        host.handle("/givemoney 1");
        host.handle("/buyshipcapsule ship1v925");

        assertEquals(0, CurrencyEngine.getPlayerBronzeBalance(alice));
        ItemStack capsule = alice.getInventory().items.stream().filter(ShipDeploymentListener::isCapsuleFull).findFirst().orElseThrow();
        assertEquals("ship1v925", capsule.get(DataComponents.CUSTOM_DATA).copyTag().getString("pirate_ship_capsule"));
        assertEquals(alice.getStringUUID(), capsule.get(DataComponents.CUSTOM_DATA).copyTag().getString("owner_uuid"));
        // 18 is the spruce stair count of this ship, one buy per block.
        assertEquals(18, MarketOrderBook.getListing("blue", "minecraft:spruce_stairs").consecutiveBuys); // the demand is recorded

        host.handle("/givemoney 2000");
        host.handle("/buyship empty");
        host.handle("/sellcapsule");
        assertTrue(alice.received.get(alice.received.size() - 1).startsWith("[Alice] §a✔ Empty PocketSphere sold on market for "));
        // No empty sphere may remain after the sale; full capsules and empty slots are ignored.
        assertTrue(alice.getInventory().items.stream().noneMatch(s -> !s.isEmpty() && !ShipDeploymentListener.isCapsuleFull(s)
                && s.getItem() instanceof dev.create.pocketspheres.item.PocketSphereItem));
    }
}
