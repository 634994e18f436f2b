package dev.jalrevan.crew.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class CrewSkinHelper {
    private static final Map<UUID, ResourceLocation> SKIN_CACHE = new ConcurrentHashMap<>();

    /**
     * A null UUID gets the default texture.
     */
    public static ResourceLocation getPlayerSkin(UUID uuid) {
        if (uuid == null) {
            return DefaultPlayerSkin.getDefaultTexture();
        }

        Minecraft mc = Minecraft.getInstance();
        
        // 1. Si c'est le joueur local, on utilise son propre skin chargé
        if (mc.player != null && mc.player.getUUID().equals(uuid)) {
            // The local player's skin is read directly and never cached.
            return mc.player.getSkin().texture();
        }

        // 2. Vérifier dans le cache local
        ResourceLocation cached = SKIN_CACHE.get(uuid);
        if (cached != null) return cached;

        // 3. Récupérer le skin depuis la liste des joueurs de la tab (PlayerInfo)
        if (mc.getConnection() != null) {
            // If the player is not in the tab list, the UUID-based default below is returned
            // uncached, so later calls look again.
            PlayerInfo info = mc.getConnection().getPlayerInfo(uuid);
            if (info != null && info.getSkin() != null) {
                ResourceLocation rl = info.getSkin().texture();
                // Cached entries never expire until clearCache, so a later skin change stays
                // hidden until then.
                if (!rl.equals(DefaultPlayerSkin.get(uuid).texture())) {
                    SKIN_CACHE.put(uuid, rl);
                }
                return rl;
            }
        }

        // 4. Fallback sur le skin par défaut généré par l'UUID
        return DefaultPlayerSkin.get(uuid).texture();
    }

    public static void clearCache() {
        SKIN_CACHE.clear();
    }
}
