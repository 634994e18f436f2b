// Stand-in for PocketSpheres' PhysicsAssemblyManager: finds the sub-level a player aims at and deploys a captured vessel.
package dev.create.pocketspheres.physics;

import dev.create.pocketspheres.item.PocketSphereItem;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class PhysicsAssemblyManager {
    /**
     * Custom-data key of a captured vessel: a compound in the structure-file format (size, palette, blocks)
     * plus an optional "Name" string.
     */
    public static final String VESSEL_KEY = "SubLevelData";

    private PhysicsAssemblyManager() {}

    /** The sub-level whose blocks the player's line of sight meets first within maxDistance blocks, or null. */
    public static ServerSubLevel findAimedAssembly(ServerPlayer player, double maxDistance) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        ServerSubLevel best = null;
        double bestDistance = maxDistance;
        for (ServerSubLevel subLevel : SubLevelContainer.getContainer(player.serverLevel()).getAllSubLevels()) {
            double d = hitDistance(subLevel, eye, look);
            if (d >= 0 && d <= bestDistance) {
                bestDistance = d;
                best = subLevel;
            }
        }
        return best;
    }

    /** Distance along the ray to the box around the sub-level's blocks (taken in its own frame), or -1 on a miss. */
    private static double hitDistance(ServerSubLevel subLevel, Vec3 eye, Vec3 look) {
        ServerLevelPlot plot = subLevel.getPlot();
        if (plot.getBlocks().isEmpty()) return -1;
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (BlockPos world : plot.getBlocks()) {
            BlockPos p = plot.toLocal(world);
            double[] c = {p.getX(), p.getY(), p.getZ()};
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], c[i]);
                max[i] = Math.max(max[i], c[i] + 1);
            }
        }
        Pose3d pose = subLevel.logicalPose();
        Quaterniond inverse = new Quaterniond(pose.orientation()).invert();
        Vector3d origin = inverse.transform(new Vector3d(eye.x, eye.y, eye.z).sub(pose.position()));
        Vector3d dir = inverse.transform(new Vector3d(look.x, look.y, look.z));
        double tMin = 0, tMax = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            double o = origin.get(i), d = dir.get(i);
            if (Math.abs(d) < 1e-9) {
                if (o < min[i] || o > max[i]) return -1;
                continue;
            }
            double t1 = (min[i] - o) / d, t2 = (max[i] - o) / d;
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return -1;
        }
        return tMin;
    }

    /**
     * Rebuilds the vessel held by the stack as a new sub-level with its origin at pos. The vessel leaves the
     * sphere: a reusable sphere keeps the stack (its vessel data removed), another one is used up.
     */
    public static boolean deployAssembly(ServerPlayer player, ItemStack stack, Vec3 pos, boolean snapToGround) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return false;
        CompoundTag tag = data.copyTag();
        if (!tag.contains(VESSEL_KEY)) return false;
        CompoundTag vessel = tag.getCompound(VESSEL_KEY);
        StructureTemplate template = new StructureTemplate();
        template.load(vessel);

        ServerLevel level = player.serverLevel();
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        String name = vessel.contains("Name") ? vessel.getString("Name") : "Vessel";
        ServerSubLevel subLevel = container.createSubLevel(name, pos.x, pos.y, pos.z);
        template.placeInWorld(subLevel.getPlot().getEmbeddedLevelAccessor(), BlockPos.ZERO, BlockPos.ZERO,
                new StructurePlaceSettings(), level.getRandom(), 2);
        if (subLevel.getPlot().getBlocks().isEmpty()) {
            container.removeSubLevel(subLevel, SubLevelRemovalReason.REMOVED);
            return false;
        }

        if (stack.getItem() instanceof PocketSphereItem sphere && sphere.isReusable()) {
            tag.remove(VESSEL_KEY);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        } else {
            stack.shrink(1);
        }
        return true;
    }
}
