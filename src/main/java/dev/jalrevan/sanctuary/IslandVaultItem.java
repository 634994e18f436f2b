/*
 * Holds one vault entry as public fields with a no-argument constructor: registry id, display
 * name, count, damage, and optionally the stack's full SNBT. fromItemStack fills the entry,
 * keeping SNBT only for protected items or those with custom data. toItemStack rebuilds a stack,
 * preferring that SNBT and otherwise recreating the bare item from its id and damage.
 */
package dev.jalrevan.sanctuary;

import dev.jalrevan.security.SoulboundSecurityListener;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IslandVaultItem {
    private static final Logger LOGGER = LoggerFactory.getLogger(IslandVaultItem.class);
    public String id;
    public String name;
    public int count;
    public int damage; // Pour l'usure/durabilité
    public String snbt; // Sérialisation SNBT complète de la pile d'items

    public IslandVaultItem() {}

    public IslandVaultItem(String id, String name, int count, int damage) {
        this(id, name, count, damage, null);
    }

    public IslandVaultItem(String id, String name, int count, int damage, String snbt) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.damage = damage;
        this.snbt = snbt;
    }

    /**
     * Convertit cet item générique en ItemStack Minecraft.
     */
    public static ItemStack toItemStack(IslandVaultItem dataItem, HolderLookup.Provider provider) {
        // A null entry, a null id, or a count of zero or less all give ItemStack.EMPTY.
        if (dataItem == null || dataItem.id == null || dataItem.count <= 0) return ItemStack.EMPTY;

        if (dataItem.snbt != null && !dataItem.snbt.isEmpty() && provider != null) {
            try {
                CompoundTag tag = TagParser.parseTag(dataItem.snbt);
                Optional<ItemStack> optStack = ItemStack.parse(provider, tag);
                if (optStack.isPresent()) {
                    ItemStack stack = optStack.get();
                    // The stored count replaces the parsed one and is capped at 64, so a count of
                    // 100 yields 64.
                    stack.setCount(Math.min(64, dataItem.count));
                    return stack;
                }
            } catch (Exception e) {
                // A parse error or an empty result falls through to the id-based rebuild, which
                // keeps only count and damage.
                LOGGER.warn("[IslandVault] Error parsing SNBT for {}: {}", dataItem.id, e.getMessage());
            }
        }

        Item baseItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(dataItem.id));
        // An unknown id resolves to air in the item registry, so it also returns EMPTY here.
        if (baseItem == null || baseItem == Items.AIR) return ItemStack.EMPTY;

        ItemStack stack = new ItemStack(baseItem, Math.min(64, dataItem.count));
        if (dataItem.damage > 0) stack.setDamageValue(dataItem.damage);
        return stack;
    }

    /**
     * Crée une fiche d'item depuis un ItemStack.
     */
    public static IslandVaultItem fromItemStack(ItemStack stack, HolderLookup.Provider provider) {
        if (stack == null || stack.isEmpty()) return null;

        String rawId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // The name is stored for display only; toItemStack never reads it.
        String rawName = stack.getHoverName().getString();
        int count = stack.getCount();
        int dmg = stack.getDamageValue();

        String snbtStr = null;
        // Without a provider, or for ordinary items, snbt stays null and only id, count and damage
        // survive the round trip.
        if (provider != null && (SoulboundSecurityListener.isProtectedItem(stack) || stack.has(DataComponents.CUSTOM_DATA))) {
            try {
                CompoundTag tag = new CompoundTag();
                // The saved tag's toString produces the SNBT text that TagParser.parseTag reads
                // back in toItemStack.
                snbtStr = stack.save(provider, tag).toString();
            } catch (Exception e) {
                LOGGER.warn("[IslandVault] Error serializing SNBT for {}: {}", rawId, e.getMessage());
            }
        }

        return new IslandVaultItem(rawId, rawName, count, dmg, snbtStr);
    }
}
