/*
 * Registers the /trade command tree and an /echange alias with Brigadier, and turns each
 * subcommand into a call on TradeManager or on the caller's TradeSession. Every handler first
 * checks that the command source is a server player. The help handler returns 1 for any source;
 * the others return 0 for a non-player source and 1 otherwise.
 */
package dev.jalrevan.trade;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class TradeCommands {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // /trade <player> sends a request, accept and deny take the player who made the request,
        // cancel needs no argument, and a bare /trade prints help.
        LiteralArgumentBuilder<CommandSourceStack> tradeRoot = Commands.literal("trade")
                .then(Commands.argument("target", EntityArgument.player())
                .executes(ctx -> executeRequest(ctx.getSource(), EntityArgument.getPlayer(ctx, "target"))))
                .then(Commands.literal("accept")
                .then(Commands.argument("target", EntityArgument.player())
                .executes(ctx -> executeAccept(ctx.getSource(), EntityArgument.getPlayer(ctx, "target")))))
                .then(Commands.literal("deny")
                .then(Commands.argument("target", EntityArgument.player())
                .executes(ctx -> executeDeny(ctx.getSource(), EntityArgument.getPlayer(ctx, "target")))))
                .then(Commands.literal("cancel")
                .executes(ctx -> executeCancel(ctx.getSource())))
                .executes(ctx -> executeHelp(ctx.getSource()));

        // /trade must be registered first, because the alias below looks up the trade node on the
        // root. With that redirect, a bare /echange runs help, and /echange accept <player> and
        // the other subcommands continue into the children of /trade.
        dispatcher.register(tradeRoot);
        
        // Register alias /echange
        dispatcher.register(Commands.literal("echange")
                .executes(ctx -> executeHelp(ctx.getSource()))
                .redirect(dispatcher.getRoot().getChild("trade")));
    }

    /**
     * Refusals such as distance or self-trade are reported by TradeManager itself, so a player
     * caller still gets 1 when the request is turned down.
     */
    private int executeRequest(CommandSourceStack source, ServerPlayer target) {
        if (source.getEntity() instanceof ServerPlayer sender) {
            TradeManager.requestTrade(sender, target);
            return 1;
        }
        return 0;
    }

    /**
     * The caller is passed first, as the receiving side, because acceptTrade looks up the pending
     * request under the named requester's UUID.
     */
    private int executeAccept(CommandSourceStack source, ServerPlayer target) {
        if (source.getEntity() instanceof ServerPlayer sender) {
            TradeManager.acceptTrade(sender, target);
            return 1;
        }
        return 0;
    }

    /**
     * The argument order is the same as for accept, since denyTrade also finds the request filed
     * under the named player.
     */
    private int executeDeny(CommandSourceStack source, ServerPlayer target) {
        if (source.getEntity() instanceof ServerPlayer sender) {
            TradeManager.denyTrade(sender, target);
            return 1;
        }
        return 0;
    }

    /**
     * Ends the session the caller is in, from either side, and names the caller in the notice. A
     * caller with no session only gets an info line, and both cases count as success.
     */
    private int executeCancel(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            TradeSession session = TradeManager.getSession(player);
            if (session != null) {
                session.cancel(player.getScoreboardName() + " a annulé l'échange.");
            } else {
                player.sendSystemMessage(Component.literal("§7Vous n'avez aucun échange en cours."));
            }
            return 1;
        }
        return 0;
    }

    /**
     * Nothing is sent to a non-player source, but 1 is still returned, so a bare /trade or
     * /echange never fails.
     */
    private int executeHelp(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 [ \u00c9change S\u00e9curis\u00e9 PoH ] \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
            player.sendSystemMessage(Component.literal("§e• Shift + Clic Droit §7sur un joueur proche (≤ 7m)"));
            player.sendSystemMessage(Component.literal("§e• /trade <joueur> §7: Proposer un échange"));
            player.sendSystemMessage(Component.literal("§e• /trade accept <joueur> §7: Accepter une demande"));
            player.sendSystemMessage(Component.literal("§e• /trade deny <joueur> §7: Refuser une demande"));
            player.sendSystemMessage(Component.literal("§e• /trade cancel §7: Annuler l'échange en cours"));
            player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        }
        return 1;
    }
}
