/*
 * Checks how tech XP is earned. Vanilla XP gains are converted between tick passes, and killing a
 * raid captain grants a fixed reward. The stored level is brought in line with the stored XP at
 * login.
 */
package dev.jalrevan.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Pillager;

class TechnologyLevelingEngineTest {

    @Test
    void vanillaXpBecomesTechXpAndKeepsTheLevelInStep() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.tick(20); // the first pass records the vanilla baseline

        // Vanilla XP given between passes counts one for one as tech XP, and 300 is enough for
        // level 2.
        alice.giveExperiencePoints(300);
        host.tick(20);

        assertEquals(300, alice.getPersistentData().getInt("pilot_xp"));
        assertEquals(2, alice.getPersistentData().getInt("pilot_level"));
        assertTrue(alice.received.stream().anyMatch(m -> m.contains("+300 Tech XP") && m.contains("Experience gained")));
        assertTrue(alice.received.stream().anyMatch(m -> m.contains("tech level 2")));
    }

    @Test
    void raiderCaptainRewardIsTechXp() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("op");
        host.handle("tp 1000 64 5 minecraft:overworld");

        // The PatrolLeader flag makes the pillager a raid captain.
        host.handle("/summon minecraft:pillager 1000 64 3 {PatrolLeader:1b}");
        // The captain is found among the entities within four blocks of the player.
        Entity captain = alice.level().getEntities(alice, alice.getBoundingBox().inflate(4)).stream()
                .filter(e -> e instanceof Pillager).findFirst().orElseThrow();
        // A hit of 100 damage kills it at once, which grants the reward.
        host.handle("attack " + captain.getUUID() + " 100");

        // The captain reward is 25 tech XP, shown on the action bar.
        assertEquals(25, alice.getPersistentData().getInt("pilot_xp"));
        assertTrue(alice.received.contains("[Alice] (action bar) §b+25 Tech XP §7(Raider captain)"));
    }

    @Test
    void loginBringsTheStoredLevelInStepWithTheXp() {
        Launcher host = TestHost.start();
        ServerPlayer bob = host.join("Bob");
        bob.getPersistentData().putInt("pilot_xp", 22083);
        bob.getPersistentData().putInt("pilot_level", 1);
        // The mismatched level is left in place, then the player logs out and joins again so the
        // login step recomputes it.
        host.handle("logout");

        ServerPlayer again = host.join("Bob");

        // 22083 XP corresponds to level 10, so the stored level 1 is replaced at login.
        assertEquals(10, again.getPersistentData().getInt("pilot_level"));
    }
}
