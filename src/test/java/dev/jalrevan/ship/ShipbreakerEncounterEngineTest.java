/*
 * Checks the Shipbreaker encounter cycle for one player at x 2200 in the overworld. The player
 * starts eligible, and after 36000 ticks the encounter must have fired. It fires as two commands
 * recorded in ModCommands.aquamirae, plus a warning message. A 120-minute cooldown then follows,
 * which only an operator can clear with /shipbreakerreset.
 */
package dev.jalrevan.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import host.ModCommands;
import net.minecraft.server.level.ServerPlayer;

class ShipbreakerEncounterEngineTest {

    /**
     * Last chat line the player received, the reply to the latest command.
     */
    private static String last(ServerPlayer p) {
        return p.received.get(p.received.size() - 1);
    }

    @Test
    void theShipbreakerRisesUnderAnEligiblePlayerWhoThenWaitsTwoHours() {
        Launcher host = TestHost.start("--ids", "aquamirae:eel");
        ServerPlayer alice = host.join("Alice");
        host.handle("tp 2200 150 0 minecraft:overworld");
        host.handle("/shipbreakercooldown");
        assertTrue(last(alice).contains("You are eligible"));

        // At 20 ticks a second, 36000 ticks are 30 minutes, the top of the window, so the
        // encounter must already have happened.
        host.tick(36000); // the first encounter comes 20 to 30 minutes after the start
        // The earthquake is sent before the Shipbreaker itself, and the recorded order is checked.
        assertEquals(List.of("test earthquake Alice", "shipbreaker Alice"), ModCommands.aquamirae);
        assertTrue(alice.received.stream().anyMatch(m -> m.contains("DEEP VOID ANOMALY")));
        host.handle("/shipbreakercooldown");
        assertTrue(last(alice).contains("next Shipbreaker possible in 120 minute(s)"), last(alice));

        host.handle("/shipbreakerreset");
        // A non-operator gets the command parse error, which ends with the <--[HERE] marker.
        assertTrue(last(alice).endsWith("shipbreakerreset<--[HERE]"), last(alice)); // operators only
        host.handle("op Alice");
        host.handle("/shipbreakerreset");
        host.handle("/shipbreakercooldown");
        assertTrue(last(alice).contains("You are eligible"));
    }
}
