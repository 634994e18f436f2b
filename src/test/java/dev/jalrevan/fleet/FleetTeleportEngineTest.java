/*
 * With a ship registered, checks three outputs of the fleet engine: the per-player live status
 * JSON file, the fleet data sent to a client on /fleetsync, and a notice after respawn. The host
 * starts with a client attached, so payloads sent to it collect in LocalClient.received.
 */
package dev.jalrevan.fleet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.navigation.network.SanctuaryMenuPayload;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.LocalClient;

class FleetTeleportEngineTest {

    @Test
    void statusFileFleetSyncAndRespawnNotice() throws Exception {
        Launcher host = TestHost.start("--client");
        ServerPlayer alice = host.join("Alice");
        FleetCommandsTest.ship(host, alice);

        // Sixty ticks give the engine time to write the status file, which is then read from disk
        // and looked up by player name.
        host.tick(60);
        JsonObject status = JsonParser.parseString(Files.readString(Path.of("kubejs/data/fleet_live_status.json")))
                .getAsJsonObject().getAsJsonObject("Alice");
        assertTrue(status.get("hasShip").getAsBoolean(), status::toString);
        assertEquals(500, status.get("x").getAsInt());

        host.handle("/fleetsync");
        // Looks for a menu payload on the fleet sync channel whose fleetJson string holds hasShip
        // true.
        assertTrue(LocalClient.received.stream().anyMatch(p -> p instanceof SanctuaryMenuPayload m
                && m.channel().equals("po_sync_fleet_data") && m.tag().getString("fleetJson").contains("\"hasShip\": true")));

        host.handle("tp 400 100 400 minecraft:overworld"); // out of the lobby, where no one dies
        host.handle("die");
        host.handle("respawn");
        // The notice comes after the respawn ticks and goes to the new player object, so the
        // player is looked up again by name.
        host.tick(20);
        ServerPlayer again = host.server.getPlayerList().getPlayerByName("Alice");
        assertTrue(again.received.contains("[Alice] You are back on..."), again.received::toString);
    }
}
