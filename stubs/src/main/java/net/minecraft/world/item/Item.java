// Stand-in for Minecraft's Item: an item kind with a stack limit, named by its registry id.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private static final ResourceKey<net.minecraft.core.Registry<Item>> REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("item"));
    private final int maxStackSize;
    private Holder.Reference<Item> holder;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    @Override public Item asItem() { return this; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    /** Ticks the item can be used for when held down; 0 for an item used at once. */
    public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) { return 0; }

    ResourceLocation id() { return BuiltInRegistries.ITEM.getKey(this); }

    /** The holder keyed by this item's registry id. */
    public Holder.Reference<Item> builtInRegistryHolder() {
        ResourceLocation id = id();
        if (holder == null || !holder.key().location().equals(id)) {
            holder = new Holder.Reference<>(ResourceKey.create(REGISTRY, id), this);
        }
        return holder;
    }

    protected String descriptionPrefix() { return "item"; }

    public String getDescriptionId() {
        ResourceLocation id = id();
        return descriptionPrefix() + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** The English name made from the id ("gold_ingot" -> "Gold Ingot"), as no game language file is at hand. */
    public Component getName(ItemStack stack) {
        StringBuilder b = new StringBuilder();
        for (String word : id().getPath().split("[_/]")) {
            if (word.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(b.toString());
    }


    @Override public String toString() { return id().toString(); }

    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        /** Damageable items do not stack. */
        public Properties durability(int damage) {
            this.maxStackSize = 1;
            return this;
        }
    }
}
