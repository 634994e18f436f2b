/*
 * Checks /restorevault, which reads a JSON backup named by the player's UUID and places its items
 * into the chest at island x, y + 1, z - 2. Items go into chest slots by their position in the
 * list. Unknown ids are skipped, and an item whose slot is already taken goes to the player's
 * inventory. A successful run writes migrated:true back into the file, and a second run is then
 * refused. A run made before the chest exists does not set that flag, so it can be repeated once
 * the chest is placed.
 */
package dev.jalrevan.sanctuary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class MigrationVaultEngineTest {

    @Test
    void restoreFillsTheIslandChestOnce() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        Path backup = Path.of("kubejs/data/player_migration_vault/" + alice.getUUID() + ".json");
        Files.createDirectories(backup.getParent());
        // The second entry has an unknown id and no count; the third, 100 iron ingots, targets
        // chest slot 2, which will already hold an emerald.
        Files.writeString(backup, "{\"items\": [{\"id\": \"minecraft:diamond\", \"count\": 5}, {\"id\": \"minecraft:no_such_item\"},"
                + " {\"id\": \"minecraft:iron_ingot\", \"count\": 100}]}");
        host.handle("/restorevault");
        // With no faction chosen there is no island, and the file is left unmarked, so the later
        // restore still runs.
        assertEquals("[Alice] No active sanctuary island.", alice.received.get(alice.received.size() - 1));

        host.handle("/faction choose blue");
        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(alice);
        host.handle("place " + island.x() + " " + (island.y() + 1) + " " + (island.z() - 2) + " minecraft:chest");
        Container chest = (Container) host.server.overworld().getBlockEntity(new BlockPos(island.x(), island.y() + 1, island.z() - 2));
        chest.setItem(2, new ItemStack(Items.EMERALD)); // already stored in the slot of the iron
        host.handle("/restorevault");

        // List position maps to slot: diamond in 0, the skipped unknown id leaves 1 empty, and the
        // emerald already in 2 is kept.
        assertEquals(5, chest.getItem(0).getCount());
        assertTrue(chest.getItem(0).is(Items.DIAMOND));
        assertTrue(chest.getItem(1).isEmpty());
        assertTrue(chest.getItem(2).is(Items.EMERALD));
        // The iron blocked by the emerald is handed to the player instead of being dropped.
        assertTrue(alice.getInventory().contains(new ItemStack(Items.IRON_INGOT)));
        // This flag in the rewritten backup is what refuses the repeat run below.
        assertTrue(Files.readString(backup).contains("\"migrated\":true"));
        host.handle("/restorevault");
        assertEquals("[Alice] §c❌ This storage vault has already been restored.", alice.received.get(alice.received.size() - 1));

        ServerPlayer bob = host.join("Bob");
        // Bob has neither a backup nor an island, and the reply is about the backup, so the file
        // is checked before the island.
        host.handle("/restorevault");
        assertEquals("[Bob] No backup vault found.", bob.received.get(bob.received.size() - 1));
    }

    /**
     * If the first restore finds no chest, it must not mark the backup as migrated; otherwise the
     * run after placing the chest would be refused.
     */
    @Test
    void aRestoreWithoutTheIslandChestCanBeRunAgainOnceItIsPlaced() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer carol = host.join("Carol");
        Path backup = Path.of("kubejs/data/player_migration_vault/" + carol.getUUID() + ".json");
        Files.createDirectories(backup.getParent());
        Files.writeString(backup, "{\"items\": [{\"id\": \"minecraft:diamond\", \"count\": 5}]}");
        host.handle("/faction choose blue");
        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(carol);
        // No chest exists at the island's vault position yet.
        host.handle("/restorevault");

        host.handle("place " + island.x() + " " + (island.y() + 1) + " " + (island.z() - 2) + " minecraft:chest");
        host.handle("/restorevault");
        Container chest = (Container) host.server.overworld().getBlockEntity(new BlockPos(island.x(), island.y() + 1, island.z() - 2));
        // A stack of 5 diamonds shows the second run delivered rather than reporting the vault as
        // already restored.
        assertEquals(5, chest.getItem(0).getCount());
    }
}
