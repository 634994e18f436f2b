/*
 * Holds fixed part lists for two ship layouts and maps any ship key to one of them. Each
 * requirement pairs a registry id with a count and a display name; the recycler reads the id and
 * count to build salvage. Lookup never returns null, because every branch ends on one of the two
 * existing keys.
 */
package dev.jalrevan.shipyard;

import java.util.List;
import java.util.Map;

public class ShipComponentCatalog {

    /**
     * count is the number of items returned for that id. name is not read by the recycler.
     */
    public record ComponentRequirement(String id, int count, String name) {}

    /**
     * Map.of and List.of build immutable collections, so callers cannot change the catalog.
     */
    private static final Map<String, List<ComponentRequirement>> COMPONENTS = Map.of(
            "ship1v925", List.of(
                    new ComponentRequirement("aeronautics:white_envelope", 67, "Toile d'enveloppe blanche"),
                    new ComponentRequirement("minecraft:spruce_stairs", 18, "Escaliers en sapin"),
                    new ComponentRequirement("minecraft:spruce_fence", 17, "Spruce Fences"),
                    new ComponentRequirement("minecraft:spruce_planks", 12, "Planches de sapin"),
                    new ComponentRequirement("aeronautics:wooden_propeller", 4, "Hélices en bois"),
                    new ComponentRequirement("create:hand_crank", 3, "Manivelles"),
                    new ComponentRequirement("create:encased_chain_drive", 3, "Chain Drives"),
                    new ComponentRequirement("minecraft:spruce_fence_gate", 2, "Portillons en sapin"),
                    new ComponentRequirement("aeronautics:adjustable_burner", 1, "Blaze Burner"),
                    new ComponentRequirement("simulated:throttle_lever", 1, "Throttle Lever")
            ),
            "ship2", List.of(
                    new ComponentRequirement("aeronautics:white_envelope", 73, "Toile d'enveloppe blanche"),
                    new ComponentRequirement("minecraft:oak_fence", 5, "Oak Fences"),
                    new ComponentRequirement("create:gearbox", 5, "Gearboxes"),
                    new ComponentRequirement("minecraft:oak_stairs", 4, "Oak Stairs"),
                    new ComponentRequirement("minecraft:lever", 2, "Leviers"),
                    new ComponentRequirement("create:shaft", 2, "Arbres de transmission"),
                    new ComponentRequirement("minecraft:oak_fence_gate", 1, "Oak Fence Gate"),
                    new ComponentRequirement("create:encased_chain_drive", 1, "Chain Drive"),
                    new ComponentRequirement("create:gearshift", 1, "Inverseur de sens"),
                    new ComponentRequirement("simulated:steering_wheel", 1, "Gouvernail naval"),
                    new ComponentRequirement("simulated:red_portable_engine", 1, "Moteur portable rouge"),
                    new ComponentRequirement("create:clutch", 1, "Embrayage"),
                    new ComponentRequirement("aeronautics:adjustable_burner", 1, "Blaze Burner"),
                    new ComponentRequirement("simulated:throttle_lever", 1, "Throttle Lever"),
                    new ComponentRequirement("create:cogwheel", 1, "Roue d'engrenage"),
                    new ComponentRequirement("simulated:swivel_bearing", 1, "Roulement pivotant")
            )
    );

    /**
     * Matching is case-insensitive, and the ship2 keywords are tested first. Example:
     * "Celestial_Starter" lowercases to a string containing celestial, so it returns ship2 even
     * though it also contains starter. Null, blank and unknown keys fall back to ship1v925.
     */
    public static List<ComponentRequirement> getComponents(String shipKey) {
        if (shipKey == null || shipKey.isBlank()) return COMPONENTS.get("ship1v925");
        String lower = shipKey.toLowerCase();

        if (lower.contains("ship2") || lower.contains("mk.ii") || lower.contains("mk2") || lower.contains("celestial")) {
            return COMPONENTS.get("ship2");
        }
        // Every key that reaches this point ends on ship1v925, whether through these aliases or
        // through the fallback below.
        if (lower.equals("premiervaisseau") || lower.equals("startership920") || lower.equals("ship1v925") || lower.equals("saved_custom") || lower.contains("starter")) {
            return COMPONENTS.get("ship1v925");
        }

        // Only exact lowercase map keys match here. After the ship2 test, the one key that can
        // still match is ship1v925.
        return COMPONENTS.getOrDefault(lower, COMPONENTS.get("ship1v925"));
    }
}
