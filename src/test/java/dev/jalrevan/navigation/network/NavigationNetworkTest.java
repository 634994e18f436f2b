/*
 * Triggers the navigation and ship payloads from the server and checks that all four types reached
 * the local client. It also checks that the sanctuary menu left coordinates in the client state.
 */
package dev.jalrevan.navigation.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.client.SanctuaryClientState;
import dev.jalrevan.ship.network.CelestialBeamBroadcast;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.LocalClient;

class NavigationNetworkTest {

    @Test
    void theFourPayloadsReachTheClientHandlers() {
        Launcher host = TestHost.start("--client");
        ServerPlayer alice = host.join("Alice");
        // Together with the beam broadcast below, these commands produce the four payload types.
        host.handle("/faction choose blue");
        host.handle("/crew sync");
        host.handle("/markers");
        host.tick(40);
        CelestialBeamBroadcast.broadcastBeam(alice.serverLevel(), alice.position(), alice.position().add(0, 10, 0),
                20, 0.3f, 0.6f, 0xFFFFFFFF, 0x80FFFFFF, (byte) 0);

        // A sorted set drops repeats, so a payload sent more than once still counts as one type.
        Set<String> delivered = new TreeSet<>();
        LocalClient.received.forEach(p -> delivered.add(p.type().id().toString()));
        assertEquals(Set.of("jalrevan:celestial_beam", "jalrevan:crew_status_sync", "jalrevan:navigation_markers",
                "jalrevan:sanctuary_menu"), delivered);
        assertTrue(SanctuaryClientState.hasCoords());
    }
}
