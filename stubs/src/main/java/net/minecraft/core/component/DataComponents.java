// Stand-in for Minecraft's DataComponents: the component kinds the mod reads and writes on item stacks.
package net.minecraft.core.component;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class DataComponents {
    private static final Map<String, DataComponentType<?>> BY_NAME = new LinkedHashMap<>();

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            d -> d.copyTag(), t -> CustomData.of((CompoundTag) t));
    /**
     * CUSTOM_NAME keeps only the plain string of the name, and LORE only that of each line, so
     * style and colour are lost on encode. The real game keeps full text components.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            c -> StringTag.valueOf(c.getString()), t -> Component.literal(t.getAsString()));
    public static final DataComponentType<ItemLore> LORE = register("lore", DataComponents::encodeLore, DataComponents::decodeLore);
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
            IntTag::valueOf, t -> ((NumericTag) t).getAsInt());
    public static final DataComponentType<Integer> DAMAGE = register("damage",
            IntTag::valueOf, t -> ((NumericTag) t).getAsInt());
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override",
            ByteTag::valueOf, t -> ((NumericTag) t).getAsByte() != 0);
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments",
            ItemEnchantments::save, ItemEnchantments::load);
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments",
            ItemEnchantments::save, ItemEnchantments::load);

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String path, Function<T, Tag> enc, Function<Tag, T> dec) {
        DataComponentType<T> type = new DataComponentType<>("minecraft:" + path, enc, dec);
        BY_NAME.put(type.name(), type);
        return type;
    }

    /** The component kind of the id ("minecraft:lore" or "lore"), or null if unknown. */
    public static DataComponentType<?> byName(String name) {
        return BY_NAME.get(name.contains(":") ? name : "minecraft:" + name);
    }

    private static Tag encodeLore(ItemLore lore) {
        ListTag list = new ListTag();
        for (Component line : lore.lines()) list.add(StringTag.valueOf(line.getString()));
        return list;
    }

    private static ItemLore decodeLore(Tag tag) {
        List<Component> lines = new ArrayList<>();
        for (Tag t : (ListTag) tag) lines.add(Component.literal(t.getAsString()));
        return new ItemLore(lines);
    }
}
