/*
 * Checks that a death marks a grave at the death point, and that coming back beside it after the
 * wait tells the player and clears the grave flag.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class GraveLifecycleSyncTest {

    @Test
    void theGraveIsMarkedAndToldRetrievedBackAtTheDeathPoint() {
        Launcher host = TestHost.start();
        host.join("Alice");
        host.handle("tp 100 80 100 minecraft:overworld");
        host.handle("die");
        host.handle("respawn");
        // Respawning gives Alice a new player object, so the current one is looked up by name.
        ServerPlayer alice = host.players.get("Alice");
        host.handle("tick 10");
        // After a few ticks the death point 100 80 100 is reported.
        assertTrue(alice.received.contains("[Alice] §6☠ [Celestial Grave] §fYour death location: §bX: 100 | Y: 80 | Z: 100 §e(Check your map)"));

        // One block off on x and z still counts as back at the grave.
        host.handle("tp 101 80 101 minecraft:overworld");
        alice.getPersistentData().putLong("grave_death_time", System.currentTimeMillis() - 11_000); // the 10 s window is over
        host.handle("tick 20");
        assertEquals("[Alice] §a✔ [Tombe Céleste] Vous avez récupéré votre tombe. Balise retirée !", alice.received.get(alice.received.size() - 1));
        // has_active_grave is cleared once the grave is retrieved.
        assertFalse(alice.getPersistentData().getBoolean("has_active_grave"));
    }
}
