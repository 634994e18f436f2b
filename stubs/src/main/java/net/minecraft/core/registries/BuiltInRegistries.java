// Stand-in for Minecraft's BuiltInRegistries: the item, block and entity-type registries, filled by Bootstrap.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Block> BLOCK = new Registry<>(ResourceLocation.withDefaultNamespace("air"));
    /**
     * Unknown ids give null here, while the real entity-type registry is defaulted to pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(null);

    private BuiltInRegistries() {}
}
