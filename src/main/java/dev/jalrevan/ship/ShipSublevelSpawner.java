/*
 * Schedules the sub-level entries stored in a Sable ship schematic to appear around an existing
 * sub-level. The entries are read reflectively, and each one is spawned at once as a barrier-block
 * sub-level by running a server command. A task queued two ticks later fills each new sub-level
 * with its template, clears the barrier and sets its pose. The spawned data and sub-levels are
 * kept in two parallel lists that the queued task reads by the same index. Last, every sub-level
 * in the tree is scanned for bearing block entities.
 */
package dev.jalrevan.ship;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import dev.ryanhcode.sable.util.SchematicLoader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Quaterniond;
import org.joml.Quaternionf;
import org.joml.Vector3d;

/**
 * Spawns the sub-levels stored in a ship schematic relative to a source sub-level.
 * Block placement and pose setup are delayed by 2 ticks so the newly spawned
 * sub-levels exist before they are populated.
 */
public class ShipSublevelSpawner {

    private static final Logger LOGGER = LogManager.getLogger("JalreVan-ShipSublevel");

    /**
     * One entry per sub-level that spawned: the reflected schematic entry, its orientation
     * relative to the source, its block template and its computed world position, all read back by
     * the delayed task.
     */
    public record SubLevelData(Object rawSub, Quaternionf relRot, StructureTemplate template, Vector3d worldPos) {}

    /**
     * Returns subs.size(), the number of entries in the schematic, even when some failed the spawn
     * check below. Returns 0 if the schematic or its entry list is missing or empty, if there is
     * no server, or if anything throws before the task is queued. A null container falls back to
     * the level's own container.
     */
    public static int spawnShipSubLevels(ServerLevel level, ServerSubLevel sourceSubLevel, String schematicName, SubLevelContainer container) {
        try {
            // Load schematic resource
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath("sable", schematicName);
            StructureTemplate template = SchematicLoader.loadSchematic(level, location);
            if (template == null) {
                LOGGER.warn("[ShipSublevelSpawner] Schematic not found: {}", schematicName);
                return 0;
            }

            // Retrieve sub-levels reflectively (sable$getSubLevels)
            List<?> subs = null;
            try {
                // Any failure leaves subs null and the method returns 0. This includes a missing
                // method, an invocation error or a result that is not a List, since the cast sits
                // inside the try.
                Method getSubLevels = template.getClass().getMethod("sable$getSubLevels");
                subs = (List<?>) getSubLevels.invoke(template);
            } catch (Exception e) {
                LOGGER.debug("[ShipSublevelSpawner] sable$getSubLevels not present on template.");
            }

            if (subs == null || subs.isEmpty()) {
                return 0;
            }

            // Resolve sub-level container
            SubLevelContainer subLevelContainer = (container != null) ? container : SubLevelContainer.getContainer(level);

            // Resolve server instance
            MinecraftServer server = level.getServer();
            if (server == null) {
                return 0;
            }

            // Resolve base ship position
            Pose3d basePose = sourceSubLevel.logicalPose();
            Vector3d basePos = basePose.position();
            Quaterniond baseRot = basePose.orientation();
            double baseX = basePos.x();
            double baseY = basePos.y();
            double baseZ = basePos.z();

            // Step 1: Spawn physical anchor blocks
            int countBefore = subLevelContainer.getAllSubLevels().size();
            
            List<SubLevelData> spawnedData = new ArrayList<>();
            List<ServerSubLevel> spawnedSubs = new ArrayList<>();
            for (int i = 0; i < subs.size(); i++) {
                Object sub = subs.get(i);

                // Each entry must expose public no-arg position(), orientation() and template()
                // methods returning Vector3d, Quaternionf and StructureTemplate. A missing method
                // or wrong type throws to the outer catch and returns 0 with no delayed task
                // queued, even if earlier entries already spawned anchors.
                Method posM = sub.getClass().getMethod("position");
                Method rotM = sub.getClass().getMethod("orientation");
                Method templM = sub.getClass().getMethod("template");

                Vector3d relPos = (Vector3d) posM.invoke(sub);
                Quaternionf relRot = (Quaternionf) rotM.invoke(sub);
                StructureTemplate tpl = (StructureTemplate) templM.invoke(sub);

                // JOML's transform rotates its argument in place, so the offset is copied first to
                // keep the entry's own vector unchanged. Example: a 180° turn about Y takes (3, 0,
                // -2) to (-3, 0, 2). With the source at (100, 64, 0), the spawn position becomes
                // (97, 64, 2).
                Vector3d transform = new Vector3d(relPos.x, relPos.y, relPos.z);
                baseRot.transform(transform);

                Vector3d spawnPos = new Vector3d(baseX + transform.x, baseY + transform.y, baseZ + transform.z);

                String dim = level.dimension().location().toString();
                // Locale.ROOT keeps '.' as the decimal mark, so the coordinates still parse as
                // command arguments under locales that use a comma.
                String cmd = String.format(Locale.ROOT, "execute in %s positioned %.4f %.4f %.4f run sable spawn block minecraft:barrier",
                    dim, spawnPos.x, spawnPos.y, spawnPos.z);
                
                server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack().withSuppressedOutput(),
                    cmd
                );

                int countAfter = subLevelContainer.getAllSubLevels().size();
                // The new sub-level is taken to be the one appended at index countBefore. For
                // example, a size of 5 before and 6 after takes index 5. If the size grows by zero
                // or by more than one, the entry is skipped and gets no blocks or pose.
                // countBefore is then reset to the current size either way, so each entry is
                // judged alone.
                if (countAfter == countBefore + 1) {
                    spawnedData.add(new SubLevelData(sub, relRot, tpl, spawnPos));
                    spawnedSubs.add((ServerSubLevel) subLevelContainer.getAllSubLevels().get(countBefore));
                }
                countBefore = countAfter;
            }
            
            // Step 2: Delay 2 ticks to populate schematic blocks and link bearings
            server.tell(new TickTask(server.getTickCount() + 2, () -> {
                try {
                    List<ServerSubLevel> newSubs = new ArrayList<>();
                    // The source sub-level goes in first so the bearing scan covers it as well as
                    // the new ones.
                    newSubs.add(sourceSubLevel);

                    for (int i = 0; i < spawnedData.size(); i++) {
                        var data = spawnedData.get(i);
                        // Each sub-level was taken when it was spawned; one removed since is skipped
                        ServerSubLevel ns = spawnedSubs.get(i);
                        if (!ns.isRemoved()) {
                            ServerLevelPlot plot = ns.getPlot();
                            EmbeddedPlotLevelAccessor accessor = plot.getEmbeddedLevelAccessor();

                            try {
                                // The template is placed at the plot's local origin with update
                                // flags 2. A failure is logged, but the pose is still set.
                                data.template().placeInWorld(accessor, BlockPos.ZERO, BlockPos.ZERO, new StructurePlaceSettings(), level.getRandom(), 2);
                            } catch (Exception e) {
                                LOGGER.warn("[ShipSublevelSpawner] placeInWorld warning: {}", e.getMessage());
                            }

                            try {
                                BlockPos centerBlock = null;
                                try {
                                    // getCenterBlock is optional and looked up reflectively. If it
                                    // is absent, centerBlock stays null and no barrier is cleared.
                                    // The barrier is checked at that position in the server level
                                    // and replaced with air using flags 3.
                                    Method getCenter = plot.getClass().getMethod("getCenterBlock");
                                    centerBlock = (BlockPos) getCenter.invoke(plot);
                                } catch (Exception ignored) {}
                                
                                if (centerBlock != null) {
                                    BlockState blockAtCenter = level.getBlockState(centerBlock);
                                    if (blockAtCenter.is(Blocks.BARRIER)) {
                                        level.setBlock(centerBlock, Blocks.AIR.defaultBlockState(), 3);
                                    }
                                }
                            } catch (Exception ignored) {}

                            Pose3d nsPose = ns.logicalPose();
                            // The pose is written in place. The position is the precomputed world
                            // position, and the orientation is the source rotation multiplied by
                            // the entry's relative rotation, so the relative turn is applied in
                            // the source's frame.
                            nsPose.position().set(data.worldPos().x, data.worldPos().y, data.worldPos().z);
                            nsPose.orientation().set(baseRot).mul(new Quaterniond(data.relRot()));
                            ns.updateLastPose();

                            newSubs.add(ns);
                        }
                    }

                    linkMechanicalBearings(level, newSubs);
                } catch (Exception e) {
                    LOGGER.error("[ShipSublevelSpawner] Delayed init error: {}", e.getMessage());
                }
            }));

            return subs.size();
        } catch (Exception e) {
            LOGGER.error("[ShipSublevelSpawner] spawnShipSubLevels error: {}", e.getMessage());
            return 0;
        }
    }

    /**
     * Each plot's block entities are read through a reflective getBlockEntityActors call, and a
     * failing plot is skipped without stopping the others. Entities are sorted by class-name
     * substring. "SwivelBearingPlateBlockEntity" does not contain "SwivelBearingBlockEntity", so
     * the two tests never match the same class. The method only logs the two counts.
     */
    private static void linkMechanicalBearings(ServerLevel level, List<ServerSubLevel> allSubLevels) {
        java.util.List<BlockEntity> bearings = new java.util.ArrayList<>();
        java.util.List<BlockEntity> plates = new java.util.ArrayList<>();

        for (ServerSubLevel subLevel : allSubLevels) {
            ServerLevelPlot plot = subLevel.getPlot();

            try {
                Method getBE = plot.getClass().getMethod("getBlockEntityActors");
                Iterable<?> blockEntities = (Iterable<?>) getBE.invoke(plot);
                for (Object o : blockEntities) {
                    if (o instanceof BlockEntity be) {
                        String cls = be.getClass().getName();
                        if (cls.contains("SwivelBearingBlockEntity")) {
                            bearings.add(be);
                        } else if (cls.contains("SwivelBearingPlateBlockEntity")) {
                            plates.add(be);
                        }
                    }
                }
            } catch (Exception ignored) {}
        }

        LOGGER.info("[ShipSublevelSpawner] Found {} bearing(s) and {} plate(s) across articulated ship tree.", bearings.size(), plates.size());
    }
}
