/*
 * Checks that choosing a faction builds an island, registers it, sends the player there and gives
 * a hearthstone. A second choice without operator rights is refused, and walking onto a lobby pad
 * also makes the choice. The last test shows that a registry file that cannot be parsed is left
 * exactly as it was.
 */
package dev.jalrevan.island;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.jalrevan.security.CelestialHearthstoneHelper;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

class IslandCommandHandlerTest {

    @Test
    void choosingAFactionBuildsRegistersAndSendsThePlayerToTheIsland() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");

        host.handle("/faction choose gold");

        // The island record carries its faction and its origin, a smooth stone block.
        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(alice);
        assertEquals("gold", island.faction());
        assertTrue(host.server.overworld().getBlockState(new BlockPos(island.x(), island.y(), island.z())).is(Blocks.SMOOTH_STONE));
        assertEquals(host.server.overworld(), alice.level());
        // The player is set at the centre of the block at the island's x.
        assertEquals(island.x() + 0.5, alice.getX());
        // The registry under server_core/kubejs holds the owner's UUID.
        assertTrue(Files.readString(Path.of("server_core/kubejs/data/registered_islands.json")).contains(alice.getUUID().toString()));
        assertTrue(alice.getInventory().items.stream().anyMatch(CelestialHearthstoneHelper::isHearthstone));

        // A second choice without operator rights is refused and keeps the island.
        host.handle("/faction choose red");
        assertEquals("[Alice] Faction you have already.", alice.received.get(alice.received.size() - 1));
        assertEquals(island, SanctuaryRegistry.getPlayerIsland(alice));
        host.handle("/faction list");
        assertTrue(alice.received.contains("[Alice] §c🔴 Iron Barony (red) - Corsaires industriels"));

        // A new player walks onto the red pad of the lobby.
        ServerPlayer bob = host.join("Bob");
        // This spot is on the red pad; five ticks let the pad be noticed.
        host.handle("tp -11.5 121 3510.5");
        host.tick(5);
        assertEquals("red", SanctuaryRegistry.getPlayerIsland(bob).faction());
        assertEquals(host.server.overworld(), bob.level());
    }

    @Test
    void aNewIslandLeavesARegistryFileThatCannotBeReadAsItWas() throws Exception {
        Launcher host = TestHost.start();
        host.join("Carol");
        Path registry = Path.of("kubejs/data/registered_islands.json");
        Files.createDirectories(registry.getParent());
        // Cut short, as by a crash during a write: Bob's island is still in it.
        String cut = "{\"island_bob\": {\"ownerUUID\": \"" + UUID.randomUUID() + "\", \"x\": 6000, \"y\": 250, \"z\": 0}";
        // Writes the registry without its closing brace, so it is not valid JSON, before Carol
        // chooses.
        Files.writeString(registry, cut);

        host.handle("/faction choose gold");
        // The file must stay unchanged, so Bob's entry is not lost by writing over a file that
        // failed to parse.
        assertEquals(cut, Files.readString(registry));
    }
}
