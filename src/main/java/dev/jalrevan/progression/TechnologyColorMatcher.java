package dev.jalrevan.progression;

import java.util.Map;

/**
 * Folds every dyed variant onto its white entry, so one registry entry covers all colours. For
 * example, "create:red_sail" resolves to "create:white_sail". The white id maps to itself. If the
 * white entry is absent from the registry, the result is null.
 */
public class TechnologyColorMatcher {
    /**
     * Retourne le TechInfo de la variante blanche correspondant à cet ID d'item coloré, ou null si aucun motif ne correspond.
     */
    public static TechnologyLevelRegistry.TechInfo match(String itemId, Map<String, TechnologyLevelRegistry.TechInfo> existingRegistry) {
        if (itemId == null || existingRegistry == null) return null;

        // 1. Aeronautics - Enveloppe -> Blanc
        if (itemId.startsWith("aeronautics:") && itemId.endsWith("_envelope")) {
            return existingRegistry.get("aeronautics:white_envelope");
        }
        // Both prefix and suffix must match. An id ending in "_envelope_encased_shaft" does not
        // end in "_envelope", so the two checks never overlap.
        if (itemId.startsWith("aeronautics:") && itemId.endsWith("_envelope_encased_shaft")) {
            return existingRegistry.get("aeronautics:white_envelope_encased_shaft");
        }

        // 2. Simulated - Portable Engine -> Blanc
        if (itemId.startsWith("simulated:") && itemId.endsWith("_portable_engine")) {
            return existingRegistry.get("simulated:white_portable_engine");
        }

        // 3. Create - Seat -> Blanc
        if (itemId.startsWith("create:") && itemId.endsWith("_seat")) {
            return existingRegistry.get("create:white_seat");
        }

        // 4. Create - Sail -> Blanc
        if (itemId.startsWith("create:") && itemId.endsWith("_sail")) {
            return existingRegistry.get("create:white_sail");
        }

        return null;
    }
}
