/*
 * Deploys Alice's ship and spawns a second one from the same schematic 20 blocks east of her
 * island. It then moves her ship out and back by setting its pose directly. Sailing out sets the
 * expedition flag and pushes the foreign ship away, while her own stays where it was put. Coming
 * back to 20 blocks clears the flag and docks her ship without moving it.
 */
package dev.jalrevan.ship;

import static dev.jalrevan.ship.ShipDeploymentListenerTest.captainAtDock;
import static dev.jalrevan.ship.ShipDeploymentListenerTest.rightClickTwice;
import static dev.jalrevan.ship.ShipDeploymentListenerTest.ships;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class ShipExpeditionManagerTest {

    @Test
    void theOwnShipSailsOutAndDocksWhileAForeignShipIsPushedOut() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = captainAtDock(host);
        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(alice);
        rightClickTwice(host);
        ServerSubLevel own = ships(alice).get(0);
        // Locale.ROOT keeps the %d formatting free of locale-specific digits in the command text.
        host.handle(String.format(java.util.Locale.ROOT, "/execute positioned %d %d %d run sable spawn schematic ship1v925",
                island.x() + 20, island.y(), island.z()));
        // The foreign ship is the second sub-level, spawned after her own.
        ServerSubLevel foreign = ships(alice).get(1);

        own.logicalPose().position().set(island.x() + 60, island.y(), island.z()); // she flies out
        host.tick(10);
        Vector3d pushed = foreign.logicalPose().position();
        // The foreign ship started 20 blocks from the island centre and, ten ticks later, sits 53
        // blocks away on the horizontal plane.
        assertEquals(53.0, Math.hypot(pushed.x - island.x(), pushed.z - island.z()), 0.01);
        // Her own ship stays at exactly the x it was set to.
        assertEquals(island.x() + 60, own.logicalPose().position().x);
        assertTrue(alice.getPersistentData().getBoolean("has_expedition_ship"));
        assertTrue(alice.received.contains("[Alice] Celestial expedition fair winds."), alice.received.toString());

        own.logicalPose().position().set(island.x() + 20, island.y(), island.z()); // and comes home
        host.tick(20);
        assertFalse(alice.getPersistentData().getBoolean("has_expedition_ship"));
        assertTrue(alice.received.contains("[Alice] Docking complete your airship."), alice.received.toString());
        // Docking leaves her ship at x + 20 instead of moving it.
        assertEquals(island.x() + 20, own.logicalPose().position().x);
    }
}
