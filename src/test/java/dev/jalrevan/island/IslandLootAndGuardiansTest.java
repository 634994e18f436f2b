/*
 * Checks that opening a chest set by command fills it with loot once, brings guards next to it in
 * the chest's own level and gives pilot XP. A chest the player places stays empty and gives
 * nothing.
 */
package dev.jalrevan.island;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;

class IslandLootAndGuardiansTest {

    private static int guardians(ServerLevel level, int x, int z) {
        // Counts monsters in a box reaching 4 blocks on each side of (x, z), from y 99 to 102
        // around the chest.
        return level.getEntitiesOfClass(Monster.class, new AABB(x - 4, 99, z - 4, x + 4, 102, z + 4)).size();
    }

    @Test
    void aWildChestIsFilledOnceAndGuardedInItsOwnLevel() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("tp 1000 101 1003 minecraft:overworld");
        // /setblock makes a chest the code treats as wild, unlike the place verb used later.
        host.handle("/setblock 1000 100 1000 minecraft:chest");
        host.handle("useon 1000 100 1000");
        // The second use must not refill the chest or bring more guards: guards stay at 2 and XP
        // at 50.
        host.handle("useon 1000 100 1000");

        Container chest = (Container) host.server.overworld().getBlockEntity(new BlockPos(1000, 100, 1000));
        assertFalse(chest.getItem(0).isEmpty());
        assertEquals(2, guardians(host.server.overworld(), 1000, 1000));
        assertEquals(50, alice.getPersistentData().getInt("pilot_xp"));

        // A chest the player places is no treasure.
        host.handle("place 1002 100 1000 minecraft:chest");
        host.handle("useon 1002 100 1000");
        assertTrue(((Container) host.server.overworld().getBlockEntity(new BlockPos(1002, 100, 1000))).isEmpty());
        // The placed chest gives no XP, which stays at 50.
        assertEquals(50, alice.getPersistentData().getInt("pilot_xp"));

        // The same in the nether: the guards appear there, and none at the same spot in the
        // overworld.
        host.handle("tp 1000 101 1013 minecraft:the_nether");
        host.handle("/setblock 1000 100 1010 minecraft:chest");
        host.handle("useon 1000 100 1010");
        assertEquals(2, guardians(host.server.getLevel(net.minecraft.world.level.Level.NETHER), 1000, 1010));
        assertEquals(0, guardians(host.server.overworld(), 1000, 1010));
    }
}
