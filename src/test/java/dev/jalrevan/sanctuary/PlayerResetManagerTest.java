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
    void choosingAgainFromAnIslandOnXZeroClearsIt() {
        Launcher host = TestHost.start();
        host.join("Alice");
        host.handle("/faction choose blue");
        ServerPlayer bob = host.join("Bob");
        host.handle("/faction choose blue");
        SanctuaryRegistry.IslandData old = SanctuaryRegistry.getPlayerIsland(bob);
        assertEquals(0, old.x());

        host.handle("op");
        host.handle("/faction choose red");
        assertTrue(host.server.overworld().getBlockState(new BlockPos(old.x(), old.y(), old.z())).isAir());
    }
}
