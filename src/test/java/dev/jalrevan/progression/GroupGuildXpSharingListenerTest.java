/*
 * Gives XP to one player and checks what crew mates and guild members receive. A crew mate gets
 * 1%, and a guild member whose faction matches the guild's gets a tenth of a percent. Fractional
 * shares carry over until they add up to a whole point.
 */
package dev.jalrevan.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class GroupGuildXpSharingListenerTest {

    @Test
    void crewMatesGetOnePercentAndGuildMembersOfTheGuildFactionATenthOfAPercent() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        ServerPlayer bob = host.join("Bob");
        ServerPlayer carol = host.join("Carol");
        ServerPlayer dave = host.join("Dave");
        // Commands run as whichever player was last switched to, so Alice sends the invites and
        // each invitee then joins in turn.
        host.handle("switch Alice");
        host.handle("/crew invite Bob");
        host.handle("/guild create Sky");
        host.handle("/guild invite Carol");
        host.handle("/guild invite Dave");
        for (String name : new String[] {"Bob", "Carol", "Dave"}) {
            host.handle("switch " + name);
            host.handle(name.equals("Bob") ? "/crew join Alice" : "/guild join Sky");
        }
        dave.getPersistentData().putString("faction", "red"); // no longer the guild's faction
        host.handle("switch Alice");

        host.handle("xp 1000");
        // 1% of 1000 is 10 for Bob, and 0.1% of 1000 is 1 for Carol.
        assertEquals(10, bob.totalExperience);
        assertEquals(1, carol.totalExperience);
        assertEquals(0, dave.totalExperience);
        assertEquals(1000, alice.totalExperience); // what was shared is not shared back

        host.handle("xp 500"); // Carol's 0.5 waits for the next half
        assertEquals(1, carol.totalExperience);
        host.handle("xp 500");
        assertEquals(2, carol.totalExperience);
        // Bob gets 5 from each 500, reaching 20.
        assertEquals(20, bob.totalExperience);
    }
}
