/*
 * Checks lobby protection: a new player starts in the jalrevan:lobby dimension and takes no damage
 * there, is sent back to 0.5, 3500.5 after crossing its edge, and is spared fall damage for
 * fifteen seconds after the home teleport.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

class LobbySafetyListenerTest {

    @Test
    void aNewPlayerWaitsUnhurtOnTheLobbyPad() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        assertEquals("jalrevan:lobby", alice.level().dimension().location().toString());
        // With resistance removed, it cannot be what keeps health full.
        alice.removeEffect(MobEffects.DAMAGE_RESISTANCE);

        host.handle("hurt 5");
        // A 5-point hurt still leaves 20 health.
        assertEquals(20.0F, alice.getHealth());
        host.handle("tp 60 121 3500"); // beyond the lobby's edge
        host.handle("tick 5");
        assertEquals(3500.5, alice.getZ());
        assertEquals(0.5, alice.getX());
    }

    @Test
    void theTeleportHomeGivesFifteenSecondsWithoutFallDamage() {
        Launcher host = TestHost.start();
        ServerPlayer bob = host.join("Bob");
        host.handle("/faction choose blue");
        host.handle("/is");
        bob.removeEffect(MobEffects.DAMAGE_RESISTANCE);

        host.handle("fall 3");
        assertEquals(20.0F, bob.getHealth());
        // Moving last_tp 15 000 ms into the past closes the window, so the same 3-block fall now
        // costs 3 health: 20 - 3 = 17.
        bob.getPersistentData().putLong("last_tp", System.currentTimeMillis() - 15_000);
        host.handle("fall 3");
        assertEquals(17.0F, bob.getHealth());
    }
}
