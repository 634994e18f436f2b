// Stand-in for Sable's SubLevelContainer: the sub-levels of one level, found by plot chunk or UUID.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class SubLevelContainer {
    /** First chunk (x and z) of the plot grid: block 102400, far from anything built. */
    public static final int PLOT_ORIGIN_CHUNK = 6400;
    /** Plots per row of the grid. */
    public static final int GRID_SIZE = 64;

    private static final Map<Level, SubLevelContainer> CONTAINERS = Collections.synchronizedMap(new WeakHashMap<>());

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return (ServerSubLevelContainer) CONTAINERS.computeIfAbsent(level, l -> new ServerSubLevelContainer(level));
    }

    /** A level that is not a server level (a client's) simulates no sub-levels: its container stays empty. */
    public static SubLevelContainer getContainer(Level level) {
        if (level instanceof ServerLevel serverLevel) return getContainer(serverLevel);
        return CONTAINERS.computeIfAbsent(level, l -> new SubLevelContainer());
    }

    protected SubLevelContainer() {}

    /** A snapshot, so callers may remove sub-levels while walking it. */
    public List<? extends SubLevel> getAllSubLevels() { return List.of(); }

    /** Whether the chunk lies in the plot grid. */
    public boolean inBounds(int chunkX, int chunkZ) {
        int end = PLOT_ORIGIN_CHUNK + GRID_SIZE * LevelPlot.SIZE_CHUNKS;
        return chunkX >= PLOT_ORIGIN_CHUNK && chunkX < end && chunkZ >= PLOT_ORIGIN_CHUNK && chunkZ < end;
    }

    /** The plot of a live sub-level covering the chunk, or null for a free spot. */
    public LevelPlot getPlot(int chunkX, int chunkZ) {
        for (SubLevel s : getAllSubLevels()) {
            if (s.getPlot().containsChunk(chunkX, chunkZ)) return s.getPlot();
        }
        return null;
    }

    /** The live sub-level with that UUID, or null. */
    public SubLevel getSubLevel(UUID id) {
        for (SubLevel s : getAllSubLevels()) {
            if (s.getUniqueId().equals(id)) return s;
        }
        return null;
    }
}
