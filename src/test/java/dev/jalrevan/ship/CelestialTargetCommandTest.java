/*
 * Drives the target commands through a test host and counts what they summon. The first test puts
 * Alice at a fixed spot facing +z. It summons a shark, a moth and end crystals, then checks
 * position, scale, health, targeting and chat feedback, and finally clears everything. The second
 * test shows that a player who is not an operator still gets a shark from /shark.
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
import net.minecraft.world.entity.Mob;

class CelestialTargetCommandTest {

    /**
     * Counts the entities in the player's level that carry either of the two tags seen on summoned
     * targets, so /target clear can be checked by this count falling to zero.
     */
    private static long tagged(ServerPlayer p) {
        return p.serverLevel().getAllEntities().stream()
                .filter(e -> e.getTags().contains("poh_celestial_target") || e.getTags().contains("poh_test_mobs")).count();
    }

    @Test
    void testTargetsAreSummonedAtTheirScaleAndClearedAround() {
        Launcher host = TestHost.start("--ids", "antarchy:cloud_shark,luminous_beasts:luminous_moth");
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("tp 2200 60 0 minecraft:overworld"); // facing +z

        host.handle("/shark");
        Entity shark = all(alice, "antarchy:cloud_shark").get(0);
        // Alice stands at y 60 and z 0 facing +z, so the tagged shark is expected 4 blocks higher
        // and 18 blocks ahead.
        assertTrue(shark.getTags().contains("poh_celestial_target") && shark.getY() == 64 && shark.getZ() == 18, shark.toString());
        host.handle("/target moth");
        Mob moth = (Mob) all(alice, "luminous_beasts:luminous_moth").get(0);
        assertEquals(alice, moth.getTarget());
        assertEquals(24, moth.getHealth());
        host.handle("/target 2");
        assertTrue(alice.received.get(alice.received.size() - 1).contains("[Échelle x2 - Diamètre 6 blocs]"));
        assertEquals(6.0, CelestialCannonTargetListener.getDiameter(all(alice, "minecraft:end_crystal").get(0)));
        host.handle("/target crystal 50");
        // The range error is the second-to-last message. Three tagged entities remain: the shark,
        // the moth and the scale-2 crystal, because the refused scale-50 call added none.
        assertTrue(alice.received.get(alice.received.size() - 2).contains("Float must not be more than 30.0, found 50.0"));
        assertEquals(3, tagged(alice));

        host.handle("/target clear");
        assertEquals(0, tagged(alice));
    }

    @Test
    void aPlayerWhoIsNoOperatorGetsTheSharkHeIsToldOf() {
        Launcher host = TestHost.start("--ids", "antarchy:cloud_shark");
        ServerPlayer bob = host.join("Bob");
        host.handle("tp 2200 60 0 minecraft:overworld");

        host.handle("/shark");
        assertEquals(1, all(bob, "antarchy:cloud_shark").size());
    }
}
