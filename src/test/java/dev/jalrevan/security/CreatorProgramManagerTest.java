/*
 * Checks that a tip naming the Creator Program reaches a player 100 ticks after login, and that
 * /creatorcode sends a report that opens with its banner.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class CreatorProgramManagerTest {

    @Test
    void theTipFollowsLoginAndCreatorExplainsTheProgram() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("tick 100");
        assertTrue(alice.received.get(alice.received.size() - 1).contains("Creator Program"));

        host.handle("/creatorcode");
        // size() - 9 reads the ninth line from the end, so the banner must be followed by exactly
        // eight more lines.
        assertEquals("[Alice] §3★ §6§lPIRATES OF HEAVEN — CREATOR PROGRAM §3★", alice.received.get(alice.received.size() - 9));
    }
}
