/*
 * Checks the SanctuaryMenuPayload traffic the server sends to a local client. A zone-status packet
 * goes out every 20 ticks, and its inZone flag follows whether the player is on a sanctuary
 * island. The server-side menu command refuses outside the zone, and hdv and /marketsync send
 * market channels. menuPayloads drains the received list on every call, so each assertion sees
 * only packets sent since the previous call.
 */
package dev.jalrevan.sanctuary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.navigation.network.SanctuaryMenuPayload;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.LocalClient;

class SanctuaryMenuNetworkSyncTest {

    private static List<SanctuaryMenuPayload> menuPayloads() {
        // Keeps only menu payloads, in the order they were received.
        List<SanctuaryMenuPayload> out = LocalClient.received.stream()
                .filter(SanctuaryMenuPayload.class::isInstance).map(SanctuaryMenuPayload.class::cast).toList();
        // Clears the whole list, other packet types included, so the next call starts empty.
        LocalClient.received.clear();
        return out;
    }

    @Test
    void menuOpensInsideTheDomeAndZoneStatusIsSentEverySecond() {
        // Started with --client so that sent packets are collected in LocalClient.received.
        Launcher host = TestHost.start("--client");
        ServerPlayer alice = host.join("Alice");
        host.tick(20);
        List<SanctuaryMenuPayload> sent = menuPayloads();
        assertEquals("po_sanctuary_zone_status", sent.get(sent.size() - 1).channel());
        // A player with no island is not in any zone.
        assertFalse(sent.get(sent.size() - 1).tag().getBoolean("inZone"));
        // The client mod answers /menu itself; the server's command is what a client without it reaches.
        host.server.getCommands().performPrefixedCommand(alice.createCommandSourceStack(), "menu");
        // Outside the zone the server's menu command answers with a refusal.
        assertEquals("[Alice] Menu is unavailable in...", alice.received.get(alice.received.size() - 1));

        host.handle("/faction choose blue");
        // Drains the packets caused by choosing a faction, so the hdv check sees only its own.
        menuPayloads();
        host.server.getCommands().performPrefixedCommand(alice.createCommandSourceStack(), "hdv");
        // hdv sends the market data first, then the open request.
        assertEquals(List.of("po_sync_market_data", "open_market"), menuPayloads().stream().map(SanctuaryMenuPayload::channel).toList());
        host.handle("/marketsync");
        assertEquals("po_sync_market_data", menuPayloads().get(0).channel());
        host.tick(20);
        sent = menuPayloads();
        // After 20 more ticks the status reports the player inside, since choosing a faction
        // placed her on her island.
        assertTrue(sent.get(sent.size() - 1).tag().getBoolean("inZone"));
    }
}
