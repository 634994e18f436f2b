// Stand-in for Sable's LevelPlot: the square of far-away chunks of the level where a sub-level's blocks are kept.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LevelPlot {
    /** Side of a plot in chunks (128 blocks). */
    public static final int SIZE_CHUNKS = 8;
    /** Height of the plot's centre block, the sub-level's local origin. */
    public static final int CENTER_Y = 128;

    /** The plot's first (lowest x and z) chunk. */
    public final ChunkPos plotPos;
    protected final Level level;
    private final SubLevel subLevel;
    private final Map<Long, PlotChunkHolder> chunks = new LinkedHashMap<>();
    private final Set<BlockPos> blocks = new LinkedHashSet<>();

    public LevelPlot(Level level, ChunkPos plotPos, SubLevel subLevel) {
        this.level = level;
        this.plotPos = plotPos;
        this.subLevel = subLevel;
    }

    public SubLevel getSubLevel() { return subLevel; }

    public boolean containsChunk(int chunkX, int chunkZ) {
        return chunkX >= plotPos.x && chunkX < plotPos.x + SIZE_CHUNKS && chunkZ >= plotPos.z && chunkZ < plotPos.z + SIZE_CHUNKS;
    }

    /** The plot's chunks that hold blocks of the sub-level. */
    public Collection<PlotChunkHolder> getLoadedChunks() { return List.copyOf(chunks.values()); }

    /** World position of the sub-level's local origin (local 0,0,0). */
    public BlockPos getCenterBlock() {
        return new BlockPos(plotPos.x * 16 + SIZE_CHUNKS * 8, CENTER_Y, plotPos.z * 16 + SIZE_CHUNKS * 8);
    }

    /** World positions of the blocks placed in this plot. */
    public Set<BlockPos> getBlocks() { return blocks; }

    public BlockPos toWorld(BlockPos local) { return getCenterBlock().offset(local.getX(), local.getY(), local.getZ()); }

    public BlockPos toLocal(BlockPos world) {
        BlockPos c = getCenterBlock();
        return new BlockPos(world.getX() - c.getX(), world.getY() - c.getY(), world.getZ() - c.getZ());
    }

    /** Records a block written into the plot (world position). */
    protected void track(BlockPos world, boolean air) {
        if (air) {
            blocks.remove(world);
            return;
        }
        blocks.add(world.immutable());
        int cx = world.getX() >> 4, cz = world.getZ() >> 4;
        chunks.computeIfAbsent(((long) cx << 32) | (cz & 0xFFFFFFFFL), k -> new PlotChunkHolder(level, cx, cz));
    }

    protected List<BlockPos> takeBlocks() {
        List<BlockPos> out = new ArrayList<>(blocks);
        blocks.clear();
        chunks.clear();
        return out;
    }
}
