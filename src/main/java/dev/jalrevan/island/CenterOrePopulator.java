/*
 * Registers the operator command enrich_center_ores, which scatters diamond, gold and ancient
 * debris ore into stone around the overworld origin. It visits every other chunk in a square grid,
 * keeps those whose corner lies inside the radius, and in each tries six random columns: the first
 * stone-family block found while stepping up from Y 90 starts a short vein along +X. The number of
 * blocks replaced is reported to the caller and returned as the command result.
 */
package dev.jalrevan.island;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Random;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CenterOrePopulator {
    private static final Logger LOGGER = LoggerFactory.getLogger(CenterOrePopulator.class);
    private static final Random RANDOM = new Random();

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Needs permission level 2; with no argument the radius is 900, and a given radius must lie in
     * 50..4000.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("enrich_center_ores")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> runEnrichment(ctx.getSource(), 900))
                .then(Commands.argument("radius", IntegerArgumentType.integer(50, 4000))
                        .executes(ctx -> runEnrichment(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius")))
                )
        );
    }

    private static int runEnrichment(CommandSourceStack source, int radius) {
        ServerLevel level = source.getServer().getLevel(Level.OVERWORLD);
        if (level == null) return 0;

        source.sendSuccess(() -> Component.literal("§e[Center Ore Populator] Starting geological enrichment within " + radius + "m..."), true);

        int injectedCount = 0;
        long radiusSq = (long) radius * radius;
        // Capped at 56 chunks, so the grid reaches at most ±896 blocks: radius 900 gives
        // ceil(56.25) = 57, capped to 56, and every radius above 896 scans the same chunks.
        int chunkRadius = Math.min((int) Math.ceil(radius / 16.0), 56);

        // Stepping by two visits every other chunk; from -56 to 56 that is 57 chunks per axis.
        for (int cx = -chunkRadius; cx <= chunkRadius; cx += 2) {
            for (int cz = -chunkRadius; cz <= chunkRadius; cz += 2) {
                // These are the chunk's minimum-corner coordinates, used both for the distance
                // test and as the base of the random columns.
                int xCenter = cx * 16;
                int zCenter = cz * 16;
                if ((long) xCenter * xCenter + (long) zCenter * zCenter > radiusSq) continue;

                // Spawn high-value ores with a clustering approach
                for (int i = 0; i < 6; i++) {
                    int rx = xCenter + RANDOM.nextInt(16);
                    int rz = zCenter + RANDOM.nextInt(16);

                    // Search from bottom up (Y=90 to Y=230) for stone/deepslate
                    for (int y = 90; y <= 230; y += 4) {
                        // Only every fourth height is checked, 36 in all, so a stone layer thinner
                        // than four blocks can be missed.
                        BlockPos pos = new BlockPos(rx, y, rz);
                        BlockState state = level.getBlockState(pos);
                        
                        boolean isDeepslate = state.is(Blocks.DEEPSLATE);
                        boolean isStone = state.is(Blocks.STONE) || state.is(Blocks.ANDESITE) || state.is(Blocks.GRANITE) || state.is(Blocks.DIORITE) || state.is(Blocks.TUFF);
                        
                        if (isDeepslate || isStone) {
                            // Decide what rare block to inject
                            BlockState targetOre;
                            double rand = RANDOM.nextDouble();
                            // About 60% diamond, 30% gold and 10% ancient debris; the deepslate
                            // variant follows the block found in the column.
                            if (rand < 0.60) {
                                targetOre = isDeepslate ? Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState() : Blocks.DIAMOND_ORE.defaultBlockState();
                            } else if (rand < 0.90) {
                                targetOre = isDeepslate ? Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState() : Blocks.GOLD_ORE.defaultBlockState();
                            } else {
                                targetOre = Blocks.ANCIENT_DEBRIS.defaultBlockState();
                            }
                            
                            // Inject a small horizontal cluster of 1 -> 3 blocks
                            int veinSize = 1 + RANDOM.nextInt(3);
                            for (int v = 0; v < veinSize; v++) {
                                BlockPos vPos = new BlockPos(rx + v, y, rz);
                                BlockState vState = level.getBlockState(vPos);
                                // This set is narrower than the trigger: granite and diorite start
                                // a vein but are never replaced, so such a column only gains ore
                                // in qualifying +X neighbours.
                                if (vState.is(Blocks.STONE) || vState.is(Blocks.DEEPSLATE) || vState.is(Blocks.ANDESITE) || vState.is(Blocks.TUFF)) {
                                    // Flag 3 notifies neighbours and sends the change to clients.
                                    level.setBlock(vPos, targetOre, 3);
                                    injectedCount++;
                                }
                            }
                            // Leaves the column after the first matching height even when nothing
                            // was replaced.
                            break; // Done with this column
                        }
                    }
                }
            }
        }

        final int finalInjectedCount = injectedCount;
        LOGGER.info("[Center Ore Populator] Injected {} high-value ore blocks across Zone 4.", finalInjectedCount);
        source.sendSuccess(() -> Component.literal("§6✨ [Cœur Ancien] " + finalInjectedCount + " diamond, gold and ancient debris blocks injected in radius of " + radius + "m !"), true);

        return finalInjectedCount;
    }
}
