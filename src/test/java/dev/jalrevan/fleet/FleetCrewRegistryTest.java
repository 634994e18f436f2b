/*
 * Checks crew membership: an invite followed by a join puts both players on a scoreboard team
 * named after the leader, the leader leaving disbands the crew, and the crew outlives a relog and
 * a host restart. crew(), team() and last() are shared with the other fleet tests.
 */
package dev.jalrevan.fleet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

public class FleetCrewRegistryTest {

    /** Alice invites Bob, who joins by typing her name in lower case. */
    public static void crew(Launcher host) {
        host.handle("switch Alice");
        host.handle("/invite Bob");
        host.handle("switch Bob");
        host.handle("/crew join alice");
    }

    static String team(Launcher host, String name) {
        // Looks the player up by name on the server scoreboard; null means they are on no team.
        var team = host.server.getScoreboard().getPlayersTeam(name);
        return team == null ? null : team.getName();
    }

    /**
     * The last chat line the player received; the player must have received at least one line.
     */
    static String last(ServerPlayer p) {
        return p.received.get(p.received.size() - 1);
    }

    @Test
    void inviteJoinAndLeaveACrew() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        ServerPlayer bob = host.join("Bob");

        // Bob, joined last, tries to join a crew whose leader never invited him.
        host.handle("/crew join Carol");
        assertEquals("[Bob] §cYou have not received an invite from Carol.", last(bob));
        crew(host);

        assertTrue(bob.received.contains("[Bob] §aYou joined the crew of Alice !"), bob.received::toString);
        assertEquals("[Alice] §aBob joined your crew!", last(alice));
        // The leader is in the team under her own name, not as typed.
        assertEquals("crew_alice", team(host, "Alice"));
        assertEquals("crew_alice", team(host, "Bob"));

        host.handle("switch Alice");
        host.handle("/leave");
        assertEquals("[Bob] §c[Crew] Captain Alice disbanded the crew.", last(bob));
        // After the disband Bob goes back to faction_blue, though he never chose a faction.
        assertEquals("faction_blue", team(host, "Bob"));
    }

    @Test
    void theCrewOutlivesARelogAndARestart() {
        Launcher host = TestHost.start();
        host.join("Alice");
        ServerPlayer bob = host.join("Bob");
        crew(host);

        host.handle("switch Alice");
        host.handle("logout");
        host.join("Alice");
        host.handle("switch Bob");
        host.handle("/shiptp Alice");
        // After the relog the crew still holds, so boarding fails only because Alice has no
        // deployed ship and not for want of membership.
        assertEquals("[Bob] §cCannot board: the airship of Alice is no longer deployed in the skies (docked or lost).", last(bob));

        // The restarted host works on the same saved data, and both players are back on the crew
        // team when they join.
        host = TestHost.restart(host);
        host.join("Alice");
        host.join("Bob");
        assertEquals("crew_alice", team(host, "Alice"));
        assertEquals("crew_alice", team(host, "Bob"));
    }
}
