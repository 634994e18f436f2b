/*
 * Runs the server and a local client in one process, so after a command that sends a payload the
 * test can read client-side fields directly. The zone status fills SanctuaryClientState and the
 * market mod's island and zone fields. Market and fleet syncs fill their data services, with the
 * fleet data read only after queued client tasks have run. A payload on an unknown channel leaves
 * the screen unset, and using an amethyst block next to the player opens the fleet screen.
 */
package dev.jalrevan.sanctuary.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.zaldetia.market.CelestialFleetScreen;
import com.zaldetia.market.CelestialMarketMod;
import com.zaldetia.market.FleetDataService;
import com.zaldetia.market.MarketDataService;

import dev.jalrevan.TestHost;
import dev.jalrevan.client.SanctuaryClientState;
import dev.jalrevan.economy.CurrencyEngine;
import dev.jalrevan.navigation.network.SanctuaryMenuPayload;
import dev.jalrevan.sanctuary.SanctuaryRegistry;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

class ClientSanctuaryReceiverTest {

    /** Zone status, market and fleet syncs fill the client state; open_navigation opens the fleet screen. */
    @Test
    void sanctuaryPayloadsFillTheClientStateAndOpenScreens() {
        Launcher host = TestHost.start("--client");
        ServerPlayer alice = host.join("Alice");
        host.handle("/faction choose red");
        host.handle("op");
        host.handle("/givemoney 1234567");
        host.tick(20); // the zone status, once a second
        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(alice);
        // Island x, faction and zone flag come from the status packet; island z is read from the
        // market mod's own field.
        assertEquals(island.x(), SanctuaryClientState.getIslandX());
        assertEquals(island.z(), CelestialMarketMod.islandZ);
        assertEquals("red", SanctuaryClientState.getFaction());
        assertTrue(CelestialMarketMod.inSanctuaryZone);

        host.handle("/marketsync");
        // The balance carried by the market sync equals the server's bronze balance.
        assertEquals(CurrencyEngine.getPlayerBronzeBalance(alice), MarketDataService.INSTANCE.playerBalance);
        host.handle("/fleetsync");
        // The fleet data is read only after the client's queued tasks have run.
        Minecraft.getInstance().runTasks();
        assertEquals("Alice", FleetDataService.INSTANCE.myShip.username);

        PacketDistributor.sendToPlayer(alice, new SanctuaryMenuPayload("open_nowhere", new CompoundTag())); // unknown: ignored
        assertNull(Minecraft.getInstance().screen);
        // The integer sum is computed before the string is built, so a player at x 100 gives "102
        // ..."; the block goes two blocks east.
        String station = alice.getBlockX() + 2 + " " + alice.getBlockY() + " " + alice.getBlockZ();
        host.handle("place " + station + " minecraft:amethyst_block");
        host.handle("useon " + station); // the navigation station sends open_navigation
        // Using the block makes the server send open_navigation, and the client opens the fleet
        // screen.
        assertInstanceOf(CelestialFleetScreen.class, Minecraft.getInstance().screen);
    }
}
