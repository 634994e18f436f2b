/*
 * Exercises the fleet commands against a ship made directly in the overworld's sub-level container
 * and registered to its owner, with no real deploy. ship() is shared with the other fleet tests.
 * The first test lists the crew's ship in /fleet and boards it with /shiptp; the second levels a
 * tilted ship so that only its heading remains.
 */
package dev.jalrevan.fleet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Quaterniond;
import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.ship.ShipInstanceRegistry;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

public class FleetCommandsTest {

    /** A ship of the player afloat at (500, 120, 500), in the ship registry as a deploy leaves it. */
    public static ServerSubLevel ship(Launcher host, ServerPlayer owner) {
        // Builds the galleon sub-level at (500, 120, 500); the registry entry is keyed by the
        // sub-level's UUID string and tied to the owner's UUID and name.
        ServerSubLevel ship = SubLevelContainer.getContainer(host.server.overworld()).createSubLevel("galleon", 500, 120, 500);
        ShipInstanceRegistry.registerShip(ship.getUniqueId().toString(), owner.getStringUUID(), owner.getScoreboardName(), "premiervaisseau", false);
        return ship;
    }

    @Test
    void fleetMenuListsTheCrewShipAndShiptpBoardsIt() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        ServerPlayer bob = host.join("Bob");
        ship(host, alice);
        // Makes Bob a crew member of Alice and leaves Bob as the current player, so the next
        // commands are his.
        FleetCrewRegistryTest.crew(host);

        host.handle("/fleet");
        // The menu line names the ship Starter Airship Mk.I with its owner and gives the position
        // set in ship().
        assertTrue(bob.received.contains("[Bob]  [ ⚓ Starter Airship Mk.I (Alice) ]  at (500, 120, 500) -> [EMBARQUER]"), bob.received::toString);

        host.handle("/shiptp Alice");
        assertEquals("[Alice] §eBob boarded your airship!", FleetCrewRegistryTest.last(alice));
        // Bob lands at the ship's x and 2.7 blocks above its y of 120, at 122.7.
        assertEquals(500.0, bob.getX(), 1.0);
        assertEquals(122.7, bob.getY(), 0.01);

        // Bob is in no crew led by Carol, so the boarding is refused.
        host.handle("/shiptp Carol");
        assertEquals("[Bob] §cYou are not part of the crew of Carol.", FleetCrewRegistryTest.last(bob));
    }

    @Test
    void rightshipKeepsOnlyTheHeading() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        ServerSubLevel ship = ship(host, alice);
        // Tilts the ship: 1.0 rad of yaw, then 0.4 about x and 0.3 about z.
        ship.logicalPose().orientation().rotateY(1.0).rotateX(0.4).rotateZ(0.3);

        host.handle("/rightship");

        assertTrue(alice.received.contains("[Alice] Nautical stabilization airship attitude."), alice.received::toString);
        // The expected result is the pure yaw of 1.0 rad, compared within 1e-9 per component.
        Quaterniond level = new Quaterniond().rotateY(1.0);
        assertTrue(ship.logicalPose().orientation().equals(level, 1e-9), ship.logicalPose().orientation()::toString);

        ServerPlayer bob = host.join("Bob");
        // /redresser gets the same handling, and Bob owns no ship, so the no-ship answer comes
        // back.
        host.handle("/redresser");
        assertEquals("[Bob] No deployed airship found.", FleetCrewRegistryTest.last(bob));
    }
}
