// Stand-in for Create's SchematicItem: a written schematic naming its file and its owner.
package com.simibubi.create.content.schematics;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class SchematicItem extends Item {
    public SchematicItem(Properties properties) {
        super(properties);
    }

    /** A schematic item for the file uploaded under schematics/uploaded/<owner>/, not yet deployed. */
    public static ItemStack create(Level level, String schematic, String owner) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "schematic")));
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("create:schematic_deployed", false);
        tag.putString("create:schematic_file", schematic);
        tag.putString("create:schematic_owner", owner);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }
}
