// Stand-in for Sable's ServerSubLevelContainer: a server level's sub-levels; creates them on free plots and removes them.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final ServerLevel level;
    private final List<ServerSubLevel> subLevels = new ArrayList<>();
    private int nextPlot;

    ServerSubLevelContainer(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }

    @Override
    public List<ServerSubLevel> getAllSubLevels() { return List.copyOf(subLevels); }

    @Override
    public ServerLevelPlot getPlot(int chunkX, int chunkZ) { return (ServerLevelPlot) super.getPlot(chunkX, chunkZ); }

    @Override
    public ServerSubLevel getSubLevel(UUID id) { return (ServerSubLevel) super.getSubLevel(id); }

    /** Host use: a new empty sub-level on the next free plot, its origin at (x, y, z) in the world. */
    public ServerSubLevel createSubLevel(String name, double x, double y, double z) {
        int index = nextPlot++;
        ChunkPos plotPos = new ChunkPos(PLOT_ORIGIN_CHUNK + (index % GRID_SIZE) * LevelPlot.SIZE_CHUNKS,
                PLOT_ORIGIN_CHUNK + (index / GRID_SIZE) * LevelPlot.SIZE_CHUNKS);
        ServerSubLevel subLevel = new ServerSubLevel(level, UUID.randomUUID(), name, plotPos);
        subLevel.logicalPose().position().set(x, y, z);
        subLevel.updateLastPose();
        subLevels.add(subLevel);
        return subLevel;
    }

    /** Takes the sub-level out of the level: its plot's blocks are cleared and it is marked removed. */
    public void removeSubLevel(ServerSubLevel subLevel, SubLevelRemovalReason reason) {
        if (!subLevels.remove(subLevel)) return;
        subLevel.setRemoved();
        subLevel.getPlot().destroyAllBlocks();
    }

    /** Removes the sub-level whose plot covers the chunk; a chunk without one is refused. */
    public void removeSubLevel(int chunkX, int chunkZ, SubLevelRemovalReason reason) {
        ServerLevelPlot plot = getPlot(chunkX, chunkZ);
        if (plot == null) {
            throw new IllegalArgumentException("No sub-level plot at chunk " + chunkX + ", " + chunkZ);
        }
        removeSubLevel(plot.getSubLevel(), reason);
    }
}
