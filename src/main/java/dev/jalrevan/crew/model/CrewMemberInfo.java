package dev.jalrevan.crew.model;

import java.util.UUID;

/**
 * Status et position d'un membre d'équipage, synchronisés depuis le serveur.
 * 
 * @param uuid UUID du joueur
 * @param name Nom du joueur
 * @param hp Points de vie actuels
 * @param maxHp Points de vie maximum
 * @param absorption Points d'absorption (cœurs dorés)
 * @param x Coordonnée X
 * @param y Coordonnée Y
 * @param z Coordonnée Z
 * @param dimension Identifiant de la dimension
 * @param isDead Vrai si le joueur est mort ou mourant
 * @param isPoisoned Vrai si le joueur a l'effet de poison
 * @param isWithered Vrai si le joueur a l'effet de wither
 * @param isFreezing Vrai si le joueur gèle
 */
public record CrewMemberInfo(
        UUID uuid,
        String name,
        float hp,
        float maxHp,
        float absorption,
        int x,
        int y,
        int z,
        String dimension,
        boolean isDead,
        boolean isPoisoned,
        boolean isWithered,
        boolean isFreezing) {

    /**
     * Calcule le pourcentage de vie entre 0.0 et 1.0.
     * 
     * @return Ratio de vie restante.
     */
    public float getHpPercent() {
        // A zero or negative maxHp returns 0 instead of dividing, which would give NaN or
        // Infinity.
        if (this.maxHp <= 0) {
            return 0.0f;
        }
        // Clamped because hp can exceed maxHp. Example: hp 15, maxHp 20 gives 0.75. Absorption is
        // not counted.
        return Math.clamp(this.hp / this.maxHp, 0.0f, 1.0f);
    }
}
