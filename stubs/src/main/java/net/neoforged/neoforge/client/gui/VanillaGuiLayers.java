// Stand-in for NeoForge's VanillaGuiLayers: ids of the vanilla HUD layers.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    private VanillaGuiLayers() {}

    public static final ResourceLocation HOTBAR = ResourceLocation.withDefaultNamespace("hotbar");
}
