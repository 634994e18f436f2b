package dev.jalrevan.island;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Celestial Visual Ambience Engine
 * 
 * Ce module supprime l'effet Darkness, fait apparaître des particules
 * selon la zone du joueur et joue des sons d'ambiance avec un délai
 * propre à chaque zone.
 */
public class CelestialVisualAmbienceEngine {

    /**
     * Three unit vectors in (x, z), 120 degrees apart, describing rays from the origin that split
     * the map into three sectors.
     */
    private static final double[][] SEPARATORS = {
        {0.0, 1.0},
        {-0.86602540378, -0.5},
        {0.86602540378, -0.5}
    };

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        if (server.getTickCount() % 60 != 0) return; // Optimization: Execute check every 3 seconds

        // Only Overworld players get effects or sounds.
        ServerLevel world = server.getLevel(Level.OVERWORLD);
        if (world == null) return;

        for (ServerPlayer sp : world.players()) {
            if (sp.isSpectator()) continue;

            // Supprimer l'effet Darkness
            if (sp.hasEffect(MobEffects.DARKNESS)) {
                sp.removeEffect(MobEffects.DARKNESS);
            }

            int px = (int) Math.floor(sp.getX());
            int py = (int) Math.floor(sp.getY());
            int pz = (int) Math.floor(sp.getZ());

            double r = Math.sqrt((double) px * px + (double) pz * pz);
            // Sentinel that any computed distance replaces on the first axis.
            double minSepDist = 999999.0;

            // Distance au plus proche des trois axes séparateurs (ou au centre si l'axe est derrière)
            for (double[] axis : SEPARATORS) {
                // A positive dot means the player lies ahead on that ray. d is then the
                // perpendicular distance, since the axis has length 1. Example: (0, 2000) against
                // (0, 1) gives d = 0.
                double dot = px * axis[0] + pz * axis[1];
                double d;
                if (dot > 0) {
                    d = Math.abs(px * axis[1] - pz * axis[0]);
                } else {
                    d = r;
                }
                if (d < minSepDist) minSepDist = d;
            }

            // Zonage Céleste
            int zone;
            // First match wins, so the order defines zone priority. Altitude only matters far from
            // both the centre and the axes.
            if (r <= 900.0) {
                zone = 4; // Zone 4: Rayon <= 900
            } else if (r <= 1800.0 || minSepDist <= 1000.0) {
                zone = 3; // Zone 3: Rayon <= 1800 ou proche des axes
            } else if (r <= 2600.0 || minSepDist <= 1600.0) {
                zone = 2; // Zone 2: Rayon <= 2600 ou à moins de 1600 des axes
            } else if (py >= 190) {
                zone = 0; // Zone 0: Altitude >= 190
            } else {
                zone = 1; // Zone 1: Altitude < 190
            }

            // 1. Spawner les particules selon la zone
            spawnZoneParticles(world, sp, zone);

            // 2. Jouer les sons ambiants selon la zone (éviter le spam avec un cooldown)
            playZoneSounds(server, sp, zone);
        }
    }

    private void spawnZoneParticles(ServerLevel world, ServerPlayer sp, int zone) {
        double tx = sp.getX();
        double ty = sp.getY() + 1.2;
        double tz = sp.getZ();

        switch (zone) {
            case 0: // Zone 0 -> Pluie de spores
                world.sendParticles(ParticleTypes.FALLING_SPORE_BLOSSOM, tx, ty + 0.5, tz, 4, 4.0, 1.5, 4.0, 0.01);
                break;
            case 1: // Zone 1 -> Nuages
                world.sendParticles(ParticleTypes.CLOUD, tx, ty, tz, 5, 8.0, 2.0, 8.0, 0.02);
                break;
            case 2: // Zone 2 -> Fumée blanche et nuages
                world.sendParticles(ParticleTypes.WHITE_SMOKE, tx, ty, tz, 6, 7.0, 2.0, 7.0, 0.03);
                world.sendParticles(ParticleTypes.CLOUD, tx, ty, tz, 4, 10.0, 2.0, 10.0, 0.02);
                break;
            case 3: // Zone 3 -> Fumée blanche et flammes
                world.sendParticles(ParticleTypes.WHITE_SMOKE, tx, ty, tz, 8, 8.0, 3.0, 8.0, 0.04);
                world.sendParticles(ParticleTypes.SMALL_FLAME, tx, ty, tz, 5, 6.0, 2.0, 6.0, 0.02);
                world.sendParticles(ParticleTypes.FLAME, tx, ty, tz, 3, 5.0, 1.5, 5.0, 0.02);
                break;
            case 4: // Zone 4 (r <= 900) -> Particules de portail, cendres et flammes d'âme
                world.sendParticles(ParticleTypes.PORTAL, tx, ty, tz, 14, 8.0, 3.0, 8.0, 0.05);
                world.sendParticles(ParticleTypes.ASH, tx, ty, tz, 12, 6.0, 3.0, 6.0, 0.02);
                world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, tx, ty, tz, 4, 5.0, 2.0, 5.0, 0.02);
                break;
        }
    }

    /**
     * The last sound tick lives in the player's persistent data and is compared with the server
     * tick count. A missing key reads as 0.
     */
    private void playZoneSounds(MinecraftServer server, ServerPlayer sp, int zone) {
        CompoundTag data = sp.getPersistentData();
        long lastSoundTick = data.getLong("last_ambience_sound_tick");
        long gameTimeTick = server.getTickCount();

        int zoneCooldown = switch (zone) {
            case 0 -> 0;    // No sound
            case 1 -> 1200; // Every 60 seconds
            case 2 -> 800;  // Every 40 seconds
            case 3 -> 500;  // Every 25 seconds
            case 4 -> 600;  // Every 30 seconds
            default -> 0;
        };

        // Zone 0 never plays or records a sound, so its cooldown timestamp is left as it was.
        if (zoneCooldown > 0 && (gameTimeTick - lastSoundTick > zoneCooldown || gameTimeTick < lastSoundTick)) {
            data.putLong("last_ambience_sound_tick", gameTimeTick);

            String soundId = switch (zone) {
                case 1 -> "aether:entity.aerwhale.ambient"; // Aerwhale calls
                case 2 -> "minecraft:item.elytra.flying";   // Wind flow
                case 3 -> "minecraft:entity.lightning_bolt.thunder"; // Distant rumble
                case 4 -> "cataclysm:voidrunerising";
                default -> "";
            };

            float pitch = (zone == 3) ? 0.55f : (zone == 1 ? 0.95f : 1.0f); // Rumbling sound is deep (pitch 0.55)
            float volume = (zone == 3) ? 0.4f : 0.45f;

            if (!soundId.isEmpty()) {
                // Execute /playsound <soundId> ambient <player> <x> <y> <z> <volume> <pitch>
                server.getCommands().performPrefixedCommand(
                        server.createCommandSourceStack().withSuppressedOutput(),
                        "playsound " + soundId + " ambient " + sp.getScoreboardName() + " "
                                + sp.getX() + " " + sp.getY() + " " + sp.getZ() + " "
                                + volume + " " + pitch
                );
            }
        }
    }
}
