/*
 * /autoglue, for players with permission level 2, scans a box around the player for bearing
 * blocks. For each one it summons a Create super glue over the attached sail. From the block a
 * bearing faces, a breadth-first fill spreads through touching blocks whose id contains sail,
 * stopping at 256 blocks, and the fill's bounding box becomes the glue. A fill that touches
 * another bearing adds an error instead. Any error makes the GlueResult unsuccessful, though glue
 * already summoned for other bearings stays in the world.
 */
package dev.jalrevan.ship;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Automated rotor gluer.
 * Detects Create Mechanical Bearings, Windmill Bearings, Clockwork Bearings,
 * and Aeronautics Propeller Bearings, calculates the sail bounds
 * and summons a super glue covering them.
 */
public class ShipBearingAutoGlue {

    /**
     * Full registry ids, matched exactly both in the scan and when a fill meets a neighbouring
     * block.
     */
    private static final Set<String> BEARING_IDS = Set.of(
        "create:mechanical_bearing",
        "create:windmill_bearing",
        "create:clockwork_bearing",
        "aeronautics:propeller_bearing",
        "aeronautics:large_propeller_bearing"
    );

    @SubscribeEvent
    public void onRegisterCommands(final RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Public so the command can be added to any dispatcher; permission level 2 is required.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("autoglue")
                .requires(src -> src.hasPermission(2))
                .executes(ctx -> executeAutoGlue(ctx.getSource()))
        );
    }

    private static int executeAutoGlue(CommandSourceStack src) {
        if (!(src.getEntity() instanceof ServerPlayer player)) {
            src.sendFailure(Component.literal("Only players can execute /autoglue."));
            // Returns 0 for non-players since nothing was glued.
            return 0;
        }

        ServerLevel level = player.serverLevel();
        BlockPos loc = player.blockPosition();
        // Inclusive box from 15 below to 15 above on x and z and from 10 below to 15 above on y:
        // 31 × 26 × 31 = 24,986 positions scanned.
        GlueResult result = analyzeAndGlue(level, loc.offset(-15, -10, -15), loc.offset(15, 15, 15));

        // On failure each conflict is listed between border lines, and the command returns 0.
        if (!result.success) {
            player.sendSystemMessage(Component.literal("\u00a7c\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
            player.sendSystemMessage(Component.translatable("poh.shipyard.bearing_autoglue_conflict_detected"));
            for (String err : result.errors) {
                player.sendSystemMessage(Component.literal(" §e• " + err));
            }
            player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
            return 0;
        }

        // Bearings with air in front, or with a fill of one block, count in the total but are not
        // glued, so the report can read 2/3.
        player.sendSystemMessage(Component.literal("§a✔ Auto-glue completed successfully: " + result.gluedCount + "/" + result.bearingsCount + " rotor(s) glued cleanly!"));
        return 1;
    }

    public record GlueResult(boolean success, int bearingsCount, int gluedCount, List<String> errors) {}

    /**
     * Bounds are inclusive on every axis. If a min coordinate exceeds its max, nothing is scanned
     * and the result is a success with zero bearings.
     */
    public static GlueResult analyzeAndGlue(ServerLevel level, BlockPos min, BlockPos max) {
        List<BlockPos> bearings = new ArrayList<>();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
                    if (BEARING_IDS.contains(id)) {
                        bearings.add(pos);
                    }
                }
            }
        }

        if (bearings.isEmpty()) {
            // With no bearings the caller reports 0/0 as a success.
            return new GlueResult(true, 0, 0, List.of());
        }

        int gluedCount = 0;
        List<String> errors = new ArrayList<>();

        for (BlockPos bearingPos : bearings) {
            BlockState bState = level.getBlockState(bearingPos);
            // Bearings whose state has no FACING property are treated as facing up.
            Direction facing = Direction.UP; // default
            if (bState.hasProperty(BlockStateProperties.FACING)) {
                facing = bState.getValue(BlockStateProperties.FACING);
            }

            BlockPos start = bearingPos.relative(facing);
            // A bearing facing air is skipped: it is neither glued nor an error.
            if (level.getBlockState(start).isAir()) {
                continue;
            }

            // Floodfill to find all stick-blocks (sail boards)
            Queue<BlockPos> queue = new ArrayDeque<>();
            Set<BlockPos> visited = new HashSet<>();
            List<BlockPos> sailBlocks = new ArrayList<>();

            queue.add(start);
            visited.add(start);

            boolean touchesOtherBearing = false;
            String conflictMessage = "";

            // The cap counts blocks taken from the queue. Once 256 are taken, queued blocks not
            // yet taken are left out, so a larger sail gets glue over part of itself only.
            while (!queue.isEmpty() && sailBlocks.size() < 256) {
                BlockPos curr = queue.poll();
                sailBlocks.add(curr);

                for (Direction dir : Direction.values()) {
                    BlockPos next = curr.relative(dir);
                    // Skipping the bearing keeps the fill from running back through it. Past the
                    // first block only sail blocks join, so a hull that the sails touch stays out.
                    if (next.equals(bearingPos)) continue;

                    BlockState nState = level.getBlockState(next);
                    if (nState.isAir()) continue;

                    // Every queued block is already in visited, so each block is queued at most
                    // once.
                    if (visited.contains(next)) continue;

                    String nId = BuiltInRegistries.BLOCK.getKey(nState.getBlock()).toString();
                    // This test comes before the sail test, so a bearing next to any block of the
                    // fill, including the start block, ends the fill with a conflict. That holds
                    // even if the block beside it is not a sail.
                    if (BEARING_IDS.contains(nId)) {
                        touchesOtherBearing = true;
                        conflictMessage = "Bearing sail at " + curr.toShortString() + " touches a bearing at " + next.toShortString();
                        // Leaves the direction loop; the check after it leaves the queue loop.
                        break;
                    }
                    if (!nId.contains("sail")) continue;

                    visited.add(next);
                    queue.add(next);
                }
                if (touchesOtherBearing) break;
            }

            // A fill of only the start block, such as a lone non-sail block in front of the
            // bearing, gets no glue.
            if (touchesOtherBearing) {
                errors.add(conflictMessage);
            } else if (sailBlocks.size() > 1) {
                // Find strict bounding box of the sail
                int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
                int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

                for (BlockPos sp : sailBlocks) {
                    minX = Math.min(minX, sp.getX());
                    minY = Math.min(minY, sp.getY());
                    minZ = Math.min(minZ, sp.getZ());
                    maxX = Math.max(maxX, sp.getX());
                    maxY = Math.max(maxY, sp.getY());
                    maxZ = Math.max(maxZ, sp.getZ());
                }

                // Create and apply Super Glue AABB
                // Dimension name format "minecraft:overworld"
                String dimStr = level.dimension().location().toString();
                // The glue is summoned at the min corner, in the scanned level's dimension, with
                // the fill's block bounds as its min and max. gluedCount goes up whatever the
                // command returns.
                level.getServer().getCommands().performPrefixedCommand(
                    level.getServer().createCommandSourceStack(),
                    "execute in " + dimStr + " run summon create:super_glue " + minX + " " + minY + " " + minZ + " {min:{x:" + minX + ",y:" + minY + ",z:" + minZ + "},max:{x:" + maxX + ",y:" + maxY + ",z:" + maxZ + "}}"
                );
                gluedCount++;
            }
        }

        if (!errors.isEmpty()) {
            // gluedCount here still includes glue summoned for bearings without conflicts.
            return new GlueResult(false, bearings.size(), gluedCount, errors);
        }

        return new GlueResult(true, bearings.size(), gluedCount, List.of());
    }
}
