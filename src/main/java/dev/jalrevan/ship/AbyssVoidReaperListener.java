/*
 * Runs every 40 server ticks and does two jobs in turn. First, any live player in a dimension
 * whose id contains "lobby" who has dropped under Y 115 is teleported back to a fixed point. Then
 * it scans the overworld sub-level container and removes every sub-level whose logical position is
 * at or below Y -150. For each removed sub-level, it clears the ship flags in the persistent data
 * of every online player whose stored ship X and Z lie within 80 blocks of it, and notifies them.
 */
package dev.jalrevan.ship;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector3d;

/**
 * AbyssVoidReaperListener — the Celestial Abyss.
 *
 * Rescues players falling below the lobby, and purges airship sub-levels whose
 * position has sunk to Y <= -150, clearing the expedition ship flags of any
 * player whose recorded ship was near the purged one.
 */
public class AbyssVoidReaperListener {

    private static final Logger LOGGER = LogManager.getLogger("AbyssVoidReaper");

    /**
     * Counts the server ticks this instance has seen; only multiples of CHECK_INTERVAL (the 40th,
     * 80th and so on) run the checks.
     */
    private int tickCounter = 0;
    private static final int CHECK_INTERVAL = 40; // every 2 seconds

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        tickCounter++;
        if (tickCounter % CHECK_INTERVAL != 0) return;

        final double DESTRUCTION_Y = -150.0;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player == null || !player.isAlive()) continue;

            // Anti-fall protection in the Lobby
            // Ship height check is performed on SubLevels below.
            if (player.level().dimension().location().toString().contains("lobby")) {
                double py = player.getY();
                // Only the Y coordinate is tested, so every player below 115 in a matching
                // dimension goes to the same fixed point wherever they were horizontally.
                if (py < 115.0) {
                    player.teleportTo(0.5D, 121.2D, 3500.5D);
                    // Resetting the fall distance after the teleport keeps the fall built up
                    // before the rescue from hurting the player on landing.
                    player.resetFallDistance();
                    player.displayClientMessage(Component.translatable("poh.shipyard.lobby_rescued_from_the"), true);
                }
            }
        }

        // Physical sub-level reaper: purges ships that have sunk into the depths.
        // Only destroys ships at or below Y=-150.
        ServerLevel overworld = server.overworld();
        if (overworld == null) return;

        try {
            ServerSubLevelContainer subLevelContainer = SubLevelContainer.getContainer(overworld);
            if (subLevelContainer == null) return;

            // Sub-levels are gathered first and removed in a second loop, so the container's
            // collection is not changed while it is being iterated.
            List<ServerSubLevel> fallen = new ArrayList<>();
            for (ServerSubLevel subLevel : subLevelContainer.getAllSubLevels()) {
                if (subLevel == null || subLevel.isRemoved()) continue;
                double subLevelY = subLevel.logicalPose().position().y();
                if (subLevelY <= DESTRUCTION_Y) {
                    fallen.add(subLevel);
                }
            }

            for (ServerSubLevel subLevel : fallen) {
                // The position is read before removal and reused for the log line and for matching
                // players' stored ship coordinates.
                Vector3d pos = subLevel.logicalPose().position();
                LOGGER.info("[AbyssVoidReaper] Purging disintegrated airship {} at Y={}", subLevel.getUniqueId(), pos.y());

                subLevelContainer.removeSubLevel(subLevel, SubLevelRemovalReason.REMOVED);

                // Each online player is checked against each purged sub-level; a player without
                // has_expedition_ship reads false and is skipped.
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    CompoundTag persist = p.getPersistentData();
                    if (persist.getBoolean("has_expedition_ship")) {
                        int refX = persist.getInt("expedition_ship_x");
                        int refZ = persist.getInt("expedition_ship_z");
                        // The match is a square, not a circle: both axis differences must be under
                        // 80. A stored X of 100 matches a sub-level at X 179.5 (difference 79.5)
                        // but not one at X 180.
                        if (Math.abs(refX - pos.x()) < 80 && Math.abs(refZ - pos.z()) < 80) {
                            persist.putBoolean("has_expedition_ship", false);
                            persist.putBoolean("ship_active", false);
                            
                            p.playNotifySound(SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0f, 0.7f);
                            p.displayClientMessage(Component.translatable("poh.shipyard.celestial_abyss_your_airship"), false);
                            p.displayClientMessage(Component.translatable("poh.shipyard.it_was_swallowed_and"), false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the sub-level scan or removal is caught and logged as a warning,
            // so the tick handler keeps running and the scan runs again 40 ticks later.
            LOGGER.warn("[AbyssVoidReaper] Notice checking SubLevels: {}", e.getMessage());
        }
    }
}
