/*
 * Writes a DirectAuth account table and builds an old account's island, vault and balance. A new
 * player then claims that account with its password. The test checks that the island, vault,
 * balance and the account's online UUID move to the new player. The two helpers are reused by the
 * migration helper test.
 */
package dev.jalrevan.sanctuary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

class AccountClaimMigrationCommandTest {

    /** The DirectAuth database in the world folder, with one user and its PBKDF2 password hash. */
    static void writeDirectAuthDb(String username, String password) throws Exception {
        // A new random 16-byte salt is drawn on every call, so the stored value differs between
        // runs even for the same password.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 100000, 256)).getEncoded();
        Files.createDirectories(Path.of("world/serverconfig"));
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:world/serverconfig/directauth.db")) {
            // CREATE TABLE has no IF NOT EXISTS, so this helper expects a world without a users
            // table and is called once per test.
            c.createStatement().execute("CREATE TABLE users (username TEXT PRIMARY KEY, passwordHash TEXT, isPremium INTEGER, onlineUUID TEXT)");
            PreparedStatement insert = c.prepareStatement("INSERT INTO users VALUES (?, ?, 0, NULL)");
            insert.setString(1, username);
            // The password column holds the base64 salt, a colon, then the base64 key; isPremium
            // is 0 and onlineUUID starts as NULL.
            insert.setString(2, Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hash));
            insert.executeUpdate();
        }
    }

    /** Puts the items in the inventory, then moves them into the island vault. */
    static void depositInVault(Launcher host, ServerPlayer player, Item item, int count) {
        host.handle("give " + BuiltInRegistries.ITEM.getKey(item) + " " + count);
        // Finds the first inventory slot holding the item; the item has to be in the inventory for
        // this loop to stop.
        int slot = 0;
        while (!player.getInventory().getItem(slot).is(item)) slot++;
        host.handle("/invtovault " + slot + " -1 " + count);
    }

    @Test
    void claimMovesTheOldAccountsIslandAndVaultToThePlayer() throws Exception {
        Launcher host = TestHost.start();
        // The database exists before OldAlice joins, so the old account has credentials to claim.
        writeDirectAuthDb("OldAlice", "hunter2");
        host.join("OldAlice");
        // Choosing a faction gives the old account an island.
        host.handle("/faction choose gold");
        depositInVault(host, host.player, Items.DIAMOND, 3);
        host.handle("op");
        host.handle("/givemoney 500");
        host.handle("logout");

        ServerPlayer alice = host.join("Alice");
        host.handle("/claimmigration OldAlice wrong");
        // A wrong password is rejected with a message naming the old account.
        assertEquals("[Alice] Invalid credentials for the old account OldAlice.", alice.received.get(alice.received.size() - 1));
        host.handle("/claimmigration OldAlice hunter2");

        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(alice);
        assertEquals(alice.getUUID(), island.ownerUuid());
        assertEquals(host.server.overworld(), alice.level());
        // The claim lands Alice on the island, half a block into x and two blocks above its y.
        assertEquals(island.x() + 0.5, alice.getX());
        assertEquals(island.y() + 2.0, alice.getY());
        assertTrue(IslandVaultManager.getPlayerVault(alice.getStringUUID()).stream().anyMatch(v -> v != null && v.id.equals("minecraft:diamond") && v.count == 3));
        assertEquals(500, dev.jalrevan.economy.CurrencyEngine.getPlayerBronzeBalance(alice)); // the old balance, once
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:world/serverconfig/directauth.db");
             ResultSet row = c.createStatement().executeQuery("SELECT onlineUUID FROM users WHERE username = 'Alice'")) {
            // After the claim, the users row for Alice holds her online UUID.
            assertEquals(alice.getStringUUID(), row.getString(1));
        }

        // The old account deposits again into its emptied vault.
        ServerPlayer old = host.join("OldAlice");
        for (int i = 0; i < 10; i++) host.handle("give minecraft:dirt 64");
        host.handle("/vaultdepositall");
        // 128 of the 640 dirt items given are reported as moved into the vault.
        assertEquals("[OldAlice] §a✔ 128 items transferred to your Island Vault!", old.received.get(old.received.size() - 1));
    }
}
