/*
 * Gives a starting price for an item id in three steps. It first checks a fixed table of anchor
 * prices, then a cache of earlier results. Otherwise it walks a cascade of substring tests on the
 * id, where the first matching rule sets the price. The cascade result is stored in the cache, so
 * each new id is evaluated once. The anchor table is filled once in a static block and only read
 * after that. The cache is the only state that grows.
 */
package dev.jalrevan.economy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeCostEvaluator {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeCostEvaluator.class);

    /**
     * Keys are lowercase, matching the lowercased lookup key, so "Minecraft:Dirt" still finds 15.
     */
    private static final Map<String, Long> RAW_ANCHORS = new HashMap<>();
    /**
     * Holds only cascade results, never anchors. Entries are never removed here, so it gains one
     * entry per distinct id evaluated.
     */
    private static final Map<String, Long> EVALUATED_CACHE = new ConcurrentHashMap<>();

    static {
        // Earth & Stone
        RAW_ANCHORS.put("minecraft:dirt", 15L);
        RAW_ANCHORS.put("minecraft:sand", 15L);
        RAW_ANCHORS.put("minecraft:gravel", 15L);
        RAW_ANCHORS.put("minecraft:cobblestone", 20L);
        RAW_ANCHORS.put("minecraft:stone", 30L);
        RAW_ANCHORS.put("minecraft:andesite", 30L);
        RAW_ANCHORS.put("minecraft:diorite", 30L);
        RAW_ANCHORS.put("minecraft:granite", 30L);
        
        // Woods
        RAW_ANCHORS.put("minecraft:oak_log", 100L);
        RAW_ANCHORS.put("minecraft:spruce_log", 100L);
        RAW_ANCHORS.put("minecraft:birch_log", 100L);
        RAW_ANCHORS.put("minecraft:jungle_log", 100L);
        RAW_ANCHORS.put("minecraft:acacia_log", 100L);
        RAW_ANCHORS.put("minecraft:dark_oak_log", 100L);
        RAW_ANCHORS.put("minecraft:mangrove_log", 100L);
        RAW_ANCHORS.put("minecraft:cherry_log", 100L);

        // Minerals & Resources
        RAW_ANCHORS.put("minecraft:coal", 80L);
        RAW_ANCHORS.put("minecraft:raw_copper", 120L);
        RAW_ANCHORS.put("minecraft:copper_ingot", 150L);
        RAW_ANCHORS.put("minecraft:raw_iron", 250L);
        RAW_ANCHORS.put("minecraft:iron_ingot", 300L);
        RAW_ANCHORS.put("minecraft:raw_gold", 500L);
        RAW_ANCHORS.put("minecraft:gold_ingot", 600L);
        RAW_ANCHORS.put("minecraft:redstone", 100L);
        RAW_ANCHORS.put("minecraft:lapis_lazuli", 100L);
        RAW_ANCHORS.put("minecraft:diamond", 2500L);
        RAW_ANCHORS.put("minecraft:emerald", 1500L);
        // The anchor matters here: without it, "netherite_scrap" would fall into the netherite
        // branch and get 40000 instead of 10000.
        RAW_ANCHORS.put("minecraft:netherite_scrap", 10000L);

        // Flowers
        RAW_ANCHORS.put("minecraft:dandelion", 100L);
        RAW_ANCHORS.put("minecraft:poppy", 100L);
        RAW_ANCHORS.put("minecraft:blue_orchid", 100L);
        RAW_ANCHORS.put("minecraft:allium", 100L);
        RAW_ANCHORS.put("minecraft:azure_bluet", 100L);
        RAW_ANCHORS.put("minecraft:red_tulip", 100L);
        RAW_ANCHORS.put("minecraft:orange_tulip", 100L);
        RAW_ANCHORS.put("minecraft:white_tulip", 100L);
        RAW_ANCHORS.put("minecraft:pink_tulip", 100L);
        RAW_ANCHORS.put("minecraft:oxeye_daisy", 100L);
        RAW_ANCHORS.put("minecraft:cornflower", 100L);
        RAW_ANCHORS.put("minecraft:lily_of_the_valley", 100L);
        RAW_ANCHORS.put("minecraft:sunflower", 120L);

        // Basic Materials
        RAW_ANCHORS.put("minecraft:string", 60L);
        RAW_ANCHORS.put("minecraft:white_wool", 100L);
        RAW_ANCHORS.put("minecraft:feather", 50L);
        RAW_ANCHORS.put("minecraft:gunpowder", 200L);
        RAW_ANCHORS.put("minecraft:bone", 60L);
        RAW_ANCHORS.put("minecraft:leather", 100L);

        // Crops & Farming
        RAW_ANCHORS.put("minecraft:wheat", 50L);
        RAW_ANCHORS.put("minecraft:bread", 100L);
        RAW_ANCHORS.put("minecraft:carrot", 50L);
        RAW_ANCHORS.put("minecraft:potato", 50L);
        RAW_ANCHORS.put("minecraft:sugar_cane", 60L);
        // Anchors are checked before the cascade, so slime_ball costs 250 even though the
        // cascade's slime_ball rule returns 200.
        RAW_ANCHORS.put("minecraft:slime_ball", 250L);

        // Create Base Anchors
        RAW_ANCHORS.put("create:raw_zinc", 150L);
        RAW_ANCHORS.put("create:zinc_ingot", 200L);
        RAW_ANCHORS.put("create:brass_ingot", 400L);
        RAW_ANCHORS.put("create:super_glue", 1500L);
    }

    public static void setServer(MinecraftServer server) {
    }

    /**
     * Lookup order is anchor, then cache, then cascade. For example, "minecraft:iron_ingot"
     * returns 300 from the table, while "minecraft:iron_bars" is evaluated, cached and returns 300
     * from the iron branch.
     */
    public static long getInitialStartingPrice(String itemId) {
        // A null or empty id returns 100 and is not cached.
        if (itemId == null || itemId.isEmpty()) return 100L;
        String key = itemId.toLowerCase(Locale.ROOT);

        // 1. Return anchor price immediately if cataloged
        if (RAW_ANCHORS.containsKey(key)) {
            return RAW_ANCHORS.get(key);
        }

        // 2. Return evaluated cache if already calculated
        if (EVALUATED_CACHE.containsKey(key)) {
            return EVALUATED_CACHE.get(key);
        }

        // 3. Fallback: Evaluate dynamically based on hierarchical keywords, item types, and rarities
        long evaluated = evaluateCategory(key);
        EVALUATED_CACHE.put(key, evaluated);
        return evaluated;
    }

    /**
     * Matching uses substrings anywhere in "namespace:path", so order decides the price.
     * "minecraft:sandstone" hits the stone branch (30) before the sand rule (15) is reached.
     */
    private static long evaluateCategory(String id) {
        // Legendary & Uncraftable Items (Treasures)
        if (id.contains("dragon_egg")) return 500000L;
        if (id.contains("elytra") || id.contains("heavy_core")) return 150000L;
        if (id.contains("beacon")) return 120000L;
        if (id.contains("nether_star")) return 100000L;
        // This rule must come before the gold branch, which would otherwise price the item at 600.
        if (id.contains("enchanted_golden_apple")) return 80000L;
        if (id.contains("dragon_head") || id.contains("conduit") || id.contains("upgrade_orb")) return 60000L;
        if (id.contains("trident") || id.contains("heart_of_the_sea") || id.contains("recovery_compass")) return 50000L;
        if (id.contains("totem_of_undying") || id.contains("diamond_horse_armor")) return 45000L;
        if (id.contains("music_disc") || id.contains("smithing_template")) return 30000L;
        if (id.contains("wither_skeleton_skull") || id.contains("ominous_trial_key")) return 25000L;
        if (id.contains("golden_horse_armor") || id.contains("ominous_bottle")) return 12000L;
        // These substrings are broad, so any id containing "head" that passed the earlier, more
        // specific rules, such as a creeper head, gets 10000.
        if (id.contains("skull") || id.contains("head") || id.contains("trial_key")) return 10000L;
        if (id.contains("sponge")) return 8000L;
        // Checked ahead of the iron branch, which would otherwise return 300.
        if (id.contains("iron_horse_armor")) return 4500L;
        if (id.contains("saddle")) return 2500L;

        // Endgame / Heavy Alloy Items
        if (id.contains("netherite")) {
            if (id.contains("chestplate") || id.contains("leggings")) return 65000L;
            if (id.contains("helmet") || id.contains("boots")) return 58000L;
            if (id.contains("pickaxe") || id.contains("axe") || id.contains("sword")) return 55000L;
            return 40000L;
        }

        // Diamond Tools & Armor
        if (id.contains("diamond")) {
            if (id.contains("chestplate") || id.contains("leggings")) return 20000L;
            if (id.contains("helmet") || id.contains("boots")) return 13000L;
            if (id.contains("pickaxe") || id.contains("axe")) return 8600L;
            if (id.contains("sword") || id.contains("hoe")) return 5750L;
            if (id.contains("shovel")) return 2900L;
            return 2500L;
        }

        // Gold Tools & Armor
        if (id.contains("gold") || id.contains("golden")) {
            if (id.contains("chestplate") || id.contains("leggings")) return 5000L;
            if (id.contains("helmet") || id.contains("boots")) return 3000L;
            if (id.contains("pickaxe") || id.contains("axe")) return 2100L;
            if (id.contains("sword")) return 1400L;
            return 600L;
        }

        // Iron Tools & Armor
        if (id.contains("iron")) {
            if (id.contains("chestplate") || id.contains("leggings")) return 2600L;
            if (id.contains("helmet") || id.contains("boots")) return 1500L;
            if (id.contains("pickaxe") || id.contains("axe")) return 1050L;
            if (id.contains("sword")) return 700L;
            if (id.contains("shovel")) return 350L;
            return 300L;
        }

        // Stone Tools (redstone items are priced further down)
        if (id.contains("stone") && !id.contains("redstone")) {
            if (id.contains("pickaxe") || id.contains("axe")) return 95L;
            if (id.contains("sword")) return 60L;
            return 30L;
        }

        // Wooden Tools
        if (id.contains("wooden") || id.contains("wood")) {
            if (id.contains("pickaxe") || id.contains("axe")) return 110L;
            if (id.contains("sword")) return 70L;
            return 100L;
        }

        // Create Machinery Blocks & Components
        if (id.contains("engine") || id.contains("burner") || id.contains("boiler")) return 3000L;
        if (id.contains("propeller") || id.contains("bearing") || id.contains("chain_drive")) return 1500L;
        if (id.contains("gearbox") || id.contains("clutch") || id.contains("gearshift")) return 500L;
        if (id.contains("brass")) return 400L;

        // Consumables & Items
        if (id.contains("gunpowder") || id.contains("slime_ball")) return 200L;
        // Catches ids not matched above, such as "exposed_copper", which gets 150.
        if (id.contains("copper") || id.contains("zinc")) return 150L;
        if (id.contains("redstone") || id.contains("lapis") || id.contains("wool") || id.contains("leather")) return 100L;
        if (id.contains("coal") || id.contains("charcoal") || id.contains("sapling")) return 80L;
        if (id.contains("seed") || id.contains("wheat") || id.contains("carrot") || id.contains("potato")) return 50L;
        // Any id containing "stone" has already returned above, so this rule only prices ids like
        // "cobbled_deepslate" or "oak_planks", at 20.
        if (id.contains("cobble") || id.contains("plank") || id.contains("slab")) return 20L;
        if (id.contains("sand") || id.contains("gravel") || id.contains("dirt")) return 15L;
        if (id.contains("stick")) return 10L;

        // Default Catch-all for common blocks/items
        return 100L;
    }
}
