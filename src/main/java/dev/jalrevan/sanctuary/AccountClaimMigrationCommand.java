/*
 * Registers the /claimmigration chat command and reports the outcome of an account migration to
 * the player who ran it. When the command registration event fires, a Brigadier tree is built: the
 * bare literal prints usage, and the literal followed by an old username and a password runs the
 * migration. handleMigration passes the arguments to AccountMigrationHelper.executeMigration and
 * turns each MigrationResult into a sound and chat messages. It returns 1 only on SUCCESS and 0
 * otherwise, which becomes the command's result.
 */
package dev.jalrevan.sanctuary;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountClaimMigrationCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(AccountClaimMigrationCommand.class);

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Brigadier's then() returns the builder it is called on, so claimCmd below is this same
        // root literal with the argument branch attached.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("claimmigration");
        
        // /claimmigration <old_username> <password>
        LiteralArgumentBuilder<CommandSourceStack> claimCmd = root.then(Commands.argument("old_username", StringArgumentType.word())
                .then(Commands.argument("password", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            // getPlayerOrException throws when the source is not a player, such as
                            // the server console, so Brigadier reports a command failure and no
                            // migration runs.
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            String oldName = StringArgumentType.getString(ctx, "old_username");
                            // greedyString takes the rest of the input line, so a password
                            // containing spaces arrives whole; this is why it has to be the last
                            // argument.
                            String oldPass = StringArgumentType.getString(ctx, "password");
                            
                            // The helper's result decides the return value: 1 for success, 0 for
                            // every other result.
                            return handleMigration(player, oldName, oldPass);
                        })
                )
        ).executes(ctx -> {
            // This executor is attached to the bare literal, so plain /claimmigration shows usage.
            // Giving only the old username has no executor, and Brigadier rejects it as
            // incomplete.
            ServerPlayer player = ctx.getSource().getPlayerOrException();
            player.sendSystemMessage(Component.translatable("poh.claim.usage"));
            return 0;
        });

        // Registering the root registers the whole tree, because claimCmd and root are the same
        // builder.
        event.getDispatcher().register(claimCmd);
    }

    private static int handleMigration(ServerPlayer player, String oldUsername, String password) {
        AccountMigrationHelper.MigrationResult result = AccountMigrationHelper.executeMigration(player, oldUsername, password);
        
        // DB_NOT_FOUND and ERROR have no case of their own, so both fall into default and show the
        // generic literal error line.
        switch (result) {
            case SUCCESS -> {
                player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
                // The success message is framed by two identical literal lines, sent here and
                // after the restore message.
                player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
                player.sendSystemMessage(Component.translatable("poh.claim.migration_success", oldUsername));
                player.sendSystemMessage(Component.literal("§a✔ Vos îles, navires, monnaies, coffres et inventaire ont été restaurés !"));
                player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
                // Success is the only result that returns 1.
                return 1;
            }
            case INVALID_CREDENTIALS -> {
                player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
                player.sendSystemMessage(Component.translatable("poh.claim.invalid_credentials", oldUsername));
                return 0;
            }
            case SAME_NAME -> {
                player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
                player.sendSystemMessage(Component.translatable("poh.claim.same_name"));
                return 0;
            }
            case ALREADY_MIGRATED -> {
                player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
                player.sendSystemMessage(Component.translatable("poh.claim.already_migrated"));
                return 0;
            }
            default -> {
                player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
                player.sendSystemMessage(Component.literal("§c[Migration] Une erreur est survenue lors du transfert de données."));
                return 0;
            }
        }
    }
}
