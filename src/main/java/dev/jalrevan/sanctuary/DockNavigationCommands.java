/*
 * Registers the player commands that move a player onto their expedition ship, pull that ship back
 * beside their island, scuttle it, or send the player to their faction capital or island, plus an
 * operator-only capital rebuild. Each handler resolves the executing player and reads state
 * through helper classes or the player's persistent NBT data. It then replies with a system
 * message, mostly translatable. Recall and scuttle also write back to that persistent data: recall
 * stores the ship's new coordinates, and scuttle clears the expedition keys and sets "ship_active"
 * to false.
 */
package dev.jalrevan.sanctuary;

import dev.jalrevan.fleet.FleetTeleportEngine;
import dev.jalrevan.fleet.ShipDeckLocator;
import dev.jalrevan.navigation.ShipAndIslandCompassMarkers;
import dev.jalrevan.ship.ShipInstanceRegistry;
import dev.ryanhcode.sable.api.command.SableCommandHelper;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.joml.Vector3dc;

/**
 * Quality-of-life commands for the dock :
 * <ul>
 *   <li><b>/dockteleport</b> : téléporte le joueur directement sur son vaisseau
 *       d'expédition.</li>
 *   <li><b>/dockrecall</b> : rappelle le vaisseau du joueur à la baie de l'île.</li>
 *   <li><b>/dockscuttle</b> : saborde le vaisseau d'expédition du joueur.</li>
 * </ul>
 */
public class DockNavigationCommands {

    /**
     * Registers /dockteleport, /dockrecall, /dockscuttle, /tpcapital, /island and the capital rebuild commands,
     * with their aliases, on the command dispatcher. Only the alias loops and the rebuild command
     * return 0 on refusal. /dockteleport, /dockrecall and /dockscuttle return 1 even when they only send an
     * error message.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();

        dispatcher.register(Commands.literal("dockteleport")
                .executes(ctx -> {
                    // getPlayerOrException throws a command syntax exception when the source is
                    // not a player, so running these from the console fails before any lookup.
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    ShipAndIslandCompassMarkers.Coords shipCoords = ShipAndIslandCompassMarkers.resolvePlayerExpeditionShip(player);
                    if (shipCoords != null) {
                        // The target is always the overworld, whatever dimension the player is in.
                        // Adding 0.5 to X and Z centres the player on the block, and 2.5 on Y puts
                        // them above the deck: ship coords (100, 80, -40) give (100.5, 82.5,
                        // -39.5).
                        player.teleportTo(player.server.overworld(),
                                shipCoords.x() + 0.5, shipCoords.y() + 2.5, shipCoords.z() + 0.5,
                                player.getYRot(), player.getXRot());
                        // Clears fall distance gathered before the teleport so it is not applied
                        // on landing.
                        player.resetFallDistance();
                        // 300 ticks is 15 seconds; Resistance at amplifier 255 cancels all damage,
                        // and both false flags hide the effects' ambient and particle display.
                        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 300, 255, false, false));
                        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 300, 1, false, false));
                        player.sendSystemMessage(Component.translatable("poh.sanctuary.teleported_onto_your_airship"));
                    } else {
                        player.sendSystemMessage(Component.translatable("poh.sanctuary.no_airship_currently_at"));
                    }
                    return 1;
                })
        );

        dispatcher.register(Commands.literal("dockrecall")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    CompoundTag data = player.getPersistentData();
                    // Recall works only from stored data: the flag and coordinates come from
                    // persistent NBT, where getInt yields 0 for a missing key.
                    if (data.getBoolean("has_expedition_ship")) {
                        int oldX = data.getInt("expedition_ship_x");
                        int oldZ = data.getInt("expedition_ship_z");
                        int islandX = data.getInt("island_x");
                        // An island_y of 0 or less, including a missing key, falls back to
                        // DEFAULT_ALTITUDE.
                        int baseY = data.getInt("island_y") > 0 ? data.getInt("island_y") : SanctuaryRegistry.DEFAULT_ALTITUDE;
                        int baseZ = data.getInt("island_z");
                        // The ship is parked 12 blocks along +X from the island origin and 3 above
                        // its base: island (500, 0, 200) gives (512, DEFAULT_ALTITUDE + 3, 200).
                        int targetX = islandX + 12;
                        int targetY = baseY + 3;
                        int targetZ = baseZ;

                        boolean moved = false;
                        try {
                            // The container is looked up through a server-level command source
                            // rather than the player's own.
                            ServerSubLevelContainer plotContainer = SableCommandHelper.requireSubLevelContainer(
                                    player.server.createCommandSourceStack());
                            if (plotContainer != null) {
                                for (ServerSubLevel s : plotContainer.getAllSubLevels()) {
                                    if (s == null || s.isRemoved()) continue;
                                    Vector3dc pos = s.logicalPose().position();
                                    // Only horizontal distance counts, Y is ignored, and the first
                                    // sub-level in iteration order within 80 blocks of the stored
                                    // X/Z is taken as the ship. A sub-level 48 and 64 blocks off
                                    // gives exactly 80 and is skipped.
                                    if (Math.hypot(pos.x() - oldX, pos.z() - oldZ) < 80) {
                                        // The stored position vector is changed in place, then
                                        // updateLastPose is called before the new coordinates are
                                        // saved.
                                        s.logicalPose().position().set(targetX, targetY, targetZ);
                                        s.updateLastPose();
                                        // The stored coordinates change only when a sub-level was
                                        // moved, so the next recall searches around the new spot.
                                        data.putInt("expedition_ship_x", targetX);
                                        data.putInt("expedition_ship_y", targetY);
                                        data.putInt("expedition_ship_z", targetZ);
                                        moved = true;
                                        break;
                                    }
                                }
                            }
                        } catch (Throwable ignored) {}

                        // A thrown error and an empty search both leave moved false and produce
                        // the same not-found message.
                        if (moved) {
                            player.sendSystemMessage(Component.translatable("poh.sanctuary.airship_successfully_recalled_to"));
                            player.playNotifySound(SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.2F);
                        } else {
                            // Le vaisseau n'a pas été trouvé près de l'ancienne position.
                            player.sendSystemMessage(Component.translatable("poh.sanctuary.airship_not_found_in"));
                        }
                    } else {
                        player.sendSystemMessage(Component.translatable("poh.sanctuary.no_airship_to_recall"));
                    }
                    return 1;
                })
        );

        // Le bouton « Scuttle / Delete » de l'écran de flotte : saborde le vaisseau d'expédition.
        dispatcher.register(Commands.literal("dockscuttle")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    ShipDeckLocator.ShipStatus status = ShipDeckLocator.checkShipAvailability(player);
                    if (status.available()) {
                        // A ship known only from stored data has no sub-level left; its keys are cleared all the same.
                        if (status.subLevel() != null) {
                            // The live sub-level is removed from the overworld container with
                            // reason REMOVED, then dropped from ShipInstanceRegistry by its UUID
                            // string.
                            SubLevelContainer.getContainer(player.server.overworld()).removeSubLevel(status.subLevel(), SubLevelRemovalReason.REMOVED);
                            ShipInstanceRegistry.unregisterShip(status.subLevel().getUniqueId().toString());
                        }
                        FleetTeleportEngine.clearExpeditionShip(player);
                        player.getPersistentData().putBoolean("ship_active", false);
                        player.sendSystemMessage(Component.translatable("poh.sanctuary.airship_scuttled"));
                        // GENERIC_EXPLODE is a holder, so value() unwraps the sound event that
                        // BEACON_ACTIVATE passes directly.
                        player.playNotifySound(SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0F, 0.7F);
                    } else {
                        player.sendSystemMessage(Component.translatable("poh.sanctuary.no_airship_to_scuttle"));
                    }
                    return 1;
                })
        );

        // ── /tpcapital (ou /capitale) : téléportation sécurisée vers la capitale du joueur ──
        // Le joueur tombe avec slow falling et résistance jusqu'à la capitale de sa faction.
        for (String cmd : java.util.List.of("tpcapital", "capital", "capitale")) {
            dispatcher.register(Commands.literal(cmd)
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        // Any dimension whose path contains "lobby" is refused with return 0
                        // before the faction is read.
                        if (player.level().dimension().location().getPath().contains("lobby")) {
                            player.sendSystemMessage(Component.translatable("poh.sanctuary.choose_your_faction_beneath"));
                            return 0;
                        }
                        String faction = SanctuaryRegistry.getPlayerFaction(player);
                        // A null or empty faction stops here with a literal, untranslated message.
                        if (faction == null || faction.isEmpty()) {
                            player.sendSystemMessage(Component.literal("§c❌ Aucune faction choisie."));
                            return 0;
                        }
                        // Capitale de spawn de la faction.
                        double cx = 0.5, cy = 231.2, cz = -3505.5;
                        // Matching is case-insensitive and changes only X and Z; Y stays 231.2.
                        // "Gold" gives (3030.5, 231.2, 1745.5), and any faction other than red or
                        // gold keeps the default (0.5, 231.2, -3505.5).
                        if ("red".equalsIgnoreCase(faction))       { cx = -3030.5; cz = 1745.5; }
                        else if ("gold".equalsIgnoreCase(faction)) { cx = 3030.5;  cz = 1745.5; }
                        // If the overworld is absent, no build or teleport happens, yet the
                        // effects, message and return 1 still follow.
                        ServerLevel overworld = player.server.getLevel(Level.OVERWORLD);
                        if (overworld != null) {
                            // Auto-construit la capitale si elle est absente.
                            dev.jalrevan.sanctuary.CapitalSanctuaryBuilder
                                    .ensureCapitalsBuilt(player.server);
                            // The capitals are checked and built on every use, before the
                            // teleport, so the player does not land where a capital is absent.
                            player.teleportTo(overworld, cx, cy, cz,
                                    player.getYRot(), player.getXRot());
                        }
                        // Chute douce, sans dégât grâce aux effets.
                        player.resetFallDistance();
                        // These effects last 200 ticks, 10 seconds, against 300 for /dockteleport.
                        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,
                                200, 255, false, false));
                        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING,
                                200, 1, false, false));
                        player.sendSystemMessage(Component.translatable("poh.sanctuary.teleporting_to_faction_capital"));
                        return 1;
                    })
            );
        }

        // Commande joueur pour téléporter à son île
        for (String cmd : java.util.List.of("island", "is", "ile")) {
            dispatcher.register(Commands.literal(cmd)
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        SanctuaryRegistry.IslandData islandData = SanctuaryRegistry.getPlayerIsland(player);
                        if (islandData != null) {
                            // Placement is left to teleportSafelyToIsland; this handler only
                            // reports success and returns 1.
                            dev.jalrevan.sanctuary.SanctuarySafeTeleport.teleportSafelyToIsland(player, islandData);
                            player.sendSystemMessage(Component.translatable("poh.sanctuary.teleporting_to_your_sanctuary"));
                            return 1;
                        } else {
                            player.sendSystemMessage(Component.translatable("poh.sanctuary.you_do_not_have"));
                            return 0;
                        }
                    })
            );
        }

        // ── /build_all_capitals : force la (re)construction des 3 capitales de faction ──
        // Commande admin.
        for (String cmd : java.util.List.of("build_all_capitals", "rebuild_capitals")) {
            // Permission level 2 hides the command from ordinary players.
            dispatcher.register(Commands.literal(cmd)
                    .requires(src -> src.hasPermission(2))
                    .executes(ctx -> {
                        dev.jalrevan.sanctuary.CapitalSanctuaryBuilder
                                .ensureCapitalsBuilt(ctx.getSource().getServer(), true);
                        // Passing true to sendSuccess also broadcasts the feedback to other
                        // operators.
                        ctx.getSource().sendSuccess(
                                () -> Component.translatable("poh.sanctuary.all_3_capital_citadels"), true);
                        return 1;
                    })
            );
        }
    }
}
