package dev.jalrevan.ship;

/**
 * A heavy hit can send CHARGING straight to COOLDOWN.
 */
public enum CloudSharkState {
    ORBITING,   // Smooth orbit around player at ~24 blocks distance
    CHARGING,   // Locked in, telegraphing laser
    FIRING,     // Laser beam active
    COOLDOWN    // Repositioning after attack, cooling off
}
