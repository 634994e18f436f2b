/*
 * Holds one market listing pool per faction in static, concurrent collections, fills it at load
 * from per-faction JSON files, and writes all pools back after each change. Loading tries the
 * faction's own file, then copies the single legacy catalog, and finally builds a fixed seed list.
 * A sale or purchase finds or creates the listing, asks MarketPricingEngine for the money total
 * and the new unit price, updates the listing in place, then saves. checkAndApplyDailyDecay lowers
 * prices for each whole day without a purchase. LISTINGS mirrors the blue pool and is rebuilt on
 * every save.
 */
package dev.jalrevan.economy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarketOrderBook {

    private static final Logger LOGGER = LoggerFactory.getLogger(MarketOrderBook.class);
    public static final int SAS_SLOTS_MAX = 20;
    public static final long ONE_DAY_MS = 86_400_000L;

    /**
     * Loop order for load, save and decay; normalizeFaction only ever yields one of these three
     * keys.
     */
    public static final java.util.List<String> FACTIONS = java.util.List.of("blue", "red", "gold");
    private static final File CATALOG_FILE = new File("config/jalrevan/market_catalog.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Live per-faction lists; callers of getListings mutate these directly, and every save
     * snapshots them.
     */
    public static final Map<String, List<MarketListing>> FACTION_LISTINGS = new ConcurrentHashMap<>();
    public static final List<MarketListing> LISTINGS = new CopyOnWriteArrayList<>();

    /**
     * Substring match, with red tested before gold: "Iron Baron" gives red, "Eldor" gives gold
     * (contains "dor"), a string containing both "red" and "gold" gives red, and null or anything
     * unmatched gives blue.
     */
    public static String normalizeFaction(String faction) {
        if (faction == null) return "blue";
        String lower = faction.toLowerCase().trim();
        if (lower.contains("red") || lower.contains("iron") || lower.contains("baron")) return "red";
        if (lower.contains("gold") || lower.contains("dor") || lower.contains("allian")) return "gold";
        return "blue";
    }

    /**
     * Because the name goes through normalizeFaction, any input maps to one of only three catalog
     * files.
     */
    private static File getFactionFile(String faction) {
        return new File("config/jalrevan/market_catalog_" + normalizeFaction(faction) + ".json");
    }

    /**
     * Gson wrapper so each file holds an object with a "listings" array rather than a bare array.
     */
    public static class CatalogContainer {
        public List<MarketListing> listings = new ArrayList<>();
    }

    public static void load() {
        for (String faction : FACTIONS) {
            File file = getFactionFile(faction);
            if (file.exists()) {
                try (FileReader reader = new FileReader(file)) {
                    CatalogContainer container = GSON.fromJson(reader, CatalogContainer.class);
                    // A file that parses to an empty list falls through to migration or seeding,
                    // just like a missing file.
                    if (container != null && container.listings != null && !container.listings.isEmpty()) {
                        FACTION_LISTINGS.put(faction, new CopyOnWriteArrayList<>(container.listings));
                        continue;
                    }
                } catch (Exception e) {
                    LOGGER.error("Error loading market catalog for {}: {}", faction, e.getMessage());
                }
            }
            
            // The legacy file is read again for each faction without a file of its own, so each
            // such faction gets its own copy with the faction field rewritten; timestamps, streak,
            // stagnation and decay clock carry over.
            if (CATALOG_FILE.exists()) {
                boolean migrated = false;
                try (FileReader reader = new FileReader(CATALOG_FILE)) {
                    CatalogContainer container = GSON.fromJson(reader, CatalogContainer.class);
                    if (container != null && container.listings != null && !container.listings.isEmpty()) {
                        List<MarketListing> list = new CopyOnWriteArrayList<>();
                        for (MarketListing l : container.listings) {
                            MarketListing newL = new MarketListing(l.id, l.name, l.count, l.sellerUUID, l.sellerName, faction, l.unitPrice);
                            newL.timestamp = l.timestamp;
                            newL.consecutiveBuys = l.consecutiveBuys;
                            newL.stagnationDays = l.stagnationDays;
                            newL.lastDecayTime = l.lastDecayTime;
                            list.add(newL);
                        }
                        FACTION_LISTINGS.put(faction, list);
                        migrated = true;
                    }
                } catch (Exception e) {
                    LOGGER.error("Error migrating legacy market catalog for {}: {}", faction, e.getMessage());
                }
                if (migrated) continue;
            }
            
            // Replaces the pool with the built-in stock when neither file yields any listings.
            seedFactionCatalog(faction);
        }
        
        // Decay runs before the final save so days that passed while offline are applied at
        // startup; the save then writes per-faction files, so the next load no longer needs the
        // legacy file.
        checkAndApplyDailyDecay();
        syncLegacyView();
        save();
        LOGGER.info("[Market] Loaded partitioned market pools for 3 factions.");
    }

    public static void save() {
        for (String faction : FACTIONS) {
            File file = getFactionFile(faction);
            try {
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                // Written to a temporary file first, then moved over the existing file.
                File tmp = new File(file.getPath() + ".tmp");
                try (FileWriter writer = new FileWriter(tmp)) {
                    CatalogContainer container = new CatalogContainer();
                    List<MarketListing> list = FACTION_LISTINGS.get(faction);
                    if (list != null) {
                        container.listings.addAll(list);
                    }
                    GSON.toJson(container, writer);
                }
                Files.move(tmp.toPath(), file.toPath(),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception e) {
                LOGGER.error("Error saving market catalog for {}: {}", faction, e.getMessage());
            }
        }
        syncLegacyView();
    }

    /**
     * Rebuilds LISTINGS from the blue pool only; red and gold listings never appear here.
     */
    private static void syncLegacyView() {
        LISTINGS.clear();
        List<MarketListing> blue = FACTION_LISTINGS.get("blue");
        if (blue != null) {
            LISTINGS.addAll(blue);
        }
    }

    public static void seedFactionCatalog(String faction) {
        String f = normalizeFaction(faction);
        List<MarketListing> list = new CopyOnWriteArrayList<>();
        
        // Local record used only to describe the starting stock and price of each seeded item.
        record Seed(String id, String name, int stock, long price) {}
        // Glass and cooked beef use fixed prices of 80 and 150; every other seed takes its price
        // from RecipeCostEvaluator.
        List<Seed> fallbackSeeds = List.of(
            new Seed("minecraft:oak_log", "Oak Log", 300, RecipeCostEvaluator.getInitialStartingPrice("minecraft:oak_log")),
            new Seed("minecraft:cobblestone", "Cobblestone", 500, RecipeCostEvaluator.getInitialStartingPrice("minecraft:cobblestone")),
            new Seed("minecraft:stone", "Roche brute", 400, RecipeCostEvaluator.getInitialStartingPrice("minecraft:stone")),
            new Seed("minecraft:iron_ingot", "Lingot de fer", 200, RecipeCostEvaluator.getInitialStartingPrice("minecraft:iron_ingot")),
            new Seed("minecraft:copper_ingot", "Lingot de cuivre", 250, RecipeCostEvaluator.getInitialStartingPrice("minecraft:copper_ingot")),
            new Seed("minecraft:gold_ingot", "Lingot d'or", 150, RecipeCostEvaluator.getInitialStartingPrice("minecraft:gold_ingot")),
            new Seed("minecraft:coal", "Coal", 350, RecipeCostEvaluator.getInitialStartingPrice("minecraft:coal")),
            new Seed("minecraft:redstone", "Poudre de redstone", 200, RecipeCostEvaluator.getInitialStartingPrice("minecraft:redstone")),
            new Seed("minecraft:lapis_lazuli", "Lapis-lazuli", 200, RecipeCostEvaluator.getInitialStartingPrice("minecraft:lapis_lazuli")),
            new Seed("minecraft:diamond", "Diamant brut", 50, RecipeCostEvaluator.getInitialStartingPrice("minecraft:diamond")),
            new Seed("minecraft:gunpowder", "Gunpowder", 200, RecipeCostEvaluator.getInitialStartingPrice("minecraft:gunpowder")),
            new Seed("minecraft:bread", "Pain de marin", 300, RecipeCostEvaluator.getInitialStartingPrice("minecraft:bread")),
            new Seed("minecraft:white_wool", "Laine blanche (Voile)", 250, RecipeCostEvaluator.getInitialStartingPrice("minecraft:white_wool")),
            new Seed("minecraft:glass", "Verre transparent", 200, 80L),
            new Seed("minecraft:leather", "Tanned Leather", 150, RecipeCostEvaluator.getInitialStartingPrice("minecraft:leather")),
            new Seed("minecraft:string", "Ficelle / Cordage", 200, RecipeCostEvaluator.getInitialStartingPrice("minecraft:string")),
            new Seed("minecraft:cooked_beef", "Cooked Steak", 200, 150L),
            new Seed("minecraft:poppy", "Fleur (Coquelicot)", 300, RecipeCostEvaluator.getInitialStartingPrice("minecraft:poppy")),
            new Seed("minecraft:dandelion", "Fleur (Pissenlit)", 300, RecipeCostEvaluator.getInitialStartingPrice("minecraft:dandelion"))
        );

        // Same seller names as getOrCreateListing, so seeded and later-created listings in one
        // faction share a seller.
        String sellerName = switch (f) {
            case "red" -> "Marché de la Baronnie";
            case "gold" -> "Marché de l'Alliance";
            default -> "Marché des Marées";
        };

        for (Seed seed : fallbackSeeds) {
            list.add(new MarketListing(
                seed.id,
                seed.name,
                seed.stock,
                "COMMUNITY",
                sellerName,
                f,
                seed.price
            ));
        }
        // Overwrites any existing pool for the faction; it does not merge.
        FACTION_LISTINGS.put(f, list);
    }

    /**
     * Returns the live list, not a copy; computeIfAbsent makes sure a list always exists so
     * callers can add to it.
     */
    public static List<MarketListing> getListings(String faction) {
        String f = normalizeFaction(faction);
        return FACTION_LISTINGS.computeIfAbsent(f, k -> new CopyOnWriteArrayList<>());
    }

    /**
     * Linear scan with case-insensitive id comparison; the first match wins and null is returned
     * when nothing matches.
     */
    public static MarketListing getListing(String faction, String itemId) {
        if (itemId == null) return null;
        List<MarketListing> list = getListings(faction);
        for (MarketListing l : list) {
            if (itemId.equalsIgnoreCase(l.id)) return l;
        }
        return null;
    }

    /**
     * A new listing starts with zero stock at the engine's baseline price and is saved at once, so
     * even a failed trade leaves it on disk.
     */
    public static MarketListing getOrCreateListing(String faction, String itemId, String name) {
        String f = normalizeFaction(faction);
        MarketListing existing = getListing(f, itemId);
        if (existing != null) return existing;

        long basePrice = MarketPricingEngine.getDefaultBaselinePrice(itemId);
        MarketListing newListing = new MarketListing(itemId, name != null ? name : itemId, 0, "COMMUNITY", 
                f.equals("red") ? "Marché de la Baronnie" : (f.equals("gold") ? "Marché de l'Alliance" : "Marché des Marées"), f, basePrice);
        getListings(f).add(newListing);
        save();
        return newListing;
    }

    /**
     * Invalid input returns a zero payout, a price of 1 and zero stock rather than null. A sale
     * adds stock, lowers the price unit by unit and resets the buy streak to zero.
     */
    public static SaleResult recordSale(String faction, String itemId, String name, int quantity) {
        if (itemId == null || quantity <= 0) {
            return new SaleResult(0L, 1L, 0);
        }
        MarketListing listing = getOrCreateListing(faction, itemId, name);

        // Both values start from the same pre-sale price, so the new price equals what the next
        // unit sold would fetch.
        long payout = MarketPricingEngine.calculateSellPayout(listing.unitPrice, quantity);
        long newPrice = MarketPricingEngine.calculateNewPriceAfterSell(listing.unitPrice, quantity);

        listing.unitPrice = newPrice;
        listing.count += quantity;
        listing.timestamp = System.currentTimeMillis();
        listing.consecutiveBuys = 0;
        
        save();
        return new SaleResult(payout, newPrice, listing.count);
    }

    /**
     * Invalid input returns null, so callers must check. Stock is not checked here: cost covers
     * the full quantity and count is clamped at zero.
     */
    public static BuyResult recordPurchase(String faction, String itemId, int quantity) {
        if (itemId == null || quantity <= 0) {
            return null;
        }
        MarketListing listing = getOrCreateListing(faction, itemId, null);

        // The streak raises the slope per unit: with a streak of 10000 the fraction doubles from
        // 0.1% to 0.2%.
        long cost = MarketPricingEngine.calculateBuyCost(listing.unitPrice, quantity, listing.consecutiveBuys);
        long newPrice = MarketPricingEngine.calculateNewPriceAfterBuy(listing.unitPrice, quantity, listing.consecutiveBuys);

        listing.unitPrice = newPrice;
        listing.count = Math.max(0, listing.count - quantity);
        listing.timestamp = System.currentTimeMillis();
        // A purchase resets stagnation and restarts the decay clock, so the next price drop comes
        // one full day later and starts again from the gentlest step.
        listing.stagnationDays = 0;
        // The streak grows by units bought, not by transactions, and only a sale sets it back to
        // zero.
        listing.consecutiveBuys += quantity;
        listing.lastDecayTime = System.currentTimeMillis();
        
        save();
        return new BuyResult(cost, newPrice, listing.count);
    }

    public static synchronized void checkAndApplyDailyDecay() {
        long now = System.currentTimeMillis();
        boolean changed = false;

        for (String faction : FACTIONS) {
            List<MarketListing> list = FACTION_LISTINGS.get(faction);
            if (list == null) continue;

            for (MarketListing listing : list) {
                // Listings without a decay clock take their last trade time, or now if they have
                // none, so old data does not decay from the epoch.
                if (listing.lastDecayTime <= 0L) {
                    listing.lastDecayTime = listing.timestamp > 0L ? listing.timestamp : now;
                }
                // A gap of more than 30 days is cut to exactly one day, so a long absence applies
                // a single decay step instead of dozens.
                if (now - listing.lastDecayTime > 30L * ONE_DAY_MS) {
                    listing.lastDecayTime = now - ONE_DAY_MS;
                }
                // One step per elapsed whole day. stagnationDays grows each step, and the engine
                // doubles the exponent with each day, so decay speeds up the longer an item goes
                // unbought.
                while (now - listing.lastDecayTime >= ONE_DAY_MS) {
                    listing.stagnationDays += 1;
                    listing.unitPrice = MarketPricingEngine.calculateDecayPrice(listing.unitPrice, listing.stagnationDays);
                    listing.lastDecayTime += ONE_DAY_MS;
                    changed = true;
                    // Stops at the floor; the days left over stay on the clock and are applied on
                    // a later call, where the price remains at the minimum.
                    if (listing.unitPrice <= MarketPricingEngine.MIN_PRICE) {
                        listing.unitPrice = MarketPricingEngine.MIN_PRICE;
                        break;
                    }
                }
            }
        }
        if (changed) {
            save();
        }
    }

    /**
     * Removes every listing whose seller UUID matches exactly or whose seller name matches
     * ignoring case; a null argument disables that test.
     */
    public static void removePlayerFromAllMarkets(String playerUuid, String playerName) {
        for (String faction : FACTIONS) {
            List<MarketListing> list = FACTION_LISTINGS.get(faction);
            if (list != null) {
                list.removeIf(l -> (playerUuid != null && playerUuid.equals(l.sellerUUID)) || 
                                   (playerName != null && playerName.equalsIgnoreCase(l.sellerName)));
            }
        }
        LISTINGS.removeIf(l -> (playerUuid != null && playerUuid.equals(l.sellerUUID)) || 
                               (playerName != null && playerName.equalsIgnoreCase(l.sellerName)));
        save();
    }

    /**
     * These single-argument overloads all act on the blue pool.
     */
    public static MarketListing getListing(String itemId) {
        return getListing("blue", itemId);
    }

    public static MarketListing getOrCreateListing(String itemId, String name) {
        return getOrCreateListing("blue", itemId, name);
    }

    public static SaleResult recordSale(String itemId, String name, int quantity) {
        return recordSale("blue", itemId, name, quantity);
    }

    public static BuyResult recordPurchase(String itemId, int quantity) {
        return recordPurchase("blue", itemId, quantity);
    }

    public static List<MarketListing> getPlayerSAS(String playerId) { return Collections.emptyList(); }
    public static void setPlayerSAS(String playerId, List<MarketListing> listings) { }
    public static long getPendingPayout(String playerId) { return 0L; }
    public static void addPendingPayout(String playerId, long amount) { }
    public static long claimPendingPayout(ServerPlayer player) { return 0L; }
    public static void addTransactionLog(String playerId, String eventType, String itemName, int quantity, long totalCost) { }
    public static List<Object> getRecentLogs(String playerId) { return Collections.emptyList(); }

    /**
     * The payout is the gross sum from calculateSellPayout; newStock is the listing's count after
     * the trade.
     */
    public record SaleResult(long payout, long newPrice, int newStock) {}
    public record BuyResult(long totalCost, long newPrice, int newStock) {}
}
