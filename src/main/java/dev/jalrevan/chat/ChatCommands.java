/*
 * Registers the chat commands with Brigadier when the command registration event fires, and sends
 * each one to ChatManager. /l, /p and /g with no argument set the sender's active channel; with
 * text after them they send that text once to the channel and leave the active channel as it is.
 * /w, /msg and /tell whisper to a named online player, and /r answers the last whisper partner.
 * Every handler acts only when the command source entity is a ServerPlayer, so a console or
 * command block does nothing. Every handler still returns 1, which Brigadier counts as success.
 */
package dev.jalrevan.chat;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class ChatCommands {

    /**
     * This is an instance method, so an instance of this class must be registered on the event bus
     * or none of these commands will exist.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // greedyString takes the rest of the line, so "/l hello there" sends "hello there" as a
        // local message, while a bare "/l" runs the channel switch instead.
        dispatcher.register(Commands.literal("l")
            .executes(ctx -> toggleChannel(ctx.getSource(), ChatChannel.LOCAL))
            .then(Commands.argument("message", StringArgumentType.greedyString())
                .executes(ctx -> directLocal(ctx.getSource(), StringArgumentType.getString(ctx, "message")))));

        dispatcher.register(Commands.literal("p")
            .executes(ctx -> toggleChannel(ctx.getSource(), ChatChannel.PARTY))
            .then(Commands.argument("message", StringArgumentType.greedyString())
                .executes(ctx -> directParty(ctx.getSource(), StringArgumentType.getString(ctx, "message")))));

        dispatcher.register(Commands.literal("g")
            .executes(ctx -> toggleChannel(ctx.getSource(), ChatChannel.GUILD))
            .then(Commands.argument("message", StringArgumentType.greedyString())
                .executes(ctx -> directGuild(ctx.getSource(), StringArgumentType.getString(ctx, "message")))));

        // The three aliases share one argument tree, so they behave the same in every case.
        registerWhisperCommand(dispatcher, "w");
        registerWhisperCommand(dispatcher, "msg");
        registerWhisperCommand(dispatcher, "tell");

        // The literal has no executes of its own, so "/r" with no text is rejected by Brigadier as
        // incomplete and sendQuickReply is never reached.
        dispatcher.register(Commands.literal("r")
            .then(Commands.argument("message", StringArgumentType.greedyString())
                .executes(ctx -> directReply(ctx.getSource(), StringArgumentType.getString(ctx, "message")))));
    }

    /**
     * The target uses string(), which reads one word or a quoted string, so "/w Steve see you"
     * gives target "Steve" and message "see you"; a name with spaces would need quotes.
     */
    private void registerWhisperCommand(CommandDispatcher<CommandSourceStack> dispatcher, String commandName) {
        dispatcher.register(Commands.literal(commandName)
            .then(Commands.argument("target", StringArgumentType.string())
                .then(Commands.argument("message", StringArgumentType.greedyString())
                    .executes(ctx -> directWhisper(
                        ctx.getSource(),
                        StringArgumentType.getString(ctx, "target"),
                        StringArgumentType.getString(ctx, "message"))))));
    }

    /**
     * The channel is not toggled: it is set each time. ChatManager may refuse the switch and tell
     * the player why.
     */
    private int toggleChannel(CommandSourceStack source, ChatChannel channel) {
        if (source.getEntity() instanceof ServerPlayer player) {
            ChatManager.setChannel(player, channel);
        }
        return 1;
    }

    private int directLocal(CommandSourceStack source, String message) {
        if (source.getEntity() instanceof ServerPlayer player) {
            ChatManager.sendLocal(player, message);
        }
        return 1;
    }

    private int directParty(CommandSourceStack source, String message) {
        if (source.getEntity() instanceof ServerPlayer player) {
            ChatManager.sendParty(player, message);
        }
        return 1;
    }

    private int directGuild(CommandSourceStack source, String message) {
        if (source.getEntity() instanceof ServerPlayer player) {
            ChatManager.sendGuild(player, message);
        }
        return 1;
    }

    private int directWhisper(CommandSourceStack source, String targetName, String message) {
        // The server is checked first because the player lookup below goes through it.
        if (source.getEntity() instanceof ServerPlayer player && source.getServer() != null) {
            ServerPlayer target = source.getServer().getPlayerList().getPlayerByName(targetName);
            // A null result means no online player has that exact name, so the sender gets an
            // offline notice with the typed name.
            if (target == null) {
                player.sendSystemMessage(Component.translatable("poh.chat.player_offline", targetName));
                return 1;
            }
            // Whispering to yourself is rejected here, before ChatManager, because sendWhisper has
            // no check of its own.
            if (target.equals(player)) {
                player.sendSystemMessage(Component.translatable("poh.chat.cannot_whisper_self"));
                return 1;
            }
            ChatManager.sendWhisper(player, target, message);
        }
        return 1;
    }

    private int directReply(CommandSourceStack source, String message) {
        if (source.getEntity() instanceof ServerPlayer player) {
            ChatManager.sendQuickReply(player, message);
        }
        return 1;
    }
}
