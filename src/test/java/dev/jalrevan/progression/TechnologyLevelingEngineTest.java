package dev.jalrevan.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class TechnologyLevelingEngineTest {

    @Test
    void vanillaXpBecomesTechXpAndKeepsTheLevelInStep() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.tick(20); // the first pass records the vanilla baseline

        alice.giveExperiencePoints(300);
        host.tick(20);

        assertEquals(300, alice.getPersistentData().getInt("pilot_xp"));
        assertEquals(2, alice.getPersistentData().getInt("pilot_level"));
        assertTrue(alice.received.stream().anyMatch(m -> m.contains("+300 Tech XP") && m.contains("Experience gained")));
        assertTrue(alice.received.stream().anyMatch(m -> m.contains("tech level 2")));
    }

    @Test
    void loginBringsTheStoredLevelInStepWithTheXp() {
        Launcher host = TestHost.start();
        ServerPlayer bob = host.join("Bob");
        bob.getPersistentData().putInt("pilot_xp", 22083);
        bob.getPersistentData().putInt("pilot_level", 1);
        host.handle("logout");

        ServerPlayer again = host.join("Bob");

        assertEquals(10, again.getPersistentData().getInt("pilot_level"));
    }
}
