/*
 * Checks that a unique boss awakens within 30 blocks of a player in its zone, at or above her
 * height, and announces itself. It must stay single over a further 6000 ticks. Once its entity is
 * taken out of the level and a new one may awaken, adding the old entity back must still leave
 * one.
 */
package dev.jalrevan.ship;

import static dev.jalrevan.ship.CelestialSkyBeastsListenerTest.all;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

class CelestialUniqueBossesTest {

    @Test
    void aBossAwakensNearAPlayerOfItsZoneAndStaysUnique() {
        Launcher host = TestHost.start("--ids", "cataclysm:the_harbinger");
        ServerPlayer alice = host.join("Alice");
        host.handle("tp 500 150 500 minecraft:overworld"); // zone 4
        // Ticks in 600-tick steps, at most 300 times, and stops as soon as a harbinger exists. The
        // loop bound gives a 4% roll per check many chances before the get below fails.
        for (int i = 0; i < 300 && all(alice, "cataclysm:the_harbinger").isEmpty(); i++) host.tick(600); // 4% a check

        Entity boss = all(alice, "cataclysm:the_harbinger").get(0);
        assertTrue(Math.abs(boss.getX() - 500) <= 30 && Math.abs(boss.getZ() - 500) <= 30 && boss.getY() >= 150, boss.toString());
        assertTrue(alice.received.stream().anyMatch(m -> m.contains("The Harbinger \u00a7fawakens in the storms of zone 4")));
        host.tick(6000);
        assertEquals(1, all(alice, "cataclysm:the_harbinger").size());

        // Its chunk unloads, another one awakens, then the chunk loads again.
        alice.serverLevel().removeEntity(boss);
        // Same bounded wait, now with the first boss out of the level.
        for (int i = 0; i < 300 && all(alice, "cataclysm:the_harbinger").isEmpty(); i++) host.tick(600);
        alice.serverLevel().addFreshEntity(boss);
        // With the earlier entity added back, the level must still hold exactly one harbinger.
        assertEquals(1, all(alice, "cataclysm:the_harbinger").size());
    }
}
