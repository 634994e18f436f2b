// Stand-in for Minecraft's MobEffect: a status effect kind, named by its description id.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffect {
    private final String descriptionId;

    public MobEffect(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public String getDescriptionId() { return descriptionId; }
    public Component getDisplayName() { return Component.translatable(descriptionId); }
}
