// Stand-in for the game's /execute: in <dimension>, as <targets>, at <targets>, positioned <pos>, then run <command>.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.LiteralCommandNode;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.List;

public final class ExecuteCommand {
    private ExecuteCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralCommandNode<CommandSourceStack> execute = dispatcher.register(Commands.literal("execute").requires(s -> s.hasPermission(2)));
        dispatcher.register(Commands.literal("execute").requires(s -> s.hasPermission(2))
                .then(Commands.literal("run").redirect(dispatcher.getRoot()))
                .then(Commands.literal("in").then(Commands.argument("dimension", DimensionArgument.dimension())
                        .redirect(execute, ctx -> ctx.getSource().withLevel(DimensionArgument.getDimension(ctx, "dimension")))))
                .then(Commands.literal("positioned").then(Commands.argument("pos", Vec3Argument.vec3())
                        .redirect(execute, ctx -> ctx.getSource().withPosition(Vec3Argument.getVec3(ctx, "pos")))))
                .then(Commands.literal("as").then(Commands.argument("targets", EntityArgument.entities()).fork(execute, ctx -> {
                    List<CommandSourceStack> sources = new ArrayList<>();
                    for (Entity e : ctx.getArgument("targets", EntitySelector.class).findEntities(ctx.getSource())) {
                        sources.add(ctx.getSource().withEntity(e));
                    }
                    return sources;
                })))
                .then(Commands.literal("at").then(Commands.argument("targets", EntityArgument.entities()).fork(execute, ctx -> {
                    List<CommandSourceStack> sources = new ArrayList<>();
                    for (Entity e : ctx.getArgument("targets", EntitySelector.class).findEntities(ctx.getSource())) {
                        sources.add(ctx.getSource().withLevel((ServerLevel) e.level()).withPosition(e.position()).withRotation(e.getXRot(), e.getYRot()));
                    }
                    return sources;
                }))));
    }
}
