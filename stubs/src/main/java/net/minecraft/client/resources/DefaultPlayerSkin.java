// Stand-in for Minecraft's DefaultPlayerSkin: the built-in skins, one picked per UUID.
package net.minecraft.client.resources;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    /**
     * Only the nine wide skins; Minecraft also has slim ones, so a UUID may map to another skin.
     */
    private static final List<PlayerSkin> SKINS = List.of("steve", "alex", "ari", "efe", "kai", "makena", "noor", "sunny", "zuri").stream()
            .map(n -> new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/" + n + ".png")))
            .toList();

    public static ResourceLocation getDefaultTexture() {
        return SKINS.get(0).texture();
    }

    public static PlayerSkin get(UUID uuid) {
        return SKINS.get(Math.floorMod(uuid.hashCode(), SKINS.size()));
    }
}
