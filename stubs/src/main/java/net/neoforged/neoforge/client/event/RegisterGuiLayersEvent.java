// Stand-in for NeoForge's RegisterGuiLayersEvent: mods insert HUD layers into the client's ordered layer list.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    private final LinkedHashMap<ResourceLocation, LayeredDraw.Layer> layers;

    /** Host use: the layers edited are the given map (e.g. Minecraft.getInstance().guiLayers). */
    public RegisterGuiLayersEvent(LinkedHashMap<ResourceLocation, LayeredDraw.Layer> layers) {
        this.layers = layers;
    }

    /** Puts the layer right after the layer named other. */
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        if (!layers.containsKey(other)) throw new IllegalArgumentException("Unknown GUI layer " + other);
        if (layers.containsKey(id)) throw new IllegalStateException("GUI layer " + id + " is already registered");
        List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> entries = new ArrayList<>(layers.entrySet());
        layers.clear();
        for (Map.Entry<ResourceLocation, LayeredDraw.Layer> e : entries) {
            layers.put(e.getKey(), e.getValue());
            if (e.getKey().equals(other)) layers.put(id, layer);
        }
    }
}
