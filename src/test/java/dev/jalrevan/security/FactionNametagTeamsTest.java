/*
 * Checks that one scoreboard team per faction exists from server start, and that a player joins
 * their faction's team at login and keeps a changed faction after logging out.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

class FactionNametagTeamsTest {

    @Test
    void playersWearTheirFactionColourFromLogin() {
        Launcher host = TestHost.start();
        assertEquals(ChatFormatting.GOLD, host.server.getScoreboard().getPlayerTeam("faction_gold").getColor());
        ServerPlayer alice = host.join("Alice");
        // A new player who has made no choice lands on faction_blue.
        assertEquals("faction_blue", alice.getTeam().getName());

        host.handle("/faction choose red");
        host.handle("logout");
        assertEquals("faction_red", host.join("Alice").getTeam().getName());
    }
}
