// Stand-in for Sable's ServerSubLevel: a sub-level of a server level, with its plot and last velocities.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import org.joml.Vector3d;

import java.util.UUID;

public class ServerSubLevel extends SubLevel {
    public final Vector3d latestLinearVelocity = new Vector3d();
    public final Vector3d latestAngularVelocity = new Vector3d();
    private final ServerLevel level;
    private final ServerLevelPlot plot;

    public ServerSubLevel(ServerLevel level, UUID uniqueId, String name, ChunkPos plotPos) {
        super(uniqueId, name);
        this.level = level;
        this.plot = new ServerLevelPlot(level, plotPos, this);
    }

    public ServerLevel getLevel() { return level; }

    @Override
    public ServerLevelPlot getPlot() { return plot; }
}
