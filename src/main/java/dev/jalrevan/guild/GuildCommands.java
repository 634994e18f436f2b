/*
 * Registers the /guild command tree and its /guilde alias with Brigadier when the
 * command-registration event fires, and sends each subcommand to the matching GuildManager call.
 * Every handler acts only when the command source's entity is a ServerPlayer, so sources without
 * one, such as the console, get no output. Every handler returns 1 whatever GuildManager decides,
 * so failures reach the player as chat messages rather than as command results. A bare /guild
 * shows guild info to members and a help list to everyone else.
 */
package dev.jalrevan.guild;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class GuildCommands {

    /**
     * This method is not static, so an instance of this class must be registered on the event bus
     * for it to run.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // StringArgumentType.string() accepts one word or a double-quoted string, so a name
        // containing spaces must be quoted, as in "/guild create \"Iron Wolves\"".
        LiteralArgumentBuilder<CommandSourceStack> guildCommand = Commands.literal("guild")
            .executes(context -> showInfoOrHelp(context.getSource()))
            .then(Commands.literal("info")
                .executes(context -> showInfo(context.getSource())))
            .then(Commands.literal("create")
                .then(Commands.argument("name", StringArgumentType.string())
                    .executes(context -> executeCreate(context.getSource(), StringArgumentType.getString(context, "name")))))
            .then(Commands.literal("invite")
                .then(Commands.argument("player", StringArgumentType.string())
                    .executes(context -> executeInvite(context.getSource(), StringArgumentType.getString(context, "player")))))
            .then(Commands.literal("join")
                .then(Commands.argument("name", StringArgumentType.string())
                    .executes(context -> executeJoin(context.getSource(), StringArgumentType.getString(context, "name")))))
            .then(Commands.literal("leave")
                .executes(context -> executeLeave(context.getSource())))
            .then(Commands.literal("kick")
                .then(Commands.argument("player", StringArgumentType.string())
                    .executes(context -> executeKick(context.getSource(), StringArgumentType.getString(context, "player")))))
            .then(Commands.literal("disband")
                .executes(context -> executeDisband(context.getSource())));

        // The guild node has to be registered first, because the alias below finds it with
        // getRoot().getChild("guild") to build its redirect.
        dispatcher.register(guildCommand);
        // The redirect makes "/guilde kick Bob" parse like "/guild kick Bob". A bare "/guilde"
        // runs this node's own executes, which has the same behaviour as a bare /guild.
        dispatcher.register(Commands.literal("guilde")
            .executes(context -> showInfoOrHelp(context.getSource()))
            .redirect(dispatcher.getRoot().getChild("guild")));
    }

    /**
     * A player in a guild gets the info display and one outside any guild gets the help list.
     * Non-player sources see nothing, yet the command still reports success.
     */
    private int showInfoOrHelp(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            if (GuildManager.getGuildByPlayer(player.getUUID()) != null) {
                GuildManager.displayGuildInfo(player);
            } else {
                sendHelp(player);
            }
        }
        return 1;
    }

    /**
     * Unlike the bare command, this always calls displayGuildInfo, which itself tells a player who
     * is in no guild that they have none.
     */
    private int showInfo(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            GuildManager.displayGuildInfo(player);
        }
        return 1;
    }

    /**
     * The colours come from § formatting codes; the text is fixed French wording, not translation
     * keys like the messages GuildManager sends.
     */
    private void sendHelp(ServerPlayer player) {
        player.sendSystemMessage(Component.literal("§6================= §e[COMMANDES DE GUILDE] §6================="));
        player.sendSystemMessage(Component.literal("§e/guild create <nom> §7- Créer votre propre guilde"));
        player.sendSystemMessage(Component.literal("§e/guild invite <joueur> §7- Inviter un membre"));
        player.sendSystemMessage(Component.literal("§e/guild join <nom> §7- Accepter une invitation"));
        player.sendSystemMessage(Component.literal("§e/guild info §7- Afficher les membres et informations"));
        player.sendSystemMessage(Component.literal("§e/guild leave §7- Quitter votre guilde actuelle"));
        player.sendSystemMessage(Component.literal("§e/guild kick <joueur> §7- Expulser un membre (Chef)"));
        player.sendSystemMessage(Component.literal("§e/guild disband §7- Dissoudre votre guilde (Chef)"));
        player.sendSystemMessage(Component.literal("§6=========================================================="));
    }

    /**
     * The raw argument is passed on as typed; createGuild trims it and checks its length,
     * characters and whether the name is taken.
     */
    private int executeCreate(CommandSourceStack source, String name) {
        if (source.getEntity() instanceof ServerPlayer player) {
            GuildManager.createGuild(player, name);
        }
        return 1;
    }

    /**
     * GuildManager resolves the name through the online player list, so inviting an offline player
     * fails with the player_offline message.
     */
    private int executeInvite(CommandSourceStack source, String targetPlayerName) {
        if (source.getEntity() instanceof ServerPlayer player) {
            GuildManager.invitePlayer(player, targetPlayerName);
        }
        return 1;
    }

    /**
     * The name is matched case-insensitively in GuildManager, so "/guild join alpha" finds a guild
     * created as "Alpha".
     */
    private int executeJoin(CommandSourceStack source, String guildName) {
        if (source.getEntity() instanceof ServerPlayer player) {
            GuildManager.joinGuild(player, guildName);
        }
        return 1;
    }

    private int executeLeave(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            GuildManager.leaveGuild(player);
        }
        return 1;
    }

    /**
     * As with invite, the target is found only if online. A member of another guild is refused
     * without any message.
     */
    private int executeKick(CommandSourceStack source, String targetPlayerName) {
        if (source.getEntity() instanceof ServerPlayer player) {
            GuildManager.kickMember(player, targetPlayerName);
        }
        return 1;
    }

    /**
     * Leadership is checked in GuildManager.disbandGuild, so an ordinary member running this only
     * gets the not_leader message.
     */
    private int executeDisband(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            GuildManager.disbandGuild(player);
        }
        return 1;
    }
}
