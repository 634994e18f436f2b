/*
 * Receives sanctuary menu payloads on the client, moves the work onto the client thread, and
 * dispatches on the payload's channel string. Each channel either opens a tab in an external
 * market mod or pushes synced market, fleet or zone data into it. That mod is reached only through
 * reflection, so a missing class or method makes a step return quietly or log at debug level
 * instead of failing. Zone status also writes SanctuaryClientState directly, before any reflective
 * call.
 */
package dev.jalrevan.sanctuary.client;

import dev.jalrevan.client.SanctuaryClientState;
import dev.jalrevan.navigation.network.SanctuaryMenuPayload;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClientSanctuaryReceiver {
     private static final Logger LOGGER = LogManager.getLogger("PoH-SanctuaryReceiver");

    /**
     * A null payload or null channel is dropped before any work is queued. A null tag is replaced
     * by an empty CompoundTag, so later key lookups never see null.
     */
    public static void handle(SanctuaryMenuPayload payload, IPayloadContext context) {
        if (payload == null || payload.channel() == null) return;
        // enqueueWork runs the lambda on the main client thread rather than the network thread,
        // which screen opening and client state updates depend on. Any throwable from processing
        // is caught inside the task and logged at debug level only.
        context.enqueueWork(() -> {
            try {
                process(payload.channel(), payload.tag() != null ? payload.tag() : new CompoundTag());
            } catch (Throwable t) {
                LOGGER.debug("Sanctuary client receiver error: {}", t.getMessage());
            }
        });
    }

    /**
     * Maps each known channel to one action. The five "open_" channels become upper-case tab
     * names; for example "open_vault" opens "VAULT". Unknown channels do nothing.
     */
    private static void process(String channel, CompoundTag tag) {
        switch (channel) {
            case "open_market" -> openCelestialTab("MARKET");
            case "open_vault" -> openCelestialTab("VAULT");
            case "open_shipyard" -> openCelestialTab("SHIPYARD");
            case "open_navigation" -> openCelestialTab("NAVIGATION");
            case "open_tech" -> openCelestialTab("TECH");
            case "po_sync_market_data" -> syncMarketData(tag);
            case "po_sync_fleet_data" -> syncFleetData(tag);
            case "po_sanctuary_zone_status" -> syncZoneStatus(tag);
            default -> {/* unknown — ignore */}
        }
    }

    /**
     * Tries the thread's context class loader first and then plain Class.forName. It returns null
     * instead of throwing when neither finds the class. Passing true initializes the class on
     * load.
     */
    private static Class<?> findClass(String fqcn) {
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl != null) {
                try { return Class.forName(fqcn, true, cl); } catch (ClassNotFoundException ignored) {}
            }
            return Class.forName(fqcn);
        } catch (Throwable t) {
            return null;
        }
    }

    private static void openCelestialTab(String tab) {
        try {
            Class<?> modClass = findClass("com.zaldetia.market.CelestialMarketMod");
            if (modClass == null) return;
            // NAVIGATION, FLOTTE and FLEET (any case) first try a no-argument openFleetScreen. Of
            // these, process only ever passes NAVIGATION. If openFleetScreen does not exist,
            // control falls through to the generic path.
            boolean fleet = "NAVIGATION".equalsIgnoreCase(tab) || "FLOTTE".equalsIgnoreCase(tab) || "FLEET".equalsIgnoreCase(tab);
            if (fleet) {
                try {
                    java.lang.reflect.Method openFleet = modClass.getMethod("openFleetScreen");
                    openFleet.invoke(null);
                    return;
                } catch (NoSuchMethodException ignored) {}
            }
            // The generic path calls openScreen(String) with the tab name, or openMainScreen()
            // when that overload is absent. Any other failure, including a missing openMainScreen,
            // ends in the outer catch.
            try {
                java.lang.reflect.Method m = modClass.getMethod("openScreen", String.class);
                m.invoke(null, tab);
            } catch (NoSuchMethodException e) {
                // fallback
                modClass.getMethod("openMainScreen").invoke(null);
            }
        } catch (Throwable t) {
            LOGGER.debug("Failed opening celestial tab {}: {}", tab, t.getMessage());
        }
    }

    /**
     * Reads the static INSTANCE of the data service and forwards the packet's three JSON strings
     * and two numbers to its updateFromNetworkPacket.
     */
    private static void syncMarketData(CompoundTag tag) {
        try {
            Class<?> svcClass = findClass("com.zaldetia.market.MarketDataService");
            if (svcClass == null) return;
            Object service;
            java.lang.reflect.Field f = svcClass.getField("INSTANCE");
            service = f.get(null);
            if (service == null) return;
            // Missing JSON keys default to "[]" and missing numbers to 0, so a partial tag still
            // produces a full call. The liquidation value is read from the "payout" key.
            String catalogJson = tag.contains("catalogJson") ? tag.getString("catalogJson") : "[]";
            String sasJson = tag.contains("sasJson") ? tag.getString("sasJson") : "[]";
            String vaultJson = tag.contains("vaultJson") ? tag.getString("vaultJson") : "[]";
            long balance = tag.contains("balance") ? tag.getLong("balance") : 0L;
            long liquidationValue = tag.contains("payout") ? tag.getLong("payout") : 0L;

            // The overload taking a long payout is tried first; the int overload is used only when
            // that one does not exist.
            try {
                java.lang.reflect.Method m = svcClass.getMethod("updateFromNetworkPacket", String.class, String.class, String.class, long.class, long.class);
                m.invoke(service, catalogJson, sasJson, vaultJson, balance, liquidationValue);
            } catch (NoSuchMethodException e) {
                // The int overload cannot carry large payouts, so the value is clamped to the
                // int range.
                java.lang.reflect.Method m = svcClass.getMethod("updateFromNetworkPacket", String.class, String.class, String.class, long.class, int.class);
                // Clamping example: a payout of 3,000,000,000 becomes 2,147,483,647, and a value
                // already in int range passes unchanged.
                m.invoke(service, catalogJson, sasJson, vaultJson, balance, (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, liquidationValue)));
            }

            // Each optional price is set in its own try. A missing field skips only that price and
            // does not stop the others or undo the update above.
            if (tag.contains("empty_capsule_price")) {
                try { svcClass.getField("emptyCapsulePrice").setLong(service, tag.getLong("empty_capsule_price")); } catch (Throwable ignored) {}
            }
            if (tag.contains("ship1_price")) {
                try { svcClass.getField("ship1Price").setLong(service, tag.getLong("ship1_price")); } catch (Throwable ignored) {}
            }
            if (tag.contains("ship2_price")) {
                try { svcClass.getField("ship2Price").setLong(service, tag.getLong("ship2_price")); } catch (Throwable ignored) {}
            }
        } catch (Throwable t) {
            LOGGER.debug("Failed syncing market data: {}", t.getMessage());
        }
    }

    private static void syncZoneStatus(CompoundTag tag) {
        try {
            // getInt returns 0 for an absent key, so a missing x or z becomes 0. Y defaults to 250
            // and faction to "red".
            int ix = tag.getInt("island_x");
            int iy = tag.contains("island_y") ? tag.getInt("island_y") : 250;
            int iz = tag.getInt("island_z");
            String faction = tag.contains("faction") ? tag.getString("faction") : "red";
            // The client state is updated before the reflective lookup, so this step still runs
            // when the market class is not present.
            SanctuaryClientState.updateIsland(ix, iy, iz, faction);

            // Update all islands cache
            if (tag.contains("all_islands_json")) {
                SanctuaryClientState.updateAllIslands(tag.getString("all_islands_json"));
            }

            // The reflective calls run in order: zone flag, island coordinates, then pilot data.
            // If one throws, the later ones are skipped and only a debug message is logged.
            Class<?> clazz = findClass("com.zaldetia.market.CelestialMarketMod");
            if (clazz == null) return;
            boolean inZone = tag.getBoolean("inZone");
            clazz.getMethod("setInSanctuaryZone", boolean.class).invoke(null, inZone);
            clazz.getMethod("setIslandCoords", int.class, int.class, int.class).invoke(null, ix, iy, iz);
            // Pilot level defaults to 1 and XP to 0 when their keys are missing.
            int pilotLevel = tag.contains("pilot_level") ? tag.getInt("pilot_level") : 1;
            int pilotXp = tag.contains("pilot_xp") ? tag.getInt("pilot_xp") : 0;
            clazz.getMethod("setPilotData", int.class, int.class).invoke(null, pilotLevel, pilotXp);
        } catch (Throwable t) {
            LOGGER.debug("Failed syncing sanctuary zone status: {}", t.getMessage());
        }
    }

    /**
     * Uses the same INSTANCE lookup as market sync, with a single JSON argument that defaults to
     * "{}".
     */
    private static void syncFleetData(CompoundTag tag) {
        try {
            Class<?> svcClass = findClass("com.zaldetia.market.FleetDataService");
            if (svcClass == null) return;
            java.lang.reflect.Field f = svcClass.getField("INSTANCE");
            Object service = f.get(null);
            if (service == null) return;
            String fleetJson = tag.contains("fleetJson") ? tag.getString("fleetJson") : "{}";
            java.lang.reflect.Method m = svcClass.getMethod("updateFromNetworkPacket", String.class);
            m.invoke(service, fleetJson);
        } catch (Throwable t) {
            LOGGER.debug("Failed syncing fleet data: {}", t.getMessage());
        }
    }
}
