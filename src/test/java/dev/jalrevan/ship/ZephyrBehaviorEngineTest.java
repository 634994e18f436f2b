/*
 * Checks that a zephyr which is hit clears its target and moves up and forward. It spawns at
 * 2200,70,20 near Alice and is attacked with tiny damage once per tick until its vertical speed
 * turns positive, at most 40 times.
 */
package dev.jalrevan.ship;

import static dev.jalrevan.ship.CelestialSkyBeastsListenerTest.all;
import static dev.jalrevan.ship.CelestialSkyBeastsListenerTest.quietSpot;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

class ZephyrBehaviorEngineTest {

    @Test
    void aHitZephyrDropsItsTargetAndFleesUpward() {
        Launcher host = TestHost.start("--ids", "aether:zephyr");
        ServerPlayer alice = quietSpot(host);
        host.handle("spawnmob aether:zephyr 2200 70 20");
        Mob zephyr = (Mob) all(alice, "aether:zephyr").get(0);
        // The target is set by hand so that the test does not wait on the AI.
        zephyr.setTarget(alice); // its own AI's doing in the game

        // Damage 0.01 keeps the zephyr alive across all tries; at a 40% chance per hit, missing
        // all 40 has odds near 0.6^40, about 1e-9.
        for (int i = 0; i < 40 && zephyr.getDeltaMovement().y <= 0; i++) { // 40% a hit
            host.handle("attack " + zephyr.getUUID() + " 0.01");
            host.tick(1);
        }
        // Both upward and positive z speed are required together.
        assertTrue(zephyr.getDeltaMovement().y > 0 && zephyr.getDeltaMovement().z > 0, zephyr.getDeltaMovement().toString());
        assertNull(zephyr.getTarget());
    }
}
