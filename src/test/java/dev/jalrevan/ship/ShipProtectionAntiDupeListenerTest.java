/*
 * Deploys Alice's ship, teleports her 2000 blocks away and breaks one block of its plot. The block
 * must become air and she must get a damage notice. The level's item entity count must stay the
 * same, so breaking gives no drop.
 */
package dev.jalrevan.ship;

import static dev.jalrevan.ship.ShipDeploymentListenerTest.captainAtDock;
import static dev.jalrevan.ship.ShipDeploymentListenerTest.last;
import static dev.jalrevan.ship.ShipDeploymentListenerTest.rightClickTwice;
import static dev.jalrevan.ship.ShipDeploymentListenerTest.ships;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

class ShipProtectionAntiDupeListenerTest {

    /**
     * Counts every item entity in the level, taken before and after the break.
     */
    private static long drops(ServerPlayer p) {
        long n = 0;
        for (Entity e : p.serverLevel().getAllEntities()) if (e instanceof ItemEntity) n++;
        return n;
    }

    @Test
    void aShipBlockBrokenAwayFromHomeVanishesWithoutADrop() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = captainAtDock(host);
        rightClickTwice(host);
        // One block position from the ship's plot; the iterator decides which one.
        BlockPos a = ships(alice).get(0).getPlot().getBlocks().iterator().next();
        long before = drops(alice);

        host.handle("tp 2000 150 2000");
        host.handle("break " + a.getX() + " " + a.getY() + " " + a.getZ());
        assertTrue(alice.serverLevel().getBlockState(a).isAir());
        assertEquals("[Alice] (action bar) High seas airship damage.", last(alice));
        assertEquals(before, drops(alice));
    }
}
