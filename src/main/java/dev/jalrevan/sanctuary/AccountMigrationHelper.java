/*
 * Checks a player's old account credentials against a SQLite auth database and then moves that old
 * offline identity's saved data onto the player's current UUID. executeMigration drives the
 * sequence. It rejects an identical name, finds the database file and reads the stored hash, then
 * checks the password with PBKDF2. It then derives the old offline UUID and loads the old player
 * file, restamps item owners, reassigns islands in a JSON registry, and moves the vault, ships and
 * bronze balance. Last, it rewrites the auth records. Each data step catches and logs its own
 * failures, so only the credential checks and the final record check decide the result.
 */
package dev.jalrevan.sanctuary;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jalrevan.ship.ShipInstanceRegistry;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountMigrationHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(AccountMigrationHelper.class);

    public enum MigrationResult {
        SUCCESS,
        INVALID_CREDENTIALS,
        ALREADY_MIGRATED,
        SAME_NAME,
        DB_NOT_FOUND,
        ERROR
    }

    // Retrieves the DirectAuth database file
    public static File getDirectAuthDb(ServerPlayer context) {
        // The world folder of the running server is tried first. A failure there falls through to
        // the fixed relative paths.
        if (context != null) {
            try {
                File worldRoot = context.getServer().getWorldPath(LevelResource.ROOT).toFile();
                File db = new File(worldRoot, "serverconfig/directauth.db");
                if (db.exists()) return db;
            } catch (Exception ignored) {}
        }

        // These paths are relative to the working directory and are tried in order; the first one
        // that exists wins.
        String[] paths = {
            "world_exosphere_v7/serverconfig/directauth.db",
            "world_exosphere_v5/serverconfig/directauth.db",
            "world/serverconfig/directauth.db",
            "serverconfig/directauth.db",
            "scratch/directauth.db"
        };
        for (String path : paths) {
            File f = new File(path);
            if (f.exists()) return f;
        }
        // The fallback may not exist, so callers must check exists(); executeMigration turns that
        // case into DB_NOT_FOUND.
        return new File("serverconfig/directauth.db");
    }

    // Retrieves the registered password hash of an old username from DirectAuth
    public static String getStoredHash(File dbFile, String username) {
        if (dbFile == null || !dbFile.exists()) return null;
        try {
            // Loads the SQLite JDBC driver class so DriverManager can resolve the jdbc:sqlite URL.
            Class.forName("org.sqlite.JDBC");
            try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
                 PreparedStatement stmt = conn.prepareStatement("SELECT passwordHash FROM users WHERE LOWER(username) = LOWER(?)")) {
                stmt.setString(1, username);
                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        return rs.getString("passwordHash");
                    }
                }
            }
        } catch (Exception e) {
            // A database error and an unknown user both give null, which executeMigration reports
            // as INVALID_CREDENTIALS.
            LOGGER.error("DirectAuth DB lookup failed for {}: {}", username, e.getMessage());
        }
        return null;
    }

    // Cryptographically verifies the user's old password against the DB hash
    public static boolean checkPassword(String inputPassword, String storedHash) {
        if (inputPassword == null || storedHash == null) return false;
        try {
            // The stored value must have the form salt:hash, with both parts in Base64. Any other
            // number of colon-separated parts fails.
            String[] parts = storedHash.split(":");
            if (parts.length != 2) return false;
            byte[] salt = Base64.getDecoder().decode(parts[0]);
            byte[] hash = Base64.getDecoder().decode(parts[1]);

            // The iteration count (100000) and key length (256 bits) must match the ones used when
            // the hash was stored, or a correct password will not produce equal bytes.
            PBEKeySpec spec = new PBEKeySpec(inputPassword.toCharArray(), salt, 100000, 256);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            return Arrays.equals(hash, factory.generateSecret(spec).getEncoded());
        } catch (Exception e) {
            // Invalid Base64 throws IllegalArgumentException, which ends up here as a plain
            // mismatch.
            return false;
        }
    }

    // Renames the old username in the database to archive the old user, and inserts the active new record
    public static void archiveAndRegisterNewAccount(File dbFile, String oldUsername, String newUsername, String newUuidStr, String storedHash) {
        if (dbFile == null || !dbFile.exists()) return;
        try {
            Class.forName("org.sqlite.JDBC");
            try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath())) {
                // With autocommit off, the rename and the insert become visible together at
                // commit.
                conn.setAutoCommit(false);
                // Rename old
                try (PreparedStatement stmt = conn.prepareStatement("UPDATE users SET username = ? WHERE LOWER(username) = LOWER(?)")) {
                    // A name such as "alex" becomes "alex#migrated_" followed by the current
                    // milliseconds. A later case-insensitive lookup of "alex" then no longer
                    // matches, which the check in executeMigration relies on.
                    stmt.setString(1, oldUsername + "#migrated_" + System.currentTimeMillis());
                    stmt.setString(2, oldUsername);
                    stmt.executeUpdate();
                }
                // Insert/Update new user
                try (PreparedStatement stmt = conn.prepareStatement("INSERT OR REPLACE INTO users (username, passwordHash, isPremium, onlineUUID) VALUES (?, ?, ?, ?)")) {
                    stmt.setString(1, newUsername);
                    // The old hash is copied, so the new name logs in with the old password.
                    // isPremium is written as 0.
                    stmt.setString(2, storedHash);
                    stmt.setInt(3, 0);
                    stmt.setString(4, newUuidStr);
                    stmt.executeUpdate();
                }
                conn.commit();
            }
        } catch (Exception e) {
            // Failures are only logged here; executeMigration checks the records afterwards.
            LOGGER.error("Failed to archive old user or register new user: {}", e.getMessage());
        }
    }

    // Returns the username as stored in the DB, or the given name if it cannot be read
    private static String getStoredUsername(File dbFile, String username) {
        // No driver load happens here; in executeMigration, getStoredHash has already loaded it by
        // the time this runs.
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
             PreparedStatement stmt = conn.prepareStatement("SELECT username FROM users WHERE LOWER(username) = LOWER(?)")) {
            stmt.setString(1, username);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) return rs.getString("username");
            }
        } catch (Exception e) {
            LOGGER.error("DirectAuth DB username lookup failed for {}: {}", username, e.getMessage());
        }
        // The returned casing matters: the offline UUID depends on exact case, so
        // "OfflinePlayer:Alex" and "OfflinePlayer:alex" hash to different UUIDs.
        return username;
    }

    // Resolves offline player UUID
    public static UUID getOfflineUuid(String username) {
        String offlineStr = "OfflinePlayer:" + username;
        // This is Minecraft's offline-mode scheme, a name-based (MD5, version 3) UUID of
        // "OfflinePlayer:" plus the name, and it is case-sensitive.
        return UUID.nameUUIDFromBytes(offlineStr.getBytes(StandardCharsets.UTF_8));
    }

    // Imports full inventory / mainstats / data using ServerPlayer.load()
    public static void migratePlayerInventoryAndNbt(ServerPlayer player, UUID offlineUuid) {
        try {
            File worldRoot = player.getServer().getWorldPath(LevelResource.ROOT).toFile();
            File playerdataDir = new File(worldRoot, "playerdata");
            File datFile = new File(playerdataDir, offlineUuid.toString() + ".dat");
            if (datFile.exists()) {
                // unlimitedHeap places no size limit on reading the compressed NBT file.
                CompoundTag offlineTag = NbtIo.readCompressed(datFile.toPath(), NbtAccounter.unlimitedHeap());
                // Overwrites the live player's state with the old file, but not the player's own
                // UUID. The broadcasts push the new inventory to the client.
                offlineTag.remove("UUID");
                player.load(offlineTag);
                player.inventoryMenu.broadcastChanges();
                player.containerMenu.broadcastChanges();
                
                // Backup
                File backup = new File(playerdataDir, offlineUuid.toString() + ".dat.migrated");
                // Renaming the file means a second run finds no .dat and skips the load. The
                // boolean from renameTo is not checked.
                datFile.renameTo(backup);
                LOGGER.info("Playerdata loaded and migrated from {} to {}", offlineUuid, player.getUUID());
            }
        } catch (Exception e) {
            LOGGER.error("Failed migrating playerdata .dat: {}", e.getMessage());
        }
    }

    // Re-stamps inventory items owned by the old UUID with the new owner
    public static void restampInventorySpheres(ServerPlayer player, UUID oldUuid) {
        String oldUuidStr = oldUuid.toString();
        // getContainerSize covers every inventory slot, including armor and offhand in the vanilla
        // inventory.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.has(DataComponents.CUSTOM_DATA)) {
                // copyTag returns a copy, so the edited tag takes effect only when it is stored
                // back with stack.set.
                CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
                // A missing owner_uuid reads as an empty string, which never matches a UUID, so
                // such items are left alone.
                if (oldUuidStr.equalsIgnoreCase(tag.getString("owner_uuid"))) {
                    tag.putString("owner_uuid", player.getStringUUID());
                    tag.putString("owner_name", player.getName().getString());
                    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                }
            }
        }
    }

    // Transfers island ownership in the JSON registry and teleports the player to the island
    public static void migrateIsland(UUID oldUuid, UUID newUuid, String newName, ServerPlayer player) {
        try {
            File jsonFile = new File("kubejs/data/registered_islands.json");
            // Both paths are relative to the working directory; the second is used only when the
            // first is absent.
            if (!jsonFile.exists()) jsonFile = new File("server_core/kubejs/data/registered_islands.json");
            
            if (!jsonFile.exists()) return;
            
            JsonObject root;
            try (FileReader reader = new FileReader(jsonFile, StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            }
            
            boolean modified = false;
            // Every island owned by the old UUID is reassigned. Each match with coordinates
            // teleports the player, so with several islands the last one in key order decides
            // where the player ends up.
            for (String key : root.keySet()) {
                JsonObject obj = root.getAsJsonObject(key);
                if (obj != null && obj.has("ownerUUID") && obj.get("ownerUUID").getAsString().equalsIgnoreCase(oldUuid.toString())) {
                    obj.addProperty("ownerUUID", newUuid.toString());
                    obj.addProperty("ownerName", newName);
                    modified = true;
                    
                    if (obj.has("x") && obj.has("y") && obj.has("z")) {
                        // For an island at x=10, y=64, z=-3 the target is (10.5, 66.0, -2.5): the
                        // block centre, two blocks up.
                        double tx = obj.get("x").getAsInt() + 0.5;
                        double ty = obj.get("y").getAsInt() + 2.0;
                        double tz = obj.get("z").getAsInt() + 0.5;
                        player.teleportTo(player.server.overworld(), tx, ty, tz, player.getYRot(), player.getXRot());
                    }
                }
            }
            
            // The file is rewritten and the island registry reloaded only when at least one island
            // changed.
            if (modified) {
                try (java.io.FileWriter writer = new java.io.FileWriter(jsonFile, StandardCharsets.UTF_8)) {
                    new Gson().toJson(root, writer);
                }
                dev.jalrevan.sanctuary.SanctuaryRegistry.reloadIslands(player.getServer());
                LOGGER.info("Island migrated from {} to {}", oldUuid, newUuid);
            }
        } catch (Exception e) {
            LOGGER.error("Failed migrating island: {}", e.getMessage());
        }
    }

    // Copie du coffre legacy
    public static void migrateVault(UUID oldUuid, UUID newUuid) {
        try {
            List<IslandVaultManager.VaultItem> items = IslandVaultManager.getPlayerVault(oldUuid.toString());
            
            // The vault is moved only when it holds at least one item with a positive count. The
            // old UUID is then written an empty list, so a repeat run finds nothing to copy.
            if (items != null && items.stream().anyMatch(i -> i != null && i.count > 0)) {
                IslandVaultManager.setPlayerVault(newUuid.toString(), items);
                // Clear legacy
                IslandVaultManager.setPlayerVault(oldUuid.toString(), new ArrayList<>());
                LOGGER.info("Vault migrated from {} to {}", oldUuid, newUuid);
            }
        } catch (Exception e) {
            LOGGER.error("Failed migrating vault: {}", e.getMessage());
        }
    }

    // Full execution wrapper combining everything into a clean transfer
    public static MigrationResult executeMigration(ServerPlayer player, String oldUsername, String password) {
        if (player == null || oldUsername == null || password == null) return MigrationResult.ERROR;
        
        String newUsername = player.getName().getString();
        // The comparison ignores case, so "Alex" against "alex" returns SAME_NAME before the
        // database is touched.
        if (newUsername.equalsIgnoreCase(oldUsername)) {
            return MigrationResult.SAME_NAME;
        }
        
        File dbFile = getDirectAuthDb(player);
        if (dbFile == null || !dbFile.exists()) {
            return MigrationResult.DB_NOT_FOUND;
        }
        
        // An unknown username and a wrong password give the same result, INVALID_CREDENTIALS.
        String storedHash = getStoredHash(dbFile, oldUsername);
        if (storedHash == null) {
            return MigrationResult.INVALID_CREDENTIALS;
        }
        
        if (!checkPassword(password, storedHash)) {
            return MigrationResult.INVALID_CREDENTIALS;
        }
        
        // Authenticated successfully!
        UUID oldUuid = getOfflineUuid(getStoredUsername(dbFile, oldUsername));
        UUID newUuid = player.getUUID();
        
        // Execute operations
        // The old save brings the old balance along; the player's own comes back, and the old one is credited once below.
        long ownBronze = dev.jalrevan.economy.CurrencyEngine.getPlayerBronzeBalance(player);
        migratePlayerInventoryAndNbt(player, oldUuid);
        dev.jalrevan.economy.CurrencyEngine.setPlayerBronzeBalance(player, ownBronze);
        restampInventorySpheres(player, oldUuid);
        migrateIsland(oldUuid, newUuid, newUsername, player);
        migrateVault(oldUuid, newUuid);
        ShipInstanceRegistry.transferOwnership(oldUuid.toString(), newUuid.toString(), newUsername);
        
        // Bronze economy migration
        long oldBronze = dev.jalrevan.economy.CurrencyEngine.getPlayerBronzeBalance(oldUuid);
        if (oldBronze > 0) {
            dev.jalrevan.economy.CurrencyEngine.setPlayerBronzeBalance(oldUuid, 0);
            dev.jalrevan.economy.CurrencyEngine.givePlayerBronze(player, oldBronze);
            LOGGER.info("Transferred {} bronze from {} to {}", oldBronze, oldUuid, newUuid);
        }
        
        // Archive the old account and register the new one in the DB
        archiveAndRegisterNewAccount(dbFile, oldUsername, newUsername, newUuid.toString(), storedHash);
        // The records count as updated only if the new name now has a hash and the old name no
        // longer has one. The data steps above have already run, whatever this check returns.
        if (getStoredHash(dbFile, newUsername) == null || getStoredHash(dbFile, oldUsername) != null) {
            return MigrationResult.ERROR;
        }
        
        LOGGER.info("[Migration] Successfully completed migration from {} to {} ({})", oldUsername, newUsername, newUuid);
        // Returned once the auth records are updated. The other steps catch and log their own
        // errors without changing the result.
        return MigrationResult.SUCCESS;
    }
}
