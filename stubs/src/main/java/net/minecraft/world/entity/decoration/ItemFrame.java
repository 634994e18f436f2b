// Stand-in for Minecraft's ItemFrame: a wall entity holding one item.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    public ItemStack getItem() { return item; }
    /**
     * Keeps the given stack itself; Minecraft stores a one-item copy.
     */
    public void setItem(ItemStack item) { this.item = item; }
}
