// Stand-in for the game's /playsound <sound> <source> <targets> [pos] [volume] [pitch] [minVolume]: checks who would hear it; no audio.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import java.util.Collection;

public final class PlaySoundCommand {
    public static final SimpleCommandExceptionType ERROR_TOO_FAR = new SimpleCommandExceptionType(new LiteralMessage("The sound is too far away to be heard"));
    private static final String[] SOURCES = {"master", "music", "record", "weather", "block", "hostile", "neutral", "player", "ambient", "voice"};

    private PlaySoundCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        var sound = Commands.argument("sound", ResourceLocationArgument.id());
        for (String category : SOURCES) {
            LiteralArgumentBuilder<CommandSourceStack> source = Commands.literal(category);
            source.then(Commands.argument("targets", EntityArgument.players())
                    .executes(ctx -> play(ctx, null, 1, 1, 0))
                    .then(Commands.argument("pos", Vec3Argument.vec3())
                            .executes(ctx -> play(ctx, Vec3Argument.getVec3(ctx, "pos"), 1, 1, 0))
                            .then(Commands.argument("volume", FloatArgumentType.floatArg(0))
                                    .executes(ctx -> play(ctx, Vec3Argument.getVec3(ctx, "pos"), FloatArgumentType.getFloat(ctx, "volume"), 1, 0))
                                    .then(Commands.argument("pitch", FloatArgumentType.floatArg(0, 2))
                                            .executes(ctx -> play(ctx, Vec3Argument.getVec3(ctx, "pos"), FloatArgumentType.getFloat(ctx, "volume"),
                                                    FloatArgumentType.getFloat(ctx, "pitch"), 0))
                                            .then(Commands.argument("minVolume", FloatArgumentType.floatArg(0, 1))
                                                    .executes(ctx -> play(ctx, Vec3Argument.getVec3(ctx, "pos"), FloatArgumentType.getFloat(ctx, "volume"),
                                                            FloatArgumentType.getFloat(ctx, "pitch"), FloatArgumentType.getFloat(ctx, "minVolume"))))))));
            sound.then(source);
        }
        dispatcher.register(Commands.literal("playsound").requires(s -> s.hasPermission(2)).then(sound));
    }

    /** Counts the targets within hearing range (16 blocks, or 16 x volume when louder); those beyond it hear it only with a minimum volume. */
    private static int play(CommandContext<CommandSourceStack> ctx, Vec3 pos, float volume, float pitch, float minVolume) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(ctx, "sound");
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
        double range = volume > 1 ? volume * 16.0 : 16.0;
        int heard = 0;
        for (ServerPlayer player : targets) {
            Vec3 at = pos != null ? pos : player.position();
            if (player.level() == ctx.getSource().getLevel() && player.position().distanceToSqr(at) <= range * range || minVolume > 0) heard++;
        }
        if (heard == 0) throw ERROR_TOO_FAR.create();
        String to = targets.size() == 1 ? targets.iterator().next().getDisplayName().getString() : targets.size() + " players";
        ctx.getSource().sendSuccess(() -> Component.literal("Played sound " + id + " to " + to), true);
        return heard;
    }
}
