package dev.jalrevan.fleet;

import dev.jalrevan.ship.ShipInstanceRegistry;
import dev.jalrevan.ship.ShipModelRegistry;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Fleet Hub — Ship Deck Locator & Stabilizer.
 *
 * <ul>
 *   <li><b>checkShipAvailability</b> — scans Sable ServerSubLevelContainer
 *       by ship cache key / owner + island distance + Y threshold.
 *       Falls back to persistentData if no live sub-level matches.
 *       Propagates positions so the Fleet Dashboard mirrors the true world state.
 *   </li>
 *   <li><b>findSafeShipDeck</b> — uses SubLevel.logicalPose to transform a local
 *       spawn coordinate into world space for safe teleportation.</li>
 *   <li><b>rightShipOrientation</b> — roll/pitch dampening: clears angular
 *       velocity and damps linear velocity via the Sable physics engine.</li>
 *   <li><b>Bot filter</b> — ServerSubLevel sub-levels whose names contain a bot
 *       pirate pattern are filtered out of the locator list, preventing
 *       teleports to enemy ships.</li>
 * </ul>
 */
public class ShipDeckLocator {

    /**
     * Bot pirate sub-level name patterns.
     * These ServerSubLevel sub-levels represent hostile NPC ships and must never
     * appear in the Fleet Hub as player-owned vessels.
     */
    private static final java.util.List<String> BOT_PIRATE_SUBLEVEL_NAMES =
            java.util.List.of("lookout", "karve", "outrider", "hirdskip", "raid", "hostile", "pillager");

    // ═══════════════════════════════════════════════════════
    //  SHIP STATUS RECORD
    // ═══════════════════════════════════════════════════════

    public record ShipStatus(
        boolean available,
        String name,
        int x, int y, int z,
        String dim,
        String owner,
        /** Live ServerSubLevel sub-level reference, or null if not found / unavailable. */
        ServerSubLevel subLevel,
        /** Pre-calculated distance from island centre (0 = unknown). */
        int distToIsland
    ) {
        /**
         * Shared sentinel, returned in place of null whenever no ship can be located.
         */
        public static final ShipStatus UNAVAILABLE =
            new ShipStatus(false, "", 0, 0, 0, "minecraft:overworld", "", null, 0);
    }

    // ═══════════════════════════════════════════════════════
    //  BOT PIRATE FILTER
    // ═══════════════════════════════════════════════════════

    /**
     * Returns true if the sub-level appears to be a bot pirate ship and must
     * be excluded from the Fleet Hub locator list.
     * Checks sub-level name patterns via ServerSubLevel getName() (when available).
     */
    public static boolean isBotPirateSubLevel(ServerSubLevel sl) {
        if (sl == null) return false;
        try {
            // A null name becomes empty and never matches. Any exception is also treated as not a
            // bot.
            String nameRaw = sl.getName() != null ? sl.getName().toLowerCase(Locale.ROOT) : "";
            for (String pattern : BOT_PIRATE_SUBLEVEL_NAMES) {
                // Plain substring match on the lowercased name: any name containing a listed word
                // is excluded, whatever else it contains.
                if (nameRaw.contains(pattern)) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    // ═══════════════════════════════════════════════════════
    //  DECK POSITION — Sable pose → world space, or fallback offset
    // ═══════════════════════════════════════════════════════

    /**
     * Compute a safe spawn/teleport position on the ship's deck.
     * When a ServerSubLevel SubLevel and its {@code logicalPose()} are available,
     * the method transforms a local-space Y offset above the sub-level
     * origin into world space, ensuring the player never spawns inside hulls on rotated ships.
     */
    public static Vec3 findSafeShipDeck(MinecraftServer server, double fallbackX, double fallbackY, double fallbackZ,
                                         ServerPlayer context, ServerSubLevel sl) {
        if (sl != null && sl.logicalPose() != null) {
            try {
                // Local-space spawn point: centre of deck, 2.2 blocks above origin
                Vector3dc localP = new Vector3d(0.0, 2.2, 0.0);
                Vec3 localVec = new Vec3(localP.x(), localP.y(), localP.z());
                Vec3 transformed = sl.logicalPose().transformPosition(localVec);
                if (transformed != null) {
                    // The extra 0.5 is added after the transform, so it is always world-up even on
                    // a tilted ship. A level ship puts the player 2.7 blocks above its origin.
                    return new Vec3(transformed.x, transformed.y + 0.5, transformed.z);
                }
            } catch (Throwable ignored) {}
        }
        // The fallback centres the player on the block and raises them 2.5, e.g. (10, 64, -3)
        // becomes (10.5, 66.5, -2.5).
        return new Vec3(fallbackX + 0.5, fallbackY + 2.5, fallbackZ + 0.5);
    }

    // ═══════════════════════════════════════════════════════
    //  SHIP AVAILABILITY CHECK
    //
    //  Mode A — Sable ServerSubLevelContainer scan:
    //    1. Bot pirate sub-levels are skipped.
    //    2. Never accept any ship Y below 30.
    //    3. Require the sub-level to be ≥ 48 blocks from the player's island centre.
    //    4. The cached key is tried first, then ships owned by the player.
    //    5. Only an accepted match sets has_expedition_ship = true and updates
    //       the stored position.
    //
    //  Mode B — No live sub-level matched:
    //    Fall back to the persistentData cache.
    // ═══════════════════════════════════════════════════════

    public static ShipStatus checkShipAvailability(ServerPlayer player) {
        if (player == null) return ShipStatus.UNAVAILABLE;

        // ── 1. Basic data from persistentData ────
        CompoundTag pd = player.getPersistentData();
        String uuid = player.getStringUUID();
        String playerName = player.getScoreboardName();

        // ── 2. Attempt real Sable SubLevel scan FIRST ────────────
        MinecraftServer server = player.getServer();
        // Without a server there is no container to scan, and the stored-data fallback is skipped
        // too.
        if (server == null) return ShipStatus.UNAVAILABLE;

        // Pre-read cached data for island-distance fallback and sub-level key matching
        String cachedActiveShipKey = pd.getString("active_ship_sublevel_key");
        int islandX = pd.getInt("island_x");
        int islandZ = pd.getInt("island_z");

        ServerLevel overworld = server.overworld();
        if (overworld != null) {
            try {
                ServerSubLevelContainer container = SubLevelContainer.getContainer(overworld);
                if (container != null) {
                    ServerSubLevel bestMatch = null;
                    String matchedId = null;

                    // a) Try direct key match (cached ship belongs to this player)
                    if (!cachedActiveShipKey.isBlank()) {
                        for (ServerSubLevel sl : container.getAllSubLevels()) {
                            if (sl == null || sl.isRemoved()) continue;
                            if (ShipDeckLocator.isBotPirateSubLevel(sl)) continue;
                            String id = sl.getUniqueId().toString();
                            if (id.equals(cachedActiveShipKey)) {
                                // The cached ship must pass the same island and height guards as
                                // owned ships. If it fails, the owner scan below runs instead.
                                Vector3dc p = sl.logicalPose().position();
                                // An island at (0, 0) is treated as unset. The distance becomes
                                // 999, so only the Y ≥ 30 rule can reject the ship.
                                double dist = (islandX == 0 && islandZ == 0) ? 999
                                        : Math.hypot(p.x() - islandX, p.z() - islandZ);
                                // Only accept if NOT sitting inside the island radius
                                if (dist >= 48.0 && p.y() >= 30.0) {
                                    bestMatch = sl;
                                    matchedId = id;
                                    break;
                                }
                            }
                        }
                    }

                    // b) Fallback: scan for player-owned ships (registered via Fleet Registry)
                    // ONLY if we haven't found a match yet
                    if (bestMatch == null) {
                        // The first owned ship in container order wins. With several owned ships,
                        // which one is picked depends on that order, not on distance.
                        for (ServerSubLevel sl : container.getAllSubLevels()) {
                            if (sl == null || sl.isRemoved()) continue;
                            if (ShipDeckLocator.isBotPirateSubLevel(sl)) continue;

                            String id = sl.getUniqueId().toString();
                            ShipInstanceRegistry.ShipRecord record = ShipInstanceRegistry.getShip(id);
                            boolean owned = record != null &&
                                (record.ownerUuid().equals(uuid) || record.ownerName().equalsIgnoreCase(playerName));
                            if (!owned) continue;

                            var pose = sl.logicalPose();
                            Vector3dc pos = pose.position();

                            double dist = (islandX == 0 && islandZ == 0) ? 999 : Math.hypot(pos.x() - islandX, pos.z() - islandZ);
                            // Ignore if the sub-level is too close to the island or too low
                            if (dist < 48.0 || pos.y() < 30.0) continue;

                            bestMatch = sl;
                            matchedId = id;
                            break;
                        }
                    }

                    if (bestMatch != null && matchedId != null) {
                        Vector3dc pos = bestMatch.logicalPose().position();
                        int newX = (int) Math.floor(pos.x());
                        int newY = (int) Math.floor(pos.y());
                        int newZ = (int) Math.floor(pos.z());
                        // This stays 0 when the island is unset. On this path a real distance is
                        // always at least 48, because closer ships were rejected above.
                        int distToIsland = (islandX == 0 && islandZ == 0) ? 0
                                : (int) Math.floor(Math.hypot(newX - islandX, newZ - islandZ));

                        String activeShip = pd.getString("active_ship");
                        if (activeShip.isBlank()) activeShip = "premiervaisseau";
                        ShipModelRegistry.ShipModel model = ShipModelRegistry.get(activeShip);
                        String shipName = model != null ? model.displayName() : pd.getString("expedition_ship_name");
                        if (shipName == null || shipName.isBlank()) shipName = "Vaisseau Pirate";

                        // Only set has_expedition_ship and write last known position here,
                        // after all island / Y guards have passed.
                        pd.putBoolean("has_expedition_ship", true);
                        pd.putString("active_ship_sublevel_key", matchedId);
                        pd.putString("expedition_ship_name", shipName);
                        pd.putInt("expedition_ship_x", newX);
                        pd.putInt("expedition_ship_y", newY);
                        pd.putInt("expedition_ship_z", newZ);
                        pd.putString("expedition_ship_dim", "minecraft:overworld");

                        return new ShipStatus(true, shipName, newX, newY, newZ,
                            "minecraft:overworld", playerName, bestMatch, distToIsland);
                    }
                }
            } catch (Throwable ignored) {}
        }

        // ── 3. Fallback (no live sub-level matched) ────────────
        // Trust persistentData only if the stored ship is not below Y 30.
        int lastKnownY = pd.getInt("expedition_ship_y");
        // The fallback also accepts the ship_active flag. Island distance is not rechecked here,
        // only the stored Y.
        if (pd.getBoolean("has_expedition_ship") || pd.getBoolean("ship_active")) {
            // A missing or cleared expedition_ship_y reads as 0 and fails this test. A cleared
            // ship is therefore never reported as available.
            if (lastKnownY >= 30) {
                int lastKnownX = pd.getInt("expedition_ship_x");
                int lastKnownZ = pd.getInt("expedition_ship_z");
                int distToIsland = (islandX == 0 && islandZ == 0) ? 0
                        : (int) Math.floor(Math.hypot(lastKnownX - islandX, lastKnownZ - islandZ));
                // Unlike the live path, this uses the stored expedition name, not the active
                // model's display name.
                String shipName = pd.getString("expedition_ship_name");
                if (shipName.isBlank()) shipName = "Vaisseau Pirate";
                // subLevel is null here, so rightShipOrientation rejects a ship known only from
                // persistentData.
                return new ShipStatus(true, shipName, lastKnownX, lastKnownY, lastKnownZ,
                        "minecraft:overworld", playerName, null, distToIsland);
            }
        }

        return ShipStatus.UNAVAILABLE;
    }

    // ═══════════════════════════════════════════════════════
    //  ORIENTATION RIGHTING — Dampen roll, enforce level deck
    //
    //  Uses SubLevel.logicalPose().orientation for obtaining current yaw,
    //  then zeroes out angular velocity and reduces linear velocity
    //  to stabilize the ship.
    // ═══════════════════════════════════════════════════════

    public static int rightShipOrientation(ServerPlayer player) {
        if (player == null) return 0;

        ShipStatus status = checkShipAvailability(player);
        // A live sub-level is required; a status rebuilt from stored data alone is rejected with
        // the same message as no ship.
        if (!status.available() || status.subLevel() == null) {
            player.sendSystemMessage(Component.translatable("poh.shipyard.no_deployed_airship_found"));
            return 0;
        }

        try {
            ServerSubLevel sl = status.subLevel();

            // ── Logical Yaw Re-Alignment ─────────────────────────
            Quaterniond q = sl.logicalPose().orientation();
            Vector3d euler = new Vector3d();
            // YXZ order puts yaw in euler.y, which is the only component kept below.
            q.getEulerAnglesYXZ(euler);

            // Reset Roll and Pitch to 0, keep Yaw (y)
            q.identity().rotateY(euler.y);

            sl.latestAngularVelocity.set(0, 0, 0);
            // Linear velocity is scaled, not zeroed, e.g. 5.0 becomes 1.0. Angular velocity is
            // cleared outright.
            sl.latestLinearVelocity.mul(0.2);
            sl.updateLastPose();

            player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
            player.sendSystemMessage(Component.translatable("poh.shipyard.nautical_stabilization_airship_attitude"));
            player.sendSystemMessage(Component.translatable("poh.shipyard.roll_and_pitch_have"));
            player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
            player.playNotifySound(SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.2f);
            return 1;
        } catch (Throwable t) {
            // getMessage() may be null, in which case the text shows "null".
            player.sendSystemMessage(Component.literal("§cError during stabilization: " + t.getMessage()));
            return 0;
        }
    }
}
