/*
 * Fills a caller-supplied map of islands keyed by owner UUID and then hands every entry to
 * SanctuaryRegistry. It first reads each saved player data file for an island flag and
 * coordinates. It then adds placeholder islands at up to four computed slots per faction. A slot
 * is only skipped when some map entry already lies near it. Player islands are gathered first, so
 * a slot near a player's island gets no placeholder. The same map is mutated in place by both
 * steps.
 */
package dev.jalrevan.sanctuary;

import com.mojang.authlib.GameProfile;

import dev.jalrevan.island.IslandGeometry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Scans the playerdata directory and faction slots to
 * dynamically register island domes.
 */
public class SanctuaryAutoDiscovery {
    private static final Logger LOGGER = LogManager.getLogger("SanctuaryAutoDiscovery");

    /**
     * Main entry point for discovery.
     */
    public static void discoverAndRegisterIslands(MinecraftServer server, Map<UUID, SanctuaryRegistry.IslandData> existingIslands) {
        // Either argument being null ends discovery before any file is read or anything is
        // registered.
        if (server == null || existingIslands == null) return;

        // 1. Scan all playerdata/*.dat files
        int discoveredFromPlayers = scanPlayerDataDirectory(server, existingIslands);

        // 2. Register the free default slots of each faction
        int discoveredFromGeneratedSlots = registerDeterministicNeighborSlots(existingIslands);

        // When neither step added an entry, registerAndSaveIsland is not called, even for islands
        // already in the map.
        if (discoveredFromPlayers > 0 || discoveredFromGeneratedSlots > 0) {
            LOGGER.info("[SanctuaryAutoDiscovery] Discovered {} islands (Players: {}, Sector slots: {}). Total: {}",
                    discoveredFromPlayers + discoveredFromGeneratedSlots,
                    discoveredFromPlayers, discoveredFromGeneratedSlots,
                    existingIslands.size());

            // Register and save all known islands
            for (SanctuaryRegistry.IslandData data : existingIslands.values()) {
                SanctuaryRegistry.registerAndSaveIsland(data);
            }
        }
    }

    /**
     * Returns how many new entries it put into the map. A player UUID already present keeps its
     * existing entry.
     */
    private static int scanPlayerDataDirectory(MinecraftServer server, Map<UUID, SanctuaryRegistry.IslandData> existingIslands) {
        int count = 0;
        try {
            File playerDataDir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).toFile();
            if (!playerDataDir.exists() || !playerDataDir.isDirectory()) return 0;

            // Names containing "_old" are excluded, so only the main .dat per player is read.
            File[] files = playerDataDir.listFiles((dir, name) -> name.endsWith(".dat") && !name.contains("_old"));
            // listFiles returns null on an I/O error, which counts as zero discovered.
            if (files == null) return 0;

            for (File file : files) {
                try {
                    String fileName = file.getName();
                    // Strips the four-character ".dat" suffix. A name that is not a UUID throws
                    // here, and the inner catch skips that file.
                    UUID playerUuid = UUID.fromString(fileName.substring(0, fileName.length() - 4));

                    // Read NBT compressed Gzip file directly
                    CompoundTag rootTag = NbtIo.readCompressed(file.toPath(), NbtAccounter.unlimitedHeap());
                    CompoundTag forgeData = extractPlayerDataTag(rootTag);
                    if (forgeData == null) continue;

                    if (forgeData.getBoolean("has_island")) {
                        int ix = forgeData.getInt("island_x");
                        // A missing island_y falls back to DEFAULT_ALTITUDE. Missing island_x or
                        // island_z read as 0 through getInt.
                        int iy = forgeData.contains("island_y") ? forgeData.getInt("island_y") : SanctuaryRegistry.DEFAULT_ALTITUDE;
                        int iz = forgeData.getInt("island_z");
                        String factionId = forgeData.getString("faction");
                        // getString yields an empty string for an absent key, so players with no
                        // faction are filed under "blue".
                        if (factionId == null || factionId.isEmpty()) factionId = "blue";

                        // Retrieve player name from the server cache (if it exists)
                        String ownerName = "Capitaine";
                        // With no profile cache, the lookup is an empty Optional. The name then
                        // comes from the bukkit lastKnownName tag if present, otherwise the
                        // default stays.
                        var optProfile = server.getProfileCache() != null ? server.getProfileCache().get(playerUuid) : Optional.<GameProfile>empty();
                        if (optProfile.isPresent()) {
                            ownerName = optProfile.get().getName();
                        } else {
                            // Check if embedded name exists inside bukkit tags
                            if (rootTag.contains("bukkit") && rootTag.getCompound("bukkit").contains("lastKnownName")) {
                                ownerName = rootTag.getCompound("bukkit").getString("lastKnownName");
                            }
                        }

                        // Coordinates (0, any, 0) are treated as unset, since absent keys read as
                        // 0. Such players get no island entry.
                        if (ix != 0 || iz != 0) {
                            String islandId = "island_" + playerUuid;
                            SanctuaryRegistry.IslandData data = new SanctuaryRegistry.IslandData(
                                    islandId, playerUuid, ownerName, factionId, ix, iy, iz
                            );
                            // If not already registered, add
                            if (!existingIslands.containsKey(playerUuid)) {
                                existingIslands.put(playerUuid, data);
                                count++;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Ignore unreadable files
                }
            }
        } catch (Exception e) {
            // Only the message is logged. Entries added before the failure stay in the map and are
            // counted.
            LOGGER.error("[SanctuaryAutoDiscovery] Error scanning playerdata directory: {}", e.getMessage());
        }
        return count;
    }

    /**
     * NeoForgeData takes precedence over ForgeData, and ForgeData over ForgeCaps. If none is
     * present, the root tag itself is used. The result is null only when the root is null.
     */
    private static CompoundTag extractPlayerDataTag(CompoundTag rootTag) {
        if (rootTag == null) return null;
        // Look up Forge/NeoForge player data, falling back to the root tag
        if (rootTag.contains("NeoForgeData")) {
            return rootTag.getCompound("NeoForgeData");
        }
        if (rootTag.contains("ForgeData")) {
            return rootTag.getCompound("ForgeData");
        }
        // A ForgeCaps tag holding neither player_data key falls through to the root tag.
        if (rootTag.contains("ForgeCaps")) {
            CompoundTag caps = rootTag.getCompound("ForgeCaps");
            if (caps.contains("neoforge:player_data")) {
                return caps.getCompound("neoforge:player_data");
            }
            if (caps.contains("forge:player_data")) {
                return caps.getCompound("forge:player_data");
            }
        }
        return rootTag;
    }

    /**
     * Returns the number of placeholders added.
     */
    private static int registerDeterministicNeighborSlots(Map<UUID, SanctuaryRegistry.IslandData> existingIslands) {
        int count = 0;
        // Three factions times four slots gives at most 12 placeholders per run.
        IslandGeometry.FactionInfo[] factions = {
                IslandGeometry.BLUE,
                IslandGeometry.RED,
                IslandGeometry.GOLD
        };

        for (IslandGeometry.FactionInfo faction : factions) {
            // Pre-generate 4 deterministic default protective domes for each faction
            for (int slot = 0; slot < 4; slot++) {
                BlockPos slotPos = IslandGeometry.calculateIslandCoords(faction, slot);

                boolean occupied = false;
                for (SanctuaryRegistry.IslandData existing : existingIslands.values()) {
                    // Nearness is a square test on x and z only, ignoring y. For example, an
                    // island at x=110, z=95 against a slot at (100, 100) differs by 10 and 5, so
                    // the slot counts as occupied. Placeholders added earlier in this loop are
                    // also in the map and take part in the test.
                    if (Math.abs(existing.x() - slotPos.getX()) < 20 && Math.abs(existing.z() - slotPos.getZ()) < 20) {
                        occupied = true;
                        break;
                    }
                }

                if (!occupied) {
                    // A name-based UUID from a string like "slot_<faction id>_<slot>" gives the
                    // same key on every run. A placeholder saved earlier therefore keeps its
                    // identity, and on a later run it marks its own slot as occupied.
                    UUID virtualOwnerUuid = UUID.nameUUIDFromBytes(("slot_" + faction.id() + "_" + slot).getBytes(StandardCharsets.UTF_8));
                    // Slot indices 0–3 are shown as 1–4.
                    String ownerDisplayName = "Sanctuaire " + (slot + 1) + " (" + faction.displayName() + ")";
                    String islandId = "island_" + faction.id() + "_slot_" + slot;

                    existingIslands.put(virtualOwnerUuid, new SanctuaryRegistry.IslandData(
                            islandId, virtualOwnerUuid, ownerDisplayName, faction.id(),
                            slotPos.getX(), slotPos.getY(), slotPos.getZ()
                    ));
                    count++;
                }
            }
        }
        return count;
    }
}
