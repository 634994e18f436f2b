/*
 * Checks that coin items picked up from the ground go to the bank balance in bronze and never
 * reach the inventory, while other items are picked up normally. The host starts with a coin id
 * from another mod registered, so that coin can be created and valued too.
 */
package dev.jalrevan.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;

class PhysicalCoinPickupListenerTest {

    @Test
    void pickedUpCoinsGoToTheBankAndOtherItemsToTheInventory() {
        // The --ids option registers lightmanscurrency:coin_gold so the pickup verb below can
        // create that item.
        Launcher host = TestHost.start("--ids", "lightmanscurrency:coin_gold");
        ServerPlayer alice = host.join("Alice");

        ItemEntity coins = new ItemEntity(alice.level(), alice.getX(), alice.getY(), alice.getZ(), PhysicalCoinHelper.createSilverCoin(2));
        alice.level().addFreshEntity(coins);
        // playerTouch runs the pickup directly; the entity being removed shows the stack was
        // consumed even though nothing entered the inventory.
        coins.playerTouch(alice);
        assertTrue(coins.isRemoved());
        // Two silver coins give 2000 bronze, 1000 each, shown in chat with a space between
        // thousands.
        assertEquals(2000, CurrencyEngine.getPlayerBronzeBalance(alice));
        assertEquals("[Alice] (action bar) §6💰 +2 000 Bronze §7(Compte bancaire)", alice.received.get(alice.received.size() - 1));

        host.handle("pickup lightmanscurrency:coin_gold 1"); // another mod's coin, valued by its id
        host.handle("pickup minecraft:coal 4");
        // The one gold coin adds 1 000 000 bronze, taking 2000 to 1 002 000, while the coal lands
        // as a normal stack of four.
        assertEquals(1_002_000, CurrencyEngine.getPlayerBronzeBalance(alice));
        assertTrue(alice.getInventory().items.stream().anyMatch(s -> s.is(Items.COAL) && s.getCount() == 4));
    }
}
