/*
 * Client test of the fleet screen, fed by a status file that the test writes and serves over local
 * HTTP. A setup step serves the working directory and sets the status URL property before the
 * client starts. The test then forms a two-player crew, puts Bob's deployed ship into his data and
 * into the file, opens /fleet in the capital, waits until the ship line is drawn, and clicks the
 * recall, board and capital buttons while checking Alice's messages, her position and the closed
 * screen. Stopping the server is the only teardown.
 */
package com.zaldetia.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

class CelestialFleetScreenTest {
    private static HttpServer http;

    /** Serves the working directory on 127.0.0.1, and points the fleet status setting at it before the client reads it. */
    @BeforeAll
    static void serveTheWorkingDirectory() throws IOException {
        // Port 0 lets the system choose a free port, which is read back for the URL below.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Prefixing "." resolves the request path against the working directory, so
            // "/kubejs/data/fleet_live_status.json" reads "./kubejs/data/fleet_live_status.json".
            Path file = Path.of("." + exchange.getRequestURI().getPath());
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        System.setProperty("jalrevan.fleetStatusUrl", "http://127.0.0.1:" + http.getAddress().getPort() + "/kubejs/data/fleet_live_status.json");
    }

    @AfterAll
    static void stopServing() {
        http.stop(0);
    }

    /** The fleet screen sits at left 90, top 68. */
    @Test
    void crewShipsFromTheStatusFileAndTheButtonsActOnTheServer() throws Exception {
        Launcher host = TestHost.start("--client");
        // Both players join one host; each "switch" picks whose commands follow.
        ServerPlayer alice = host.join("Alice");
        ServerPlayer bob = host.join("Bob");
        host.handle("switch Alice");
        host.handle("/crew invite Bob");
        host.handle("switch Bob");
        host.handle("/crew join Alice");
        host.handle("switch Alice");
        // Bob's airship is deployed (what a deploy leaves in his data); the status file names it as the server writes it.
        CompoundTag data = bob.getPersistentData();
        data.putBoolean("has_expedition_ship", true);
        data.putInt("expedition_ship_x", 120);
        data.putInt("expedition_ship_y", 200);
        data.putInt("expedition_ship_z", -40);
        Files.createDirectories(Path.of("kubejs/data"));
        // The file gives Bob's ship the same coordinates as his persistent data.
        Files.writeString(Path.of("kubejs/data/fleet_live_status.json"), """
                {"Alice": {"hasShip": false, "crewMembers": ["Alice", "Bob"]},
                 "Bob": {"hasShip": true, "shipName": "Cutter", "shipKey": "ship2", "x": 120, "y": 200, "z": -40}}""");
        host.handle("tp 0 231 -3500 minecraft:overworld"); // in the capital
        host.handle("/fleet");
        assertInstanceOf(CelestialFleetScreen.class, Minecraft.getInstance().screen);
        // The status arrives asynchronously: up to 100 rounds of 50 ms, about 5 seconds, each
        // running pending client tasks so the response can reach the screen. The line shows x and
        // z only.
        for (int i = 0; i < 100 && !host.printScreen().contains("332,134 • Cutter (120, -40)"); i++) {
            Thread.sleep(50);
            Minecraft.getInstance().runTasks();
        }
        assertTrue(host.printScreen().contains("332,134 • Cutter (120, -40)"));

        // Cleared so the messages checked below come only from the button clicks.
        alice.received.clear();
        host.handle("click 150 222"); // Recall to Dock
        host.handle("click 470 140"); // Board Bob's ship
        // Alice's own entry has no ship, so recall is refused, while boarding uses Bob's ship.
        assertEquals(List.of("[Alice] No airship to recall.", "[Alice] §aYou boarded the airship of Bob !"), alice.received);
        // A squared distance under 16 means Alice stands within 4 blocks of Bob's ship.
        assertTrue(alice.distanceToSqr(120, 200, -40) < 16);
        host.handle("click 150 244"); // Teleport to Capital: the screen closes
        assertNull(Minecraft.getInstance().screen);
        // Index 2 follows the two messages already checked.
        assertEquals("[Alice] Teleporting to faction capital.", alice.received.get(2));
    }
}
