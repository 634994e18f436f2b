// Stand-in for Sable's SableCommandHelper: the sub-level container of a command source's level.
package dev.ryanhcode.sable.api.command;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import net.minecraft.commands.CommandSourceStack;

public final class SableCommandHelper {
    private SableCommandHelper() {}

    public static ServerSubLevelContainer requireSubLevelContainer(CommandSourceStack source) {
        return SubLevelContainer.getContainer(source.getLevel());
    }
}
