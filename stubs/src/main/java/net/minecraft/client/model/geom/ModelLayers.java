// Stand-in for Minecraft's ModelLayers: the vanilla model layer names the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation END_CRYSTAL = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("end_crystal"), "main");
}
