/*
 * Registers four server commands around account resets, each requiring permission level 2.
 * /resetme and /startover both arm a 30-second confirmation, stored per player UUID in
 * PENDING_RESETS. /resetme confirm consumes that entry and calls
 * PlayerResetManager.performCompletePlayerReset. /resetplayer resets a chosen player at once with
 * no confirmation. /purgeorphanislands gathers the island positions still in use from online
 * players and the registry, then has PlayerResetManager wipe every slot in CANDIDATE_SLOTS that
 * lies near none of them.
 */
package dev.jalrevan.sanctuary;

import com.mojang.brigadier.CommandDispatcher;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class PlayerResetCommands {
    /**
     * Maps a player UUID string to the epoch-millisecond time after which that player's pending
     * confirmation lapses. Entries are written by /resetme and /startover and removed only when
     * /resetme confirm runs, so an unconfirmed entry stays until that player next confirms.
     */
    private static final Map<String, Long> PENDING_RESETS = new ConcurrentHashMap<>();

    /**
     * A fixed island position; only x and z decide whether a slot is in use, while y is passed on
     * to the purge.
     */
    private record IslandSlot(String name, int x, int y, int z) {}
    /**
     * The slots that /purgeorphanislands considers; a slot is purged unless some in-use island
     * lies within 49 blocks of it on both x and z.
     */
    private static final List<IslandSlot> CANDIDATE_SLOTS = List.of(
        new IslandSlot("RED_0", -4007, 250, 2659),
        new IslandSlot("RED_1", -4157, 250, 2400),
        new IslandSlot("RED_2", -4307, 250, 2140),
        new IslandSlot("RED_3", -4267, 250, 2809),
        new IslandSlot("RED_4", -4417, 250, 2550),
        new IslandSlot("RED_5", -4567, 250, 2290),
        new IslandSlot("RED_6", -4527, 250, 2959),
        // BLUE
        new IslandSlot("BLUE_2", 300, 250, -4800),
        new IslandSlot("BLUE_3", -300, 250, -5100),
        new IslandSlot("BLUE_4", 0, 250, -5100),
        new IslandSlot("BLUE_5", 300, 250, -5100),
        // GOLD
        new IslandSlot("GOLD_1", 4156, 250, 2400),
        new IslandSlot("GOLD_2", 4306, 250, 2140),
        new IslandSlot("GOLD_3", 4266, 250, 2809),
        new IslandSlot("GOLD_4", 4416, 250, 2550),
        new IslandSlot("GOLD_5", 4566, 250, 2290)
    );

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // 1. /resetme command requiring confirmation
        dispatcher.register(Commands.literal("resetme")
                .requires(s -> s.hasPermission(2))
                .executes(context -> {
                    // getPlayerOrException throws a command syntax exception when the source is
                    // not a player, such as the server console, so the command fails with an error
                    // instead of arming anything.
                    ServerPlayer p = context.getSource().getPlayerOrException();
                    String uuid = p.getStringUUID();
                    // Running the command again overwrites the entry, which restarts the window
                    // from the current time.
                    long expire = System.currentTimeMillis() + 30000L; // 30-second confirmation window
                    PENDING_RESETS.put(uuid, expire);

                    p.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
                    p.sendSystemMessage(Component.translatable("poh.sanctuary.warning_full_character_reset"));
                    p.sendSystemMessage(Component.translatable("poh.sanctuary.this_will_permanently_delete"));
                    p.sendSystemMessage(Component.translatable("poh.sanctuary.type_resetme_confirm_within"));
                    p.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
                    return 1;
                })
                .then(Commands.literal("confirm")
                        .executes(context -> {
                            ServerPlayer p = context.getSource().getPlayerOrException();
                            String uuid = p.getStringUUID();
                            // remove makes each confirmation single-use: the entry is dropped
                            // whether or not it has lapsed, so a second confirm needs a fresh
                            // /resetme or /startover. Example: arming at t=1000 stores 31000, and
                            // confirming at exactly 31000 still passes because only a strictly
                            // later time fails.
                            Long expire = PENDING_RESETS.remove(uuid);
                            if (expire == null || System.currentTimeMillis() > expire) {
                                p.sendSystemMessage(Component.translatable("poh.sanctuary.the_30second_confirmation_window"));
                                return 0;
                            }
                            PlayerResetManager.performCompletePlayerReset(p);
                            return 1;
                        })
                )
        );

        // 2. /startover arms the same confirmation as /resetme
        dispatcher.register(Commands.literal("startover")
                .requires(s -> s.hasPermission(2))
                .executes(context -> {
                    ServerPlayer p = context.getSource().getPlayerOrException();
                    String uuid = p.getStringUUID();
                    long expire = System.currentTimeMillis() + 30000L;
                    // Writes the same PENDING_RESETS entry as /resetme, so /resetme confirm
                    // completes a reset that was armed here.
                    PENDING_RESETS.put(uuid, expire);

                    p.sendSystemMessage(Component.translatable("poh.sanctuary.type_resetme_confirm_to"));
                    return 1;
                })
        );

        // 3. /resetplayer <target> direct admin reset command
        dispatcher.register(Commands.literal("resetplayer")
                .requires(s -> s.hasPermission(2))
                .then(Commands.argument("target", EntityArgument.player())
                        .executes(context -> {
                            // Resets the target at once, bypassing PENDING_RESETS; passing true to
                            // sendSuccess also broadcasts the message to other operators.
                            ServerPlayer target = EntityArgument.getPlayer(context, "target");
                            PlayerResetManager.performCompletePlayerReset(target);
                            context.getSource().sendSuccess(() -> Component.literal("\u00a7a\u2714 Complete account reset performed for " + target.getScoreboardName()), true);
                            return 1;
                        })
                )
        );

        // 4. /purgeorphanislands to manually clear all orphaned world slots & ships
        dispatcher.register(Commands.literal("purgeorphanislands")
                .requires(s -> s.hasPermission(2))
                .executes(context -> {
                    MinecraftServer server = context.getSource().getServer();
                    // Holds "x,z" strings; the set stops a position shared by several sources from
                    // being checked twice per slot.
                    Set<String> activeCoords = new HashSet<>();
                    // Coordinates that are never purged
                    activeCoords.add("-300,-4800");
                    activeCoords.add("4006,2659");
                    activeCoords.add("0,-4800");

                    for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(p);
                        // An island at exactly 0,0 counts as absent and adds nothing, matching the
                        // purge rule that x = z = 0 means no island.
                        if (island != null && (island.x() != 0 || island.z() != 0)) {
                            activeCoords.add(island.x() + "," + island.z());
                        }
                    }
                    // Registered islands of players who are offline are kept too.
                    for (SanctuaryRegistry.IslandData island : SanctuaryRegistry.getAllIslands()) {
                        if (island.x() != 0 || island.z() != 0) activeCoords.add(island.x() + "," + island.z());
                    }

                    int purged = 0;
                    for (IslandSlot slot : CANDIDATE_SLOTS) {
                        boolean isActive = false;
                        // Each entry is parsed back from its "x,z" form; negative values such as
                        // "-300,-4800" still split into two valid integers on the comma.
                        for (String act : activeCoords) {
                            String[] parts = act.split(",");
                            int ax = Integer.parseInt(parts[0]);
                            int az = Integer.parseInt(parts[1]);
                            // Square test, strict on both axes: slot GOLD_1 at 4156,2400 is kept
                            // by an island at 4180,2420 (differences 24 and 20), but an island at
                            // 4206,2400 (difference 50) does not protect it.
                            if (Math.abs(slot.x() - ax) < 50 && Math.abs(slot.z() - az) < 50) {
                                isActive = true;
                                break;
                            }
                        }

                        if (!isActive) {
                            // Passes the slot's stored y of 250. The purge removes nearby
                            // sublevels and clears the block box whether or not anything was built
                            // there, so purged counts the slots processed, not the islands
                            // actually found.
                            PlayerResetManager.purgeIslandPhysicallyAndShips(server, slot.x(), slot.y(), slot.z());
                            purged++;
                        }
                    }

                    // Copied into an effectively final local because the message supplier lambda
                    // cannot capture the reassigned counter.
                    final int finalPurged = purged;
                    context.getSource().sendSuccess(() -> Component.literal("\u00a7a\u2714 " + finalPurged + " orphaned island slots and associated airships were purged."), true);
                    return 1;
                })
        );
    }
}
