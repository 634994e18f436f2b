// Stand-in for Minecraft's EnchantmentHelper: reads enchantment levels off item stacks.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    /** The riptide level of the stack as the spin strength: 0 when the trident has no riptide. */
    public static float getTridentSpinAttackStrength(ItemStack stack, LivingEntity entity) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY)
                .getLevel(ResourceLocation.withDefaultNamespace("riptide"));
    }
}
