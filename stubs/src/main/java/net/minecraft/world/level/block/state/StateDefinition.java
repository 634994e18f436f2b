// Stand-in for Minecraft's StateDefinition: the properties a block's states have.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.state.properties.Property;

import java.util.List;

public class StateDefinition {
    private final List<Property<?>> properties;

    public StateDefinition(List<Property<?>> properties) { this.properties = List.copyOf(properties); }


    public Property<?> getProperty(String name) {
        for (Property<?> p : properties) if (p.getName().equals(name)) return p;
        return null;
    }
}
