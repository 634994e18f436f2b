/*
 * Carries out the destructive side of an account reset. performCompletePlayerReset reads the
 * player's island position from persistent NBT and SanctuaryRegistry and drops the registry and
 * market entries. It then calls purgeIslandPhysicallyAndShips and purgePlayerAllShips before it
 * clears the inventory, ender chest, progression NBT keys, bronze balance and experience, and
 * moves the player to the lobby. Both purge methods are also public on their own. The island purge
 * removes Sable sublevels within 80 blocks and clears a block box in the overworld, while the ship
 * purge removes sublevels tied to the player and erases the ship NBT keys; Sable errors in either
 * are logged and swallowed.
 */
package dev.jalrevan.sanctuary;

import dev.jalrevan.economy.CurrencyEngine;
import dev.jalrevan.economy.MarketOrderBook;
import dev.jalrevan.progression.TechnologyHudBossBar;
import dev.jalrevan.ship.ShipInstanceRegistry;
import dev.ryanhcode.sable.api.command.SableCommandHelper;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector3dc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerResetManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerResetManager.class);
    /**
     * Dimension key for jalrevan:lobby; if the server has no such level, the reset skips both the
     * teleport and the respawn change.
     */
    private static final ResourceKey<Level> LOBBY_KEY = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.parse("jalrevan:lobby")
    );

    /**
     * Does nothing for a null player or a player with no server. The steps run in a set order: the
     * ship purge reads ship NBT keys, so it must run before step 5 removes them, and the island
     * position is read before the registry entry is dropped.
     */
    public static void performCompletePlayerReset(ServerPlayer player) {
        if (player == null) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;

        CompoundTag data = player.getPersistentData();
        String uuid = player.getStringUUID();
        String username = player.getScoreboardName();

        // 1. Resolve Island coordinates and Y
        boolean hasIsland = data.getBoolean("has_island");
        int ix = data.getInt("island_x");
        // A missing island_y reads as 0, so any stored height of 0 or below falls back to
        // SanctuaryRegistry.DEFAULT_ALTITUDE.
        int iy = data.getInt("island_y") > 0 ? data.getInt("island_y") : SanctuaryRegistry.DEFAULT_ALTITUDE;
        int iz = data.getInt("island_z");

        // A registry entry, when present, overrides the NBT values and marks the player as having
        // an island even if has_island was false.
        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(player);
        if (island != null) {
            ix = island.x();
            iy = island.y();
            iz = island.z();
            hasIsland = true;
        }

        // 2. Unregister from SanctuaryRegistry & Economy Orderbooks
        SanctuaryRegistry.removePlayerIsland(uuid);
        MarketOrderBook.removePlayerFromAllMarkets(uuid, username);

        // 3. Physically purge the island area and remove nearby ship SubLevels
        if (hasIsland && (ix != 0 || iz != 0)) {
            // x = z = 0 means no stored island. The purge itself returns early then.
            purgeIslandPhysicallyAndShips(server, ix, iy, iz);
        }

        // Also remove Sable SubLevels owned by this player or near their saved ship positions
        purgePlayerAllShips(server, player);

        // 4. Wipe Inventory and Ender Chest
        player.getInventory().clearContent();
        PlayerEnderChestContainer ec = player.getEnderChestInventory();
        for (int i = 0; i < ec.getContainerSize(); i++) {
            ec.setItem(i, ItemStack.EMPTY);
        }
        // Pushes the cleared slots of the player's currently open menu to the client.
        player.containerMenu.broadcastChanges();

        // 5. Reset island, ship and progression state in persistent NBT data
        data.putBoolean("has_island", false);
        // Keys are removed rather than zeroed, so later reads get the NBT defaults of false, 0 or
        // an empty string.
        data.remove("faction");
        data.remove("island_x");
        data.remove("island_y");
        data.remove("island_z");
        data.remove("island_id");
        data.remove("deployed_ships");
        data.remove("registered_ships");
        data.remove("registered_ships_count");
        data.remove("in_sanctuary_dome");
        data.remove("alpha_starter_granted_v2");
        data.remove("starter_capsule_delivered");
        data.putBoolean("ship_active", false);
        data.remove("active_ship");
        data.remove("active_ship_tier");
        data.remove("active_ship_sublevel_key");
        // Pilot level is set to 1 explicitly, because a removed key would read back as 0.
        data.putInt("pilot_xp", 0);
        data.putInt("pilot_level", 1);
        data.remove("pirate_bronze_balance");
        data.remove("bronze_balance");
        data.remove("has_received_starter_wallet");

        // Reset the stored bronze balance
        CurrencyEngine.setPlayerBronzeBalance(player, 0L);

        // 6. Reset Minecraft experience
        player.setExperienceLevels(0);
        player.setExperiencePoints(0);

        // 7. Refresh HUD Boss Bar
        TechnologyHudBossBar.updatePlayerBossBar(player);

        // 8. Send the player back to the lobby
        ServerLevel lobby = server.getLevel(LOBBY_KEY);
        if (lobby != null) {
            // Targets the centre of block column 0,3500 at y 121.2, slightly above the respawn
            // block set next, with yaw and pitch of 0.
            player.teleportTo(lobby, 0.5, 121.2, 3500.5, 0f, 0f);
            // Set respawn point in the lobby
            player.setRespawnPosition(LOBBY_KEY, new BlockPos(0, 121, 3500), 0.0f, true, false);
        }

        // Cleared after the teleport so that a fall in progress carries no damage into the lobby;
        // this also runs when the lobby level is missing.
        player.resetFallDistance();
        player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0F, 1.0F);

        player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        player.sendSystemMessage(Component.translatable("poh.sanctuary.account_reset_completed_successfully"));
        player.sendSystemMessage(Component.translatable("poh.sanctuary.your_old_island_and"));
        player.sendSystemMessage(Component.translatable("poh.sanctuary.step_onto_your_chosen"));
        player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
    }

    /**
     * Removes sublevels near an island and turns its surrounding box into air. Returns early if x
     * and z are both 0. A y of 0 or below becomes 250.
     */
    public static void purgeIslandPhysicallyAndShips(MinecraftServer server, int x, int y, int z) {
        if (server == null || (x == 0 && z == 0)) return;
        int iy = y > 0 ? y : SanctuaryRegistry.DEFAULT_ALTITUDE;

        // 1. Find and remove Sable SubLevels within 80 blocks of this island
        try {
            // The container is fetched through a command source built from the server. Any
            // exception during the sweep is caught below and only logged, so block clearing still
            // runs.
            ServerSubLevelContainer subLevelContainer =
                    SableCommandHelper.requireSubLevelContainer(server.createCommandSourceStack());
            if (subLevelContainer != null) {
                for (ServerSubLevel sl : subLevelContainer.getAllSubLevels()) {
                    if (sl == null || sl.isRemoved()) continue;
                    Vector3dc pos = sl.logicalPose().position();
                    double dx = pos.x() - x;
                    double dz = pos.z() - z;
                    double dy = pos.y() - iy;
                    // Full 3D distance from the island centre at height iy: a sublevel at dx 60,
                    // dy 40, dz 30 gives sqrt(3600+1600+900) ≈ 78.1 and is removed, while dx 60,
                    // dy 50, dz 30 gives about 83.7 and stays.
                    double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (dist <= 80.0) {
                        try {
                            // First tries the plot position shifted right by 4 (divided by 16,
                            // rounding down). If that throws, it retries with the raw plot
                            // position, and a second failure is ignored.
                            subLevelContainer.removeSubLevel(sl.getPlot().plotPos.x >> 4, sl.getPlot().plotPos.z >> 4, SubLevelRemovalReason.REMOVED);
                        } catch (Throwable ignored) {
                            try {
                                subLevelContainer.removeSubLevel(sl.getPlot().plotPos.x, sl.getPlot().plotPos.z, SubLevelRemovalReason.REMOVED);
                            } catch (Throwable ignored2) {}
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LOGGER.error("SubLevel cleanup error near island: {}", e.getMessage());
        }

        // 2. Clear all non-air blocks in the box around the island
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld != null) {
            // Load the chunks covering the island area before clearing blocks
            int minChunkX = (x - 32) >> 4;
            int maxChunkX = (x + 32) >> 4;
            int minChunkZ = (z - 32) >> 4;
            int maxChunkZ = (z + 32) >> 4;
            for (int cx = minChunkX; cx <= maxChunkX; cx++) {
                for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                    overworld.getChunk(cx, cz);
                }
            }

            // The box is 61 blocks wide on x and z and 74 blocks tall, from iy-28 to iy+45; at a
            // height of 250 that is y 222 to 295.
            BlockPos min = new BlockPos(x - 30, iy - 28, z - 30);
            BlockPos max = new BlockPos(x + 30, iy + 45, z + 30);

            for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
                if (!overworld.getBlockState(pos).isAir()) {
                    // Flag 2 sends the change to clients without neighbour block updates. Air
                    // positions are skipped, so only occupied blocks are written.
                    overworld.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
    }

    /**
     * Removes every Sable sublevel tied to the player, then erases the ship NBT keys. The NBT
     * clearing runs even if the sweep threw, because the catch only logs.
     */
    public static void purgePlayerAllShips(MinecraftServer server, ServerPlayer player) {
        if (server == null || player == null) return;
        CompoundTag data = player.getPersistentData();
        String uuid = player.getStringUUID();
        String username = player.getScoreboardName();

        String activeKey = data.getString("active_ship_sublevel_key");

        // Get all Ship coordinates from NBT for 150 block radius purging
        int ex = data.getInt("expedition_ship_x");
        int ez = data.getInt("expedition_ship_z");
        int sx = data.getInt("ship_x");
        int sz = data.getInt("ship_z");

        try {
            ServerSubLevelContainer subLevelContainer =
                    SableCommandHelper.requireSubLevelContainer(server.createCommandSourceStack());
            if (subLevelContainer != null) {
                for (ServerSubLevel sl : subLevelContainer.getAllSubLevels()) {
                    if (sl == null || sl.isRemoved()) continue;
                    // Sublevels are matched by their UUID string, the same form used for
                    // active_ship_sublevel_key and for ShipInstanceRegistry lookups.
                    String id = sl.getUniqueId().toString();

                    boolean shouldRemove = false;

                    // 1. Matches active key
                    if (activeKey != null && activeKey.equals(id)) {
                        shouldRemove = true;
                    } else {
                        // 2. Matches registered ownership in ShipInstanceRegistry
                        var sr = ShipInstanceRegistry.getShip(id);
                        if (sr != null) {
                            if (uuid.equals(sr.ownerUuid()) || username.equalsIgnoreCase(sr.ownerName())) {
                                shouldRemove = true;
                            }
                        }
                    }

                    // 3. Matches saved expedition or active ship coordinates (within 150 blocks)
                    if (!shouldRemove) {
                        Vector3dc pos = sl.logicalPose().position();
                        if (data.getBoolean("has_expedition_ship") && (ex != 0 || ez != 0)) {
                            double dx = pos.x() - ex;
                            double dz = pos.z() - ez;
                            // Uses horizontal distance only and ignores y: a sublevel at dx 120,
                            // dz 90 is exactly 150 away and is removed.
                            if (Math.hypot(dx, dz) <= 150.0) shouldRemove = true;
                        }
                        // The active ship position is used only while ship_active is still true.
                        // This method reads that flag before setting it false at its end, and
                        // performCompletePlayerReset calls it before its own NBT clearing for the
                        // same reason.
                        if (!shouldRemove && data.getBoolean("ship_active") && (sx != 0 || sz != 0)) {
                            double dx = pos.x() - sx;
                            double dz = pos.z() - sz;
                            if (Math.hypot(dx, dz) <= 150.0) shouldRemove = true;
                        }
                    }

                    if (shouldRemove) {
                        try {
                            // Uses the same two-step removal as the island purge: the shifted plot
                            // position first, then the raw one, with failures ignored.
                            subLevelContainer.removeSubLevel(sl.getPlot().plotPos.x >> 4, sl.getPlot().plotPos.z >> 4, SubLevelRemovalReason.REMOVED);
                        } catch (Throwable ignored) {
                            try {
                                subLevelContainer.removeSubLevel(sl.getPlot().plotPos.x, sl.getPlot().plotPos.z, SubLevelRemovalReason.REMOVED);
                            } catch (Throwable ignored2) {}
                        }
                        // The registry entry is dropped even when both removal attempts threw.
                        ShipInstanceRegistry.unregisterShip(id);
                    }
                }
            }
        } catch (Throwable e) {
            LOGGER.error("Ship purge error: {}", e.getMessage());
        }

        // Clear all ship-related NBT attributes
        data.putBoolean("has_expedition_ship", false);
        data.remove("expedition_ship_name");
        data.remove("expedition_ship_x");
        data.remove("expedition_ship_y");
        data.remove("expedition_ship_z");
        data.remove("expedition_ship_dim");
        data.putBoolean("ship_active", false);
        data.remove("active_ship");
        data.remove("active_ship_tier");
        data.remove("active_ship_sublevel_key");
        data.remove("ship_x");
        data.remove("ship_y");
        data.remove("ship_z");
        data.remove("ship_dim");
    }
}
