/*
 * Moves items between inventory slots with /invmove and between island vault slots with
 * /vaultmove, each taking a source slot, a target slot and a count, and checks split, merge, swap
 * and refusal through counts and ids read back. The vault list is fetched once and read after each
 * command, so the commands change that same list.
 */
package dev.jalrevan.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.sanctuary.IslandVaultManager;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

class ContainerMovementEngineTest {

    @Test
    void inventoryAndVaultSlotsMoveSplitMergeAndSwapTheMarketSlotsDoNot() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("give minecraft:coal 30");
        // Finds the slot the given coal landed in, since the give command chooses it.
        int coalSlot = alice.getInventory().items.indexOf(alice.getInventory().items.stream().filter(s -> s.is(Items.COAL)).findFirst().get());

        host.handle("/invmove " + coalSlot + " 20 10");
        assertEquals(20, alice.getInventory().getItem(coalSlot).getCount());
        assertEquals(10, alice.getInventory().getItem(20).getCount());
        host.handle("/invmove 20 " + coalSlot + " 64"); // merges back
        assertEquals(30, alice.getInventory().getItem(coalSlot).getCount());

        List<IslandVaultManager.VaultItem> vault = IslandVaultManager.getPlayerVault(alice.getStringUUID());
        vault.set(3, new IslandVaultManager.VaultItem("minecraft:diamond", "Diamond", 12, 0));
        vault.set(8, new IslandVaultManager.VaultItem("minecraft:emerald", "Emerald", 2, 0));
        // Moving 4 of 12 diamonds from slot 3 into empty slot 5 leaves 8 and 4.
        host.handle("/vaultmove 3 5 4");
        assertEquals(8, vault.get(3).count);
        assertEquals(4, vault.get(5).count);
        host.handle("/vaultmove 3 8 5"); // a part onto another item: refused
        assertEquals("minecraft:emerald", vault.get(8).id);
        host.handle("/vaultmove 3 8 64"); // the whole stack: swapped
        assertEquals("minecraft:diamond", vault.get(8).id);
        assertEquals("minecraft:emerald", vault.get(3).id);
        // The 4 diamonds in slot 5 merge into the 8 now in slot 8, giving 12 and leaving slot 5
        // null.
        host.handle("/vaultmove 5 8 64");
        assertEquals(12, vault.get(8).count);
        assertNull(vault.get(5));

        // The SAS withdraw command is answered with a notice about instant sales.
        host.handle("/saswithdrawcount 0 1 1");
        assertEquals("[Alice] Sales are now instant.", alice.received.get(alice.received.size() - 1));
    }

    @Test
    void aVaultStackWithItsOwnDataIsSwappedNotMergedIntoAPlainOne() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        List<IslandVaultManager.VaultItem> vault = IslandVaultManager.getPlayerVault(alice.getStringUUID());
        String snbt = "{components:{\"minecraft:custom_data\":{mark:1b}},count:1,id:\"minecraft:diamond\"}";
        vault.set(0, new IslandVaultManager.VaultItem("minecraft:diamond", "Diamond", 1, 0, snbt));
        vault.set(1, new IslandVaultManager.VaultItem("minecraft:diamond", "Diamond", 5, 0));
        // The one-diamond stack in slot 0 carries custom data, so moving it onto the plain stack
        // of 5 swaps the two rather than merging to 6.
        host.handle("/vaultmove 0 1 64");
        assertEquals(snbt, vault.get(1).snbt);
        assertEquals(5, vault.get(0).count);
    }
}
