// Stand-in for Minecraft's Enchantment: an enchantment kind, known by the key of its holder.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
