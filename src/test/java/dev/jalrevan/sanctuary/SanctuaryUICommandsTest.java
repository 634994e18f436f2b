/*
 * Tests the command side of the island vault. /invtovault and /vaulttoinv move counts between an
 * inventory slot and a vault index, and /vaultdepositall empties backpack slots 9 to 35 into the
 * vault, merging with stacks already there. /vaultsort packs and orders the entries. The vault is
 * saved to config/jalrevan/player_vaults.json, and when a chest stands at the island's vault
 * position its slots mirror the vault indexes.
 */
package dev.jalrevan.sanctuary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

class SanctuaryUICommandsTest {

    @Test
    void vaultCommandsMoveItemsSaveTheVaultAndMirrorItIntoTheIslandChest() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("/faction choose blue");
        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(alice);
        BlockPos chestPos = new BlockPos(island.x(), island.y() + 1, island.z() - 2);
        host.handle("place " + chestPos.getX() + " " + chestPos.getY() + " " + chestPos.getZ() + " minecraft:chest");
        alice.getInventory().setItem(4, new ItemStack(Items.COAL, 30));
        alice.getInventory().setItem(12, new ItemStack(Items.DIAMOND, 3));
        alice.getInventory().setItem(13, new ItemStack(Items.COAL, 50));

        // Inventory slot 4, vault index 2, count 10: the vault gets 10 coal and the slot keeps 30
        // - 10 = 20.
        host.handle("/invtovault 4 2 10");
        List<IslandVaultManager.VaultItem> vault = IslandVaultManager.getPlayerVault(alice.getStringUUID());
        assertEquals(10, vault.get(2).count);
        assertEquals(20, alice.getInventory().getItem(4).getCount());
        // Moving 4 back gives vault index 2 a count of 10 - 4 = 6 and inventory slot 4 a count of
        // 20 + 4 = 24.
        host.handle("/vaulttoinv 2 -1 4");
        assertEquals(6, vault.get(2).count);
        assertEquals(24, alice.getInventory().getItem(4).getCount());

        host.handle("/vaultdepositall"); // the backpack (slots 9-35); the hotbar stays
        // 53 is the 3 diamonds plus the 50 coal from slots 12 and 13; the 24 coal in hotbar slot 4
        // are not counted.
        assertEquals("[Alice] §a✔ 53 items transferred to your Island Vault!", alice.received.get(alice.received.size() - 1));
        assertTrue(alice.getInventory().getItem(12).isEmpty() && alice.getInventory().getItem(13).isEmpty());
        assertEquals(24, alice.getInventory().getItem(4).getCount());
        // 6 left earlier plus 50 deposited makes 56.
        assertEquals(56, vault.get(2).count); // the coal topped up the stack already there
        ChestBlockEntity chest = (ChestBlockEntity) alice.level().getBlockEntity(chestPos);
        // Chest slot 2 matches vault index 2.
        assertEquals(56, chest.getItem(2).getCount());

        host.handle("/vaultsort");
        vault = IslandVaultManager.getPlayerVault(alice.getStringUUID());
        // Sorting packs entries from index 0 with coal before diamond, so index 2 ends up empty.
        assertEquals("minecraft:coal", vault.get(0).id);
        assertEquals("minecraft:diamond", vault.get(1).id);
        assertNull(vault.get(2));
        // The saved file still lists the diamond after the sort.
        assertTrue(Files.readString(Path.of("config/jalrevan/player_vaults.json")).contains("\"id\": \"minecraft:diamond\""));
    }

    /**
     * Coal carrying custom data is deposited as one whole stack of 10 from slot 9.
     */
    @Test
    void depositAllKeepsTheWholeStackOfAnItemWithCustomData() {
        Launcher host = TestHost.start();
        ServerPlayer dana = host.join("Dana");
        CompoundTag tag = new CompoundTag();
        tag.putString("origin", "quest");
        ItemStack coal = new ItemStack(Items.COAL, 10);
        coal.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        dana.getInventory().setItem(9, coal);

        host.handle("/vaultdepositall");
        assertTrue(dana.getInventory().getItem(9).isEmpty());
        // Dana never chose a faction, so the deposit works without an island.
        assertEquals(10, IslandVaultManager.getPlayerVault(dana.getStringUUID()).get(0).count);
    }
}
