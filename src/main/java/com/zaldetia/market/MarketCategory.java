/*
 * Sorts market items into six categories by testing the lower-cased item id for substrings,
 * prefixes and exact values. ALL accepts everything. ESSENTIALS first rejects any id holding a
 * decoration fragment, then accepts through an ordered chain of keyword groups, namespaces and
 * exact ids. The other four categories are each a single keyword test. Category data is fixed per
 * constant, and matching keeps no state between calls.
 */
package com.zaldetia.market;

import java.util.Locale;

public enum MarketCategory {
    ESSENTIALS("★ Essentiels", "Key resources, ingots, crops, raw wood and useful components."),
    ALL("★ Tous", "Full Catalog (3,555 items with decorative variants)."),
    MINERALS("★ Minerais", "Ores, ingots, nuggets, gems, coal, redstone and stones."),
    NATURE("★ Nature", "Raw logs, saplings, crops, seeds, flowers and food."),
    TECH("★ Techno", "Create, Aeronautics, rouages, convoyeurs, moteurs et automatisation."),
    EQUIPMENT("★ Combat", "Weapons, armor, tools, ammunition, potions and monster drops.");

    /**
     * Both fields are set once per constant by the constructor and are read directly.
     */
    public final String label;
    public final String tooltip;

    MarketCategory(String label, String tooltip) {
        this.label = label;
        this.tooltip = tooltip;
    }

    /**
     * These decoration fragments apply to ESSENTIALS only. They match anywhere in the id, so "bed"
     * also hits "minecraft:bedrock" and "wall" hits "minecraft:wall_torch".
     */
    private static final String[] DECORATIONS = {
            "stairs", "slab", "wall", "fence", "gate", "trapdoor", "door", "pressure_plate", "button",
            "sign", "carpet", "glazed", "concrete_powder", "candle", "bed", "banner", "pottery_sherd",
            "smithing_template", "music_disc", "pattern", "pane", "grate", "bulb", "chiseled", "cut_",
            "smooth_", "polished_", "waxed_", "potted_", "flower_pot"
    };

    /**
     * Only the id is examined. A null id becomes an empty string, which contains none of the
     * needles below, so every category except ALL rejects it.
     */
    public boolean matches(String id, String name) {
        if (this == ALL) return true;
        String low = id != null ? id.toLowerCase(Locale.ROOT) : "";

        // Rules are tried in order, and the first hit returns true. The food test strips
        // "leggings" from the id first, so "minecraft:iron_leggings" becomes "minecraft:iron_" and
        // is not counted as food through "egg".
        if (this == ESSENTIALS) {
            // Essentiels: Exclure massivement tous les blocs décoratifs
            for (String dec : DECORATIONS) {
                // This rejection runs before any accepting rule. For example,
                // "minecraft:quartz_stairs" would match "quartz" below, but it is rejected here on
                // "stairs".
                if (low.contains(dec)) return false;
            }

            // Armure de vol spécifique (Elytra)
            if (low.contains("elytra")) return true;

            // Matières premières brutes et métaux
            if (containsAny(low, "raw_", "_ingot", "_nugget", "diamond", "emerald", "coal", "charcoal", "redstone", "lapis_lazuli", "amethyst", "quartz", "obsidian", "flint")) return true;

            // Bois : bûches, bois bruts et saplings
            if (low.endsWith("_log") || low.endsWith("_wood") || low.endsWith("_sapling")) return true;

            // Alimentation et agriculture de base
            if (containsAny(low.replace("leggings", ""), "wheat", "carrot", "potato", "beetroot", "apple", "bread", "golden_apple", "golden_carrot", "cooked_", "sugar_cane", "bamboo", "cactus", "melon", "pumpkin", "berries", "egg", "honey_bottle")) return true;

            // Combat : Mobs drops
            if (containsAny(low, "rotten_flesh", "bone", "gunpowder", "string", "spider_eye", "ender_pearl", "blaze_rod", "slime_ball", "ghast_tear", "magma_cream", "leather", "feather", "membrane", "prismarine", "shulker_shell")) return true;

            // Blocs bruts et essentiels
            if (low.equals("minecraft:cobblestone") || low.equals("minecraft:stone") || low.equals("minecraft:deepslate") ||
                low.equals("minecraft:dirt") || low.equals("minecraft:sand") || low.equals("minecraft:gravel") ||
                low.equals("minecraft:clay") || low.equals("minecraft:glass") || low.equals("minecraft:torch")) return true;

            // Récipients, outils de base et utilitaires fondamentaux
            if (low.equals("minecraft:bucket") || low.equals("minecraft:water_bucket") || low.equals("minecraft:lava_bucket") || low.equals("minecraft:milk_bucket") ||
                low.equals("minecraft:arrow") || low.equals("minecraft:shears") || low.equals("minecraft:name_tag") || low.equals("minecraft:saddle") || low.equals("minecraft:lead")) return true;

            // This accepts a whole namespace by prefix, while the next test admits only a listed
            // set of exact ids from another namespace.
            if (low.startsWith("aeronautics:")) return true;
            if (low.equals("create:wrench") || low.equals("create:super_glue") || low.equals("create:goggles") ||
                low.equals("create:shaft") || low.equals("create:cogwheel") || low.equals("create:large_cogwheel") ||
                low.equals("create:belt_connector") || low.equals("create:gearbox") || low.equals("create:water_wheel") ||
                low.equals("create:large_water_wheel") || low.equals("create:windmill_bearing") || low.equals("create:mechanical_press") ||
                low.equals("create:mechanical_mixer") || low.equals("create:basin") || low.equals("create:chute") ||
                low.equals("create:andesite_funnel") || low.equals("create:brass_funnel") || low.equals("create:crushed_raw_iron") ||
                low.equals("create:crushed_raw_gold") || low.equals("create:crushed_raw_copper") || low.equals("create:crushed_raw_zinc") ||
                low.equals("create:white_sail")) return true;

            // Outils et équipements lourds ciblés
            if (containsAny(low, "iron_sword", "iron_pickaxe", "iron_axe", "diamond_sword", "diamond_pickaxe", "diamond_axe", "bow", "crossbow", "shield")) return true;

            // An id that passed the decoration filter but met none of the rules above is not
            // essential.
            return false;
        }

        // This is a single substring test, so the metal names match anywhere:
        // "minecraft:iron_door" counts as a mineral through "iron", and "minecraft:gold_block"
        // through "gold".
        if (this == MINERALS) {
            return containsAny(low, "ore", "raw_", "_ingot", "_nugget", "diamond", "emerald", "coal", "charcoal", "copper", "zinc", "iron", "gold", "netherite", "redstone", "lapis", "quartz", "amethyst", "brass", "cobblestone", "deepslate", "obsidian", "granite", "diorite", "andesite", "calcite", "tuff", "basalt", "blackstone");
        }

        // "egg" counts only when "leggings" is absent. "minecraft:egg" matches;
        // "minecraft:leather_leggings" still matches through "leather"; "minecraft:iron_leggings"
        // matches nothing.
        if (this == NATURE) {
            return containsAny(low, "_log", "_wood", "_sapling", "_leaves", "seed", "wheat", "carrot", "potato", "beetroot", "apple", "bread", "berry", "berries", "flower", "tulip", "rose", "orchid", "dandelion", "daisy", "cornflower", "allium", "peony", "sunflower", "lilac", "poppy", "mushroom", "fungus", "sugar_cane", "bamboo", "cactus", "melon", "pumpkin", "feather", "leather", "wool", "porkchop", "beef", "chicken", "mutton", "fish", "salmon", "cod", "honey", "honeycomb")
                    || (low.contains("egg") && !low.contains("leggings"));
        }

        if (this == TECH) {
            // Namespace prefixes are checked first, so any item from those three namespaces is
            // technical whatever its name. The keyword list then catches vanilla parts such as
            // "minecraft:powered_rail" or "minecraft:piston".
            if (low.startsWith("create:") || low.startsWith("aeronautics:") || low.startsWith("addon_gancho:")) return true;
            if (low.contains("elytra")) return true;
            return containsAny(low, "gear", "shaft", "cog", "bearing", "casing", "engine", "burner", "propeller", "envelope", "sail", "flywheel", "clutch", "gearshift", "belt", "chute", "funnel", "press", "mixer", "basin", "wrench", "goggles", "piston", "observer", "repeater", "comparator", "hopper", "dispenser", "dropper", "rail", "minecart");
        }

        // Substrings again, so "axe" already covers "minecraft:diamond_pickaxe", and "arrow"
        // covers "minecraft:spectral_arrow".
        if (this == EQUIPMENT) {
            return containsAny(low, "sword", "axe", "pickaxe", "shovel", "hoe", "helmet", "chestplate", "leggings", "boots", "shield", "bow", "crossbow", "arrow", "potion", "tnt", "cannon", "gunpowder", "bone", "string", "spider_eye", "ender_pearl", "blaze_rod", "ghast_tear", "slime_ball", "rotten_flesh", "prismarine", "elytra");
        }

        // Reached only by a constant without its own branch; each of the six current constants
        // returns earlier.
        return false;
    }

    /**
     * Returns true on the first needle found, and false when there are no needles. target must not
     * be null; matches guarantees this by mapping a null id to an empty string.
     */
    private static boolean containsAny(String target, String... needles) {
        for (String needle : needles) {
            if (target.contains(needle)) return true;
        }
        return false;
    }
}
