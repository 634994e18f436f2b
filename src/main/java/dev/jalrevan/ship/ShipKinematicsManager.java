/*
 * Recalls a ship sublevel in a fixed order. Its containers are emptied into the player's island
 * vault, then the sublevels attached to it are found, each child is emptied and removed, and the
 * main sublevel is removed last. Children come from two sources: the library's connected chain,
 * and bearing block entities in the ship's loaded chunks that report a sublevel UUID through
 * reflection. Each discovery source and the cargo scan catch and log their own exceptions, so one
 * failing does not stop the others.
 */
package dev.jalrevan.ship;

import dev.jalrevan.sanctuary.IslandVaultManager;
import dev.ryanhcode.sable.api.SubLevelHelper;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ShipKinematicsManager {
    private static final Logger LOGGER = LogManager.getLogger("PiratesShipKinematics");

    /**
     * Recalls a ship: dumps its cargo into the player's island vault, removes all attached
     * child sublevels and then removes the ship sublevel itself.
     */
    public static boolean executeSafeShipRecall(ServerSubLevel shipSubLevel, ServerPlayer requestingPlayer) {
        if (shipSubLevel == null || requestingPlayer == null) return false;

        ServerLevel level = requestingPlayer.serverLevel();
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        // Without a sublevel container for the player's level, nothing is dumped or removed and
        // the call reports failure.
        if (container == null) {
            return false;
        }

        try {
            // Cargo is taken before any removeSubLevel call. dumpedStacks is whatever the vault
            // deposit returns.
            int dumpedStacks = dumpCargoContainers(shipSubLevel, requestingPlayer);
            LOGGER.info("[ShipKinematics] Dumped {} items from cargo onto dock for player {}", dumpedStacks, requestingPlayer.getName().getString());

            Set<ServerSubLevel> childSubLevels = discoverChildSubLevels(shipSubLevel, container);
            LOGGER.info("[ShipKinematics] Discovered {} child sublevel(s) attached to {}", childSubLevels.size(), shipSubLevel.getUniqueId());

            // Children are removed before the parent. The isRemoved check skips any child that is
            // already gone.
            for (ServerSubLevel child : childSubLevels) {
                if (child != null && !child.isRemoved()) {
                    dumpCargoContainers(child, requestingPlayer);
                    LOGGER.info("[ShipKinematics] Removing child sublevel {}", child.getUniqueId());
                    container.removeSubLevel(child, SubLevelRemovalReason.REMOVED);
                }
            }

            LOGGER.info("[ShipKinematics] Removing main sublevel {}", shipSubLevel.getUniqueId());
            container.removeSubLevel(shipSubLevel, SubLevelRemovalReason.REMOVED);

            return true;
        } catch (Exception e) {
            // Returning false here keeps whatever was already dumped or removed, so a recall can
            // end partway through.
            LOGGER.error("[ShipKinematics] Error during ship recall: ", e);
            return false;
        }
    }

    /**
     * Collects the sublevels attached to the given one: its native connected chain and
     * sublevels linked through bearing block entities.
     */
    public static Set<ServerSubLevel> discoverChildSubLevels(ServerSubLevel parent, ServerSubLevelContainer container) {
        // A LinkedHashSet drops a child reported by both sources and keeps discovery order, with
        // chain results first.
        Set<ServerSubLevel> out = new LinkedHashSet<>();
        if (parent == null) {
            return out;
        }

        // 1. Native Connected Vessel Chains
        try {
            Collection<SubLevel> chain = SubLevelHelper.getConnectedChain(parent);
            if (chain != null) {
                for (SubLevel sub : chain) {
                    // The chain may contain the parent itself. Only other server-side sublevels
                    // are kept.
                    if (sub instanceof ServerSubLevel s && !s.equals(parent)) {
                        out.add(s);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[ShipKinematics] Failed querying native connected chain: {}", e.getMessage());
        }

        // 2. Scan the plot loaded chunks for bearing block entities containing getSubLevelID()
        try {
            // Only the parent's own plot is scanned, and only its currently loaded chunks, so this
            // pass does not reach bearings that sit on a child's plot.
            LevelPlot plot = parent.getPlot();
            if (plot != null && plot.getLoadedChunks() != null) {
                for (PlotChunkHolder chunkHolder : plot.getLoadedChunks()) {
                    LevelChunk chunk = null;
                    if (chunkHolder != null) {
                        chunk = chunkHolder.getChunk();
                    }
                    if (chunk == null) continue;

                    for (BlockEntity be : chunk.getBlockEntities().values()) {
                        if (be == null) continue;
                        String cls = be.getClass().getName();
                        // Any class name containing Bearing passes, which already covers
                        // SwivelBearing. The method lookup below decides whether the entity really
                        // reports a sublevel.
                        if (cls.contains("SwivelBearing") || cls.contains("Bearing")) {
                            try {
                                // getMethod finds only public methods. A missing method throws
                                // NoSuchMethodException, which the inner catch swallows, and a
                                // result that is not a UUID is ignored.
                                java.lang.reflect.Method m = be.getClass().getMethod("getSubLevelID");
                                Object result = m.invoke(be);
                                if (result instanceof UUID uuid) {
                                    // A UUID that does not resolve to a ServerSubLevel, or that
                                    // resolves to the parent, is skipped.
                                    Object childAny = container.getSubLevel(uuid);
                                    if (childAny instanceof ServerSubLevel child && !child.equals(parent)) {
                                        out.add(child);
                                    }
                                }
                            } catch (Exception ignored) {
                                // Non-bearing block or no such reflection target
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[ShipKinematics] Failed scanning SwivelBearing block entities: {}", e.getMessage());
        }

        return out;
    }

    /**
     * Empties every container on the ship and deposits copies of the stacks into the player's Island Vault.
     */
    public static int dumpCargoContainers(ServerSubLevel shipSubLevel, ServerPlayer player) {
        // Returns 0 for null input, a missing plot or no cargo. Otherwise it returns whatever the
        // island vault deposit reports.
        if (shipSubLevel == null || player == null) return 0;

        List<ItemStack> allCargo = new ArrayList<>();
        try {
            LevelPlot plot = shipSubLevel.getPlot();
            if (plot == null || plot.getLoadedChunks() == null) return 0;

            for (PlotChunkHolder chunkHolder : plot.getLoadedChunks()) {
                LevelChunk chunk = null;
                if (chunkHolder != null) {
                    chunk = chunkHolder.getChunk();
                }
                if (chunk == null) continue;

                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (be instanceof Container container) {
                        // Each non-empty slot is copied and then cleared, so until the deposit
                        // below the items exist only in allCargo. setChanged then marks each
                        // container once.
                        for (int i = 0; i < container.getContainerSize(); i++) {
                            ItemStack stack = container.getItem(i);
                            if (!stack.isEmpty()) {
                                allCargo.add(stack.copy());
                                container.setItem(i, ItemStack.EMPTY);
                            }
                        }
                        container.setChanged();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[ShipKinematics] Error reading cargo containers: {}", e.getMessage());
        }

        // allCargo lives outside the try, so stacks cleared before an exception are still
        // deposited.
        if (!allCargo.isEmpty()) {
            return IslandVaultManager.depositShipCargo(player, allCargo);
        }
        return 0;
    }
}
