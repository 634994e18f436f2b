/*
 * Drives the guild commands and checks the chat replies and the guilds.json save. The second test
 * covers the name check, invites limited to one faction, a join typed in lower case, info, kick
 * and disband, with a player of another faction seeing none of it.
 */
package dev.jalrevan.guild;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class GuildCommandsTest {

    @Test
    void guildCreateAnswersAndSavesTheGuild() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");

        host.handle("/guild create Test");

        assertEquals("[Alice] Guild Test created.", alice.received.get(alice.received.size() - 1));
        // The saved file holds the guild's name and the creator's UUID.
        String saved = Files.readString(Path.of("config/jalrevan/guilds.json"));
        assertTrue(saved.contains("\"name\": \"Test\"") && saved.contains(alice.getUUID().toString()), saved);
    }

    @Test
    void membersJoinByInviteOfTheirFactionAndTheLeaderKicksAndDisbands() throws Exception {
        Launcher host = TestHost.start();
        // Carol picks red while Bob and Alice choose no faction, which is why inviting Carol is
        // refused below.
        ServerPlayer carol = host.join("Carol");
        host.handle("/faction choose red");
        ServerPlayer bob = host.join("Bob");
        ServerPlayer alice = host.join("Alice");
        // ab is refused as an invalid name, while the quoted two-word name next is accepted.
        host.handle("/guild create ab");
        assertEquals("[Alice] Name invalid.", last(alice));
        host.handle("/guild create \"Sky Pirates\"");

        host.handle("/guild invite Carol");
        assertEquals("[Alice] Different faction error.", last(alice));
        host.handle("switch Bob");
        // /guilde is answered like /guild; the lower-case name still finds Sky Pirates, and with
        // no invite Bob is refused.
        host.handle("/guilde join \"sky pirates\"");
        assertEquals("[Bob] You have no invitation to the guild Sky Pirates.", last(bob));
        host.handle("switch Alice");
        host.handle("/guild invite Bob");
        host.handle("switch Bob");
        host.handle("/guilde join \"sky pirates\"");
        assertEquals("[Alice] Bob joined the guild.", last(alice));
        host.handle("/guild info");
        // The info list counts two members, leader and Bob.
        assertTrue(bob.received.contains("[Bob] §aMembres (2) :"));

        host.handle("switch Alice");
        host.handle("/guild kick Bob");
        assertEquals("[Bob] You were kicked from the guild Sky Pirates.", last(bob));
        host.handle("/guild disband");
        assertEquals("[Alice] Guild Sky Pirates has been disbanded.", last(alice));
        // Disbanding also removes the guild from the saved file.
        assertTrue(!Files.readString(Path.of("config/jalrevan/guilds.json")).contains("Sky Pirates"));
        // Carol, of another faction, received no line naming the guild at any point.
        assertTrue(carol.received.stream().noneMatch(m -> m.contains("Sky Pirates")));
    }

    private static String last(ServerPlayer p) {
        return p.received.get(p.received.size() - 1);
    }
}
