package dev.jalrevan.sanctuary;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class SanctuaryAutoDiscoveryTest {

    @Test
    void reloadFindsTheIslandOfAnOfflinePlayerInItsSave() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("/faction choose blue");
        int x = alice.getPersistentData().getInt("island_x");
        host = TestHost.restart(host);

        // The operator's registry file has lost every entry; the reload rebuilds it from the player saves,
        // naming the owner from the names the server keeps across the restart.
        Path registry = Path.of("kubejs/data/registered_islands.json");
        Files.createDirectories(registry.getParent());
        Files.writeString(registry, "{}");
        host.join("Bob");
        host.handle("op");
        host.handle("/poh_reload_islands");

        JsonObject found = JsonParser.parseString(Files.readString(registry)).getAsJsonObject().getAsJsonObject("island_" + alice.getUUID());
        assertEquals(x, found.get("x").getAsInt());
        assertEquals("blue", found.get("faction").getAsString());
        assertEquals("Alice", found.get("ownerName").getAsString());
    }
}
