/*
 * Registers operator commands that credit bronze currency to players and read a player's balance,
 * all through CurrencyEngine. Gold and silver amounts are converted to bronze before crediting, so
 * the engine only ever receives bronze. Each command needs permission level 2. Commands acting on
 * the caller return 0 when the source is not a player, and those that look a player up by name
 * send a failure and return 0 when no online player matches.
 */
package dev.jalrevan.economy;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CurrencyAdminCommands {

	/**
	 * Must be given the server's dispatcher while commands are being registered. Each command
	 * returns 1 on success and 0 on failure.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

		// /givemoney <amount> [target] — donner des Bronze Coins
		dispatcher.register(Commands.literal("givemoney")
			.requires(src -> src.hasPermission(2))
			.then(Commands.argument("amount", IntegerArgumentType.integer(1))
				.executes(ctx -> {
					// Without a target the caller credits themselves, so a console or command
					// block source gets 0 and nothing is credited.
					if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
						int amount = IntegerArgumentType.getInteger(ctx, "amount");
						CurrencyEngine.givePlayerBronze(player, amount);
						player.sendSystemMessage(Component.literal("§a✔ " + CurrencyEngine.formatCurrency(amount) + " ajoutés à votre solde !"));
						return 1;
					}
					return 0;
				})
				.then(Commands.argument("target", EntityArgument.player())
					.executes(ctx -> {
						// The selector must resolve to one player. Passing true to sendSuccess
						// also shows the confirmation to other operators.
						ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
						int amount = IntegerArgumentType.getInteger(ctx, "amount");
						CurrencyEngine.givePlayerBronze(target, amount);
						target.sendSystemMessage(Component.literal("§a✔ " + CurrencyEngine.formatCurrency(amount) + " ajoutés à votre solde !"));
						ctx.getSource().sendSuccess(() -> Component.literal("§a✔ " + CurrencyEngine.formatCurrency(amount) + " donnés à " + target.getName().getString()), true);
						return 1;
					})))
		);

		// /givegold <amount> — donner des Pièces d'Or
		dispatcher.register(Commands.literal("givegold")
			.requires(src -> src.hasPermission(2))
			.then(Commands.argument("amount", IntegerArgumentType.integer(1))
				.executes(ctx -> {
					if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
						int amount = IntegerArgumentType.getInteger(ctx, "amount");
						// The long literal makes the product a long, so large amounts cannot
						// overflow an int: 3 gold becomes 3,000,000 bronze.
						long bronze = amount * 1_000_000L;
						CurrencyEngine.givePlayerBronze(player, bronze);
						player.sendSystemMessage(Component.literal("§6✔ " + amount + " Pièce(s) d'Or (" + CurrencyEngine.formatCurrency(bronze) + ") ajoutée(s) !"));
						return 1;
					}
					return 0;
				}))
		);

		// /givesilver <amount> — donner des Pièces d'Argent
		dispatcher.register(Commands.literal("givesilver")
			.requires(src -> src.hasPermission(2))
			.then(Commands.argument("amount", IntegerArgumentType.integer(1))
				.executes(ctx -> {
					if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
						int amount = IntegerArgumentType.getInteger(ctx, "amount");
						// One silver is credited as 1,000 bronze, so 5 silver adds 5,000.
						long bronze = amount * 1_000L;
						CurrencyEngine.givePlayerBronze(player, bronze);
						player.sendSystemMessage(Component.literal("§7✔ " + amount + " Pièce(s) d'Argent (" + CurrencyEngine.formatCurrency(bronze) + ") ajoutée(s) !"));
						return 1;
					}
					return 0;
				}))
		);

		// Give bronze to another player
		dispatcher.register(Commands.literal("givemoneyto")
			.requires(src -> src.hasPermission(2))
			.then(Commands.argument("target", StringArgumentType.word())
				.then(Commands.argument("amount", IntegerArgumentType.integer(1))
					.executes(ctx -> {
						String targetName = StringArgumentType.getString(ctx, "target");
						int amount = IntegerArgumentType.getInteger(ctx, "amount");
						// Matches an online player by exact name, so players who are offline
						// cannot be credited this way.
						ServerPlayer target = ctx.getSource().getServer().getPlayerList().getPlayerByName(targetName);
						if (target == null) {
							ctx.getSource().sendFailure(Component.literal("§cJoueur introuvable : " + targetName));
							return 0;
						}
						// The int amount is credited as bronze unchanged, as in /givemoney.
						CurrencyEngine.givePlayerBronze(target, amount);
						target.sendSystemMessage(Component.literal("§a✔ " + CurrencyEngine.formatCurrency(amount) + " reçus d'un administrateur !"));
						ctx.getSource().sendSuccess(() -> Component.literal("§a✔ " + CurrencyEngine.formatCurrency(amount) + " donnés à " + target.getScoreboardName()), true);
						return 1;
					})))
		);

		// Check bronze balance
		dispatcher.register(Commands.literal("checkbalance")
			.requires(src -> src.hasPermission(2))
			.then(Commands.argument("target", StringArgumentType.word())
				.executes(ctx -> {
					String targetName = StringArgumentType.getString(ctx, "target");
					ServerPlayer target = ctx.getSource().getServer().getPlayerList().getPlayerByName(targetName);
					if (target == null) {
						ctx.getSource().sendFailure(Component.literal("§cJoueur introuvable : " + targetName));
						return 0;
					}
					// Only online players can be checked, since the name lookup above fails for
					// anyone else.
					long balance = CurrencyEngine.getPlayerBronzeBalance(target);
					// Told to the asking source alone, and as a plain message: the server forces sendCommandFeedback
					// off, which would hide a success message.
					ctx.getSource().sendSystemMessage(Component.literal("§6Solde de " + target.getScoreboardName() + " : " + CurrencyEngine.formatCurrency(balance)));
					return 1;
				}))
		);
	}
}
