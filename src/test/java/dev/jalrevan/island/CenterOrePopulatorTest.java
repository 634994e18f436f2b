/*
 * Checks the operator command that scatters rare ores into stone around the centre of the world:
 * who may run it, the lowest value its argument takes, and that enough diamond, gold or ancient
 * debris ore appears on a filled stone layer.
 */
package dev.jalrevan.island;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

class CenterOrePopulatorTest {

    @Test
    void enrichmentTurnsCentreStoneIntoRareOres() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("/enrich_center_ores 50");
        // Command errors come as two lines with the message second to last; a non-operator does
        // not have the command.
        assertEquals("[Alice] Unknown or incomplete command, see below for error", alice.received.get(alice.received.size() - 2));
        host.handle("op");
        host.handle("tp 0 100 0 minecraft:overworld");
        host.handle("/fill -40 90 -40 50 90 50 minecraft:stone");
        host.handle("/enrich_center_ores 10");
        // 50 is the lowest value the argument accepts.
        assertEquals("[Alice] Integer must not be less than 50, found 10", alice.received.get(alice.received.size() - 2));

        host.handle("/enrich_center_ores 50");
        int ores = 0;
        // Scans the whole layer filled above, 91 by 91 blocks from -40 to 50.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-40, 90, -40), new BlockPos(50, 90, 50))) {
            var state = host.server.overworld().getBlockState(pos);
            if (state.is(Blocks.DIAMOND_ORE) || state.is(Blocks.GOLD_ORE) || state.is(Blocks.ANCIENT_DEBRIS)) ores++;
        }
        // The message gives six veins in each of nine chunks, yet the check only asks for 20 ore
        // blocks.
        assertTrue(ores >= 20, "6 veins in each of the 9 chunks in reach, found " + ores);
    }
}
