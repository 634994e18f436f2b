// Stand-in for Sable's EmbeddedPlotLevelAccessor: the level seen from inside a plot, in the sub-level's local coordinates.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EmbeddedPlotLevelAccessor implements ServerLevelAccessor {
    private final ServerLevelPlot plot;

    public EmbeddedPlotLevelAccessor(ServerLevelPlot plot) { this.plot = plot; }

    @Override
    public BlockState getBlockState(BlockPos local) { return plot.getLevel().getBlockState(plot.toWorld(local)); }

    @Override
    public boolean setBlock(BlockPos local, BlockState state, int flags) {
        BlockPos world = plot.toWorld(local);
        boolean changed = plot.getLevel().setBlock(world, state, flags);
        plot.setBlockTracked(world, state.isAir());
        return changed;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos local) { return plot.getLevel().getBlockEntity(plot.toWorld(local)); }

    @Override
    public ServerLevel getLevel() { return plot.getLevel(); }
}
