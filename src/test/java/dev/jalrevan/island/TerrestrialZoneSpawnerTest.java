/*
 * Checks which zone a point and altitude resolve to. It then lets the day patrol spawner run
 * around a player standing in zone 2 and counts the tagged mobs it creates.
 */
package dev.jalrevan.island;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

class TerrestrialZoneSpawnerTest {

    @Test
    void zonesFollowTheCentreTheSeparatorRaysAndAltitude() {
        // The arguments are x, z and then altitude; a point near the centre resolves to zone 4.
        assertEquals(4, TerrestrialZoneSpawner.resolveZone(500, 500, 100));
        assertEquals(3, TerrestrialZoneSpawner.resolveZone(0, 5000, 100)); // on the +Z ray
        assertEquals(2, TerrestrialZoneSpawner.resolveZone(2200, 0, 100)); // 1100 from the nearest ray
        assertEquals(2, TerrestrialZoneSpawner.resolveZone(-2500, 0, 300)); // ring beats altitude
        // At the same point, 189.9 still gives zone 1 while 190 gives zone 0, so 190 is the first
        // altitude of zone 0.
        assertEquals(1, TerrestrialZoneSpawner.resolveZone(-5000, 0, 189.9));
        assertEquals(0, TerrestrialZoneSpawner.resolveZone(-5000, 0, 190));
    }

    @Test
    void dayPatrolsSpawnOnTheGroundAroundPlayersOfZoneTwo() {
        // Registering the zone 2 patrol ids makes those mob types exist in the test host.
        Launcher host = TestHost.start("--ids", String.join(",", MobZoneRegistry.PATROLS_ZONE_2));
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("tp 2200 100 0 minecraft:overworld");
        // The stone floor at y 99 spans 41 blocks each way around the player, giving patrols
        // ground to stand on at y 100.
        host.handle("/fill 2159 99 -41 2241 99 41 minecraft:stone");

        // After 600 ticks exactly one tagged patrol is expected, of a type taken from the zone 2
        // list.
        host.tick(600);

        int patrols = 0;
        for (Entity e : alice.serverLevel().getAllEntities()) {
            if (e.getTags().contains("poh_day_patrol")) {
                patrols++;
                assertEquals(100, (int) e.getY());
                assertTrue(MobZoneRegistry.PATROLS_ZONE_2.contains(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString()));
            }
        }
        assertEquals(1, patrols);
    }
}
