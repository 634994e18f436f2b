/*
 * Syncs island, player and ship markers to a client session and checks that they appear as minimap
 * waypoints. It then checks that leaving removes them while a waypoint the player made by hand
 * survives.
 */
package dev.jalrevan.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.fleet.FleetCommandsTest;
import dev.jalrevan.fleet.FleetCrewRegistryTest;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.module.MinimapSession;

class ShipAndIslandCompassMarkersTest {

    @Test
    void markersBecomeXaeroWaypointsOnTheClient() {
        // The client flag gives the host a minimap session whose waypoints can be read from the
        // printed screen.
        Launcher host = TestHost.start("--client");
        ServerPlayer alice = host.join("Alice");
        host.handle("/markers");
        // Before a faction is chosen, the island marker reports it as unassigned.
        assertEquals("[Alice] §7🏠 Sanctuary Island: Unassigned (choose a Faction at the Hub).", alice.received.get(alice.received.size() - 2));
        host.handle("/faction choose blue");
        ServerPlayer bob = host.join("Bob");
        // Both players pick blue, so Bob is shown as an ally.
        host.handle("/faction choose blue");
        // The fleet test helpers give Bob a ship and set up the crew, which feeds the ship marker.
        FleetCommandsTest.ship(host, bob);
        FleetCrewRegistryTest.crew(host);
        // Forty ticks let the marker sync reach the client.
        host.tick(40);

        List<String> hud = host.printScreen();
        for (String waypoint : List.of("[I] My Island (", "[P] Bob (Ally) (", "[S] Bob's Ship (500, 120, 500)")) {
            assertTrue(hud.stream().anyMatch(l -> l.contains(waypoint)), waypoint + " in " + hud);
        }

        // A waypoint of the player's own with the initials P stays.
        ((MinimapSession) BuiltInHudModules.MINIMAP.getCurrentSession()).getWorldManager().getCurrentWorld()
                .getCurrentWaypointSet().add(new Waypoint(1, 2, 3, "Portal", "P", 0));
        host.handle("/leave");
        host.tick(20);
        hud = host.printScreen();
        // After leaving, every marker naming Bob is gone, yet the hand-made P waypoint is still
        // drawn.
        assertFalse(hud.stream().anyMatch(l -> l.contains("Bob")), hud::toString);
        assertTrue(hud.stream().anyMatch(l -> l.contains("[P] Portal (1, 2, 3)")), hud::toString);
    }
}
