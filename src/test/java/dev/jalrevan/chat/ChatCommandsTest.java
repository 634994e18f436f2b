/*
 * Drives chat and whisper commands through the host as whichever player last joined or was
 * switched to, and reads each player's received lines, which carry the receiver's name in
 * brackets. The last helper reads only the newest line, so each assertion checks the latest
 * message a player got.
 */
package dev.jalrevan.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class ChatCommandsTest {

    private static String last(ServerPlayer p) {
        return p.received.get(p.received.size() - 1);
    }

    @Test
    void chatGoesToTheLocalGuildOrPartyChannel() {
        Launcher host = TestHost.start();
        ServerPlayer carol = host.join("Carol");
        // The tp acts on the most recently joined player, Carol, which is why it comes before Bob
        // and Alice join.
        host.handle("tp 0.5 121 3700"); // out of local range
        ServerPlayer bob = host.join("Bob");
        ServerPlayer alice = host.join("Alice");

        host.handle("chat hello");
        assertEquals("[Bob] §7[Local] §fAlice §7: §fhello", last(bob));
        assertFalse(last(carol).contains("hello"));

        // Without a guild, /g answers with a refusal; after creating one, /g switches the sender's
        // channel so the plain chat that follows reaches the guild only.
        host.handle("/g");
        assertEquals("[Alice] No guild.", last(alice));
        host.handle("/guild create Crew");
        host.handle("/g");
        host.handle("chat to the guild");
        assertEquals("[Alice] §a[Guilde] §2Alice §a: §fto the guild", last(alice));
        assertFalse(last(bob).contains("guild"));

        // Bob accepts the invite by switching to him and joining, then /p speaks as Bob; Alice's
        // last line shows the party channel reached her.
        host.handle("/invite Bob");
        host.handle("switch Bob");
        host.handle("/join Alice");
        host.handle("/p to the crew");
        assertEquals("[Alice] §b[Groupe] §3Bob §b: §fto the crew", last(alice));
    }

    @Test
    void whispersAndRepliesReachOnlyThePair() {
        Launcher host = TestHost.start();
        ServerPlayer carol = host.join("Carol");
        ServerPlayer bob = host.join("Bob");
        ServerPlayer alice = host.join("Alice");

        host.handle("/msg Bob psst");
        assertEquals("[Alice] §d[À Bob] : §fpsst", last(alice));
        assertEquals("[Bob] §d[De Alice] : §fpsst", last(bob));
        host.handle("/tell Nobody psst");
        assertEquals("[Alice] Player Nobody is offline.", last(alice));
        host.handle("/w Alice me");
        assertEquals("[Alice] Cannot whisper self.", last(alice));

        // /r answers the last whisperer: Bob replies to Alice's /msg, while Carol, never whispered
        // to, has no reply target.
        host.handle("switch Bob");
        host.handle("/r hey back");
        assertEquals("[Alice] §d[De Bob] : §fhey back", last(alice));
        host.handle("switch Carol");
        host.handle("/r anyone");
        assertEquals("[Carol] No reply target.", last(carol));
    }
}
