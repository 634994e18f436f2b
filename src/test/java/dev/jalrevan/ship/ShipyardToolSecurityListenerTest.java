/*
 * Checks the shipyard tool rules for a captain set up at the dock by ShipDeploymentListenerTest.
 * Create super glue may be used at home. At 2000,150,2000 its use is refused, and tossing it sends
 * it to the island vault instead of the ground. Placing a physics assembler there is cancelled,
 * and dismantling one set by command is refused.
 */
package dev.jalrevan.ship;

import static dev.jalrevan.ship.ShipDeploymentListenerTest.captainAtDock;
import static dev.jalrevan.ship.ShipDeploymentListenerTest.last;
import static dev.jalrevan.ship.ShipDeploymentListenerTest.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.sanctuary.IslandVaultManager;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

class ShipyardToolSecurityListenerTest {

    @Test
    void shipyardToolsAreRefusedAwayFromTheIslandAndATossedOneGoesToTheVault() throws Exception {
        Launcher host = TestHost.start("--ids", "simulated:physics_assembler");
        ServerPlayer alice = captainAtDock(host);
        host.handle("give create:super_glue");
        select(host, alice, "create:super_glue");
        // The message count is taken before use, so an unchanged count proves no refusal was sent.
        int n = alice.received.size();
        host.handle("use");
        assertEquals(n, alice.received.size()); // at home it may be used

        host.handle("tp 2000 150 2000");
        host.handle("use");
        assertEquals("[Alice] (action bar) Shipyard security this shipyard.", last(alice));
        // The tossed glue is expected in the vault, which the last assertion checks.
        host.handle("toss");
        assertEquals("[Alice] Autovault tool dropped at...", last(alice));
        host.handle("place 2000 149 2002 simulated:physics_assembler");
        // The placement is cancelled, so the block stays air.
        assertTrue(alice.serverLevel().getBlockState(new BlockPos(2000, 149, 2002)).isAir());
        assertEquals("[Alice] (action bar) Shipyard assembly machinery can...", last(alice));
        // The command sets the block directly, past the placement rule, so that using on it can
        // exercise the dismantle refusal.
        host.handle("/setblock 2000 149 2002 simulated:physics_assembler");
        host.handle("useon 2000 149 2002");
        // Searched anywhere in the messages rather than as the last one.
        assertTrue(alice.received.contains("[Alice] Cannot dismantle an airship."), alice.received.toString());
        assertTrue(IslandVaultManager.getPlayerVault(alice.getStringUUID()).stream().anyMatch(v -> v.id.equals("create:super_glue")));
    }
}
