/*
 * Checks that a ship sunk to y = -150 is removed and its captain's ship flags are cleared. The
 * ship is deployed from the dock with the deployment test's shared helpers and then moved by
 * editing its logical pose.
 */
package dev.jalrevan.ship;

import static dev.jalrevan.ship.ShipDeploymentListenerTest.captainAtDock;
import static dev.jalrevan.ship.ShipDeploymentListenerTest.rightClickTwice;
import static dev.jalrevan.ship.ShipDeploymentListenerTest.ships;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class AbyssVoidReaperListenerTest {

    @Test
    void aShipSunkToMinus150IsPurgedAndItsCaptainTold() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = captainAtDock(host);
        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(alice);
        rightClickTwice(host);
        ServerSubLevel ship = ships(alice).get(0);
        // Moves the ship 60 blocks along x from the island, at the island's height.
        ship.logicalPose().position().set(island.x() + 60, island.y(), island.z());
        host.tick(10);
        // Away from the island, the captain counts as having an expedition ship.
        assertTrue(alice.getPersistentData().getBoolean("has_expedition_ship"));

        ship.logicalPose().position().y = -149;
        host.tick(40);
        // At -149 the ship is above the limit and is still there after 40 ticks.
        assertFalse(ship.isRemoved());

        ship.logicalPose().position().y = -150;
        host.tick(40);
        // At exactly -150 the ship is purged within 40 ticks, so -150 itself falls inside the
        // limit.
        assertTrue(ship.isRemoved());
        assertFalse(alice.getPersistentData().getBoolean("has_expedition_ship"));
        assertFalse(alice.getPersistentData().getBoolean("ship_active"));
        // The received lines are passed as the failure message.
        assertTrue(alice.received.contains("[Alice] Celestial abyss your airship."), alice.received.toString());
    }
}
