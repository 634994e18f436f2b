/*
 * Runs the zone travel commands as a player before and after gaining operator rights. It then
 * registers a distant island and checks that the world border grows to cover it.
 */
package dev.jalrevan.island;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class ZoneTeleportCommandTest {

    @Test
    void operatorsTravelToZonesAndTheBorderFollowsTheIslands() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("/zone 2");
        // Without operator rights the zone command is not found at all.
        assertEquals("[Alice] Unknown or incomplete command, see below for error", alice.received.get(alice.received.size() - 2));

        host.handle("op");
        host.handle("/tpzone corsaires");
        assertEquals(host.server.overworld(), alice.level());
        assertEquals(2200.5, alice.getX());
        assertEquals(120.0, alice.getY());
        host.handle("/zone nowhere");
        // An unknown zone name prints the list of zones; the line before the last is the zone 4
        // entry.
        assertEquals("[Alice]  §c• /zone 4 §7(ou /zone coeur)    : Cœur Ancien [0, 120, 0]", alice.received.get(alice.received.size() - 2));

        assertEquals(2 * 5609.0, host.server.overworld().getWorldBorder().getSize());
        Path registry = Path.of("kubejs/data/registered_islands.json");
        Files.createDirectories(registry.getParent());
        Files.writeString(registry, "{\"far\": {\"ownerUUID\": \"" + alice.getUUID() + "\", \"x\": 6000, \"y\": 250, \"z\": 0}}");
        host.handle("/poh_reload_islands");
        host.handle("/worldborder sync");
        // An island at x 6000 raises the border's half-width from 5609 to 6500, which is 500
        // beyond the island.
        assertEquals(2 * 6500.0, host.server.overworld().getWorldBorder().getSize());
    }
}
