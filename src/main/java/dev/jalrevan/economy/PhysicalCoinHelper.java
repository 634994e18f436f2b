package dev.jalrevan.economy;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/**
 * Utilities for creating and recognising physical coins (gold, silver, bronze)
 * and reading their value in Bronze.
 */
public class PhysicalCoinHelper {
    // Conversion constants
    public static final long VALUE_GOLD   = 1_000_000L; // 1 Gold = 1M Bronze
    /**
     * Value per single coin in Bronze. For example, 3 silver and 5 bronze are worth 3 005.
     */
    public static final long VALUE_SILVER = 1_000L;     // 1 Silver = 1K Bronze
    public static final long VALUE_BRONZE = 1L;         // 1 Bronze = 1 point

    /**
     * Creates a physical Gold Coin item with tracked monetary value.
     */
    public static ItemStack createGoldCoin(int count) {
        // This is a plain vanilla gold nugget. Only the value tag set below tells it apart; name
        // and lore are for display only.
        ItemStack stack = new ItemStack(Items.GOLD_NUGGET, count); // Base item
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("§6🪙 Pi\u00e8ce d'Or"));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("§7Monnaie officielle"),
                Component.literal("§e+1 000 000 Bronze (Compte Bancaire)")
        )));
        
        // Store the coin value in CustomData
        CompoundTag tag = new CompoundTag();
        // The "poh_coin_val" key must match the one read by isPhysicalCoin and getCoinValue.
        tag.putLong("poh_coin_val", VALUE_GOLD);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * Creates a physical Silver Coin item with tracked monetary value.
     */
    public static ItemStack createSilverCoin(int count) {
        // This is a plain vanilla iron nugget. Only the value tag tells it apart.
        ItemStack stack = new ItemStack(Items.IRON_NUGGET, count);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("§f🪙 Pi\u00e8ce d'Argent"));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("§7Monnaie officielle"),
                Component.literal("§f+1 000 Bronze (Compte Bancaire)")
        )));
        
        CompoundTag tag = new CompoundTag();
        tag.putLong("poh_coin_val", VALUE_SILVER);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * Creates a physical Bronze Coin item with tracked monetary value.
     */
    public static ItemStack createBronzeCoin(int count) {
        // This is a plain vanilla copper ingot. Only the value tag tells it apart.
        ItemStack stack = new ItemStack(Items.COPPER_INGOT, count);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("§c🪙 Pi\u00e8ce de Bronze"));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("§7Monnaie officielle"),
                Component.literal("§c+1 Bronze (Compte Bancaire)")
        )));
        
        CompoundTag tag = new CompoundTag();
        tag.putLong("poh_coin_val", VALUE_BRONZE);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * Tests whether the stack is a physical coin: tagged with a coin value,
     * or an item whose id looks like a coin.
     */
    public static boolean isPhysicalCoin(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        
        // Check the custom data tag
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            // copyTag returns a copy, and it is only read here.
            CompoundTag tag = data.copyTag();
            if (tag.contains("poh_coin_val")) {
                return true;
            }
        }
        
        // Fallback: match coin-like item ids
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().toLowerCase();
        // Substrings are matched anywhere in the full id, namespace included. Such items count as
        // coins even when getCoinValue finds no value for them and returns 0.
        if (path.contains("coin_") || path.contains("doubloon")) {
            return true;
        }
        
        return false;
    }

    /**
     * Returns the monetary value in Bronze points of a single coin of this stack.
     */
    public static long getCoinValue(ItemStack stack) {
        // The value is for one coin, so callers multiply by the stack count.
        if (stack == null || stack.isEmpty()) return 0;
        
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            CompoundTag tag = data.copyTag();
            if (tag.contains("poh_coin_val")) {
                // A value tag takes precedence over any id match.
                return tag.getLong("poh_coin_val");
            }
        }
        
        // Otherwise map coin-like item ids to their Bronze value
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().toLowerCase();
        if (path.contains("coin_gold") || path.contains("gold_doubloon")) {
            return VALUE_GOLD;
        }
        if (path.contains("coin_silver") || path.contains("silver_doubloon") || path.contains("coin_iron")) {
            return VALUE_SILVER;
        }
        if (path.contains("coin_bronze") || path.contains("bronze_doubloon") || path.contains("coin_copper")) {
            return VALUE_BRONZE;
        }
        
        // Unrecognised ids are worth 0.
        return 0;
    }
}
