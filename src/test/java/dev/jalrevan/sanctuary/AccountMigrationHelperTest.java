package dev.jalrevan.sanctuary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

class AccountMigrationHelperTest {

    @Test
    void anEmptyOldVaultLeavesTheNewOneAndStaysUsable() throws Exception {
        Launcher host = TestHost.start();
        AccountClaimMigrationCommandTest.writeDirectAuthDb("OldAlice", "hunter2");
        host.join("OldAlice");
        host.handle("logout");
        ServerPlayer alice = host.join("Alice");
        AccountClaimMigrationCommandTest.depositInVault(host, alice, Items.DIAMOND, 3);

        host.handle("/claimmigration OldAlice hunter2");
        assertTrue(IslandVaultManager.getPlayerVault(alice.getStringUUID()).stream().anyMatch(v -> v != null && v.count == 3));

        // The old account deposits again into its emptied vault.
        ServerPlayer old = host.join("OldAlice");
        for (int i = 0; i < 10; i++) host.handle("give minecraft:dirt 64");
        host.handle("/vaultdepositall");
        assertEquals("[OldAlice] §a✔ 128 items transferred to your Island Vault!", old.received.get(old.received.size() - 1));
    }
}
