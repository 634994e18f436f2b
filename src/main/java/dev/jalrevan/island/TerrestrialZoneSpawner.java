package dev.jalrevan.island;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Five-zone map of the overworld and the terrestrial day patrols.
 *
 * Zone 4 is the centre, zones 3 and 2 the rings and the bands along the three separator rays,
 * zone 1 the outer lands below altitude 190 and zone 0 the outer sky. By day, patrols of
 * MobZoneRegistry.getDayPatrolPool spawn on the ground around players in zones 2 to 4.
 */
public class TerrestrialZoneSpawner {
    private static final double[][] SEPARATORS = {
        {0.0, 1.0},
        {-0.86602540378, -0.5},
        {0.86602540378, -0.5}
    };
    private static final int CHECK_INTERVAL = 600;
    private static final int MAX_PATROL_MOBS_NEARBY = 6;
    private static final int SPAWN_RADIUS = 40;
    private static final Random RANDOM = new Random();

    /**
     * Zone 0-4 of a position. The arguments are taken in X, Z, Y order.
     */
    public static int resolveZone(double x, double z, double y) {
        int px = (int) Math.floor(x);
        int pz = (int) Math.floor(z);
        double r = Math.sqrt((double) px * px + (double) pz * pz);

        // Distance to the nearest separator ray, or to the centre behind the ray
        double minSepDist = 999999.0;
        for (double[] axis : SEPARATORS) {
            double dot = px * axis[0] + pz * axis[1];
            double d = dot > 0 ? Math.abs(px * axis[1] - pz * axis[0]) : r;
            if (d < minSepDist) minSepDist = d;
        }

        if (r <= 900.0) return 4;
        if (r <= 1800.0 || minSepDist <= 1000.0) return 3;
        if (r <= 2600.0 || minSepDist <= 1600.0) return 2;
        return y >= 190 ? 0 : 1;
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // Runs once every 600 ticks, which is every 30 seconds at 20 TPS.
        if (server.getTickCount() % CHECK_INTERVAL != 0) return;

        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null || !overworld.isDay()) return;

        for (ServerPlayer player : overworld.players()) {
            if (player.isCreative() || player.isSpectator()) continue;
            BlockPos playerPos = player.blockPosition();

            int zone = resolveZone(player.getX(), player.getZ(), player.getY());
            if (zone < 2) continue;

            // Patrol mobs carry a tag, so the cap counts only them.
            AABB area = new AABB(
                playerPos.getX() - SPAWN_RADIUS, playerPos.getY() - 20, playerPos.getZ() - SPAWN_RADIUS,
                playerPos.getX() + SPAWN_RADIUS, playerPos.getY() + 20, playerPos.getZ() + SPAWN_RADIUS
            );
            List<Entity> nearby = overworld.getEntities(player, area, e -> e.getTags().contains("poh_day_patrol"));
            if (nearby.size() >= MAX_PATROL_MOBS_NEARBY) continue;

            // Mobs of mods that are not installed are skipped.
            List<String> pool = MobZoneRegistry.getDayPatrolPool(zone);
            String mobId = pool.get(RANDOM.nextInt(pool.size()));
            var typeOpt = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(mobId));
            if (typeOpt.isEmpty()) continue;
            EntityType<?> type = typeOpt.get();

            // One patrol mob per player per check, on solid ground 16 to 40 blocks away.
            for (int attempt = 0; attempt < 5; attempt++) {
                double angle = RANDOM.nextDouble() * 2 * Math.PI;
                double distance = 16 + RANDOM.nextDouble() * (SPAWN_RADIUS - 16);
                int targetX = (int) Math.floor(playerPos.getX() + Math.cos(angle) * distance);
                int targetZ = (int) Math.floor(playerPos.getZ() + Math.sin(angle) * distance);
                BlockPos spawnPos = findGround(overworld, targetX, playerPos.getY(), targetZ);
                if (spawnPos == null) continue;

                Entity mob = type.create(overworld);
                if (mob == null) break;
                mob.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
                mob.addTag("poh_day_patrol");
                overworld.addFreshEntity(mob);
                break;
            }
        }
    }

    /**
     * The air block above the first solid block found scanning down from 10 above to 15 below.
     */
    private static BlockPos findGround(ServerLevel level, int x, int y, int z) {
        for (int dy = 10; dy >= -15; dy--) {
            BlockPos ground = new BlockPos(x, y + dy, z);
            if (!level.getBlockState(ground).isAir() && level.getBlockState(ground.above()).isAir()
                    && level.getBlockState(ground.above(2)).isAir()) {
                return ground.above();
            }
        }
        return null;
    }
}
