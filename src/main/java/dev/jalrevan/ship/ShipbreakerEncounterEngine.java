/*
 * Runs a timed random encounter on the server tick. Every 20 to 30 minutes of ticks, it picks one
 * eligible player, runs an Aquamirae earthquake command on them and sends a warning. One hundred
 * ticks later it runs the shipbreaker command on that player. A player is eligible only if they
 * are not a spectator, their two-hour wall-clock cooldown in persistent data has passed and they
 * are outside every sanctuary island radius. When no one qualifies, the next attempt comes after a
 * shorter fixed retry delay. Two commands let players read the cooldown and let operators clear
 * it.
 */
package dev.jalrevan.ship;

import com.mojang.brigadier.CommandDispatcher;

import dev.jalrevan.sanctuary.SanctuaryRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class ShipbreakerEncounterEngine {
    /**
     * The cooldown is wall-clock milliseconds (7,200,000) compared against a stamp in player
     * persistent data, so time passes even while the server is not ticking.
     */
    private static final long TWO_HOURS_MS = 2 * 60 * 60 * 1000L;
    private static final int RETRY_INTERVAL_TICKS = 6000; // 5 minutes
    private static final Random RANDOM = new Random();

    /**
     * tickCounter counts this engine's ticks since the last attempt, and nextSpawnTick is its
     * threshold. The pending delivery instead uses the server's own tick count.
     */
    private int nextSpawnTick = pickInterval();
    private int tickCounter = 0;
    private ServerPlayer pendingTarget = null;
    private int pendingSpawnAt = 0;

    private static int pickInterval() {
        // RANDOM.nextInt(12000) gives 0 to 11999, so the wait is 24000 to 35999 ticks, which at 20
        // ticks per second is 20 minutes up to just under 30.
        return 24000 + RANDOM.nextInt(12000); // 20 to 30 minutes
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // The pending target is cleared before the command runs, so the command fires once. A
        // player who is no longer alive is dropped with no retry, and their cooldown stamp stays.
        if (pendingTarget != null && server.getTickCount() >= pendingSpawnAt) {
            ServerPlayer pending = pendingTarget;
            pendingTarget = null;
            if (pending.isAlive()) {
                server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack().withSuppressedOutput(),
                    "aquamirae shipbreaker " + pending.getScoreboardName()
                );
            }
        }

        tickCounter++;
        if (tickCounter < nextSpawnTick) return;

        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        // With no players online, the counter restarts against the 6000-tick retry instead of a
        // fresh random interval.
        if (players.isEmpty()) {
            tickCounter = 0;
            nextSpawnTick = RETRY_INTERVAL_TICKS;
            return;
        }

        long nowMs = System.currentTimeMillis();
        List<ServerPlayer> pool = new ArrayList<>();

        for (ServerPlayer player : players) {
            if (player.isSpectator()) continue;
            CompoundTag data = player.getPersistentData();
            // getLong reads an absent key as 0. A player never targeted therefore has a huge
            // difference from now and always passes the cooldown, which is also the state the
            // reset command restores.
            long lastSpawn = data.getLong("last_shipbreaker_spawn_time");
            if (nowMs - lastSpawn < TWO_HOURS_MS || data.getBoolean("in_sanctuary_dome")) continue;

            boolean inSanctuaryDome = false;
            int radius = 108;
            for (SanctuaryRegistry.IslandData island : SanctuaryRegistry.getAllIslands()) {
                double dx = player.getX() - island.x();
                double dy = player.getY() - island.y();
                double dz = player.getZ() - island.z();
                // The check is a sphere around each island centre, compared as squared distances
                // against 108² = 11664. Example: offsets (100, 30, 30) give 10000 + 900 + 900 =
                // 11800, which is outside.
                if (dx * dx + dy * dy + dz * dz <= (double) radius * radius) {
                    inSanctuaryDome = true;
                    break;
                }
            }
            if (inSanctuaryDome) continue;

            pool.add(player);
        }

        if (pool.isEmpty()) {
            tickCounter = 0;
            nextSpawnTick = RETRY_INTERVAL_TICKS;
            return;
        }

        ServerPlayer target = pool.get(RANDOM.nextInt(pool.size()));
        // The stamp is written before any command runs, so the cooldown starts even if the
        // earthquake command throws, since that exception is ignored.
        target.getPersistentData().putLong("last_shipbreaker_spawn_time", nowMs);

        try {
            server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack().withSuppressedOutput(),
                "aquamirae test earthquake " + target.getScoreboardName()
            );
        } catch (Exception ignored) {}

        target.sendSystemMessage(Component.literal("§3[§6§l⚠️ DEEP VOID ANOMALY§3] §eA titanic roar rumbles against the hull from the void..."));

        pendingTarget = target;
        // The shipbreaker spawn is queued 100 server ticks after the warning. The shortest wait
        // before the next attempt is 6000 ticks, so a new pick cannot overwrite a pending one
        // first.
        pendingSpawnAt = server.getTickCount() + 100;

        tickCounter = 0;
        nextSpawnTick = pickInterval();
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        d.register(Commands.literal("shipbreakercooldown")
            .executes(ctx -> {
                // This only works for a player source, and other sources get 0. Remaining minutes
                // are rounded up: 61,000 ms left gives 1.0167, which shows as 2 minutes.
                if (ctx.getSource().getEntity() instanceof ServerPlayer p) {
                    long last = p.getPersistentData().getLong("last_shipbreaker_spawn_time");
                    long now = System.currentTimeMillis();
                    long diff = now - last;
                    if (diff >= TWO_HOURS_MS) {
                        p.sendSystemMessage(Component.literal("§a✔ You are eligible for a Shipbreaker encounter (no cooldown active)."));
                    } else {
                        long remaining = TWO_HOURS_MS - diff;
                        long mins = (long) Math.ceil(remaining / 60000.0);
                        p.sendSystemMessage(Component.literal("§e⏳ Active cooldown: next Shipbreaker possible in " + mins + " minute(s)."));
                    }
                    return 1;
                }
                return 0;
            })
        );

        d.register(Commands.literal("shipbreakerreset")
            .requires(src -> src.hasPermission(2))
            .executes(ctx -> {
                if (ctx.getSource().getEntity() instanceof ServerPlayer p) {
                    p.getPersistentData().putLong("last_shipbreaker_spawn_time", 0L);
                    ctx.getSource().sendSuccess(() -> Component.literal("§aShipbreaker 2h cooldown reset for " + p.getScoreboardName()), true);
                    return 1;
                }
                return 0;
            })
            .then(Commands.argument("target", EntityArgument.player())
                .executes(ctx -> {
                    ServerPlayer p = EntityArgument.getPlayer(ctx, "target");
                    p.getPersistentData().putLong("last_shipbreaker_spawn_time", 0L);
                    ctx.getSource().sendSuccess(() -> Component.literal("§aShipbreaker 2h cooldown reset for " + p.getScoreboardName()), true);
                    return 1;
                })
            )
        );
    }
}
