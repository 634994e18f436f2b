/*
 * Builds the sanctuary menu data that the server sends to each client, and decides whether a
 * player may open the menu. canOpenSanctuaryMenu feeds the once-per-second zone status broadcast
 * in onServerTick. sendMarketSyncData, sendOpenMarketPacket and sendOpenTechPacket are called on
 * demand. Every one of them ends in sendPacket, which pairs a channel name with a CompoundTag.
 * sendPacket caches a reflected kjs$sendData method in the static SEND_DATA_METHOD and
 * REFLECTION_INIT fields, so the lookup happens once for the whole server. onServerTick is an
 * instance method, and it also drives the market's daily decay check.
 */
package dev.jalrevan.sanctuary;

import com.google.gson.Gson;

import dev.jalrevan.economy.CurrencyEngine;
import dev.jalrevan.economy.MarketListing;
import dev.jalrevan.economy.MarketOrderBook;
import dev.jalrevan.navigation.network.SanctuaryMenuPayload;
import dev.jalrevan.progression.TechnologyLevelRegistry;
import dev.jalrevan.shipyard.ShipyardHdvAssembler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SanctuaryMenuNetworkSync {
    private static final Logger LOGGER = LoggerFactory.getLogger(SanctuaryMenuNetworkSync.class);
    private static final Gson GSON = new Gson();

    /**
     * Resolved on the first sendPacket call, from that player's runtime class. It stays null if
     * the method is absent, and REFLECTION_INIT stops the lookup from being tried again.
     */
    private static Method SEND_DATA_METHOD = null;
    private static boolean REFLECTION_INIT = false;

    public static boolean canOpenSanctuaryMenu(ServerPlayer player) {
        if (player == null) return false;
        // Any dimension whose id contains "lobby" is refused before any position is checked.
        if (player.level().dimension().location().toString().contains("lobby")) return false;

        double px = player.getX();
        double py = player.getY();
        double pz = player.getZ();

        // Verification of Immuable Dome Zones
        double[][] dome_centers = {
            {0.0, -3500.0},
            {-3030.0, 1750.0},
            {3030.0, 1750.0}
        };
        for (double[] center : dome_centers) {
            double dx = px - center[0];
            double dz = pz - center[1];
            // The fixed domes are cylinders: only horizontal distance is measured, with a floor at
            // y 150. For example, a player at (100, 200, -3400) is about 141.4 blocks from the
            // first center, so the menu opens.
            if (Math.hypot(dx, dz) <= 180.0 && py >= 150.0) {
                return true;
            }
        }

        // Verification of individual Island bounds
        SanctuaryRegistry.IslandData rectZone = SanctuaryRegistry.getPlayerIsland(player);
        // When the registry knows the player's island, its isInside result is final and the NBT
        // fallback below is never reached.
        if (rectZone != null) {
            return rectZone.isInside(px, py, pz);
        }

        // Verification of Persistent NBT bounds
        CompoundTag tag = player.getPersistentData();
        int ix = tag.getInt("island_x");
        // A missing island_y falls back to the registry default altitude, while missing x and z
        // values read as 0.
        int iy = tag.contains("island_y") ? tag.getInt("island_y") : SanctuaryRegistry.DEFAULT_ALTITUDE;
        int iz = tag.getInt("island_z");

        // An x and z of 0 together mean no island was stored, so an island sitting on the origin
        // column is not recognised by this fallback.
        if (ix == 0 && iz == 0) return false;

        double dx = px - ix;
        double dy = py - iy;
        double dz = pz - iz;
        double distSq = dx * dx + dy * dy + dz * dz;

        // Unlike the fixed domes, this test is a full sphere around the stored island position,
        // compared squared so no square root is needed.
        return distSq <= SanctuaryRegistry.DOME_RADIUS_SQ;
    }

    /**
     * Gathers the vault, the SAS list, the bronze balance, the pending payout, the faction catalog
     * and the shipyard prices into one tag on the po_sync_market_data channel. Any exception
     * aborts the whole send, and only its message is logged.
     */
    public static void sendMarketSyncData(ServerPlayer player) {
        if (player == null || player.connection == null) return;
        try {
            String uuid = player.getStringUUID();

            // Collecting Vault contents
            List<IslandVaultManager.VaultItem> vault = IslandVaultManager.getPlayerVault(uuid);
            List<?> sas = MarketOrderBook.getPlayerSAS(uuid);

            long balance = CurrencyEngine.getPlayerBronzeBalance(player);
            long payout = MarketOrderBook.getPendingPayout(uuid);

            List<Map<String, Object>> vaultListJson = new ArrayList<>();
            if (vault != null) {
                for (int i = 0; i < vault.size(); i++) {
                    IslandVaultManager.VaultItem v = vault.get(i);
                    if (v != null && v.id != null && v.count > 0) {
                        Map<String, Object> m = new HashMap<>();
                        // slot keeps the index from the full vault list, so skipped empty entries
                        // leave gaps instead of shifting later slots down.
                        m.put("slot", i);
                        m.put("id", v.id);
                        m.put("name", v.name);
                        m.put("count", v.count);
                        vaultListJson.add(m);
                    }
                }
            }

            String faction = SanctuaryRegistry.getPlayerFaction(player);
            List<MarketListing> catalogListings = new ArrayList<>();
            List<MarketListing> rawListings = MarketOrderBook.getListings(faction);

            if (rawListings != null) {
                // A listing stays in the catalog if it has consecutive buys, stagnation days, or a
                // timestamp within the last day. The survivors are ordered newest first and capped
                // at 100.
                catalogListings = rawListings.stream()
                    .filter(l -> l.consecutiveBuys > 0 || l.stagnationDays > 0 || l.timestamp > System.currentTimeMillis() - MarketOrderBook.ONE_DAY_MS)
                    .sorted((a, b) -> Long.compare(b.timestamp, a.timestamp))
                    .limit(100)
                    .toList();
            }

            // Pack list of server data into a CompoundTag using JSON strings
            CompoundTag tag = new CompoundTag();
            tag.putString("vaultJson", GSON.toJson(vaultListJson));
            // A null SAS list is sent as an empty JSON array, so the client always receives a
            // valid array.
            tag.putString("sasJson", GSON.toJson(sas != null ? sas : List.of()));
            tag.putString("catalogJson", GSON.toJson(catalogListings));
            tag.putLong("balance", balance);
            tag.putLong("payout", payout);

            // Capsule and ship prices for the player's faction
            long capsulePrice = ShipyardHdvAssembler.getEmptyCapsulePrice(faction);
            // Both ship prices are computed for the player's faction from fixed ship ids, next to
            // the empty capsule price.
            long shipSpeedsterPrice = ShipyardHdvAssembler.calculateShipPrice(faction, "ship1v925");
            long shipHeavyPrice = ShipyardHdvAssembler.calculateShipPrice(faction, "ship2");
            tag.putLong("empty_capsule_price", capsulePrice);
            tag.putLong("ship1_price", shipSpeedsterPrice);
            tag.putLong("ship2_price", shipHeavyPrice);

            sendPacket(player, "po_sync_market_data", tag);
        } catch (Exception e) {
            LOGGER.error("Failed sending market sync data: {}", e.getMessage());
        }
    }

    /**
     * The tag carries only an ok flag and no market contents.
     */
    public static void sendOpenMarketPacket(ServerPlayer player) {
        if (player == null || player.connection == null) return;
        CompoundTag tag = new CompoundTag();
        tag.putInt("ok", 1);
        sendPacket(player, "open_market", tag);
    }

    public static void sendPacket(ServerPlayer player, String channel, CompoundTag tag) {
        if (player == null || player.connection == null) return;
        // Send via SanctuaryMenuPayload
        try {
            // The payload always receives a non-null tag. A dispatch error is logged at debug
            // level and does not stop the reflected send below.
            PacketDistributor.sendToPlayer(
                player, 
                new SanctuaryMenuPayload(channel, tag != null ? tag : new CompoundTag())
            );
        } catch (Exception e) {
            LOGGER.debug("PoH Core SanctuaryMenuPayload dispatch error: {}", e.getMessage());
        }

        // Reflection fallback for KubeJS data senders
        if (!REFLECTION_INIT) {
            try {
                Class<?> pClass = player.getClass();
                SEND_DATA_METHOD = pClass.getMethod("kjs$sendData", String.class, CompoundTag.class);
            } catch (NoSuchMethodException e) {
                LOGGER.debug("DataSenderKJS mixin not found: {}", e.getMessage());
            }
            REFLECTION_INIT = true;
        }

        // Both routes run whenever the reflected method exists. The reflected call receives the
        // tag exactly as it was passed in.
        if (SEND_DATA_METHOD != null) {
            try {
                SEND_DATA_METHOD.invoke(player, channel, tag);
            } catch (Exception e) {
                LOGGER.debug("Packet send error {}: {}", channel, e.getMessage());
            }
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // Run market economic decay every 1200 ticks (1 minute)
        if (server.getTickCount() % 1200 == 0) {
            MarketOrderBook.checkAndApplyDailyDecay();
        }

        if (server.getPlayerList().getPlayers().isEmpty()) return;

        // Interval check every 20 ticks (1 second)
        if (server.getTickCount() % 20 != 0) return;

        // Ensure SanctuaryRegistry island positions are loaded
        if (SanctuaryRegistry.getAllIslands().isEmpty()) {
            SanctuaryRegistry.reloadIslands(server);
        }

        // Build the list of all registered sanctuaries
        List<Map<String, Object>> islandsJsonList = new ArrayList<>();
        for (SanctuaryRegistry.IslandData island : SanctuaryRegistry.getAllIslands()) {
            // Islands at x 0 and z 0 are skipped, matching the no-island meaning that position has
            // in the NBT fallback.
            if (island == null || (island.x() == 0 && island.z() == 0)) continue;
            Map<String, Object> islandMap = new HashMap<>();
            islandMap.put("name", island.ownerName() != null ? island.ownerName() : "Inconnu");
            islandMap.put("faction", island.faction() != null ? island.faction() : "red");
            islandMap.put("x", island.x());
            islandMap.put("y", island.y());
            islandMap.put("z", island.z());
            islandsJsonList.add(islandMap);
        }
        // Serialised once per broadcast tick and shared by every player's tag.
        String globalIslandsJson = GSON.toJson(islandsJsonList);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            boolean inZone = canOpenSanctuaryMenu(player);
            CompoundTag tag = new CompoundTag();
            tag.putBoolean("inZone", inZone);
            tag.putString("all_islands_json", globalIslandsJson);

            // Island position and faction
            SanctuaryRegistry.IslandData isl = SanctuaryRegistry.getPlayerIsland(player);
            if (isl != null) {
                tag.putInt("island_x", isl.x());
                tag.putInt("island_y", isl.y());
                tag.putInt("island_z", isl.z());
                tag.putString("faction", isl.faction());
            } else {
                CompoundTag ptag = player.getPersistentData();
                tag.putInt("island_x", ptag.getInt("island_x"));
                tag.putInt("island_y", ptag.contains("island_y") ? ptag.getInt("island_y") : SanctuaryRegistry.DEFAULT_ALTITUDE);
                tag.putInt("island_z", ptag.getInt("island_z"));
                tag.putString("faction", ptag.contains("faction") ? ptag.getString("faction") : "red");
            }

            // Synchronize pilot persistence levels and experience points
            int xp = player.getPersistentData().getInt("pilot_xp");
            // The level is recomputed from the stored pilot_xp on every send; a missing pilot_xp
            // reads as 0, giving the level for 0 XP.
            tag.putInt("pilot_level", TechnologyLevelRegistry.getLevelFromXP(xp));
            tag.putInt("pilot_xp", xp);

            sendPacket(player, "po_sanctuary_zone_status", tag);
        }
    }

    /**
     * Sends the same pilot level and experience fields as the zone status broadcast, but on the
     * open_tech channel.
     */
    public static void sendOpenTechPacket(ServerPlayer player) {
        if (player == null || player.connection == null) return;
        CompoundTag tag = new CompoundTag();
        int xp = player.getPersistentData().getInt("pilot_xp");
        tag.putInt("pilot_level", TechnologyLevelRegistry.getLevelFromXP(xp));
        tag.putInt("pilot_xp", xp);
        sendPacket(player, "open_tech", tag);
    }
}
