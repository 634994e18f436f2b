/*
 * Spawns elokosa near overworld players, one at a time, on leafy or forested ground. Every 160
 * server ticks the handler looks up the entity type by id and returns if it is not registered. For
 * each player between Y 40 and 230, it counts existing elokosa in a box around them and, while
 * fewer than four, tries up to five random points 12 to 35 blocks away. Each point is scanned
 * downward for a qualifying ground block with air above, and the first hit spawns one entity, so
 * each player gets at most one per check.
 */
package dev.jalrevan.island;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class JungleMonkeysEcosystem {
    /**
     * Measured in server ticks, so at the normal 20 ticks per second one check runs every 8
     * seconds.
     */
    private static final int CHECK_INTERVAL = 160;
    /**
     * Spawning for a player stops once this many elokosa are already in their box. Boxes of nearby
     * players overlap, so the same entities count for each of them.
     */
    private static final int MAX_ELOKOSA_PER_PLAYER = 4;
    /**
     * Half-width of the counting box on X and Z, and the outer edge of the spawn ring.
     */
    private static final int SPAWN_RADIUS = 35;
    private static final Random RANDOM = new Random();

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        if (server.getTickCount() % CHECK_INTERVAL != 0) return;

        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) return;

        // Resolved on every check rather than cached. An empty result skips the whole check.
        var elokosaOpt = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.fromNamespaceAndPath("mowziesmobs", "elokosa"));
        if (elokosaOpt.isEmpty()) return;

        EntityType<?> elokosaType = elokosaOpt.get();

        for (ServerPlayer player : overworld.players()) {
            BlockPos playerPos = player.blockPosition();

            // Only spawn in upper world
            if (playerPos.getY() < 40 || playerPos.getY() > 230) continue;

            // Check population limits nearby
            AABB area = new AABB(
                playerPos.getX() - SPAWN_RADIUS, playerPos.getY() - 20, playerPos.getZ() - SPAWN_RADIUS,
                playerPos.getX() + SPAWN_RADIUS, playerPos.getY() + 20, playerPos.getZ() + SPAWN_RADIUS
            );
            // The predicate accepts every entity of the type. The box spans 70 blocks on X and Z
            // and 40 in height around the player.
            List<?> nearby = overworld.getEntities(elokosaType, area, candidate -> true);
            if (nearby.size() >= MAX_ELOKOSA_PER_PLAYER) continue;

            // Find a leaves, dirt or log block to spawn on
            boolean spawned = false;
            // At most five tries, and the loop ends early once one spawn succeeds.
            for (int attempt = 0; attempt < 5 && !spawned; attempt++) {
                double angle = RANDOM.nextDouble() * 2 * Math.PI;
                // Distance is uniform in [12, 35). With nextDouble returning 0.5 it is 12 + 0.5 ×
                // 23 = 23.5 blocks.
                double distance = 12 + RANDOM.nextDouble() * (SPAWN_RADIUS - 12);
                // Math.floor keeps negative coordinates on the right block, since a plain int cast
                // would turn -3.4 into -3 instead of -4.
                int targetX = (int) Math.floor(playerPos.getX() + Math.cos(angle) * distance);
                int targetZ = (int) Math.floor(playerPos.getZ() + Math.sin(angle) * distance);

                // Search Y down from near player level to find ground
                for (int dy = 10; dy >= -15; dy--) {
                    // Heights run from 10 above the player down to 15 below, 26 blocks in all, and
                    // the first match wins.
                    BlockPos ground = new BlockPos(targetX, playerPos.getY() + dy, targetZ);
                    BlockState state = overworld.getBlockState(ground);

                    // True for leaves, any dirt-tagged block or any log, not for leaves alone.
                    boolean isLeaves = state.is(BlockTags.LEAVES) || state.is(BlockTags.DIRT) || state.is(BlockTags.LOGS);
                    if (isLeaves) {
                        BlockPos spawnPos = ground.above();
                        if (overworld.getBlockState(spawnPos).isAir()) {
                            // Check biome
                            var biome = overworld.getBiome(spawnPos);
                            // A biome without a key yields an empty id, which matches none of the
                            // words below.
                            String biomeId = biome.unwrapKey().map(k -> k.location().toString()).orElse("");

                            // Leaves always qualify; other ground only in jungles or thick forests
                            boolean isJungle = biomeId.contains("jungle") || biomeId.contains("forest") || biomeId.contains("lush") || biomeId.contains("bamboo") || biomeId.contains("tropics");
                            // The biome test is a substring match on the full id, so a biome from
                            // any namespace containing one of these words counts.
                            if (state.is(BlockTags.LEAVES) || isJungle) {
                                // create can return null, in which case the scan goes on to lower
                                // heights.
                                net.minecraft.world.entity.Entity elokosa = elokosaType.create(overworld);
                                if (elokosa != null) {
                                    // Centred on the block and standing on top of the ground
                                    // block.
                                    elokosa.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
                                    overworld.addFreshEntity(elokosa);
                                    spawned = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
