// Stand-in for Sable's ServerLevelPlot: a server sub-level's plot, writable through its embedded accessor.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ServerLevelPlot extends LevelPlot {
    private final ServerLevel serverLevel;
    private final EmbeddedPlotLevelAccessor accessor = new EmbeddedPlotLevelAccessor(this);

    public ServerLevelPlot(ServerLevel level, ChunkPos plotPos, ServerSubLevel subLevel) {
        super(level, plotPos, subLevel);
        this.serverLevel = level;
    }

    @Override
    public ServerSubLevel getSubLevel() { return (ServerSubLevel) super.getSubLevel(); }

    public ServerLevel getLevel() { return serverLevel; }

    /** Reads and writes the plot in the sub-level's local coordinates (0,0,0 = the centre block). */
    public EmbeddedPlotLevelAccessor getEmbeddedLevelAccessor() { return accessor; }

    void setBlockTracked(BlockPos world, boolean air) { track(world, air); }

    /** Turns every block of the sub-level into air. */
    public void destroyAllBlocks() {
        for (BlockPos pos : takeBlocks()) {
            serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** Entities standing inside the plot are put where that spot is in the world. */
    public void kickAllEntities() {
        int minX = plotPos.x * 16, minZ = plotPos.z * 16;
        AABB box = new AABB(minX, -64, minZ, minX + SIZE_CHUNKS * 16, 320, minZ + SIZE_CHUNKS * 16);
        BlockPos c = getCenterBlock();
        for (Entity e : serverLevel.getEntities((Entity) null, box, e -> true)) {
            Vec3 local = new Vec3(e.getX() - c.getX(), e.getY() - c.getY(), e.getZ() - c.getZ());
            Vec3 world = getSubLevel().logicalPose().transformPosition(local);
            e.teleportTo(world.x, world.y, world.z);
        }
    }

    /** The plot is given up: its sub-level leaves the container. */
    public void onRemove() {
        SubLevelContainer.getContainer(serverLevel).removeSubLevel(getSubLevel(), SubLevelRemovalReason.REMOVED);
    }
}
