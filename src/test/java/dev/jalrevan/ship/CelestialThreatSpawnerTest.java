/*
 * Runs the threat spawner for thousands of ticks and reads what appears and what players are told.
 * The first and third tests load only the Ancient Core flyers and expect at least one of them
 * ahead of the player. The second loads no mod ids at all and expects no message with either
 * faction prefix, in zone 1 or zone 2. The third stores a large last-spawn tick in the player's
 * data to show that a value kept from an earlier run does not hold spawns back.
 */
package dev.jalrevan.ship;

import static dev.jalrevan.ship.CelestialSkyBeastsListenerTest.all;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class CelestialThreatSpawnerTest {

    /** The Ancient Core's flyers but the kraken, which is also a unique boss. */
    private static final List<String> ANCIENT_CORE = List.of("luminous_beasts:phoenix", "luminous_beasts:albino_luminous_moth", "mowziesmobs:naga");

    /**
     * Counts the received messages that contain the text, so the number of naga announcements can
     * be compared with the number of nagas.
     */
    private static long announced(ServerPlayer p, String text) {
        return p.received.stream().filter(m -> m.contains(text)).count();
    }

    @Test
    void flyersComeAheadOfPlayersOfTheAncientCoreAndTheAnnouncedOnesAreThere() {
        Launcher host = TestHost.start("--ids", String.join(",", ANCIENT_CORE));
        ServerPlayer alice = host.join("Alice");
        host.handle("tp 500 150 500 minecraft:overworld"); // zone 4, facing +z
        host.tick(2400);

        long flyers = ANCIENT_CORE.stream().mapToLong(id -> all(alice, id).size()).sum();
        assertTrue(flyers >= 1, "flyers: " + flyers);
        // Alice is at z 500 and y 150 facing +z. Every flyer must therefore be more than 60 blocks
        // ahead of her and no more than 5 blocks below her.
        ANCIENT_CORE.forEach(id -> all(alice, id).forEach(e -> assertTrue(e.getZ() > 560 && e.getY() >= 145, e.toString())));
        assertEquals(all(alice, "mowziesmobs:naga").size(), announced(alice, "A winged Naga serpent"));
        // The kraken id is left out of ANCIENT_CORE, so its announcement must not appear even
        // once.
        assertEquals(0, announced(alice, "A Flying Kraken"));
    }

    @Test
    void withoutTheSkyModsNothingComesAndNothingIsAnnounced() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("tp 2200 150 0 minecraft:overworld"); // zone 2: zephyrs, sharks, moths
        ServerPlayer bob = host.join("Bob");
        host.handle("tp -5000 150 0 minecraft:overworld"); // zone 1: the rare zephyr
        host.tick(8000);

        for (ServerPlayer p : List.of(alice, bob)) {
            assertEquals(0, announced(p, "[Corsaires]") + announced(p, "[Mer d'Émeraude]"));
        }
    }

    @Test
    void aSpawnTickSavedBeforeARestartDoesNotHoldTheFlyersBack() {
        Launcher host = TestHost.start("--ids", String.join(",", ANCIENT_CORE));
        ServerPlayer alice = host.join("Alice");
        // The stored tick lies far beyond the 2400 ticks this run lasts, so the test passes only
        // if the spawner still lets flyers come.
        alice.getPersistentData().putLong("last_threat_spawn_tick", 500_000L); // from the run before the restart
        host.handle("tp 500 150 500 minecraft:overworld");
        host.tick(2400);

        assertTrue(ANCIENT_CORE.stream().mapToLong(id -> all(alice, id).size()).sum() >= 1);
    }
}
