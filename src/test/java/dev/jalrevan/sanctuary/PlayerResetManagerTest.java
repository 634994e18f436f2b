/*
 * Checks that an island at x = 0 is cleared both when its owner chooses a new faction and when the
 * next holder of that slot resets. Alice takes a blue slot first, so Bob is placed on the slot at
 * x = 0. Carol later receives the freed slot, which is rebuilt and then cleared again by her
 * reset.
 */
package dev.jalrevan.sanctuary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

class PlayerResetManagerTest {

    @Test
    void anIslandOnXZeroIsClearedByANewChoiceAndByAReset() {
        Launcher host = TestHost.start();
        host.join("Alice");
        host.handle("/faction choose blue");
        ServerPlayer bob = host.join("Bob");
        host.handle("/faction choose blue");
        SanctuaryRegistry.IslandData old = SanctuaryRegistry.getPlayerIsland(bob);
        assertEquals(0, old.x());
        BlockPos centre = new BlockPos(old.x(), old.y(), old.z());

        // Bob is made op before choosing again, and the old island's centre must then be air.
        host.handle("op");
        host.handle("/faction choose red");
        assertTrue(host.server.overworld().getBlockState(centre).isAir());

        // The freed slot goes to Carol, who resets her account.
        ServerPlayer carol = host.join("Carol");
        host.handle("/faction choose blue");
        // Carol gets the same z as Bob's freed slot, and her new island puts smooth stone back at
        // its centre.
        assertEquals(old.z(), SanctuaryRegistry.getPlayerIsland(carol).z());
        assertTrue(host.server.overworld().getBlockState(centre).is(net.minecraft.world.level.block.Blocks.SMOOTH_STONE));
        host.handle("op");
        host.handle("/resetme");
        host.handle("/resetme confirm");
        // Her reset clears that centre again.
        assertTrue(host.server.overworld().getBlockState(centre).isAir());
    }
}
