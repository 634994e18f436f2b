/*
 * Exercises the reset commands. /resetme needs operator rights and a separate confirm step;
 * /resetplayer resets another player by name. A reset removes the island's blocks and its registry
 * entry, empties the inventory, clears has_island and sends the player to the lobby dimension.
 * /purgeorphanislands then clears blocks on island slots that have no registry entry, while a slot
 * owned by an offline player is left standing.
 */
package dev.jalrevan.sanctuary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

class PlayerResetCommandsTest {

    @Test
    void resetWipesThePlayerAndTheirIslandAndPurgeClearsOrphanSlots() {
        Launcher host = TestHost.start();
        ServerLevel overworld = host.server.overworld();
        ServerPlayer alice = host.join("Alice");
        host.handle("/faction choose blue");
        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(alice);
        host.handle("/resetme");
        // Without op the command does not parse, and the error is second from last in the chat
        // log.
        assertEquals("[Alice] Unknown or incomplete command, see below for error", alice.received.get(alice.received.size() - 2));

        host.handle("op");
        // A confirm with no /resetme before it only gets the window message and resets nothing;
        // /resetme has to open the window first.
        host.handle("/resetme confirm");
        assertEquals("[Alice] The 30second confirmation window.", alice.received.get(alice.received.size() - 1));
        host.handle("/resetme");
        host.handle("/resetme confirm");
        // Air at the island centre shows the island's blocks were removed.
        assertTrue(overworld.getBlockState(new BlockPos(island.x(), island.y(), island.z())).isAir());
        assertNull(SanctuaryRegistry.getPlayerIsland(alice));
        assertTrue(alice.getInventory().isEmpty());
        assertEquals(LobbySanctuaryBuilder.LOBBY_KEY, alice.level().dimension());

        ServerPlayer bob = host.join("Bob");
        host.handle("/faction choose gold");
        // Commands run as the current player, so control goes back to Alice, who is op, to reset
        // Bob by name.
        host.handle("switch Alice");
        host.handle("/resetplayer Bob");
        assertFalse(bob.getPersistentData().getBoolean("has_island"));
        assertEquals(LobbySanctuaryBuilder.LOBBY_KEY, bob.level().dimension());

        // Debris on the orphan slots BLUE_4 (x = 0) and RED_0.
        host.handle("tp 0 252 -5100 minecraft:overworld");
        host.handle("place 0 250 -5100 minecraft:stone");
        host.handle("place -4007 250 2659 minecraft:stone");
        // Dave, offline, still owns an island on the slot BLUE_5.
        host.handle("place 300 250 -5100 minecraft:stone");
        // Registering Dave directly, with a random UUID, gives BLUE_5 an owner who never joined
        // this server.
        SanctuaryRegistry.registerAndSaveIsland(new SanctuaryRegistry.IslandData("island_dave", java.util.UUID.randomUUID(), "Dave", "blue", 300, 250, -5100));
        // The purge clears both slots without an entry but keeps the stone on Dave's slot, because
        // his registry entry counts even while he is offline.
        host.handle("/purgeorphanislands");
        assertTrue(overworld.getBlockState(new BlockPos(0, 250, -5100)).isAir());
        assertTrue(overworld.getBlockState(new BlockPos(-4007, 250, 2659)).isAir());
        assertFalse(overworld.getBlockState(new BlockPos(300, 250, -5100)).isAir());
    }
}
