// Stand-in for Minecraft's FireworkRocketItem: an item kind the mod recognises with instanceof.
package net.minecraft.world.item;

public class FireworkRocketItem extends Item {
    public FireworkRocketItem(Properties properties) {
        super(properties);
    }
}
