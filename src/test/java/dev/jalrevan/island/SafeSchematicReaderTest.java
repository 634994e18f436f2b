/*
 * Pastes the vent schematic on a host started without the extra block id that the other schematic
 * test registers. It checks that the unknown palette entry is skipped while the rest of the
 * schematic is still placed.
 */
package dev.jalrevan.island;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

class SafeSchematicReaderTest {

    @Test
    void aBlockOfAnAbsentModIsLeftOutAndTheRestPasted() throws Exception {
        Launcher host = TestHost.start();
        SchematicCommandsTest.writeVentSchematic();
        ServerPlayer alice = host.join("Alice");
        host.handle("op");
        host.handle("tp 100 200 100 minecraft:overworld");
        host.handle("/paste_island vent");
        host.tick(1);

        assertTrue(host.server.overworld().getBlockState(new BlockPos(101, 200, 99)).is(Blocks.STONE));
        // The vent's cell at the schematic's upper centre stays air, so the success count is the 9
        // floor stones instead of 10.
        assertTrue(host.server.overworld().getBlockState(new BlockPos(100, 201, 100)).isAir());
        assertTrue(alice.received.stream().anyMatch(l -> l.contains("terminé avec succès ! §7(9 blocs)")));
    }
}
