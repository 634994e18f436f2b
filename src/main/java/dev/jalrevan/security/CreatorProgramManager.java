/*
 * Advertises a creator program to players in chat. A tip goes to every online player each time the
 * tick counter reaches 216,000, and to each player after login, and two commands print the full
 * details. The counter lives on the listener instance and is not saved, so broadcast spacing runs
 * from when this instance began counting, not from any player's arrival. The tip and command
 * output come from static methods that other code can also call.
 */
package dev.jalrevan.security;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class CreatorProgramManager {

    // 3 hours in ticks (20 ticks/sec * 60 sec * 60 min * 3 = 216,000 ticks)
    private static final int BROADCAST_INTERVAL_TICKS = 216000;
    /**
     * Counts ticks since the last broadcast; only onServerTick reads or writes it.
     */
    private int tickCounter = 0;

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;
        if (tickCounter >= BROADCAST_INTERVAL_TICKS) {
            // The counter is reset before the empty-server check. A broadcast that falls due while
            // nobody is online is therefore skipped, and the next one waits a full interval.
            tickCounter = 0;
            MinecraftServer server = event.getServer();
            if (server == null || server.getPlayerList().getPlayers().isEmpty()) {
                return;
            }

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                sendCreatorTip(player);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MinecraftServer server = player.getServer();
            if (server == null) return;

            // Queue the tip as a server task stamped 100 ticks ahead
            server.tell(new TickTask(server.getTickCount() + 100, () -> {
                // The task holds the player object from login. The isAlive check at run time skips
                // the tip if that player is no longer alive by then.
                if (player.isAlive()) {
                    sendCreatorTip(player);
                }
            }));
        }
    }

    public static void sendCreatorTip(ServerPlayer player) {
        // The § codes are legacy chat formatting for colour, bold and underline, and §r resets
        // formatting before the text continues.
        player.sendSystemMessage(
                Component.literal("§3[§6§l★ Creator Program ★§3] ")
                        .append(Component.literal("§eContent creator or guild leader? Earn a "))
                        .append(Component.literal("§a§l15% real-cash commission"))
                        .append(Component.literal("§e with your personal Creator Code! Type "))
                        .append(Component.literal("§b§n/creator§r§e for details."))
        );
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both literals share one executor and have no permission requirement, so any command
        // source can run them.
        LiteralArgumentBuilder<CommandSourceStack> creatorCmd = Commands.literal("creator")
                .executes(ctx -> executeCreatorInfo(ctx.getSource()));

        LiteralArgumentBuilder<CommandSourceStack> creatorCodeCmd = Commands.literal("creatorcode")
                .executes(ctx -> executeCreatorInfo(ctx.getSource()));

        dispatcher.register(creatorCmd);
        dispatcher.register(creatorCodeCmd);
    }

    private static int executeCreatorInfo(CommandSourceStack source) {
        // Player sources get the full block of chat lines, and the empty literals act as blank
        // spacer lines.
        if (source.getEntity() instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.literal("§6=================================================="));
            player.sendSystemMessage(Component.literal("§3★ §6§lPIRATES OF HEAVEN — CREATOR PROGRAM §3★"));
            player.sendSystemMessage(Component.literal("§7Earn a 15% real-cash revenue share on every store purchase made with your code!"));
            player.sendSystemMessage(Component.literal(""));
            player.sendSystemMessage(Component.literal("§e§lHow to apply in 2 quick steps:"));
            
            // The link text is clickable: its style carries an open-url click event for the same
            // address the text shows.
            MutableComponent link = Component.literal("§b§nhttps://wallet.tebex.io§r")
                    .withStyle(Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://wallet.tebex.io")));
                    
            player.sendSystemMessage(Component.literal(" §f1. §7Sign up for free at ")
                    .append(link)
                    .append(Component.literal(" §7to get your Wallet Reference.")));
                    
            player.sendSystemMessage(Component.literal(" §f2. §7Join our official Discord and open a ticket with your username and Wallet Reference!"));
            player.sendSystemMessage(Component.literal(""));
            player.sendSystemMessage(Component.literal("§a✔ Automatic Payouts: §7Tebex deposits your earnings directly to your PayPal or bank account."));
            player.sendSystemMessage(Component.literal("§6=================================================="));
            // Both branches return 1, so Brigadier counts each run as a single success.
            return 1;
        } else {
            // Console and other non-player sources get a one-line reply, and the false argument
            // keeps it from being echoed to operators.
            source.sendSuccess(() -> Component.literal("Creator program info is for players."), false);
            return 1;
        }
    }
}
