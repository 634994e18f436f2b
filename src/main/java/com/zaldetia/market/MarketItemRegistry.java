/*
 * Builds the client's list of tradable items and keeps a map of known prices used to fill in their
 * price fields. On first use, getAllItems calls initRegistry, which prefers a JSON catalog file
 * and otherwise scans the game's item registry, skipping filtered namespaces and paths.
 * updateServerPrices writes into the shared price map and, once the list exists, copies matching
 * prices onto its entries. getPrice checks that map first and falls back to getBaselinePrice,
 * which works out a price from keywords in the id.
 */
package com.zaldetia.market;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldetia.market.MarketDataService.CatalogGroup;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Client-side item registry with server price overlays.
 */
public class MarketItemRegistry {
    /**
     * The one shared instance, so the price map and item list are common to every caller.
     */
    public static final MarketItemRegistry INSTANCE = new MarketItemRegistry();

    /**
     * Items from these namespaces are dropped only by the automatic registry scan; entries listed
     * in the catalog file are not checked against this set.
     */
    private static final Set<String> PURGED_NAMESPACES = Set.of(
            "cataclysm", "mutantmonsters", "born_in_chaos_v1", "luminous_beasts", 
            "antarchy", "aether", "illagerinvasion", "mowziesmobs", "aquamirae", "fragmentum"
    );

    /**
     * Keys are lowercased ids. It is a concurrent map because updateServerPrices writes and
     * getPrice reads it without taking the instance lock.
     */
    private final Map<String, Integer> serverPrices = new ConcurrentHashMap<>();
    /**
     * Rebuilt in place by initRegistry and updated by updateServerPrices; both touch it only while
     * holding the instance lock.
     */
    private final List<CatalogGroup> allItems = new ArrayList<>();
    /**
     * Volatile because updateServerPrices reads it before taking the lock, to decide whether there
     * is a list to update.
     */
    private volatile boolean initialized = false;

    /**
     * Applies price updates received from the server.
     */
    public void updateServerPrices(List<CatalogGroup> serverListings) {
        // A null list, a null entry or id, or a price of zero or less is ignored, so a zero price
        // never replaces a stored one.
        if (serverListings != null) {
            for (CatalogGroup g : serverListings) {
                if (g != null && g.id != null && g.lowestPrice > 0) {
                    serverPrices.put(g.id.toLowerCase(Locale.ROOT), g.lowestPrice);
                }
            }
        }
        // Before the first build, prices are only stored. The automatic scan later reads them
        // through getPrice, but a catalog-file build writes its own unitPrice over them.
        if (initialized) {
            synchronized (this) {
                for (CatalogGroup g : allItems) {
                    Integer p = serverPrices.get(g.id.toLowerCase(Locale.ROOT));
                    if (p != null) {
                        g.lowestPrice = p;
                    }
                }
            }
        }
    }

    /**
     * Retrieves the filtered global items list.
     */
    public synchronized List<CatalogGroup> getAllItems() {
        // Builds the list lazily on first access; later calls return the same list object.
        if (!initialized) {
            initRegistry();
        }
        return allItems;
    }

    /**
     * Forces a reload of the registry and clears the known server prices.
     */
    public synchronized void reloadRegistry() {
        // Clearing the prices first means a rebuilt automatic list uses baseline prices until the
        // next server update.
        this.initialized = false;
        this.serverPrices.clear();
        initRegistry();
    }

    /**
     * Must run under the instance lock, since it clears and refills allItems; every caller shown
     * is synchronized.
     */
    private void initRegistry() {
        allItems.clear();

        // Try loading custom catalog from config/jalrevan/market_catalog.json
        File configFile = null;
        // Any failure while reading the game directory is swallowed, and the search moves on to
        // the path relative to the working directory.
        try {
            if (Minecraft.getInstance().gameDirectory != null) {
                File resolved = new File(Minecraft.getInstance().gameDirectory, "config/jalrevan/market_catalog.json");
                if (resolved.exists()) {
                    configFile = resolved;
                }
            }
        } catch (Throwable ignored) {}

        if (configFile == null) {
            File localFile = new File("config/jalrevan/market_catalog.json");
            if (localFile.exists()) {
                configFile = localFile;
            }
        }

        if (configFile != null && configFile.exists()) {
            // In each listing, "id" is required; if it is missing, the exception is caught and the
            // catalog is dropped. Defaults are name = id, price 100 and stock 999999.
            try (FileReader reader = new FileReader(configFile)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                if (root.has("listings")) {
                    JsonArray listings = root.getAsJsonArray("listings");
                    for (JsonElement el : listings) {
                        JsonObject obj = el.getAsJsonObject();
                        String id = obj.get("id").getAsString();
                        String name = obj.has("name") ? obj.get("name").getAsString() : id;
                        int price = obj.has("unitPrice") ? obj.get("unitPrice").getAsInt() : 100;
                        int count = obj.has("count") ? obj.get("count").getAsInt() : 999999;

                        // Ids that do not parse or are not in the item registry are skipped
                        // without an error.
                        ResourceLocation rLoc = ResourceLocation.tryParse(id);
                        if (rLoc != null && BuiltInRegistries.ITEM.containsKey(rLoc)) {
                            Item item = BuiltInRegistries.ITEM.get(rLoc);
                            if (item == null || item == Items.AIR) continue;
                            
                            ItemStack stack = new ItemStack(item);
                            CatalogGroup group = new CatalogGroup(id, name, count, price, "global");
                            group.stack = stack;
                            allItems.add(group);
                            
                            // Store in server prices override as well
                            serverPrices.put(id.toLowerCase(Locale.ROOT), price);
                        }
                    }
                    // If there is no "listings" key or no entry matched a real item, control falls
                    // through to the automatic scan.
                    if (!allItems.isEmpty()) {
                        allItems.sort(Comparator.comparing(a -> a.name.toLowerCase(Locale.ROOT)));
                        initialized = true;
                        return;
                    }
                }
            } catch (Exception e) {
                // Fall back to automatic registry if config parsing fails
                allItems.clear();
            }
        }

        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            ResourceLocation rLoc = BuiltInRegistries.ITEM.getKey(item);
            if (rLoc == null) continue;

            String ns = rLoc.getNamespace().toLowerCase(Locale.ROOT);
            String path = rLoc.getPath().toLowerCase(Locale.ROOT);
            String fullId = rLoc.toString();

            // Purge faulty or unwanted items
            if (PURGED_NAMESPACES.contains(ns) || (ns.equals("irons_spellbooks") && !path.equals("upgrade_orb") && !path.equals("lightning_upgrade_orb"))) {
                continue;
            }
            // These are substring tests on the path, so any item whose path merely contains one of
            // these words, such as "debug", is dropped as well.
            if (path.contains("spawn_egg") || path.contains("debug") || path.contains("barrier") || 
                    path.contains("structure_") || path.contains("command_block") || path.contains("jigsaw") || 
                    path.contains("test_") || path.contains("airship_marker") || path.contains("light_block") || 
                    path.contains("reinforced_deepslate") || path.contains("bedrock")) {
                continue;
            }

            ItemStack stack = new ItemStack(item);
            String name = stack.getHoverName().getString();
            // Uses a stored server price if one exists, otherwise the keyword estimate.
            int price = getPrice(fullId);

            CatalogGroup group = new CatalogGroup(fullId, name, 999999, price, "global");
            group.stack = stack;
            allItems.add(group);
        }

        allItems.sort(Comparator.comparing(a -> a.name.toLowerCase(Locale.ROOT)));
        initialized = true;
    }

    /**
     * Determines the client-side estimated price for an item.
     */
    public int getPrice(String id) {
        // Null or empty ids get the default of 100.
        if (id == null || id.isEmpty()) return 100;
        String lid = id.toLowerCase(Locale.ROOT);
        
        // Direct lookup in server-pushed prices
        if (serverPrices.containsKey(lid)) {
            return serverPrices.get(lid);
        }

        // Otherwise estimate from the item id
        return (int) getBaselinePrice(lid);
    }

    /**
     * Default baseline value estimated from keywords in the item id.
     */
    public static long getBaselinePrice(String lid) {
        // The first matching keyword wins, so order matters. diamond_horse_armor returns 45000
        // here, before the diamond branch would give it 2500. The result never exceeds 500000, so
        // getPrice's int cast loses nothing.
        if (lid.contains("dragon_egg")) return 500000;
        if (lid.contains("elytra") || lid.contains("heavy_core")) return 150000;
        if (lid.contains("beacon")) return 120000;
        if (lid.contains("nether_star")) return 100000;
        if (lid.contains("enchanted_golden_apple")) return 80000;
        if (lid.contains("diamond_horse_armor") || lid.contains("totem_of_undying")) return 45000;
        if (lid.contains("golden_horse_armor")) return 12000;
        if (lid.contains("iron_horse_armor")) return 4500;
        if (lid.contains("saddle")) return 2500;
        // The "axe" test also matches "pickaxe". For "minecraft:netherite_pickaxe" this returns
        // 122000, and for "minecraft:netherite_ingot" it returns 40000.
        if (lid.contains("netherite")) {
            if (lid.contains("pickaxe") || lid.contains("axe") || lid.contains("sword")) return 122000;
            if (lid.contains("chestplate") || lid.contains("leggings")) return 130000;
            return 40000;
        }
        if (lid.contains("diamond")) {
            if (lid.contains("pickaxe") || lid.contains("axe")) return 7896;
            if (lid.contains("sword")) return 5750;
            if (lid.contains("chestplate")) return 23000;
            if (lid.contains("leggings")) return 20000;
            return 2500;
        }
        // golden_horse_armor was already handled above. Here "minecraft:golden_sword" returns 1400
        // and "minecraft:gold_ingot" returns 600.
        if (lid.contains("gold") || lid.contains("golden")) {
            if (lid.contains("pickaxe") || lid.contains("axe")) return 1911;
            if (lid.contains("sword")) return 1400;
            if (lid.contains("chestplate")) return 5500;
            if (lid.contains("leggings")) return 4800;
            return 600;
        }
        if (lid.contains("iron")) {
            if (lid.contains("pickaxe") || lid.contains("axe")) return 966;
            if (lid.contains("sword")) return 700;
            if (lid.contains("chestplate")) return 2760;
            if (lid.contains("leggings")) return 2415;
            return 300;
        }
        if (lid.contains("stone")) {
            if (lid.contains("pickaxe") || lid.contains("axe")) return 92;
            if (lid.contains("sword")) return 60;
            return 30;
        }
        // Here "minecraft:wooden_pickaxe" returns 111, and any other id containing "wood" returns
        // 100.
        if (lid.contains("wooden") || lid.contains("wood")) {
            if (lid.contains("pickaxe") || lid.contains("axe")) return 111;
            if (lid.contains("sword")) return 70;
            return 100;
        }
        if (lid.contains("leather")) return 100;
        if (lid.contains("stick")) return 10;
        if (lid.contains("cobble") || lid.contains("plank")) return 20;
        return 100;
    }
}
