/*
 * Checks that when one member of a two-player party logs out, the party is disbanded for the
 * member left behind, who is told and then belongs to no party.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import everydayxp.partyhud.server.PartyHudServerData;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class PartyDisconnectCleanerTest {

    @Test
    void theMemberLeftAloneAtALogoutIsRemovedToo() {
        Launcher host = TestHost.start();
        ServerPlayer bob = host.join("Bob");
        host.join("Carol");
        host.handle("party Bob Carol");
        host.handle("logout"); // Carol
        assertEquals("[Bob] Your party was disbanded.", bob.received.get(bob.received.size() - 1));
        // getVanillaParty returns null once Bob is in no party.
        assertNull(PartyHudServerData.getVanillaParty(bob));
    }
}
