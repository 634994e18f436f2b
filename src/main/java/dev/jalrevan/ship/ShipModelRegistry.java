/*
 * Holds a fixed table of ship models keyed by lowercase name, where several alias keys share one
 * schematic and its stats. get falls back to premiervaisseau for a null or unknown key, while
 * contains reports registration without that fallback.
 */
package dev.jalrevan.ship;

import java.util.HashMap;
import java.util.Map;

public class ShipModelRegistry {

    public record ShipModel(
            String key,
            String displayName,
            String tier,
            int requiredLevel,
            int sizeX,
            int sizeY,
            int sizeZ,
            double comY,
            String schematicFile
    ) {}

    private static final Map<String, ShipModel> REGISTRY = new HashMap<>();

    static {
        // TIER 0: STARTER AIRSHIP
        register(new ShipModel("ship1v925", "⚓ Starter Airship Mk.I", "tier_0_free", 1, 7, 8, 9, 2.62, "ship1v925"));
        // This entry is the fallback for get, so without it unknown keys would return null.
        register(new ShipModel("premiervaisseau", "⚓ Starter Airship Mk.I", "tier_0_free", 1, 7, 8, 9, 2.62, "ship1v925"));
        register(new ShipModel("startership920", "⚓ Starter Airship Mk.I", "tier_0_free", 1, 7, 8, 9, 2.62, "ship1v925"));

        // TIER 1: ADVANCED CELESTIAL SHIP (Requires Level 5)
        register(new ShipModel("ship2", "⚓ Celestial Airship Mk.II", "tier_1", 5, 13, 7, 5, 3.29, "ship2v924"));
        register(new ShipModel("ship2v924", "⚓ Celestial Airship Mk.II", "tier_1", 5, 13, 7, 5, 3.29, "ship2v924"));
        register(new ShipModel("ship2v921", "⚓ Celestial Airship Mk.II", "tier_1", 5, 8, 8, 7, 3.22, "ship2v921"));
        register(new ShipModel("ship2v922", "⚓ Celestial Airship Mk.II", "tier_1", 5, 8, 8, 7, 3.22, "ship2v922"));
    }

    /**
     * Lowercases the key, so a later model whose key differs only in case replaces the earlier
     * one.
     */
    public static void register(ShipModel model) {
        REGISTRY.put(model.key().toLowerCase(), model);
    }

    public static ShipModel get(String key) {
        if (key == null) return REGISTRY.get("premiervaisseau");
        return REGISTRY.getOrDefault(key.toLowerCase(), REGISTRY.get("premiervaisseau"));
    }

    public static boolean contains(String key) {
        return key != null && REGISTRY.containsKey(key.toLowerCase());
    }

    /**
     * Returns the map's live values view, where each alias is its own entry: seven models from the
     * static block, three of them the starter.
     */
    public static java.util.Collection<ShipModel> getAll() {
        return REGISTRY.values();
    }
}
