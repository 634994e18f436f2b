/*
 * Every 400 server ticks, each survival player at or above y 65 and outside any sanctuary is
 * placed in a danger zone from 1 to 4 and may get an airship raid, started through a server
 * command. Every 1200 ticks, pirate sub-levels with no player within 200 blocks are emptied. The
 * zone comes from horizontal distance to the world origin and to three rays leaving it 120 degrees
 * apart. It sets the raid chance, the per-player cooldown kept in the player's persistent data,
 * the raid id and the tier. A separate death listener gives tech XP to a player who kills a
 * pillager patrol leader.
 */
package dev.jalrevan.ship;

import dev.jalrevan.progression.TechnologyLevelingEngine;
import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.ryanhcode.sable.api.command.SableCommandHelper;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import java.util.List;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Pillager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3d;

public class HostileSkiesZoneEngine {

    /**
     * Shared by the raid roll, the pick between two raid ids and the tier draw.
     */
    private static final Random RANDOM = new Random();

    /**
     * Cleanup counts a sub-level as a pirate ship when one of these is a whole word of its name.
     */
    private static final List<String> PIRATE_NAMES = List.of("lookout", "karve", "outrider", "hirdskip");

    /**
     * Unit (x, z) directions of three rays from the origin, 120 degrees apart: +z, and two
     * pointing toward negative z on either side.
     */
    private static final double[][] SEPARATORS = {
        {0, 1},
        {-0.86602540378, -0.5},
        {0.86602540378, -0.5}
    };

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (players.isEmpty()) return;

        long tick = server.getTickCount();

        // At 20 ticks a second these are 20 s and 60 s. Since 1200 is a multiple of 400, every
        // cleanup tick also runs a raid pass, and the raid pass runs first.
        if (tick % 400 == 0) {
            evaluateAirRaids(server);
        }

        if (tick % 1200 == 0) {
            cleanupAbandonedPirateShips(server);
        }
    }

    private void evaluateAirRaids(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isCreative() || player.isSpectator() || player.getY() < 65) continue;

            int px = (int) Math.floor(player.getX());
            int pz = (int) Math.floor(player.getZ());

            if (SanctuaryRegistry.isInsideAnySanctuary(px, player.getY(), pz)) continue;

            // Horizontal distance only, from floored block coordinates; height plays no part in
            // the zone.
            double distanceFromSpawn = Math.sqrt((double) px * px + (double) pz * pz);

            // Distance to the nearest of the three separator rays leaving the origin
            double minSepDist = 999999;
            for (double[] sep : SEPARATORS) {
                double projection = px * sep[0] + pz * sep[1];
                // A positive projection puts the point in front of the ray, so the perpendicular
                // distance is the cross product's size; otherwise the origin is the ray's nearest
                // point. At (100, 2000) the +z ray gives 100, while the other two have negative
                // projections and give about 2002.
                double dist = projection > 0 ? Math.abs(px * sep[1] - pz * sep[0]) : distanceFromSpawn;
                if (dist < minSepDist) minSepDist = dist;
            }

            // Zones get more dangerous closer to spawn and to the separators
            int zone = 0;
            // In that example, 2002 is past 1800 but the ray distance 100 is within 1000, so the
            // zone is 3. A player past 2600 from the origin and past 1600 from every ray gets zone
            // 1 only below y 190, and no raid at all from y 190 up.
            if (distanceFromSpawn <= 900) {
                zone = 4;
            } else if (distanceFromSpawn <= 1800 || minSepDist <= 1000) {
                zone = 3;
            } else if (distanceFromSpawn <= 2600 || minSepDist <= 1600) {
                zone = 2;
            } else if (player.getY() < 190) {
                zone = 1;
            }

            if (zone == 0) continue;

            double chance = 0.10;
            int cooldownSec = 900;
            if (zone == 4) { chance = 0.85; cooldownSec = 45; }
            else if (zone == 3) { chance = 0.65; cooldownSec = 90; }
            else if (zone == 2) { chance = 0.40; cooldownSec = 180; }

            CompoundTag tag = player.getPersistentData();
            // A missing key reads as 0, so a new player's first raid waits only until the server
            // tick count passes the cooldown. A stored tick ahead of the current count, as after a
            // restart, does not hold back the roll.
            long lastRaid = tag.getLong("last_hostile_skies_raid_tick");
            long worldTick = server.getTickCount();

            // The cooldown comes from the current zone, not the zone of the last raid, so moving
            // closer shortens the wait. In zone 4 the 900-tick cooldown still blocks the check 800
            // ticks after a raid, so the next roll comes 1200 ticks later.
            if (worldTick >= lastRaid && worldTick - lastRaid < (cooldownSec * 20L)) continue;

            // A failed roll stores nothing, so the player is rolled again on the next 400-tick
            // pass.
            if (RANDOM.nextDouble() <= chance) {
                String raidId = "hostile_skies:lookout_t1";

                if (zone == 4) {
                    raidId = "hostile_skies:hirdskip_t2";
                } else if (zone == 3) {
                    raidId = RANDOM.nextBoolean() ? "hostile_skies:outrider_t1" : "hostile_skies:hirdskip_t2";
                } else if (zone == 2) {
                    raidId = RANDOM.nextBoolean() ? "hostile_skies:karve_t1" : "hostile_skies:outrider_t1";
                }

                // The tier is uniform from 0 to zone - 1, for example 0, 1 or 2 in zone 3.
                int tier = Math.min(zone - 1, RANDOM.nextInt(zone));

                // Stored before the command runs, so the cooldown starts whatever the spawn
                // command does.
                tag.putLong("last_hostile_skies_raid_tick", worldTick);

                // Spawn the raid at the player's position through the Hostile Skies command
                server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack(),
                    "execute as " + player.getScoreboardName() + " at " + player.getScoreboardName() + " run hostileskies spawnraid " + raidId + " " + tier
                );

                player.sendSystemMessage(Component.literal("§c⚔️ [Hostile Skies] A hostile corsair airship approaches! (Zone " + zone + ")"));
            }
        }
    }

    private void cleanupAbandonedPirateShips(MinecraftServer server) {
        // Any exception, including an entry that is not a ServerSubLevel, ends the whole pass, and
        // the remaining sub-levels wait for the next 1200-tick run.
        try {
            ServerSubLevelContainer container = SableCommandHelper.requireSubLevelContainer(server.createCommandSourceStack());
            if (container == null) return;

            List<?> subLevels = container.getAllSubLevels();
            List<ServerPlayer> players = server.getPlayerList().getPlayers();

            for (int i = subLevels.size() - 1; i >= 0; i--) {
                ServerSubLevel level = (ServerSubLevel) subLevels.get(i);
                if (level == null || level.isRemoved()) continue;

                String name = level.getName() != null ? level.getName().toLowerCase() : "";
                // Case-insensitive match of whole words, so "lookout_t1" matches and "skarvesund"
                // does not. An unnamed sub-level becomes "" and never matches.
                boolean isPirate = java.util.Arrays.stream(name.split("[^a-z]+")).anyMatch(PIRATE_NAMES::contains);

                if (!isPirate) continue;

                Vector3d pose = level.logicalPose().position();
                double x = pose.x();
                double y = pose.y();
                double z = pose.z();

                boolean isOccupied = false;
                for (ServerPlayer player : players) {
                    double dx = player.getX() - x;
                    double dy = player.getY() - y;
                    double dz = player.getZ() - z;
                    // The squared 3D distance is compared with 200 squared, so height counts too
                    // and no square root is needed.
                    if (dx * dx + dy * dy + dz * dz < 40000D) { // 200 block radius
                        isOccupied = true;
                        break;
                    }
                }

                if (!isOccupied) {
                    // Clean ship completely
                    ServerLevelPlot plot = level.getPlot();
                    // Blocks are destroyed, then entities removed, then onRemove is called; a
                    // sub-level without a plot is left as it is.
                    if (plot != null) {
                        plot.destroyAllBlocks();
                        plot.kickAllEntities();
                        plot.onRemove();
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure skips this cleanup pass
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Pillager pillager) {
            // Check if it is a Raider Captain / Patrol Leader
            if (pillager.isPatrolLeader()) {
                // Only a server player credited by the damage source is rewarded, so deaths caused
                // by mobs or the environment give nothing.
                if (event.getSource().getEntity() instanceof ServerPlayer player) {
                    // Reward the player with 25 tech XP
                    TechnologyLevelingEngine.addPlayerTechXP(player, 25, "Raider captain");

                    player.sendSystemMessage(Component.translatable("poh.shipyard.raider_captain_defeated_25"));
                }
            }
        }
    }
}
