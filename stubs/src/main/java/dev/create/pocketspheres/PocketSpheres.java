// Stand-in for the PocketSpheres mod itself: registers its two capsule items.
package dev.create.pocketspheres;

import dev.create.pocketspheres.item.PocketSphereItem;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class PocketSpheres {
    public static final String MOD_ID = "pocketspheres";

    private PocketSpheres() {}

    /** Host use: called once when the stand-in mod is loaded. */
    public static void bootstrap() {
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath(MOD_ID, "pocket_sphere"),
                new PocketSphereItem(new Item.Properties(), false));
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath(MOD_ID, "eternal_pocket_sphere"),
                new PocketSphereItem(new Item.Properties().stacksTo(1), true));
    }
}
