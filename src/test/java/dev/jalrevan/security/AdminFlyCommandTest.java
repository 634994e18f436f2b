/*
 * Checks /fly. A player named SkyAdmin02 can use it without op, other players only once opped.
 * Each call flips flight, so two calls by Alice leave it off.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class AdminFlyCommandTest {

    @Test
    void operatorsAndNamedAdminsToggleFlight() {
        Launcher host = TestHost.start();
        ServerPlayer admin = host.join("SkyAdmin02");
        // SkyAdmin02 is not opped here, yet the command runs and turns flight on.
        host.handle("/fly");
        assertTrue(admin.getAbilities().mayfly);
        assertEquals("[SkyAdmin02] Permanent flight flight mode.", admin.received.get(admin.received.size() - 1));

        ServerPlayer alice = host.join("Alice");
        host.handle("/fly");
        // Without op Alice gets a parse error instead.
        assertTrue(alice.received.get(alice.received.size() - 2).contains("Unknown or incomplete command"));
        host.handle("op");
        host.handle("/fly");
        // The second call turns flight back off, so mayfly ends false.
        host.handle("/fly");
        assertFalse(alice.getAbilities().mayfly);
        assertEquals("[Alice] Permanent flight flight mode 1.", alice.received.get(alice.received.size() - 1));
    }
}
