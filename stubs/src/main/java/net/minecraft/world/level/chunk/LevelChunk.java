// Stand-in for Minecraft's LevelChunk: a 16x16 column view of a level's blocks and block entities.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.LinkedHashMap;
import java.util.Map;

public class LevelChunk {
    private final Level level;
    private final int chunkX, chunkZ;

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public Level getLevel() { return level; }
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }

    /** The level's block entities inside this chunk, by position. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        level.blockEntitiesView().forEach((pos, be) -> {
            if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ) out.put(pos, be);
        });
        return out;
    }
}
