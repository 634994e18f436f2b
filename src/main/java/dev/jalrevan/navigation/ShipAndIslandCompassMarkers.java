/*
 * Collects the navigation markers for each player on the server and passes them to
 * CompassNavigationSync.dispatchMarkersPacket. The markers are the player's own island and
 * expedition ship, plus the position and ship of each online crew member. The island comes from
 * SanctuaryRegistry first and then from the player's persistent data. The ship comes from a live
 * Sable sublevel matched by key or owner, or else from coordinates cached in persistent data, and
 * a live match refreshes that cache. Markers are resent every 20 server ticks, on login, on
 * respawn, and by a chat command that also prints coordinates and distances.
 */
package dev.jalrevan.navigation;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;

import dev.jalrevan.fleet.FleetCrewRegistry;
import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.jalrevan.ship.ShipInstanceRegistry;
import dev.ryanhcode.sable.api.command.SableCommandHelper;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3dc;

public class ShipAndIslandCompassMarkers {

    /**
     * Represents a named set of 3D block coordinates.
     */
    public record Coords(int x, int y, int z, String name) {}

    /**
     * Resolves the player's assigned sanctuary island coordinates.
     */
    public static Coords resolvePlayerIsland(ServerPlayer player) {
        if (player == null) return null;

        // 1. Check the SanctuaryRegistry
        SanctuaryRegistry.IslandData rec = SanctuaryRegistry.getPlayerIsland(player);
        // A record whose x and z are both 0 counts as unassigned, so an island at (0, 64, 0) falls
        // through to the persistent-data lookup.
        if (rec != null && (rec.x() != 0 || rec.z() != 0)) {
            return new Coords(rec.x(), rec.y(), rec.z(), "My Island");
        }

        // 2. Direct persistent data lookup
        CompoundTag tag = player.getPersistentData();
        // The same zero rule applies here, and an island_y of 0 or below is replaced by
        // DEFAULT_ALTITUDE, so x 100, y 0, z 50 gives Y = DEFAULT_ALTITUDE.
        if (tag.getBoolean("has_island") && (tag.getInt("island_x") != 0 || tag.getInt("island_z") != 0)) {
            return new Coords(
                    tag.getInt("island_x"),
                    tag.getInt("island_y") > 0 ? tag.getInt("island_y") : SanctuaryRegistry.DEFAULT_ALTITUDE,
                    tag.getInt("island_z"),
                    "My Island"
            );
        }

        // Null means no island, and syncPlayerMarkers then sends hasIsland false with placeholder
        // coordinates.
        return null;
    }

    /**
     * Resolves the player's private Expedition Ship (Sable sublevel) coordinates.
     * Matches the active sublevel key or ownership in ShipInstanceRegistry, else uses the cached NBT position.
     */
    public static Coords resolvePlayerExpeditionShip(ServerPlayer player) {
        if (player == null) return null;

        CompoundTag tag = player.getPersistentData();
        // Either flag allows the lookup, and without one the method returns null even when cached
        // ship coordinates exist.
        boolean hasShipFlag = tag.getBoolean("has_expedition_ship") || tag.getBoolean("ship_active");
        if (!hasShipFlag) return null;

        MinecraftServer server = player.getServer();
        if (server != null) {
            try {
                // Attempt to locate a Sable sublevel belonging to this player
                ServerSubLevelContainer container = SableCommandHelper.requireSubLevelContainer(server.createCommandSourceStack());
                if (container != null) {
                    // Match active sublevel key
                    String activeKey = tag.getString("active_ship_sublevel_key");
                    String playerUuidStr = player.getStringUUID();
                    String playerName = player.getScoreboardName();

                    for (ServerSubLevel sub : (List<ServerSubLevel>) (List<?>) container.getAllSubLevels()) {
                        if (sub == null || sub.isRemoved()) continue;

                        String subKey = sub.getUniqueId().toString();
                        boolean isMatch = false;

                        // The stored active key is compared with the sublevel's UUID string first.
                        // Only on a mismatch is registry ownership checked, by exact UUID or by
                        // case-insensitive name. The first matching sublevel in iteration order
                        // wins.
                        if (activeKey != null && activeKey.equals(subKey)) {
                            isMatch = true;
                        } else {
                            // Check against global ShipInstanceRegistry
                            ShipInstanceRegistry.ShipRecord rec = ShipInstanceRegistry.getShip(subKey);
                            if (rec != null && (playerUuidStr.equals(rec.ownerUuid()) || playerName.equalsIgnoreCase(rec.ownerName()))) {
                                isMatch = true;
                            }
                        }

                        if (isMatch) {
                            // Read live 3D poses
                            Vector3dc pos = sub.logicalPose().position();
                            // Flooring before the cast rounds negative positions down, so -3.5
                            // becomes -4, whereas a plain cast would give -3.
                            int x = (int) Math.floor(pos.x());
                            int y = (int) Math.floor(pos.y());
                            int z = (int) Math.floor(pos.z());

                            // Record active location in NBT for quick cache
                            tag.putInt("expedition_ship_x", x);
                            tag.putInt("expedition_ship_y", y);
                            tag.putInt("expedition_ship_z", z);

                            return new Coords(x, y, z, "My Ship");
                        }
                    }
                }
            } catch (Throwable ignored) {
                // Any failure falls back to the cached coordinates below
            }
        }

        // Fallback to cached NBT saved coordinate
        int cx = tag.getInt("expedition_ship_x");
        int cy = tag.getInt("expedition_ship_y");
        int cz = tag.getInt("expedition_ship_z");
        // A cached x and z of both 0 is treated as no ship, which also covers the case where no
        // position was ever cached.
        if (cx != 0 || cz != 0) {
            return new Coords(cx, cy, cz, "My Ship");
        }

        return null;
    }

    /**
     * Retrieves the crew member names from the FleetCrewRegistry for this player.
     */
    public static List<String> getPlayerCrewNames(ServerPlayer player) {
        // An empty list instead of null lets the crew loop in syncPlayerMarkers run zero times.
        if (player == null || player.getServer() == null) return List.of();
        return FleetCrewRegistry.getAllCrewMembers(player.getScoreboardName(), player.getServer());
    }

    /**
     * Dispatches active markers updates directly to a player.
     */
    public static void syncPlayerMarkers(ServerPlayer player) {
        // Markers are only built on the server side, where persistent data and the player list are
        // authoritative.
        if (player == null || player.level().isClientSide()) return;

        MinecraftServer server = player.getServer();
        if (server == null) return;

        Coords islandCoords = resolvePlayerIsland(player);
        Coords shipCoords = resolvePlayerExpeditionShip(player);
        List<String> crewNames = getPlayerCrewNames(player);

        List<CompassNavigationSync.NavWaypoint> crewMarkers = new ArrayList<>();

        // Lookup crew alliances positions
        for (String name : crewNames) {
            // The crew list may contain the player's own name, so it is skipped case-insensitively
            // to avoid an ally marker for oneself.
            if (name.equalsIgnoreCase(player.getScoreboardName())) continue;

            // Crew members who are offline come back as null and add no markers at all, not even
            // for their ship.
            ServerPlayer ally = server.getPlayerList().getPlayerByName(name);
            if (ally != null) {
                // Ally player marker, only when in the same dimension
                if (ally.level().dimension().equals(player.level().dimension())) {
                    crewMarkers.add(new CompassNavigationSync.NavWaypoint(
                            "player",
                            ally.getScoreboardName(),
                            ally.getScoreboardName() + " (Ally)",
                            ally.getBlockX(),
                            ally.getBlockY(),
                            ally.getBlockZ()
                    ));
                }

                // Retrieve ally's ship
                Coords allyShip = resolvePlayerExpeditionShip(ally);
                if (allyShip != null) {
                    crewMarkers.add(new CompassNavigationSync.NavWaypoint(
                            "ship",
                            ally.getScoreboardName(),
                            ally.getScoreboardName() + "'s Ship",
                            allyShip.x(), allyShip.y(), allyShip.z()
                    ));
                }
            }
        }

        // Dispatch via CompassNavigationSync
        CompassNavigationSync.dispatchMarkersPacket(
                player,
                islandCoords != null, islandCoords != null ? islandCoords.x() : 0, islandCoords != null ? islandCoords.y() : SanctuaryRegistry.DEFAULT_ALTITUDE, islandCoords != null ? islandCoords.z() : 0, "My Island",
                shipCoords != null, shipCoords != null ? shipCoords.x() : 0, shipCoords != null ? shipCoords.y() : 0, shipCoords != null ? shipCoords.z() : 0, "My Ship",
                crewMarkers
        );
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Returning early when nobody is online avoids doing the modulo check and loop for an
        // empty server.
        if (server == null || server.getPlayerList().getPlayers().isEmpty()) return;

        // Sync markers once every 20 ticks (1 second)
        if (server.getTickCount() % 20 != 0) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            syncPlayerMarkers(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are synced, which filters out client-side entity instances of
        // the event.
        if (event.getEntity() instanceof ServerPlayer player) {
            syncPlayerMarkers(player);
        }
    }

    @SubscribeEvent
    public void onPlayerRespawned(PlayerEvent.PlayerRespawnEvent event) {
        // After respawn the player object and dimension can differ, so markers are rebuilt
        // straight away instead of waiting for the next 20-tick pass.
        if (event.getEntity() instanceof ServerPlayer player) {
            syncPlayerMarkers(player);
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        Command<CommandSourceStack> navCommand = ctx -> {
            // For a non-player source such as the console, this throws a command syntax exception,
            // so the command fails before anything is resolved.
            ServerPlayer player = ctx.getSource().getPlayerOrException();
            Coords islandCoords = resolvePlayerIsland(player);
            Coords shipCoords = resolvePlayerExpeditionShip(player);

            player.sendSystemMessage(Component.literal("§6--- [🧭 BALISES DE NAVIGATION] ---"));

            if (islandCoords != null) {
                // Distance is horizontal only and ignores Y. A player at X 10, Z 0 and an island
                // at X 13, Z 4 gives 5, which is printed truncated to an int.
                double dist = Math.hypot(player.getX() - islandCoords.x(), player.getZ() - islandCoords.z());
                player.sendSystemMessage(Component.literal(String.format(
                        "§e🏠 Sanctuary Island: [X: %d, Y: %d, Z: %d] (Distance: %dm)",
                        islandCoords.x(), islandCoords.y(), islandCoords.z(), (int) dist
                )));
            } else {
                player.sendSystemMessage(Component.literal("§7🏠 Sanctuary Island: Unassigned (choose a Faction at the Hub)."));
            }

            if (shipCoords != null) {
                double dist = Math.hypot(player.getX() - shipCoords.x(), player.getZ() - shipCoords.z());
                player.sendSystemMessage(Component.literal(String.format(
                        "§b⛵ Expedition Airship: [X: %d, Y: %d, Z: %d] (Distance: %dm)",
                        shipCoords.x(), shipCoords.y(), shipCoords.z(), (int) dist
                )));
            } else {
                player.sendSystemMessage(Component.literal("§7⛵ Expedition Airship: No airship currently deployed at sea."));
            }

            // Play interactive Amethyst chime
            player.playNotifySound(SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 1.0f, 1.2f);

            // Immediately sync client markers
            syncPlayerMarkers(player);
            // Returning 1 reports a single success to Brigadier.
            return 1;
        };

        // All four literals share the same argument-less command, so each alias behaves
        // identically.
        for (String alias : List.of("markers", "balises", "navire", "ship")) {
            dispatcher.register(Commands.literal(alias).executes(navCommand));
        }
    }
}
