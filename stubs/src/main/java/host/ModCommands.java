// Stand-in for the commands of mods without a stand-in that the mod runs by name: Hostile Skies' `hostileskies spawnraid` and Aquamirae's `aquamirae test earthquake`, `aquamirae shipbreaker`, each there only when its mod is loaded.
package host;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * register adds each command tree only when ModList reports its mod loaded, and each tree needs
 * permission level 2; spawnraid uses its tier only in the reply, and each Aquamirae command,
 * besides replying, only adds one entry per target player to the static aquamirae list.
 */
public final class ModCommands {
    /** Every Aquamirae command that ran, with its target, e.g. "shipbreaker Alice". */
    public static final List<String> aquamirae = new ArrayList<>();

    private ModCommands() {}

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        if (ModList.get().isLoaded("hostile_skies")) {
            dispatcher.register(Commands.literal("hostileskies").requires(s -> s.hasPermission(2))
                    .then(Commands.literal("spawnraid").then(Commands.argument("raid", ResourceLocationArgument.id())
                            .then(Commands.argument("tier", IntegerArgumentType.integer(0)).executes(ctx -> spawnRaid(ctx.getSource(),
                                    ResourceLocationArgument.getId(ctx, "raid"), IntegerArgumentType.getInteger(ctx, "tier")))))));
        }
        if (ModList.get().isLoaded("aquamirae")) {
            dispatcher.register(Commands.literal("aquamirae").requires(s -> s.hasPermission(2))
                    .then(Commands.literal("test").then(Commands.literal("earthquake")
                            .then(Commands.argument("targets", EntityArgument.players()).executes(ctx -> aquamirae(ctx, "test earthquake")))))
                    .then(Commands.literal("shipbreaker")
                            .then(Commands.argument("targets", EntityArgument.players()).executes(ctx -> aquamirae(ctx, "shipbreaker")))));
        }
    }

    /** The raid's airship: a Sable sub-level named after the raid (e.g. "lookout_t1") at the source's position. */
    private static int spawnRaid(CommandSourceStack source, ResourceLocation raid, int tier) {
        Vec3 pos = source.getPosition();
        ServerSubLevel ship = SubLevelContainer.getContainer(source.getLevel()).createSubLevel(raid.getPath(), pos.x, pos.y, pos.z);
        source.sendSuccess(() -> Component.literal("Spawned raid " + raid + " (tier " + tier + ") as sub-level " + ship.getUniqueId()), true);
        return 1;
    }

    private static int aquamirae(CommandContext<CommandSourceStack> ctx, String what) throws CommandSyntaxException {
        for (ServerPlayer target : EntityArgument.getPlayers(ctx, "targets")) aquamirae.add(what + " " + target.getScoreboardName());
        ctx.getSource().sendSuccess(() -> Component.literal("Aquamirae: " + what), true);
        return 1;
    }
}
