// Stand-in for Minecraft's TridentItem: an item kind the mod recognises with instanceof.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
