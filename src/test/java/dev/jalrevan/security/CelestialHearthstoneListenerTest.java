/*
 * Tests the hearthstone a player holds from joining. Use is refused until a faction is chosen.
 * After that it starts a channel which, if the player stays still for 140 ticks, teleports them to
 * their island and then puts the stone on cooldown; moving during the channel cancels it. When the
 * player's persistent data names a ship sub-level nearby, that ship is removed and reported by
 * name in the recall message.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.server.level.ServerPlayer;

class CelestialHearthstoneListenerTest {

    @Test
    void sevenStillSecondsWithTheStoneBringThePlayerHome() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        assertTrue(CelestialHearthstoneHelper.isHearthstone(alice.getMainHandItem()));
        host.handle("use");
        assertEquals("[Alice] (action bar) You must choose a...", alice.received.get(alice.received.size() - 1));
        host.handle("/faction choose blue");
        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(alice);
        host.handle("tp 0 200 0 minecraft:overworld");

        host.handle("use");
        host.handle("tick 20");
        // Moving 2 blocks 20 ticks into the channel cancels it on the next tick.
        host.handle("tp 2 200 0");
        host.handle("tick 1");
        assertEquals("[Alice] (action bar) Channeling interrupted you moved.", alice.received.get(alice.received.size() - 1));
        host.handle("use");
        // 140 ticks is seven seconds at 20 ticks a second.
        host.handle("tick 140");

        // A squared distance under 100 means she landed within 10 blocks of the island centre.
        assertTrue(alice.distanceToSqr(island.x(), island.y(), island.z()) < 100, alice.position().toString());
        assertTrue(alice.received.contains("[Alice] Sanctuary you returned alone."));
        host.handle("use");
        // A third use is refused and reports the remaining cooldown in minutes.
        assertTrue(alice.received.get(alice.received.size() - 1).contains("en recharge : 14m"));
    }

    @Test
    void theOwnShipNearbyIsRecalledWithThePlayer() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("/faction choose blue");
        host.handle("tp 0 200 0 minecraft:overworld");
        ServerSubLevel ship = SubLevelContainer.getContainer(alice.serverLevel()).createSubLevel("Sloop", 10, 200, 0);
        ship.getPlot().getEmbeddedLevelAccessor().setBlock(BlockPos.ZERO, Blocks.STONE.defaultBlockState(), 3);
        // This key names the ship created 10 blocks from Alice as her active ship.
        alice.getPersistentData().putString("active_ship_sublevel_key", ship.getUniqueId().toString());

        host.handle("use");
        host.handle("tick 140");
        assertTrue(ship.isRemoved());
        // The recall message names the ship, Sloop, and the ship's sub-level is gone.
        assertTrue(alice.received.get(alice.received.size() - 1).contains("[Recall Complete] Your airship §eSloop"), alice.received.toString());
    }
}
