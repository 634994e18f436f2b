/*
 * Builds and filters the technology tree shown to the player, with every member static.
 * ensureInitialized reads TechnologyLevelRegistry once, turns each id into an item stack, sorts it
 * into a category by namespace and files it under its level; the list getters call it first. The
 * filter fields currentCategory and showOnlyLocked, together with the pilot level and XP set
 * through setPilotData, decide which levels and items the getters return and the ratio
 * getProgressRatio reports.
 */
package com.zaldetia.market;

import dev.jalrevan.progression.TechnologyLevelRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

/**
 * Service that manages Technology Tree data (Create, Aeronautics, Big Cannons, Sensors).
 */
public class TechDataService {
    
    // Pilot progress and filter state
    public static int currentLevel = 1;
    public static int currentXP = 0;
    /**
     * "ALL" turns the category filter off; any other value must equal a TechItem category exactly.
     */
    public static String currentCategory = "ALL";
    public static boolean showOnlyLocked = false;
    
    // Tech data structure
    public record TechItem(String id, String name, int level, ItemStack stack, String category) {}
    
    // Items mapping level -> list of items
    private static final Map<Integer, List<TechItem>> ITEMS_BY_LEVEL = new TreeMap<>();
    /**
     * Set only after a full scan, so the registry is read once per run and later registry changes
     * are not picked up.
     */
    private static boolean initialized = false;
    
    public static void setPilotData(int level, int xp) {
        // Clamps to level 1 and 0 XP, so negative input cannot push the progress math below its
        // start.
        currentLevel = Math.max(1, level);
        currentXP = Math.max(0, xp);
    }
    
    public static void ensureInitialized() {
        if (initialized) return;
        
        ITEMS_BY_LEVEL.clear();
        
        // Scan technologies from dev.jalrevan.progression.TechnologyLevelRegistry
        Map<String, TechnologyLevelRegistry.TechInfo> allTechs = TechnologyLevelRegistry.getAll();
        
        for (Map.Entry<String, TechnologyLevelRegistry.TechInfo> entry : allTechs.entrySet()) {
            String itemId = entry.getKey();
            TechnologyLevelRegistry.TechInfo info = entry.getValue();
            
            ItemStack stack = ItemStack.EMPTY;
            try {
                // Tries the item registry first, then a block's item form; ids that fail to parse,
                // are unknown or map to air leave the stack empty and the entry is skipped.
                ResourceLocation rl = ResourceLocation.tryParse(itemId);
                if (rl != null) {
                    if (BuiltInRegistries.ITEM.containsKey(rl)) {
                        stack = new ItemStack((ItemLike) BuiltInRegistries.ITEM.get(rl));
                    } else if (BuiltInRegistries.BLOCK.containsKey(rl)) {
                        Block block = BuiltInRegistries.BLOCK.get(rl);
                        if (block != null && block.asItem() != Items.AIR) {
                            stack = new ItemStack(block.asItem());
                        }
                    }
                }
            } catch (Exception ignored) {}
            
            if (stack.isEmpty()) continue;
            
            // Auto-categorize based on prefix
            String cat = "CREATE";
            if (itemId.startsWith("aeronautics:")) cat = "AERO";
            else if (itemId.startsWith("createbigcannons:")) cat = "CANNON";
            else if (itemId.startsWith("simulated:") || itemId.startsWith("offroad:")) cat = "SENSORS";
            
            TechItem techItem = new TechItem(itemId, info.name(), info.level(), stack, cat);
            ITEMS_BY_LEVEL.computeIfAbsent(info.level(), k -> new ArrayList<>()).add(techItem);
        }
        
        // Sort items in each level by name
        for (List<TechItem> list : ITEMS_BY_LEVEL.values()) {
            // Levels are already ascending because the map is a TreeMap; this orders the items
            // within each level by display name.
            list.sort(Comparator.comparing(TechItem::name));
        }
        
        initialized = true;
    }
    
    public static List<Integer> getAvailableLevels() {
        ensureInitialized();
        List<Integer> active = new ArrayList<>();
        for (Map.Entry<Integer, List<TechItem>> entry : ITEMS_BY_LEVEL.entrySet()) {
            int lvl = entry.getKey();
            
            // Check filters
            if (showOnlyLocked && lvl <= currentLevel) continue;
            
            boolean hasItems = false;
            for (TechItem item : entry.getValue()) {
                if ("ALL".equals(currentCategory) || item.category().equals(currentCategory)) {
                    hasItems = true;
                    break;
                }
            }
            
            if (hasItems) {
                active.add(lvl);
            }
        }
        return active;
    }
    
    public static List<TechItem> getItemsForLevel(int level) {
        ensureInitialized();
        // With "ALL" the stored list itself is returned; otherwise a new filtered list, empty for
        // unknown levels.
        List<TechItem> list = ITEMS_BY_LEVEL.getOrDefault(level, Collections.emptyList());
        if ("ALL".equals(currentCategory)) return list;
        
        List<TechItem> filtered = new ArrayList<>();
        for (TechItem item : list) {
            if (item.category().equals(currentCategory)) {
                filtered.add(item);
            }
        }
        return filtered;
    }
    
    public static String getRankTitle(int level) {
        if (level < 5) return "Celestial Deckhand";
        if (level < 10) return "Ether Sailor";
        if (level < 15) return "Aeronaut Helmsman";
        if (level < 20) return "Cloud Navigator";
        if (level < 30) return "Corsair Captain";
        if (level < 40) return "Fleet Master";
        if (level < 50) return "Commandant d'Escadre";
        return "Supreme Admiral";
    }
    
    public static int getStartXP(int level) {
        // Level 1 and below always start at 0 XP, whatever the registry says.
        return level <= 1 ? 0 : TechnologyLevelRegistry.getXPForLevel(level);
    }
    
    public static int getEndXP(int level) {
        // From level 50 up there is no next level to read, so the bar ends 1000 XP past the start
        // of level 50.
        return level >= 50 ? (getStartXP(50) + 1000) : TechnologyLevelRegistry.getXPForLevel(level + 1);
    }
    
    public static float getProgressRatio() {
        int start = getStartXP(currentLevel);
        int end = getEndXP(currentLevel);
        // The floor of 1 avoids dividing by zero when start and end coincide; the result is
        // clamped to 0..1, e.g. start 100, end 300 and 150 XP give 50 / 200 = 0.25.
        int needed = Math.max(1, end - start);
        int acquired = Math.max(0, currentXP - start);
        return (float) Math.max(0, Math.min(needed, acquired)) / (float) needed;
    }
}
