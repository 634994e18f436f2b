/*
 * Keeps wild animals around overworld players on a server-tick schedule and keeps pigs sparse.
 * Every 500 ticks, each non-spectator player far enough from the origin gets up to three tries to
 * place one animal on open grass 20 to 50 blocks away, picked by weight from a table chosen by
 * height. Every 900 ticks, unmarked pigs near each player beyond the first three are removed.
 * Separately, any pig joining a server level is refused when the box around it already holds two
 * or more pigs. Both spawn caps count nearby animals through the shared isFaunaMob test.
 */
package dev.jalrevan.island;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class DynamicIslandFaunaEngine {
    private static final Random RANDOM = new Random();

    /**
     * Entity registry id as a namespaced string, plus its relative weight within a table.
     */
    public record FaunaEntry(String type, int weight) {}

    /**
     * Used when the chosen grass is below y 190; weights sum to 105.
     */
    private static final List<FaunaEntry> FAUNA_LOWER = List.of(
            new FaunaEntry("naturalist:deer", 35),
            new FaunaEntry("naturalist:duck", 25),
            new FaunaEntry("naturalist:bird", 20),
            new FaunaEntry("minecraft:sheep", 15),
            new FaunaEntry("minecraft:cow", 10)
    );

    /**
     * Used at y 190 and above; weights sum to 100.
     */
    private static final List<FaunaEntry> FAUNA_HIGH = List.of(
            new FaunaEntry("naturalist:bird", 35),
            new FaunaEntry("naturalist:butterfly", 30),
            new FaunaEntry("naturalist:duck", 20),
            new FaunaEntry("minecraft:sheep", 15)
    );

    /**
     * Weighted draw: pick is uniform in [0, total) and the first entry whose running sum exceeds
     * it wins. With FAUNA_LOWER (total 105), 0–34 gives deer, 35–59 duck, 60–79 bird, 80–94 sheep
     * and 95–104 cow. The table must have a positive total, since nextInt rejects zero.
     */
    private static String pickFauna(List<FaunaEntry> table) {
        int totalWeight = 0;
        for (FaunaEntry entry : table) totalWeight += entry.weight();
        int pick = RANDOM.nextInt(totalWeight);
        int current = 0;
        for (FaunaEntry entry : table) {
            current += entry.weight();
            if (pick < current) return entry.type();
        }
        // Not reached while all weights are positive.
        return table.get(0).type();
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // Both checks use the server-wide tick count, so they run for all players in the same
        // tick; at 20 ticks per second that is every 25 s and every 45 s.
        if (server.getTickCount() % 500 == 0) {
            spawnIslandFauna(server);
        }

        if (server.getTickCount() % 900 == 0) {
            cleanupExcessWildPigs(server);
        }
    }

    private void spawnIslandFauna(MinecraftServer server) {
        ServerLevel world = server.getLevel(Level.OVERWORLD);
        if (world == null) return;

        for (ServerPlayer player : world.players()) {
            if (player.isSpectator()) continue;

            int px = (int) Math.floor(player.getX());
            int py = (int) Math.floor(player.getY());
            int pz = (int) Math.floor(player.getZ());

            // Horizontal distance from x=0, z=0; the player's height plays no part.
            double distFromSpawn = Math.sqrt((double) px * px + (double) pz * pz);
            // Bands: up to 900 is tier 4, up to 1400 tier 3, up to 2200 tier 2, beyond that tier
            // 1. A player at x=1000, z=1100 is about 1487 away, so tier 2.
            int tier = distFromSpawn <= 900.0 ? 4 : distFromSpawn <= 1400.0 ? 3 : distFromSpawn <= 2200.0 ? 2 : 1;

            // Fauna only spawns for players more than 1400 blocks from the origin
            if (tier >= 3) continue;

            // A 160-block square from y 60 to 270 centered on the player; four or more fauna
            // already there skips this player.
            AABB baseArea = new AABB(px - 80, 60.0, pz - 80, px + 80, 270.0, pz + 80);
            int existingCount = world.getEntities((Entity) null, baseArea, e -> isFaunaMob(e)).size();
            if (existingCount >= 4) continue;

            for (int attempt = 0; attempt < 3; attempt++) {
                double angle = RANDOM.nextDouble() * Math.PI * 2;
                // The candidate column lies on a ring 20 to 50 blocks from the player, never right
                // underfoot.
                double radius = 20.0 + RANDOM.nextDouble() * 30.0;
                int tx = (int) Math.floor(px + Math.cos(angle) * radius);
                int tz = (int) Math.floor(pz + Math.sin(angle) * radius);

                // Search from 15 above the player, clamped to 65–230, down to 40 below but not
                // under 60. At py=70 that is 85 down to 60; at py=250 it is 230 down to 210.
                int startY = Math.min(230, Math.max(65, py + 15));
                int minY = Math.max(60, py - 40);
                int spawnY = -1;

                for (int y = startY; y >= minY; y--) {
                    BlockPos pos = new BlockPos(tx, y, tz);
                    // Takes the highest grass block with air directly above; if none is found
                    // spawnY stays -1 and the next attempt is tried.
                    if (world.getBlockState(pos).is(Blocks.GRASS_BLOCK) && world.getBlockState(pos.above()).isAir()) {
                        spawnY = y;
                        break;
                    }
                }

                if (spawnY == -1) continue;

                // Local density check around the chosen block, 50 blocks wide and from 6 below to
                // 12 above; two fauna here rejects the spot.
                AABB scanArea = new AABB(tx - 25, spawnY - 6.0, tz - 25, tx + 25, spawnY + 12.0, tz + 25);
                if (world.getEntities((Entity) null, scanArea, e -> isFaunaMob(e)).size() >= 2) continue;

                // High grass switches to the table that favours birds and butterflies.
                String faunaId = pickFauna(spawnY < 190 ? FAUNA_LOWER : FAUNA_HIGH);
                // An id resolves only if some mod registered it; an absent id just uses up the
                // attempt.
                Optional<net.minecraft.world.entity.EntityType<?>> typeOpt = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(faunaId));
                if (typeOpt.isPresent()) {
                    net.minecraft.world.entity.Entity entity = ((net.minecraft.world.entity.EntityType<?>) typeOpt.get()).create(world);
                    if (entity != null) {
                        // Centered on the block and standing on top of the grass.
                        entity.setPos(tx + 0.5, spawnY + 1.0, tz + 0.5);
                        world.addFreshEntity(entity);
                        // At most one animal per player per cycle.
                        break;
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        // Applies to pigs joining any server level, not only the overworld, from any source except
        // loading from disk.
        if (event.loadedFromDisk()) return;
        if (event.getEntity() instanceof net.minecraft.world.entity.animal.Pig) {
            net.minecraft.world.entity.animal.Pig pig = (net.minecraft.world.entity.animal.Pig) event.getEntity();
            // A 48 by 24 by 48 box around the new pig; if it holds two or more pigs the join is
            // cancelled, so the pig never enters the level.
            AABB scanArea = new AABB(pig.getX() - 24.0, pig.getY() - 12.0, pig.getZ() - 24.0, pig.getX() + 24.0, pig.getY() + 12.0, pig.getZ() + 24.0);
            List<net.minecraft.world.entity.animal.Pig> nearbyPigs = event.getLevel().getEntitiesOfClass(net.minecraft.world.entity.animal.Pig.class, scanArea);
            if (nearbyPigs.size() >= 2) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Same per-player sweep as spawning, in a 180-block square from y 60 to 260.
     */
    private void cleanupExcessWildPigs(MinecraftServer server) {
        ServerLevel world = server.getLevel(Level.OVERWORLD);
        if (world == null) return;

        for (ServerPlayer player : world.players()) {
            if (player.isSpectator()) continue;

            int px = (int) Math.floor(player.getX());
            int pz = (int) Math.floor(player.getZ());
            AABB area = new AABB(px - 90, 60.0, pz - 90, px + 90, 260.0, pz + 90);

            List<net.minecraft.world.entity.animal.Pig> pigs = world.getEntitiesOfClass(net.minecraft.world.entity.animal.Pig.class, area);
            List<net.minecraft.world.entity.animal.Pig> wildPigs = new ArrayList<>();

            for (net.minecraft.world.entity.animal.Pig pig : pigs) {
                // Named, saddled or leashed pigs are kept and not counted toward the limit.
                boolean isSpecial = pig.hasCustomName() || pig.isSaddled() || pig.isLeashed();
                if (!isSpecial) {
                    wildPigs.add(pig);
                }
            }

            // Keeps the first three unmarked pigs in the order the query returned them and
            // discards the rest; with six, the last three go.
            if (wildPigs.size() > 3) {
                for (int i = 3; i < wildPigs.size(); i++) {
                    wildPigs.get(i).discard();
                }
            }
        }
    }

    /**
     * Matches by registry id: any entity in the naturalist namespace, or any id containing one of
     * the listed words anywhere, such as minecraft:cow.
     */
    private static boolean isFaunaMob(net.minecraft.world.entity.Entity entity) {
        if (entity == null) return false;
        String typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        return typeId.startsWith("naturalist:") ||
                typeId.contains("sheep") ||
                typeId.contains("cow") ||
                typeId.contains("pig") ||
                typeId.contains("chicken") ||
                typeId.contains("boar");
    }
}
