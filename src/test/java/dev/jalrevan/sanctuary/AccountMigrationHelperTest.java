/*
 * Claims an old account that joined but never deposited anything. It checks that this empty vault
 * does not replace the vault the new player already filled.
 */
package dev.jalrevan.sanctuary;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

class AccountMigrationHelperTest {

    @Test
    void anEmptyOldVaultLeavesTheNewOne() throws Exception {
        Launcher host = TestHost.start();
        AccountClaimMigrationCommandTest.writeDirectAuthDb("OldAlice", "hunter2");
        host.join("OldAlice");
        host.handle("logout");
        ServerPlayer alice = host.join("Alice");
        AccountClaimMigrationCommandTest.depositInVault(host, alice, Items.DIAMOND, 3);

        host.handle("/claimmigration OldAlice hunter2");
        // Alice's three diamonds are still there after the claim.
        assertTrue(IslandVaultManager.getPlayerVault(alice.getStringUUID()).stream().anyMatch(v -> v != null && v.count == 3));
    }
}
