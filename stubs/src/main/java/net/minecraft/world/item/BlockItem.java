// Stand-in for Minecraft's BlockItem: the item of a block, which shares the block's id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    public BlockItem(Properties properties) {
        super(properties);
    }

    /** The block registered under this item's id, looked up when asked. */
    public Block getBlock() { return BuiltInRegistries.BLOCK.get(id()); }

    @Override protected String descriptionPrefix() { return "block"; }
}
