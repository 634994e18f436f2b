package dev.jalrevan.island;

import dev.jalrevan.sanctuary.SanctuaryRegistry;

import net.minecraft.core.BlockPos;

/**
 * Géométrie Hexagonale Radiale pour les îlots de sanctuaires personnels.
 */
public class IslandGeometry {

    /**
     * u is the outward axis from the origin toward the faction capital, and v runs sideways along
     * a ring. Capitals lie about 3500 blocks out on u. For example, 3500·(−0.866, 0.5) ≈ (−3031,
     * 1750) for RED.
     */
    public record FactionInfo(
            String id,
            String displayName,
            String colorCode,
            BlockPos capitalPos,
            double ux, 
            double uz,
            double vx, 
            double vz
    ) {}

    // Axes (u, v) de chaque faction, espacés de 120° autour de l'origine
    public static final FactionInfo BLUE = new FactionInfo(
            "blue", "Brotherhood of the Tides", "§9", new BlockPos(0, 230, -3500),
            0.0, -1.0, 1.0, 0.0
    );
    
    public static final FactionInfo RED = new FactionInfo(
            "red", "Iron Barony", "§c", new BlockPos(-3030, 230, 1750),
            -0.86602540378, 0.5, -0.5, -0.86602540378
    );
    
    public static final FactionInfo GOLD = new FactionInfo(
            "gold", "Golden Alliance", "§6", new BlockPos(3030, 230, 1750),
            0.86602540378, 0.5, 0.5, -0.86602540378
    );
    
    public static final BlockPos LOBBY_ORIGIN = new BlockPos(0, 120, 3500);
    public static final int SANCTUARY_ALTITUDE = 250;
    
    public static final int R_START = 3800;
    public static final int SPACING = 164;

    /**
     * Reconnaît la faction par son id ("blue", "red", "gold") ou son nom français associé.
     */
    public static FactionInfo getFaction(String name) {
        // Null and any unrecognised name resolve to BLUE.
        if (name == null) return BLUE;
        String lowerName = name.toLowerCase();
        // Matching is by substring, with red tested before gold. An input containing fragments of
        // both resolves to RED.
        if (lowerName.contains("red") || lowerName.contains("rouge") || lowerName.contains("iron") || lowerName.contains("baron")) {
            return RED;
        }
        if (lowerName.contains("gold") || lowerName.contains("or") || lowerName.contains("jaune") || lowerName.contains("alliance")) {
            return GOLD;
        }
        // Default à BLUE si non reconnu
        return BLUE;
    }

    /**
     * Calcule la position selon une spirale radiale hexagonale autour du point central de la faction.
     */
    public static BlockPos calculateIslandCoords(FactionInfo f, int idx) {
        // Ring r holds 11 + 4r slots: indices 0–10 are ring 0 and 11–25 are ring 1. Offsets are
        // centred: −5..5 in ring 0 and −7..7 in ring 1.
        int radius = 0;
        int sumRings = 0;
        int limit = 11;
        int relIdx = idx;

        while (relIdx >= limit) {
            relIdx -= limit;
            sumRings++;
            limit += 4; 
        }

        radius = sumRings;
        // Centrer l'index dans l'anneau courant
        int offset = relIdx - (limit / 2);

        // Déplacement axial / radial le long de la grille hexagonale
        double U = R_START + (radius * SPACING);
        // Slots are 164 blocks apart. For example, BLUE idx 0 gives U = 3800 and V = −820, which
        // yields (−820, 250, −3800).
        double V = offset * SPACING;

        int x = (int) Math.floor((U * f.ux) + (V * f.vx));
        int z = (int) Math.floor((U * f.uz) + (V * f.vz));

        return new BlockPos(x, SANCTUARY_ALTITUDE, z); // Altitude des sanctuaires (x, 250, z)
    }

    /**
     * Recherche dans le registre les positions déjà occupées pour trouver
     * le prochain emplacement radial vierge du sanctuaire.
     */
    public static BlockPos findNextFreeSlot(FactionInfo f) {
        // A slot is taken when an island of any faction lies within 29 blocks of it on both X and
        // Z. Each attempt scans the whole registry. If the first 1000 indices are all taken, slot
        // 0 is returned without a check.
        for (int i = 0; i < 1000; i++) {
            BlockPos pos = calculateIslandCoords(f, i);
            boolean taken = false;
            
            for (var island : SanctuaryRegistry.getAllIslands()) {
                if (Math.abs(island.x() - pos.getX()) < 30 && Math.abs(island.z() - pos.getZ()) < 30) {
                    taken = true;
                    break;
                }
            }
            
            if (!taken) {
                return pos;
            }
        }
        return calculateIslandCoords(f, 0); // Fallback au départ
    }
}
