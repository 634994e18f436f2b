// Stand-in for Minecraft's TieredItem: an item kind the mod recognises with instanceof.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(Properties properties) {
        super(properties);
    }
}
