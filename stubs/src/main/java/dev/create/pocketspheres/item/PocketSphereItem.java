// Stand-in for PocketSpheres' PocketSphereItem: a capsule that can hold a captured vessel in its custom data.
package dev.create.pocketspheres.item;

import dev.create.pocketspheres.physics.PhysicsAssemblyManager;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class PocketSphereItem extends Item {
    private final boolean reusable;

    public PocketSphereItem(Properties properties, boolean reusable) {
        super(properties);
        this.reusable = reusable;
    }

    /** Whether the sphere survives deploying its vessel (the eternal sphere). */
    public boolean isReusable() { return reusable; }

    /** Whether the stack holds a captured vessel. */
    public static boolean hasVessel(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().contains(PhysicsAssemblyManager.VESSEL_KEY);
    }
}
