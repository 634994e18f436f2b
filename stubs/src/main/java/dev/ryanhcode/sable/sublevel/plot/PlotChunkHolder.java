// Stand-in for Sable's PlotChunkHolder: one chunk of a plot, read from the level that holds it.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class PlotChunkHolder {
    private final Level level;
    private final int chunkX, chunkZ;

    public PlotChunkHolder(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public LevelChunk getChunk() { return level.getChunk(chunkX, chunkZ); }
}
