/*
 * Checks that a crewmate's health reaches the client HUD and leaves it once the crew breaks up:
 * two players stand ten blocks apart, are made a crew by a helper from another test, and the
 * active one is hurt.
 */
package dev.jalrevan.crew.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.fleet.FleetCrewRegistryTest;
import host.Launcher;

class CrewServerSyncTest {

    @Test
    void aCrewmatesHealthReachesTheClientHud() {
        Launcher host = TestHost.start("--client");
        host.join("Alice");
        host.handle("tp 400 100 400 minecraft:overworld");
        host.join("Bob");
        host.handle("tp 410 100 400 minecraft:overworld");
        FleetCrewRegistryTest.crew(host);
        // Waiting 600 ticks lets the hurt below take full effect: 20 minus 7 gives the 13/20 read
        // from the HUD.
        host.tick(600); // the resistance given at login wears off

        host.handle("hurt 7");
        List<String> hud = host.printScreen();
        assertTrue(hud.stream().anyMatch(l -> l.endsWith(" Bob")) && hud.stream().anyMatch(l -> l.endsWith(" 13/20")), hud::toString);

        host.handle("/leave");
        host.tick(10);
        assertFalse(host.printScreen().stream().anyMatch(l -> l.endsWith(" Bob")));
    }
}
