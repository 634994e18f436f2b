/*
 * Every tenth server tick, each sub-level in the overworld is checked against every sanctuary
 * island, and its 3D distance to the island anchor decides what happens. Owned ships that pass 45
 * blocks start an expedition, which is recorded in the owner's persistent data. The expedition
 * ends when that same ship comes back inside 45 blocks. Foreign ships within 50 blocks are moved
 * out to 53 blocks horizontally, and players near them are flung outward. The owner keys used
 * here, "active_ship_sublevel_key" and "has_expedition_ship", are shared with
 * ShipDeploymentListener, which sets the sub-level key on deploy and removes it on recall.
 */
package dev.jalrevan.ship;

import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector3d;

/**
 * Monitors ships flying around the server.
 * - When an owned ship is between 45 and 88 blocks from its island: expedition state
 * - When an owned ship comes back within 45 blocks: it's docked
 * - When a foreign ship comes within 50 blocks of an island: push it out
 */
public class ShipExpeditionManager {

    private static final Logger LOGGER = LogManager.getLogger("ShipExpeditionManager");
    /**
     * Holds the time, in milliseconds, of the last "expedition already active" warning for each
     * owner, so the warning shows at most once per 3000 ms. It is static, so all instances share
     * it.
     */
    private static final Map<UUID, Long> LAST_WARN = new ConcurrentHashMap<>();
    /**
     * Counts ServerTickEvent.Post calls for this instance only; a scan runs when the count reaches
     * 10, 20, 30 and so on.
     */
    private int tickCounter = 0;

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer() == null) return;
        tickCounter++;
        if (tickCounter % 10 != 0) return; // Check every 10 ticks

        ServerLevel overworld = event.getServer().overworld();
        if (overworld == null) return;

        try {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(overworld);
            if (container == null) return;

            List<ServerSubLevel> allLevels = (List<ServerSubLevel>) (List) container.getAllSubLevels();
            for (ServerSubLevel level : allLevels) {
                if (level == null || level.isRemoved()) continue;
                
                Vector3d pos = level.logicalPose().position();
                double shipX = pos.x();
                double shipY = pos.y();
                double shipZ = pos.z();

                // Check this ship against every island
                for (SanctuaryRegistry.IslandData island : SanctuaryRegistry.getAllIslands()) {
                    // This is a true 3D distance, unlike the dock check in ShipDeploymentListener,
                    // which uses separate horizontal and vertical limits. For example, a ship
                    // offset by (30, 40, 0) from the anchor gives sqrt(900 + 1600) = 50.
                    double dist = Math.sqrt(Math.pow(shipX - island.x(), 2) + Math.pow(shipY - island.y(), 2) + Math.pow(shipZ - island.z(), 2));

                    // Ships farther than 88 blocks from the island are ignored
                    if (dist > 88.0) continue;

                    // The owner is null when offline; ownership can still come from the ship
                    // registry.
                    ServerPlayer owner = event.getServer().getPlayerList().getPlayer(island.ownerUuid());
                    boolean isOwned = isShipOwnedByIsland(level, island, owner);

                    // Foreign ships between 50 and 88 blocks away are not moved or changed.
                    if (!isOwned) {
                        // Foreign ships within 50 blocks are pushed out; farther ones are left alone
                        if (dist <= 50.0) {
                            repelForeignShip(level, island, shipX - island.x(), shipY - island.y(), shipZ - island.z(), dist, event.getServer().getPlayerList().getPlayers());
                        }
                        continue;
                    }

                    // Expedition state is only changed while the owner is online, because it is
                    // stored in their persistent data.
                    if (owner == null) continue;

                    CompoundTag data = owner.getPersistentData();
                    boolean hasExpedition = data.getBoolean("has_expedition_ship");
                    String activeSubLevelKey = data.getString("active_ship_sublevel_key");
                    String currentSubLevelKey = level.getUniqueId().toString();

                    // Exactly 45.0 counts as outside the dock, so it falls into the expedition
                    // branches.
                    if (dist < 45.0) {
                        // Back inside the 45-block docking radius: the expedition ship is home
                        if (hasExpedition && currentSubLevelKey.equals(activeSubLevelKey)) {
                            data.putBoolean("has_expedition_ship", false);
                            data.remove("active_ship_sublevel_key");
                            owner.playNotifySound(SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.8F, 1.4F);
                            owner.displayClientMessage(Component.translatable("poh.shipyard.docking_complete_your_airship"), false);
                        }
                    } else if (!hasExpedition) {
                        data.putBoolean("has_expedition_ship", true);
                        data.putString("active_ship_sublevel_key", currentSubLevelKey);
                        data.putInt("expedition_ship_x", (int) shipX);
                        data.putInt("expedition_ship_y", (int) shipY);
                        data.putInt("expedition_ship_z", (int) shipZ);

                        owner.playNotifySound(SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.2F);
                        owner.displayClientMessage(Component.translatable("poh.shipyard.celestial_expedition_fair_winds"), false);
                    } else if (!currentSubLevelKey.equals(activeSubLevelKey)) {
                        // A second ship while an expedition is active: move it if the owner is within 25 blocks
                        double distToOwner = Math.hypot(owner.getX() - shipX, owner.getZ() - shipZ);
                        if (distToOwner <= 25.0) {
                            // The ship is placed 44 blocks from the anchor along its horizontal
                            // direction, which is just inside the 45-block dock. Example: an
                            // offset of (60, 0) becomes (44, 0). Below 0.1 a length of 1.0 is
                            // used, so the division never happens by a value near zero.
                            double hLength = Math.hypot(shipX - island.x(), shipZ - island.z());
                            double length = hLength > 0.1 ? hLength : 1.0;

                            double pushDist = 44.0;
                            double pushX = island.x() + ((shipX - island.x()) / length) * pushDist;
                            double pushZ = island.z() + ((shipZ - island.z()) / length) * pushDist;
                            // Y is clamped to the range from 2 to 35 blocks above the anchor.
                            double targetY = Math.max(island.y() + 2.0, Math.min(island.y() + 35.0, shipY));

                            level.logicalPose().position().set(pushX, targetY, pushZ);
                            level.updateLastPose();

                            long now = System.currentTimeMillis();
                            // An owner with no entry defaults to 0, so their first warning always
                            // shows.
                            if (now - LAST_WARN.getOrDefault(owner.getUUID(), 0L) > 3000) {
                                LAST_WARN.put(owner.getUUID(), now);
                                owner.playNotifySound(SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1.0F, 0.8F);
                                owner.displayClientMessage(Component.translatable("poh.shipyard.active_expedition_you_already"), true);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends this scan; only the message is logged, and the next scan runs ten
            // ticks later.
            LOGGER.warn("[ShipExpeditionManager] Error checking ships: {}", e.getMessage());
        }
    }
    /**
     * A ship is owned if its registry record matches the island owner's UUID (case-insensitive) or
     * name. If not, it is owned when it is the owner's recorded active sub-level, which only works
     * while the owner is online.
     */
    private boolean isShipOwnedByIsland(ServerSubLevel level, SanctuaryRegistry.IslandData island, ServerPlayer owner) {
        if (level == null || island == null) return false;
        String subLevelKey = level.getUniqueId().toString();

        // 1. Check ShipInstanceRegistry database
        ShipInstanceRegistry.ShipRecord record = ShipInstanceRegistry.getShip(subLevelKey);
        if (record != null) {
            if (island.ownerUuid().toString().equalsIgnoreCase(record.ownerUuid()) ||
                    (island.ownerName() != null && island.ownerName().equalsIgnoreCase(record.ownerName()))) {
                return true;
            }
        }

        // 2. Check if player has this ship active in their persistent data
        if (owner != null) {
            var data = owner.getPersistentData();
            String activeKey = data.getString("active_ship_sublevel_key");
            if (!activeKey.isEmpty() && activeKey.equals(subLevelKey)) {
                return true;
            }
        }

        return false; // Deny otherwise
    }

    /**
     * dx, dy and dz are the ship's offset from the anchor before it moves. Example: an offset of
     * (30, y, 40) gives hDist 50, so the target is the anchor plus (31.8, 42.4), which is 53
     * blocks out. That is 3 blocks past the 50-block trigger.
     */
    private void repelForeignShip(ServerSubLevel level, SanctuaryRegistry.IslandData island, double dx, double dy, double dz, double dist, Iterable<ServerPlayer> allPlayers) {
        double hDist = Math.hypot(dx, dz);
        double safeDist = hDist > 0.1 ? hDist : 1.0;
        double pushDist = 53.0; // pushes them 53 blocks away from island center
        double targetX = island.x() + (dx / safeDist) * pushDist;
        double targetZ = island.z() + (dz / safeDist) * pushDist;
        // Height is kept between 10 below and 40 above the anchor.
        double targetY = Math.max(island.y() - 10.0, Math.min(island.y() + 40.0, level.logicalPose().position().y()));
        
        // 1. Move the ship back and give it an outward velocity
        level.logicalPose().position().set(targetX, targetY, targetZ);
        // The outward drift is 0.4 per unit direction, with no vertical part, and the spin is
        // cleared.
        level.latestLinearVelocity.set((dx / safeDist) * 0.4, 0.0, (dz / safeDist) * 0.4);
        level.latestAngularVelocity.set(0.0, 0.0, 0.0);
        level.updateLastPose();

        // 2. Push players within 20 blocks of the repelled ship outward
        for (ServerPlayer p : allPlayers) {
            // Distance is measured from the ship's old position (anchor plus offset), so players
            // standing where the ship was are caught.
            double pd = Math.sqrt(Math.pow(p.getX() - (island.x() + dx), 2) + Math.pow(p.getY() - (island.y() + dy), 2) + Math.pow(p.getZ() - (island.z() + dz), 2));
            if (p.level().dimension() == Level.OVERWORLD && pd <= 20.0) { // Player is physically on the foreign deck
                p.setDeltaMovement(new Vec3((dx / safeDist) * 0.5, 0.2, (dz / safeDist) * 0.5));
                // hurtMarked makes the server send the new motion to the player's client.
                p.hurtMarked = true;
                p.playNotifySound(SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 1.0F, 0.8F);
                p.displayClientMessage(Component.translatable("poh.sanctuary.foreign_ship_repelled"), true);
            }
        }
    }
}
