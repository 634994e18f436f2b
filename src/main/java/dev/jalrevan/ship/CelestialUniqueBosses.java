/*
 * Tracks one boss per type in the overworld and spawns bosses near players in the two innermost
 * distance bands. Every 600 ticks each definition is checked. A tracked boss with a player within
 * 150 blocks has its last-engaged time refreshed, and one left alone for ten minutes of wall-clock
 * time is discarded. A type with no live tracked boss may roll a spawn for a matching player. The
 * type-to-UUID map is shared with the join handler, which reads a tag stored on each boss to track
 * it again or refuse a second copy.
 */
package dev.jalrevan.ship;

import dev.jalrevan.sanctuary.SanctuaryRegistry;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class CelestialUniqueBosses {

    /**
     * Registry id, display name, the distance band the boss spawns in, the height range its spawn
     * is clamped to, and its chance per player per check.
     */
    public record BossDef(String type, String name, int zone,
                          int minY, int maxY,
                          double chance) {
    }

    /**
     * Only bands 4 and 3 appear, so players in bands 1 and 2 never roll a boss.
     */
    private static final List<BossDef> BOSSES = List.of(
            // Zone 4 — Endgame, high threat
            new BossDef("antarchy:kraken", "The Flying Kraken", 4,
                    140, 200, 0.030),
            new BossDef("cataclysm:the_harbinger", "The Harbinger", 4,
                    130, 195, 0.040),
            // Zone 3 — War Front
            new BossDef("cataclysm:ignis", "The Ignis", 3,
                    130, 185, 0.050),
            new BossDef("friendsandfoes:wildfire", "The Wildfire", 3,
                    130, 180, 0.050)
    );

    /**
     * Type id to the UUID of the tracked boss; both event handlers read and write it.
     */
    private static final Map<String, UUID> ACTIVE_BOSS_UUIDS = new ConcurrentHashMap<>();
    /**
     * Type id to the wall-clock millisecond a player was last within 150 blocks of the boss, or of
     * its spawn.
     */
    private static final Map<String, Long> BOSS_LAST_ENGAGED = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();
    /** Saved with each spawned boss: its type id. */
    private static final String BOSS_TYPE_TAG = "jalrevan_unique_boss";

    /**
     * A boss that comes back with its chunk, or after a restart, is tracked again when no boss of
     * its type is; otherwise it is a duplicate and stays out of the level.
     */
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Entities without the tag read back empty and are ignored.
        String type = event.getEntity().getPersistentData().getString(BOSS_TYPE_TAG);
        if (type.isEmpty() || event.getLevel().isClientSide()) return;
        // putIfAbsent both claims a free type and returns the current holder; the same UUID
        // joining again is let through.
        UUID tracked = ACTIVE_BOSS_UUIDS.putIfAbsent(type, event.getEntity().getUUID());
        if (tracked != null && !tracked.equals(event.getEntity().getUUID())) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null || server.getTickCount() % 600 != 0) return;

        ServerLevel level = server.getLevel(Level.OVERWORLD);
        if (level == null || level.players().isEmpty()) return;

        // The idle limit is timed in wall-clock milliseconds, not ticks.
        long now = System.currentTimeMillis();

        for (BossDef boss : BOSSES) {
            UUID uuid = ACTIVE_BOSS_UUIDS.get(boss.type());
            boolean active = false;

            if (uuid != null) {
                Entity entity = level.getEntity(uuid);
                if (entity != null && entity.isAlive()) {
                    active = true;
                    // With no entry the default of 0 makes the idle time huge, so a boss tracked
                    // again after a restart is discarded at the first check that finds no player
                    // near it.
                    long lastEngaged = BOSS_LAST_ENGAGED.getOrDefault(boss.type(), 0L);

                    boolean engaged = false;
                    for (ServerPlayer p : level.players()) {
                        // Squared distance against 150 squared, 22500, which avoids a square root.
                        if (p.distanceToSqr(entity) <= 150.0 * 150.0) {
                            engaged = true;
                            break;
                        }
                    }

                    if (engaged) {
                        BOSS_LAST_ENGAGED.put(boss.type(), now);
                    } else if (now - lastEngaged >= 10L * 60 * 1000) {
                        entity.discard();
                        active = false;
                        ACTIVE_BOSS_UUIDS.remove(boss.type());
                    }
                } else {
                    // Not found or not alive: tracking is dropped, so a new boss of this type may
                    // spawn in this same check. A boss that was only unloaded is kept out when it
                    // loads again.
                    ACTIVE_BOSS_UUIDS.remove(boss.type());
                }
            }

            if (active) continue;

            // Attempt spawn
            for (ServerPlayer player : level.players()) {
                if (player.isCreative() || player.isSpectator()) continue;

                int px = (int) Math.floor(player.getX());
                int py = (int) Math.floor(player.getY());
                int pz = (int) Math.floor(player.getZ());

                if (SanctuaryRegistry.isInsideAnySanctuary(px, py, pz))
                    continue;

                double radius = Math.sqrt((double) px * px + (double) pz * pz);
                // Same banding as the threat spawner: a player at x 0, z 1000 is in band 3 and can
                // roll only Ignis or Wildfire.
                int health = radius <= 900 ? 4 : radius <= 1800 ? 3 : radius <= 2600 ? 2 : 1;
                if (health != boss.zone()) continue;

                double finalChance = boss.chance();
                // Thunder adds 0.05, so Ignis goes from 5 to 10 percent per player.
                if (level.isThundering()) {
                    finalChance += 0.05; // Storm boost
                }

                if (RANDOM.nextDouble() > finalChance) continue;

                // Offsets of -30 to 29 blocks on x and z. The height runs from the player's y to 9
                // above, clamped to the boss's range.
                int spawnX = px + RANDOM.nextInt(60) - 30;
                int spawnZ = pz + RANDOM.nextInt(60) - 30;
                int spawnY = Math.min(boss.maxY(), Math.max(boss.minY(), py + RANDOM.nextInt(10)));

                ResourceLocation rl = ResourceLocation.parse(boss.type());
                Optional<EntityType<?>> opt = BuiltInRegistries.ENTITY_TYPE.getOptional(rl);
                if (opt.isPresent()) {
                    Entity e = opt.get().create(level);
                    if (e != null) {
                        e.setPos(spawnX + 0.5, spawnY, spawnZ + 0.5);
                        // Tagged before addFreshEntity, so the join handler sees the type and
                        // claims the empty slot for this UUID; the put below sets the same entry
                        // again.
                        e.getPersistentData().putString(BOSS_TYPE_TAG, boss.type());
                        level.addFreshEntity(e);
                        ACTIVE_BOSS_UUIDS.put(boss.type(), e.getUUID());
                        // Counts the spawn as an engagement, which gives ten minutes before an
                        // unvisited boss is removed.
                        BOSS_LAST_ENGAGED.put(boss.type(), now);

                        server.getPlayerList().broadcastSystemMessage(
                                Component.literal("\u00a76\u26a1 [Celestial Boss] \u00a7c" + boss.name()
                                        + " \u00a7fawakens in the storms of zone " + boss.zone() + " !"),
                                false
                        );
                        break; // one spawn per check
                    }
                }
            }
        }
    }
}
