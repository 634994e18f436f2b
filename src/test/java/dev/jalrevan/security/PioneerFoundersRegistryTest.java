/*
 * Checks that each joining player is written once to a JSON registry file on disk and is welcomed
 * within 40 ticks.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class PioneerFoundersRegistryTest {

    @Test
    void everyPlayerIsRegisteredOnceAndWelcomed() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("tick 40");
        assertTrue(alice.received.contains("[Alice] §a✔ You are registered as an Official Alpha Pioneer!"));
        host.handle("logout");
        // Alice joins a second time and Bob once, and the count below must be 2, so a rejoin adds
        // no entry.
        host.join("Alice");
        host.join("Bob");

        // Reads the registry straight from the file with Gson.
        JsonObject registry = JsonParser.parseString(Files.readString(Path.of("kubejs/data/alpha_pioneers_registry.json"))).getAsJsonObject();
        assertEquals(2, registry.get("registered_count").getAsInt());
        // Entries sit under pioneers, keyed by the player's UUID string, and keep the username.
        assertEquals("Alice", registry.getAsJsonObject("pioneers").getAsJsonObject(alice.getStringUUID()).get("username").getAsString());
    }
}
