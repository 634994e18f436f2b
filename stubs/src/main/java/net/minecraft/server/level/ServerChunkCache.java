// Stand-in for Minecraft's ServerChunkCache: chunk access of a server level (all in memory); packet broadcasts are no-ops.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }
    public LevelChunk getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) { return level.getChunk(chunkX, chunkZ); }
    /** Client-bound entity packets have no clients to reach here. */
    public void broadcast(Entity entity, Packet<?> packet) {}
}
