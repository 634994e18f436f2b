/*
 * Checks the spawn filter by zone, mob tier and kind, using the spawnmob verb and counting what is
 * left in the overworld. The zone follows from position, as the comments give: x -5000 is zone 0
 * at y 200 and zone 1 at y 100, (500, 500) is zone 4, (2200, 0) zone 2 and (0, 1500) zone 3. count
 * is also used by the fauna test.
 */
package dev.jalrevan.island;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

class MobSpawnFilterListenerTest {

    /**
     * Counts every entity of that registry id in the player's level, however far from the player.
     */
    static long count(ServerPlayer p, String id) {
        return p.serverLevel().getAllEntities().stream().map(Entity::getType)
                .filter(t -> BuiltInRegistries.ENTITY_TYPE.getKey(t).toString().equals(id)).count();
    }

    @Test
    void spawnsAreFilteredByZoneTierAndKind() {
        // Registers the modded ids so the verb can create those types.
        Launcher host = TestHost.start("--ids", "cataclysm:koboleton,mowziesmobs:naga");
        ServerPlayer alice = host.join("Alice");
        host.handle("tp 0 100 0 minecraft:overworld");

        host.handle("spawnmob minecraft:zombie -5000 200 0"); // zone 0: no hostile
        host.handle("spawnmob minecraft:pig -5000 200 0");
        host.handle("spawnmob minecraft:witch -5000 100 0"); // zone 1 by day: no hostile
        host.handle("spawnmob minecraft:phantom 500 100 500"); // never
        host.handle("spawnmob minecraft:zombie 500 100 500"); // zone 4 refuses the three basic ones
        host.handle("spawnmob minecraft:witch 500 100 500");
        host.handle("spawnmob cataclysm:koboleton 2200 100 0"); // tier 3 in zone 2
        host.handle("spawnmob cataclysm:koboleton 0 100 1500"); // zone 3
        host.handle("spawnmob minecraft:pig 0 100 1500"); // cute fauna stays below zone 3
        host.handle("spawnmob mowziesmobs:naga -5000 100 0"); // nagas only from zone 2 up
        host.handle("spawnmob mowziesmobs:naga 500 100 500");

        // Both zombies are refused, in zone 0 and in zone 4.
        assertEquals(0, count(alice, "minecraft:zombie"));
        // Only the zone 0 pig spawns, as the zone 3 pig is refused.
        assertEquals(1, count(alice, "minecraft:pig"));
        assertEquals(1, count(alice, "minecraft:witch"));
        assertEquals(0, count(alice, "minecraft:phantom"));
        // One of the two koboletons gets through.
        assertEquals(1, count(alice, "cataclysm:koboleton"));
        // Only the naga in zone 4 spawns, the one in zone 1 being below zone 2.
        assertEquals(1, count(alice, "mowziesmobs:naga"));
    }

    @Test
    void villagersAreNotTakenForIllagers() {
        // Checks that the filter refuses an illager in zone 0 but lets villagers through in zones
        // 0 and 1.
        Launcher host = TestHost.start("--ids", "illagerinvasion:basher");
        ServerPlayer alice = host.join("Alice");
        host.handle("tp 0 100 0 minecraft:overworld");

        host.handle("spawnmob illagerinvasion:basher -5000 200 0");
        host.handle("spawnmob minecraft:villager -5000 200 0"); // zone 0
        host.handle("spawnmob minecraft:villager -5000 100 0"); // zone 1 by day

        assertEquals(0, count(alice, "illagerinvasion:basher"));
        // Both villagers spawn, while the basher is refused.
        assertEquals(2, count(alice, "minecraft:villager"));
    }
}
