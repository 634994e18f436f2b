package dev.jalrevan.ship;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Per-player particle outline of a ship footprint. State is held only in memory, with one session
 * per player UUID.
 */
public class ShipHologramEngine {

    /**
     * Bounds are world coordinates. expireTick is an absolute game-time tick, not a duration.
     */
    public record PreviewSession(UUID playerUuid, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, boolean obstructed, long expireTick) {}

    /**
     * ConcurrentHashMap iterators tolerate puts and removes during tickPreviews without
     * ConcurrentModificationException.
     */
    private static final Map<UUID, PreviewSession> ACTIVE_PREVIEWS = new ConcurrentHashMap<>();

    /**
     * Активирует (или обновляет) индивидуальный предпросмотр габаритной сетки для игрока.
     */
    public static void startPreview(ServerPlayer player, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, boolean obstructed, long durationTicks) {
        // Example: game time 1000 plus duration 200 gives expireTick 1200. Starting again replaces
        // the player's previous session.
        long expireTick = player.serverLevel().getGameTime() + durationTicks;
        ACTIVE_PREVIEWS.put(player.getUUID(), new PreviewSession(player.getUUID(), minX, minY, minZ, maxX, maxY, maxZ, obstructed, expireTick));
    }

    /**
     * Принудительно выключает предпросмотр.
     */
    public static void stopPreview(ServerPlayer player) {
        ACTIVE_PREVIEWS.remove(player.getUUID());
    }

    /**
     * Возвращает активную сессию предпросмотра игрока.
     */
    public static PreviewSession getPreview(ServerPlayer player) {
        return ACTIVE_PREVIEWS.get(player.getUUID());
    }

    /**
     * Scans an AABB volume in the world to calculate if there are any physical solid obstacles.
     */
    public static boolean checkObstructions(ServerLevel level, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, ServerPlayer player) {
        // Min is floored and max is ceiled minus one, and the loops below include both ends. A box
        // from 0.5 to 3.0 scans blocks 0 through 2.
        int minBlockX = (int) Math.floor(minX);
        int minBlockY = (int) Math.floor(minY);
        int minBlockZ = (int) Math.floor(minZ);
        int maxBlockX = (int) Math.ceil(maxX) - 1;
        int maxBlockY = (int) Math.ceil(maxY) - 1;
        int maxBlockZ = (int) Math.ceil(maxZ) - 1;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Returns on the first blocking block. An empty volume, or one lying wholly in unloaded
        // chunks, reports false.
        for (int y = minBlockY; y <= maxBlockY; y++) {
            for (int x = minBlockX; x <= maxBlockX; x++) {
                for (int z = minBlockZ; z <= maxBlockZ; z++) {
                    pos.set(x, y, z);

                    // Guard: Avoid crash if the chunk is not loaded
                    if (!level.hasChunkAt(pos)) {
                        continue; // We assume it's non-solid if unloaded
                    }

                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir() && state.blocksMotion()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Spawns a wireframe grid of particles along the outer bounding box boundaries.
     */
    public static void drawBoundingBoxHologram(ServerLevel level, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, boolean obstructed) {
        drawBoundingBoxHologram(level, null, minX, minY, minZ, maxX, maxY, maxZ, obstructed);
    }

    private static void drawBoundingBoxHologram(ServerLevel level, ServerPlayer viewer, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, boolean obstructed) {
        // Select color and style based on obstruction status
        SimpleParticleType p = obstructed ? ParticleTypes.FLAME : ParticleTypes.END_ROD; 
        // FLAME = Burning Orange/Red for obstructions. 
        // END_ROD = White/Cyan glowing rod for valid space.

        // X edges
        for (double x = minX; x <= maxX; x += 1.0) {
            // Particles are placed every 1.0 from min. The last one lands on max only when the
            // span is a whole number: 0.5 to 3.2 gives 0.5, 1.5 and 2.5. Each axis pass draws its
            // four parallel edges, so corners get particles from all three passes.
            spawnEdgeParticle(level, viewer, p, x, minY, minZ);
            spawnEdgeParticle(level, viewer, p, x, maxY, minZ);
            spawnEdgeParticle(level, viewer, p, x, minY, maxZ);
            spawnEdgeParticle(level, viewer, p, x, maxY, maxZ);
        }

        // Y edges
        for (double y = minY; y <= maxY; y += 1.0) {
            spawnEdgeParticle(level, viewer, p, minX, y, minZ);
            spawnEdgeParticle(level, viewer, p, maxX, y, minZ);
            spawnEdgeParticle(level, viewer, p, minX, y, maxZ);
            spawnEdgeParticle(level, viewer, p, maxX, y, maxZ);
        }

        // Z edges
        for (double z = minZ; z <= maxZ; z += 1.0) {
            spawnEdgeParticle(level, viewer, p, minX, minY, z);
            spawnEdgeParticle(level, viewer, p, maxX, minY, z);
            spawnEdgeParticle(level, viewer, p, minX, maxY, z);
            spawnEdgeParticle(level, viewer, p, maxX, maxY, z);
        }
    }

    private static void spawnEdgeParticle(ServerLevel level, ParticleOptions p, double x, double y, double z) {
        // One particle with zero spread and speed, so it sits exactly on the edge point.
        level.sendParticles(p, x, y, z, 1, 0.0d, 0.0d, 0.0d, 0.0d);
    }

    private static void spawnEdgeParticle(ServerLevel level, ServerPlayer viewer, ParticleOptions p, double x, double y, double z) {
        if (viewer == null) {
            spawnEdgeParticle(level, p, x, y, z);
        } else {
            level.sendParticles(viewer, p, false, x, y, z, 1, 0.0d, 0.0d, 0.0d, 0.0d);
        }
    }

    /**
     * Ticks through all active blueprint holograms and draws/refreshes the locator boxes.
     */
    public static void tickPreviews(ServerLevel level) {
        // Expiry is checked on every call, but drawing happens only on game ticks that are
        // multiples of 10.
        if (ACTIVE_PREVIEWS.isEmpty()) return;

        long gameTime = level.getGameTime();
        Iterator<Map.Entry<UUID, PreviewSession>> it = ACTIVE_PREVIEWS.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<UUID, PreviewSession> entry = it.next();
            PreviewSession session = entry.getValue();

            // Strictly greater, so the expire tick itself still counts as active.
            if (gameTime > session.expireTick()) {
                it.remove();
                continue;
            }

            // The lookup is server-wide and not limited to this level. Logged-out or dead players
            // lose their session.
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(session.playerUuid());
            if (p == null || !p.isAlive()) {
                it.remove();
                continue;
            }
            if (p.serverLevel() != level) {
                continue;
            }

            // Redraw the holographic wireframe every 10 ticks
            if (gameTime % 10 == 0) {
                drawBoundingBoxHologram(level, p, session.minX(), session.minY(), session.minZ(), session.maxX(), session.maxY(), session.maxZ(), session.obstructed());
            }
        }
    }
}
