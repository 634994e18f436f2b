/*
 * Registers two command families each time commands are registered. /givehearthstone and
 * /hearthstone make sure the caller has a hearthstone, or, with permission level 2, a named target
 * player. /tech, /codex, /progression and /niveaux send the caller a packet that opens the
 * technology menu. Each alias is registered as its own literal with an identical tree.
 */
package dev.jalrevan.progression;

import com.mojang.brigadier.CommandDispatcher;

import dev.jalrevan.sanctuary.SanctuaryMenuNetworkSync;
import dev.jalrevan.security.CelestialHearthstoneHelper;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class TechAndHearthstoneCommands {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // 1. Commande /givehearthstone
        for (String alias : List.of("givehearthstone", "hearthstone")) {
            dispatcher.register(Commands.literal(alias)
                    .executes(ctx -> {
                        // Sources without a player entity, such as the console, get nothing, but
                        // the command still reports success with 1.
                        if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
                            CelestialHearthstoneHelper.ensurePlayerHasHearthstone(player);
                        }
                        return 1;
                    })
                    .then(Commands.argument("target", EntityArgument.player())
                            .requires(source -> source.hasPermission(2))
                            .executes(ctx -> {
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                CelestialHearthstoneHelper.ensurePlayerHasHearthstone(target);
                                return 1;
                            })
                    )
            );
        }

        // 2. Commande /tech (/codex)
        for (String alias : List.of("tech", "codex", "progression", "niveaux")) {
            dispatcher.register(Commands.literal(alias)
                    .executes(ctx -> {
                        // Only a player caller receives the open-menu packet; other sources fall
                        // through to the success return.
                        if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
                            // Ouvrir le menu des technologies chez le joueur
                            SanctuaryMenuNetworkSync.sendOpenTechPacket(player);
                        }
                        return 1;
                    })
            );
        }
    }
}
