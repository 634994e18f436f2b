// Stand-in for Minecraft's ServerLevelAccessor: a server-side block target (structures are placed into one).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
