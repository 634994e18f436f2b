/*
 * Checks that using an amethyst block takes a ship owner onto the deck of their ship, while using
 * a plain stone block moves no one.
 */
package dev.jalrevan.fleet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class FleetNavigationStationListenerTest {

    @Test
    void amethystStationTakesTheCaptainToTheDeck() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        FleetCommandsTest.ship(host, alice);
        double x = alice.getX();

        host.handle("place 10 100 10 minecraft:stone");
        host.handle("useon 10 100 10");
        // Using stone leaves the player's x as it was.
        assertEquals(x, alice.getX());

        host.handle("place 12 100 10 minecraft:amethyst_block");
        host.handle("useon 12 100 10");
        assertEquals("[Alice] Teleporting directly to your...", FleetCrewRegistryTest.last(alice));
        // The arrival matches /shiptp: the ship's x of 500 and a y of 122.7.
        assertEquals(500.0, alice.getX());
        assertEquals(122.7, alice.getY(), 0.01);
    }
}
