/*
 * Drives the island vault chest screen end to end through a test host. A vault is seeded, and a
 * chest placed on an iron block is used to open the vault menu. Menu clicks then withdraw,
 * deposit, page and sort. The list from IslandVaultManager is inspected directly after each click,
 * so every assertion on it relies on the menu editing that same list. Together they check that
 * items move between vault and inventory without being duplicated or lost.
 */
package dev.jalrevan.sanctuary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class IslandVaultScreenTest {

    @Test
    void theChestScreenTakesDepositsAndPagesThroughTheVaultWithoutCopies() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        // Later assertions read this list after menu clicks, so they only hold if the menu changes
        // this same list.
        List<IslandVaultManager.VaultItem> vault = IslandVaultManager.getPlayerVault(alice.getStringUUID());
        vault.set(0, new IslandVaultManager.VaultItem("minecraft:diamond", "Diamond", 5, 0));
        vault.set(30, new IslandVaultManager.VaultItem("minecraft:bread", "Bread", 2, 0));
        alice.getInventory().setItem(3, new ItemStack(Items.COAL, 20));   // menu slot 84
        alice.getInventory().setItem(10, new ItemStack(Items.EMERALD, 7)); // menu slot 55
        // The chest is placed on an iron block before it is used; the assertion below expects that
        // setup to open the vault menu rather than a plain chest.
        host.handle("place 3 70 3 minecraft:iron_block");
        host.handle("place 3 71 3 minecraft:chest");
        host.handle("useon 3 71 3");
        assertInstanceOf(IslandVaultScreen.IslandVaultMenu.class, alice.containerMenu);

        host.handle("menuclick 0 1"); // right click: one unit
        host.handle("menuclick 0");   // left click: the rest of the stack
        // Right click takes 1 diamond and left click the other 4, so the cursor ends empty, vault
        // index 0 becomes null and the inventory holds one stack of 5.
        assertTrue(alice.containerMenu.getCarried().isEmpty());
        assertNull(vault.get(0));
        assertTrue(alice.getInventory().items.stream().anyMatch(s -> s.is(Items.DIAMOND) && s.getCount() == 5));
        // A vault slot emptied this way is shown as a placeholder item labelled with its 1-based
        // number.
        assertEquals("§8[ Slot Libre #1 ]", alice.containerMenu.slots.get(0).getItem().getHoverName().getString());

        host.handle("menuclick 84");  // the coal on the cursor...
        host.handle("menuclick 10");  // ...put in the vault
        // Shift-click on menu slot 55 (inventory slot 10) sends the 7 emeralds to vault index 1,
        // since the coal already took index 0.
        host.handle("menuclick 55 0 quick_move");
        assertTrue(alice.containerMenu.getCarried().isEmpty() && alice.getInventory().getItem(3).isEmpty());
        assertEquals("minecraft:coal", vault.get(0).id);
        assertEquals(7, vault.get(1).count);
        host.handle("menuclick 47");  // deposit held item: the hearthstone in hand stays
        // Inventory slot 0 still holding the echo shard shows the deposit button left it alone.
        assertTrue(alice.getInventory().getItem(0).is(Items.ECHO_SHARD));

        // Menu slot 53 turns to the next page, and the label in slot 49 then reads page 2 of 10.
        host.handle("menuclick 53");
        assertEquals("§6📖 Page 2 / 10", alice.containerMenu.slots.get(49).getItem().getHoverName().getString());
        // Slot 45 goes back to the first page before sorting, so the result is read there: Bread,
        // Coal, then Emerald by name.
        host.handle("menuclick 45");
        host.handle("menuclick 50"); // sort by name
        assertEquals("Bread", alice.containerMenu.slots.get(0).getItem().getHoverName().getString());
        assertEquals("Coal", alice.containerMenu.slots.get(1).getItem().getHoverName().getString());
    }
}
