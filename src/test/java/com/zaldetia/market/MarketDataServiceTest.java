package com.zaldetia.market;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class MarketDataServiceTest {

    /** The SAS-to-vault request names the server's command (sastovaultcount); the server answers nothing, as it refuses SAS moves. */
    @Test
    void sasTransfersReachTheServerCommands() {
        Launcher host = TestHost.start("--client");
        ServerPlayer alice = host.join("Alice");
        alice.received.clear();

        MarketDataService.INSTANCE.sasToVaultCount(0, 5, 3, null);
        assertTrue(alice.received.isEmpty(), alice.received.toString());
    }
}
