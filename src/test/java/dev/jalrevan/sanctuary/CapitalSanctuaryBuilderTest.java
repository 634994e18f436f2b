/*
 * Checks that the three capital platforms and the lobby are built when the server starts. It
 * checks that a rebuild command clears stray blocks above the platforms while keeping their
 * beacons. It also checks that a second server started in the same process builds them again.
 */
package dev.jalrevan.sanctuary;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

class CapitalSanctuaryBuilderTest {

    @Test
    void capitalsAndLobbyAreBuiltAtStartAndRebuiltOnCommand() {
        Launcher host = TestHost.start();
        ServerLevel overworld = host.server.overworld();
        // Each capital has a beacon at y 234: one at z -3500 and two at x ±3030 with z 1750.
        for (BlockPos beacon : new BlockPos[] {new BlockPos(0, 234, -3500), new BlockPos(-3030, 234, 1750), new BlockPos(3030, 234, 1750)}) {
            assertTrue(overworld.getBlockState(beacon).is(Blocks.BEACON), beacon.toString());
        }
        // The lobby sits in its own level, marked by a lodestone at 0, 120, 3500.
        assertTrue(host.server.getLevel(LobbySanctuaryBuilder.LOBBY_KEY).getBlockState(new BlockPos(0, 120, 3500)).is(Blocks.LODESTONE));

        // Stray blocks in the air pocket above each platform (y 231-260) are cleared by a rebuild.
        host.join("Alice");
        host.handle("op");
        host.handle("tp 0 240 -3490 minecraft:overworld");
        // One stray block per capital, at y 250, 236 and 259, all inside that pocket.
        BlockPos[] stray = {new BlockPos(10, 250, -3510), new BlockPos(-3040, 236, 1760), new BlockPos(3020, 259, 1740)};
        for (BlockPos pos : stray) host.handle("place " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " minecraft:stone");
        assertTrue(overworld.getBlockState(stray[0]).is(Blocks.STONE));
        host.handle("/rebuild_capitals");
        for (BlockPos pos : stray) assertTrue(overworld.getBlockState(pos).isAir(), pos.toString());
        // The rebuild keeps the beacon in place.
        assertTrue(overworld.getBlockState(new BlockPos(0, 234, -3500)).is(Blocks.BEACON));
    }

    @Test
    void aSecondWorldInTheSameSessionGetsItsCapitalsWithAnOpenEntrance() {
        // Starting and stopping a first server makes the next one the second world of the same
        // session.
        TestHost.start().stop();
        Launcher host = TestHost.start();
        ServerLevel overworld = host.server.overworld();
        assertTrue(overworld.getBlockState(new BlockPos(0, 234, -3500)).is(Blocks.BEACON));
        assertTrue(host.server.getLevel(LobbySanctuaryBuilder.LOBBY_KEY).getBlockState(new BlockPos(0, 120, 3500)).is(Blocks.LODESTONE));
        // The south walkway passes through the perimeter wall.
        assertTrue(overworld.getBlockState(new BlockPos(0, 231, -3480)).isAir());
    }
}
