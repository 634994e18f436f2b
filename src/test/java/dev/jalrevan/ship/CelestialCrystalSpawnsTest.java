/*
 * Checks that natural crystals spawn in the sky ahead of a player in the overworld and are removed
 * once their lifespan has passed.
 */
package dev.jalrevan.ship;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

class CelestialCrystalSpawnsTest {

    @Test
    void naturalCrystalsAppearAheadInTheSkyAndVanishAfterADay() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("tp 2200 150 0 minecraft:overworld"); // facing +z
        Entity crystal = null;
        // Up to 80 waits of 1800 ticks each, stopping at the first crystal found.
        for (int i = 0; i < 80 && crystal == null; i++) { // one try (12%) every 1800 ticks
            host.tick(1800);
            crystal = alice.serverLevel().getAllEntities().stream().filter(e -> e.getTags().contains("poh_natural_crystal")).findFirst().orElse(null);
        }
        assertNotNull(crystal);
        // The crystal must be a celestial target, at least 80 on z and 140 on y.
        assertTrue(crystal.getTags().contains("poh_celestial_target") && crystal.getZ() >= 80 && crystal.getY() >= 140, crystal.toString());

        // Backdating the spawn time by the full lifespan makes the crystal expired, and 600 ticks
        // give the check time to remove it.
        crystal.getPersistentData().putLong("poh_spawn_time", System.currentTimeMillis() - CelestialCrystalSpawns.CRYSTAL_LIFESPAN_MS);
        host.tick(600);
        assertTrue(crystal.isRemoved());
    }
}
