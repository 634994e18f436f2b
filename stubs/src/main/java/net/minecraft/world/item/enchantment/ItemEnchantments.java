// Stand-in for Minecraft's ItemEnchantments: enchantment holders with their levels.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    private static final ResourceKey<net.minecraft.core.Registry<Enchantment>> REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("enchantment"));
    private final Map<Holder<Enchantment>, Integer> levels;

    public ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    /** An enchantment of that id as a holder keyed in the enchantment registry. */
    public static Holder<Enchantment> holder(ResourceLocation id) {
        // Each call makes a new holder rather than fetching the registered one as Minecraft does;
        // the id-based getLevel overload below exists only in this stub.
        return new Holder.Reference<>(ResourceKey.create(REGISTRY, id), new Enchantment());
    }

    public Set<Holder<Enchantment>> keySet() { return levels.keySet(); }
    public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }
    public boolean isEmpty() { return levels.isEmpty(); }
    public int size() { return levels.size(); }

    /** Level of the enchantment with that id, 0 if absent. */
    public int getLevel(ResourceLocation id) {
        for (Map.Entry<Holder<Enchantment>, Integer> e : levels.entrySet()) {
            if (e.getKey().unwrapKey().map(k -> k.location().equals(id)).orElse(false)) return e.getValue();
        }
        return 0;
    }

    public static Tag save(ItemEnchantments e) {
        CompoundTag levels = new CompoundTag();
        e.levels.forEach((h, lvl) -> h.unwrapKey().ifPresent(k -> levels.putInt(k.location().toString(), lvl)));
        CompoundTag tag = new CompoundTag();
        tag.put("levels", levels);
        return tag;
    }

    public static ItemEnchantments load(Tag tag) {
        CompoundTag levels = ((CompoundTag) tag).getCompound("levels");
        Map<Holder<Enchantment>, Integer> map = new LinkedHashMap<>();
        for (String key : levels.getAllKeys()) map.put(holder(ResourceLocation.parse(key)), levels.getInt(key));
        return new ItemEnchantments(map);
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemEnchantments e && save(e).equals(save(this));
    }
    @Override public int hashCode() { return save(this).hashCode(); }
}
