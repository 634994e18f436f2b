/*
 * Builds small bearing rigs block by block and reads /autoglue's last message and the glue count.
 * A non-operator is refused first. One sail on one bearing is then glued. Planks joining that
 * rotor to a second bearing bring the report to 1/2, and a sail placed against another bearing
 * brings the conflict message.
 */
package dev.jalrevan.ship;

import static dev.jalrevan.ship.OrphanGlueCleanerTest.glues;
import static dev.jalrevan.ship.ShipDeploymentListenerTest.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class ShipBearingAutoGlueTest {

    @Test
    void autoglueGluesEachSailAndReportsASailTouchingAnotherBearing() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("tp 500 100 500");
        host.handle("/autoglue");
        // Alice is not yet an operator, so the command fails at its name.
        assertEquals("[Alice] autoglue<--[HERE]", last(alice));

        host.handle("op Alice");
        host.handle("place 500 100 505 create:mechanical_bearing");
        host.handle("place 500 101 505 minecraft:spruce_planks");
        host.handle("place 500 102 505 create:white_sail");
        host.handle("/autoglue");
        assertEquals("[Alice] §a✔ Auto-glue completed successfully: 1/1 rotor(s) glued cleanly!", last(alice));
        // The one rotor gets exactly one glue entity.
        assertEquals(1, glues(alice));

        // A hull joins the rotor to a second bearing: it is no part of the sail.
        host.handle("place 502 100 505 create:mechanical_bearing");
        host.handle("place 501 101 505 minecraft:spruce_planks");
        host.handle("place 502 101 505 minecraft:spruce_planks");
        host.handle("/autoglue");
        // The planks at 501 and 502 link the first rotor to the new bearing, so only one of the
        // two rotors counts as cleanly glued.
        assertEquals("[Alice] §a✔ Auto-glue completed successfully: 1/2 rotor(s) glued cleanly!", last(alice));

        host.handle("place 501 102 505 create:white_sail");
        host.handle("place 502 102 505 create:mechanical_bearing");
        host.handle("/autoglue");
        // contains is used because the conflict line need not be the last message.
        assertTrue(alice.received.contains("[Alice] Bearing autoglue conflict detected."), alice.received.toString());
    }
}
