/*
 * Registers three permission-level-2 debug commands: one prints a player's starter flags from
 * persistent data, and two remove Sable sub-levels inside a radius. Both removal commands share
 * one loop. It walks the container's sub-level list from the end, skips null or already removed
 * entries, and tests the distance from a centre. A removal is tried first on the chunk-shifted
 * plot position and then on the raw one. A sub-level that fails both attempts is logged and not
 * counted. Each command returns 1 even on error and reports failures as chat messages.
 */
package dev.jalrevan.security;

import dev.ryanhcode.sable.api.command.SableCommandHelper;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminDebugBlockListener {

    /**
     * Used only by the removal commands, for per-sub-level success and failure logs.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AdminDebugBlockListener.class);

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {

        // /debugstarter
        event.getDispatcher().register(
                Commands.literal("debugstarter")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // getPlayerOrException makes the command fail for non-player sources
                            // such as the console. Absent flags print as false because getBoolean
                            // returns false for missing keys.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            CompoundTag tag = p.getPersistentData();
                            p.sendSystemMessage(Component.literal("§6[DEBUG_STARTER]"));
                            p.sendSystemMessage(Component.literal("  starter_capsule_delivered: " + tag.getBoolean("starter_capsule_delivered")));
                            p.sendSystemMessage(Component.literal("  ship_active: " + tag.getBoolean("ship_active")));
                            p.sendSystemMessage(Component.literal("  has_island: " + tag.getBoolean("has_island")));
                            return 1;
                        })
        );

        // /cleanorphans — remove sub-levels close to a player (within 80 blocks)
        event.getDispatcher().register(
                Commands.literal("cleanorphans")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // The player is resolved outside the try block, so a non-player source
                            // fails the command instead of reaching the chat error message below.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            try {
                                // A null container ends the command silently with result 1.
                                ServerSubLevelContainer container = SableCommandHelper.requireSubLevelContainer(ctx.getSource());
                                if (container == null) return 1;
                                // The centre is the executing player's position at the moment the
                                // command runs.
                                double centerX = p.getX();
                                double centerY = p.getY();
                                double centerZ = p.getZ();
                                int removed = 0;
                                var all = container.getAllSubLevels();
                                // Indices are walked from last to first so that, if removal
                                // shrinks the live list, entries not yet visited keep their
                                // indices.
                                for (int i = all.size() - 1; i >= 0; i--) {
                                    ServerSubLevel subLevel = (ServerSubLevel) all.get(i);
                                    if (subLevel == null || subLevel.isRemoved()) continue;
                                    var pos = subLevel.logicalPose().position();
                                    // The test is a cylinder, not a sphere: horizontal XZ distance
                                    // at most 80 and vertical gap at most 60. Example: a sub-level
                                    // 60 blocks east and 50 north has dxy of about 78.1 and
                                    // matches if it is within 60 blocks vertically.
                                    double dxy = Math.hypot(pos.x() - centerX, pos.z() - centerZ);
                                    double dy = Math.abs(pos.y() - centerY);
                                    if (dxy <= 80.0 && dy <= 60.0) {
                                        try {
                                            // First tries the plot position shifted to chunk units
                                            // (35 >> 4 = 2, -1 >> 4 = -1), then the raw position.
                                            // If the second also fails, the sub-level is skipped.
                                            container.removeSubLevel(subLevel.getPlot().plotPos.x >> 4, subLevel.getPlot().plotPos.z >> 4, SubLevelRemovalReason.REMOVED);
                                        } catch (Throwable t) {
                                            try {
                                                container.removeSubLevel(subLevel.getPlot().plotPos.x, subLevel.getPlot().plotPos.z, SubLevelRemovalReason.REMOVED);
                                            } catch (Throwable e) {
                                                // The continue skips both the count and the success
                                                // log for this sub-level.
                                                LOGGER.warn("[CLEANORPHANS] Failed to remove sublevel {}", subLevel.getUniqueId(), e);
                                                continue;
                                            }
                                        }
                                        // Counts only matches that one of the removal calls
                                        // accepted.
                                        removed++;
                                        // Only the horizontal distance is logged, formatted to one
                                        // decimal.
                                        LOGGER.info("[CLEANORPHANS] Cleaned sublevel {} (dist: {})", subLevel.getUniqueId(), String.format("%.1f", dxy));
                                    }
                                }
                                // The reported total covers only sub-levels whose removal call did
                                // not throw.
                                p.sendSystemMessage(Component.literal(String.format("§a🧹 Cleaned %d sublevel(s) within 80 blocks.", removed)));
                            } catch (Throwable t) {
                                // Any throwable from the container lookup or the loop ends the
                                // command with its message shown in chat.
                                p.sendSystemMessage(Component.literal("§c[CLEANORPHANS Error] " + t.getMessage()));
                            }
                            return 1;
                        })
        );

        // /purgeduplicates — remove sub-levels that look like dock duplicates within 50 blocks
        event.getDispatcher().register(
                Commands.literal("purgeduplicates")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            try {
                                // Unlike cleanorphans this needs no player, so it also runs from
                                // the console, and its results go through the command source.
                                ServerSubLevelContainer container = SableCommandHelper.requireSubLevelContainer(ctx.getSource());
                                if (container == null) return 1;
                                // Fixed dock center: 2959,2469
                                double centerX = 2959.0, centerZ = 2469.0;
                                int removed = 0;
                                var all = container.getAllSubLevels();
                                for (int i = all.size() - 1; i >= 0; i--) {
                                    ServerSubLevel subLevel = (ServerSubLevel) all.get(i);
                                    if (subLevel == null || subLevel.isRemoved()) continue;
                                    var pos = subLevel.logicalPose().position();
                                    // Only horizontal distance counts here. There is no vertical
                                    // bound, so sub-levels at any height within 50 blocks of the
                                    // centre are removed.
                                    double dxy = Math.hypot(pos.x() - centerX, pos.z() - centerZ);
                                    if (dxy <= 50.0) {
                                        try {
                                            container.removeSubLevel(subLevel.getPlot().plotPos.x >> 4, subLevel.getPlot().plotPos.z >> 4, SubLevelRemovalReason.REMOVED);
                                        } catch (Throwable t) {
                                            try {
                                                container.removeSubLevel(subLevel.getPlot().plotPos.x, subLevel.getPlot().plotPos.z, SubLevelRemovalReason.REMOVED);
                                            } catch (Throwable e) {
                                                LOGGER.warn("[PURGEDUPLICATES] Failed to remove sublevel {}", subLevel.getUniqueId(), e);
                                                continue;
                                            }
                                        }
                                        // Reached only after one of the two removal attempts
                                        // returned without throwing.
                                        removed++;
                                    }
                                }
                                // The sendSuccess supplier needs an effectively final variable,
                                // hence this copy.
                                final int finalRemoved = removed;
                                // The true flag also broadcasts the result to other operators.
                                ctx.getSource().sendSuccess(() -> Component.literal("§a✔ Dock duplicates cleaned: " + finalRemoved), true);
                            } catch (Throwable t) {
                                // A failure inside the loop aborts the rest of the walk; removals
                                // already done stay done.
                                ctx.getSource().sendFailure(Component.literal("§c[PURGEDUPLICATES Error] " + t.getMessage()));
                            }
                            return 1;
                        })
        );
    }
}
