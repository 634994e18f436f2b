/*
 * Checks that a cannon projectile within a celestial target's diameter destroys the target and
 * tells the shooter, and that the diameter follows the target's scale.
 */
package dev.jalrevan.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

class CelestialCannonTargetListenerTest {

    /**
     * Counts the entities tagged poh_celestial_target in the player's level.
     */
    private static long targets(ServerPlayer p) {
        long n = 0;
        for (Entity e : p.serverLevel().getAllEntities()) if (e.getTags().contains("poh_celestial_target")) n++;
        return n;
    }

    @Test
    void aCannonShotWithinTheDiameterDestroysTheTargetAndTellsTheShooter() {
        Launcher host = TestHost.start("--ids", "createbigcannons:solid_shot,minecraft_like:arrow_shot");
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("tp 0 200 0 minecraft:overworld");
        host.handle("/target"); // scale 3: a 9-block diameter, 8 blocks ahead of the player

        host.handle("/summon minecraft_like:arrow_shot ~ ~2 ~8"); // not a cannon projectile
        host.handle("/summon createbigcannons:solid_shot ~ ~4 ~30"); // 22 blocks away: outside the diameter
        host.tick(2);
        // Neither the non-cannon shot nor the far cannon shot removes the target, so one is still
        // there after 2 ticks.
        assertEquals(1, targets(alice));

        // This solid shot sits one block short of the target's position on z, inside the diameter.
        host.handle("/summon createbigcannons:solid_shot ~ ~4 ~7");
        host.tick(1);
        assertEquals(0, targets(alice));
        assertTrue(alice.received.get(alice.received.size() - 1).contains("Cible céleste détruite"));
    }

    @Test
    void theDiameterFollowsTheScaleTag() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("tp 0 200 0 minecraft:overworld");
        host.handle("/target crystal 5");
        Entity crystal = null;
        for (Entity e : alice.serverLevel().getAllEntities()) if (e.getTags().contains("poh_celestial_target")) crystal = e;

        // Scale 5 gives a diameter of 15, just as scale 3 gives 9: three blocks per unit of scale.
        assertEquals(15.0, CelestialCannonTargetListener.getDiameter(crystal));
    }
}
