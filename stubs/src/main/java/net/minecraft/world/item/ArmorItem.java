// Stand-in for Minecraft's ArmorItem: an item kind the mod recognises with instanceof.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem(Properties properties) {
        super(properties);
    }
}
