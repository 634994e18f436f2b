/*
 * Checks two operator tools. /debugstarter prints a player's starter flags, such as has_island,
 * and fails to parse without op. Three sub-levels are then created; /purgeduplicates removes one,
 * and /cleanorphans removes the one within 80 blocks, so only the sub-level 300 blocks out in x
 * remains.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class AdminDebugBlockListenerTest {

    @Test
    void operatorsReadStarterFlagsAndClearNearbySubLevels() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("/debugstarter");
        // Without op the command does not parse; the echoed input ends in the error marker.
        assertEquals("[Alice] debugstarter<--[HERE]", alice.received.get(alice.received.size() - 1));
        host.handle("op");
        host.handle("/debugstarter");
        assertEquals("[Alice]   has_island: false", alice.received.get(alice.received.size() - 1));

        ServerSubLevelContainer ships = SubLevelContainer.getContainer(alice.serverLevel());
        ships.createSubLevel("dock", 2959, 100, 2480);
        ships.createSubLevel("near", 30, 121, 3500);
        ships.createSubLevel("far", 300, 121, 3500);
        host.handle("/purgeduplicates");
        // One of the three sub-levels is gone after the duplicate purge.
        assertEquals(2, ships.getAllSubLevels().size());
        host.handle("/cleanorphans");
        // Only one remaining sub-level was within 80 blocks, and the survivor is the far one.
        assertEquals("[Alice] §a🧹 Cleaned 1 sublevel(s) within 80 blocks.", alice.received.get(alice.received.size() - 1));
        assertEquals("far", ships.getAllSubLevels().get(0).getName());
    }
}
