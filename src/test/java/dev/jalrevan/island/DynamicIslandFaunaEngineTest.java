/*
 * Checks the spawner that brings fauna around players of the outer zones, and its limits on pigs.
 * count comes from MobSpawnFilterListenerTest and counts by type id in the player's level.
 */
package dev.jalrevan.island;

import static dev.jalrevan.island.MobSpawnFilterListenerTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class DynamicIslandFaunaEngineTest {

    /** A player of zone 2 on a grass plain under a leaf canopy. */
    private static ServerPlayer onThePlain(Launcher host) {
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("tp -3000 100 0 minecraft:overworld");
        host.handle("/fill -3060 99 -60 -2940 99 60 minecraft:grass_block");
        host.handle("/fill -3060 104 -60 -2940 104 60 minecraft:oak_leaves");
        return alice;
    }

    @Test
    void faunaOnGrassAndElokosaOnLeavesSpawnAroundAPlayerOfTheOuterZones() {
        // Registers the modded entity ids so their types exist for the spawner.
        Launcher host = TestHost.start("--ids", "naturalist:deer,naturalist:duck,naturalist:bird,mowziesmobs:elokosa");
        ServerPlayer alice = onThePlain(host);
        host.tick(500);

        // After 500 ticks exactly one grass animal of the five kinds is there, and three elokosas.
        assertEquals(1, count(alice, "naturalist:deer") + count(alice, "naturalist:duck") + count(alice, "naturalist:bird")
                + count(alice, "minecraft:sheep") + count(alice, "minecraft:cow"));
        assertEquals(3, count(alice, "mowziesmobs:elokosa"));
        // Every entity other than Alice must stand on a surface: y 105 when its type string is the
        // elokosa id, else y 100.
        alice.serverLevel().getAllEntities().stream().filter(e -> e != alice)
                .forEach(e -> assertEquals(e.getType().toString().equals("mowziesmobs:elokosa") ? 105 : 100, e.getY(), e.toString()));
    }

    @Test
    void pigsAreCappedAndCulledAndPigeonsComeUpToTheirCap() {
        Launcher host = TestHost.start("--ids", "envelope:pigeon");
        ServerPlayer alice = onThePlain(host);
        host.handle("spawnmob minecraft:pig -3000 100 0");
        host.handle("spawnmob minecraft:pig -3000 100 5");
        host.handle("spawnmob minecraft:pig -3000 100 10"); // a third within 24 blocks is refused
        assertEquals(2, count(alice, "minecraft:pig"));

        // Pigs at z 30, 60 and 90 are far enough apart to be let through, five pigs in all.
        for (int z = 30; z <= 90; z += 30) host.handle("spawnmob minecraft:pig -3000 100 " + z);
        assertEquals(5, count(alice, "minecraft:pig"));
        host.tick(900);
        // After 900 ticks the pigs are culled down to three, and pigeons have come up to three.
        assertEquals(3, count(alice, "minecraft:pig"));
        assertEquals(3, count(alice, "envelope:pigeon"));
    }
}
