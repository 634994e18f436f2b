package dev.jalrevan.ship;

import java.lang.reflect.Field;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;

public class CelestialFlightKinematics {
    private static Field MOVE_CONTROL_FIELD = null;
    private static boolean FIELD_INIT_DONE = false;

    /**
     * Contrôleur de mouvement vide pour neutraliser l'IA des mobs ennemis de l'Antarchy/Techno.
     */
    public static class CloudSharkNoOpMoveControl extends MoveControl {
        public CloudSharkNoOpMoveControl(Mob mob) {
            super(mob);
        }

        @Override
        public void tick() {
            // Volontairement vide : aucun déplacement n'est piloté par ce contrôleur.
        }

        @Override
        public void setWantedPosition(double x, double y, double z, double speedModifier) {
            // Ignoré.
        }
    }

    /**
     * Remplace le contrôleur de mouvement du mob, retire tous ses goals et efface sa cible.
     */
    public static void neutralizeSharkAI(Mob shark) {
        // 1. Remplacer le contrôleur de mouvement par réflexion (champ recherché une seule fois)
        if (!FIELD_INIT_DONE) {
            FIELD_INIT_DONE = true;
            try {
                MOVE_CONTROL_FIELD = Mob.class.getDeclaredField("moveControl");
                MOVE_CONTROL_FIELD.setAccessible(true);
            } catch (Exception e) {
                for (Field f : Mob.class.getDeclaredFields()) {
                    if (MoveControl.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        MOVE_CONTROL_FIELD = f;
                        break;
                    }
                }
            }
        }

        if (MOVE_CONTROL_FIELD != null) {
            try {
                if (!(shark.getMoveControl() instanceof CloudSharkNoOpMoveControl)) {
                    MOVE_CONTROL_FIELD.set(shark, new CloudSharkNoOpMoveControl(shark));
                }
            } catch (Exception ignored) {}
        }

        // 2. On vide physiquement les sélecteurs de cibles et les IA
        shark.removeAllGoals(goal -> true);
        shark.targetSelector.removeAllGoals(goal -> true);
        shark.setTarget(null);
    }

    /**
     * Rapproche la vitesse actuelle de la vitesse visée, avec une variation maximale par appel,
     * puis limite la norme du résultat.
     */
    public static net.minecraft.world.phys.Vec3 steerTowards(net.minecraft.world.phys.Vec3 currentVel, net.minecraft.world.phys.Vec3 targetDir, double maxStep, double speed) {
        if (currentVel.lengthSqr() < 0.000001) {
            double targetSpeed = Math.min(targetDir.length(), maxStep);
            return targetDir.normalize().scale(targetSpeed);
        }

        net.minecraft.world.phys.Vec3 diff = targetDir.subtract(currentVel);
        if (diff.lengthSqr() > maxStep * maxStep) {
            diff = diff.normalize().scale(maxStep);
        }

        net.minecraft.world.phys.Vec3 newVel = currentVel.add(diff);
        double newLen = newVel.length();
        if (newLen > speed) {
            newVel = newVel.scale(speed / newLen);
        }
        return newVel;
    }

    /**
     * Interpole une valeur d'angle sans changement brusque.
     */
    public static float approachAngle(float current, float target, float maxTurn) {
        return Mth.approachDegrees(current, target, maxTurn);
    }

    public static float getYawFromVector(net.minecraft.world.phys.Vec3 vec) {
        if (vec.horizontalDistanceSqr() < 0.000001) return 0;
        return (float) (Mth.atan2(vec.z, vec.x) * (180D / Math.PI)) - 90.0f;
    }

    public static float getPitchFromVector(net.minecraft.world.phys.Vec3 vec) {
        double horizontalDist = Math.sqrt(vec.x * vec.x + vec.z * vec.z);
        if (horizontalDist < 0.00001) return vec.y > 0 ? -90.0f : 90.0f;
        return (float) (-Math.atan2(vec.y, horizontalDist) * (180D / Math.PI));
    }
}
