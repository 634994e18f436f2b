/*
 * Checks the ambience work done on ticks: Darkness is removed from players, and a zone plays its
 * sound on its own cooldown, with the tick of the last sound kept in the player's persistent data.
 * The zone follows from position, as the comments on the teleports give.
 */
package dev.jalrevan.island;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

class CelestialVisualAmbienceEngineTest {

    @Test
    void darknessIsLiftedAndEachZonePlaysItsSoundOnItsCooldown() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("tp -5000 100 0 minecraft:overworld"); // zone 1: a sound every 1200 ticks
        ServerPlayer bob = host.join("Bob");
        host.handle("tp -5000 200 0 minecraft:overworld"); // zone 0: none
        alice.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 1000)); // no verb gives an effect

        host.tick(60);
        // Sixty ticks are enough for the Darkness to be taken away.
        assertFalse(alice.hasEffect(MobEffects.DARKNESS));
        host.tick(1200);
        // After 60 + 1200 ticks the stamp is 1260, so Alice's zone played a sound on the very last
        // tick run.
        assertEquals(1260, alice.getPersistentData().getLong("last_ambience_sound_tick"));
        // Bob stands in a zone with no sound, so the key is never written for him.
        assertFalse(bob.getPersistentData().contains("last_ambience_sound_tick"));
    }
}
