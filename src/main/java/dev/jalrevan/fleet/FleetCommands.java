/*
 * Registers the fleet chat commands on a Brigadier dispatcher and sends each one to a static
 * handler that works on the calling player. Crew lists come from FleetCrewRegistry, ship
 * availability and deck positions from ShipDeckLocator, and ship display names from
 * ShipModelRegistry. The fleet menu and the teleport handler are linked only through command text:
 * each menu entry, when clicked, runs /shiptp with the ship owner's name. Handlers return 1 on
 * success and 0 when the source is not a player or a check fails.
 */
package dev.jalrevan.fleet;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.jalrevan.ship.ShipModelRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Commandes Brigadier : /fleet, /invite, /join, /leave, /shiptp, etc.
 * Menu tactique cliquable.
 * Commande /party sync pour renvoyer vers la gestion d'équipage d'OPAC.
 */
public class FleetCommands {

    /**
     * Non-static listener, so the event bus calls it only if an instance of this class is
     * registered on it. Several roots share one handler so that English and French names behave
     * identically.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // ─── /fleet (menu tactique cliquable) ───────────────────────
        dispatcher.register(Commands.literal("fleet")
            .executes(ctx -> displayFleetMenu(ctx.getSource())));

        // ─── /flotte (alias français pour le menu tactique) ──────────
        dispatcher.register(Commands.literal("flotte")
            .executes(ctx -> displayFleetMenu(ctx.getSource())));

        // ─── /vaisseaux (alias pour le menu tactique) ────────────────
        dispatcher.register(Commands.literal("vaisseaux")
            .executes(ctx -> displayFleetMenu(ctx.getSource())));

        // ─── /fleetsync ─────────────────────────────────────────────
        dispatcher.register(Commands.literal("fleetsync")
            .executes(ctx -> {
                // A non-player source (console, command block) gets no packet, but the command
                // still reports 1.
                ServerPlayer p = ctx.getSource().getPlayer();
                if (p != null) FleetTeleportEngine.sendFleetSyncPacket(p);
                return 1;
            }));

        // ─── /shiptp <nom_joueur> (téléportation directe) ──────────
        dispatcher.register(Commands.literal("shiptp")
            .then(Commands.argument("target", StringArgumentType.string())
                .executes(ctx -> executeShipTeleport(ctx.getSource(), StringArgumentType.getString(ctx, "target")))));

        // ─── /invite <joueur> ───────────────────────────────────────
        dispatcher.register(Commands.literal("invite")
            .then(Commands.argument("player", StringArgumentType.string())
                .executes(ctx -> executeInvite(ctx.getSource(), StringArgumentType.getString(ctx, "player")))));

        // ─── /join <leader> ─────────────────────────────────────────
        dispatcher.register(Commands.literal("join")
            .then(Commands.argument("leader", StringArgumentType.string())
                .executes(ctx -> executeJoin(ctx.getSource(), StringArgumentType.getString(ctx, "leader")))));

        // ─── /leave ─────────────────────────────────────────────────
        dispatcher.register(Commands.literal("leave")
            .executes(ctx -> executeLeave(ctx.getSource())));

        // ─── /crew invite|join|leave|sync ───────────────────────────
        dispatcher.register(Commands.literal("crew")
            .then(Commands.literal("invite")
                .then(Commands.argument("player", StringArgumentType.string())
                    .executes(ctx -> executeInvite(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
            .then(Commands.literal("join")
                .then(Commands.argument("leader", StringArgumentType.string())
                    .executes(ctx -> executeJoin(ctx.getSource(), StringArgumentType.getString(ctx, "leader")))))
            .then(Commands.literal("leave")
                .executes(ctx -> executeLeave(ctx.getSource())))
            .then(Commands.literal("sync")
                .executes(ctx -> executePartySync(ctx.getSource()))));

        // ─── Alias anglais et français de /party sync ───────────────
        dispatcher.register(Commands.literal("party")
            .then(Commands.literal("sync")
                .executes(ctx -> executePartySync(ctx.getSource()))));

        // Each alias is registered as its own root literal pointing at the same handler, so
        // changing a handler changes every alias at once.
        dispatcher.register(Commands.literal("groupe")
            .then(Commands.literal("sync")
                .executes(ctx -> executePartySync(ctx.getSource()))));

        // ─── /rightship (alias : /redresser, /stabiliser) ────────────
        dispatcher.register(Commands.literal("redresser")
            .executes(ctx -> executeRightShip(ctx.getSource())));

        dispatcher.register(Commands.literal("stabiliser")
            .executes(ctx -> executeRightShip(ctx.getSource())));

        dispatcher.register(Commands.literal("rightship")
            .executes(ctx -> executeRightShip(ctx.getSource())));
    }

    /**
     * Affiche le menu tactique de gestion des vaisseaux de l'équipage dans le chat.
     */
    private static int displayFleetMenu(CommandSourceStack source) {
        ServerPlayer caller = source.getPlayer();
        // Non-player sources have no chat to show the menu in; 0 reports failure to Brigadier.
        if (caller == null) return 0;

        MinecraftServer server = source.getServer();
        String leaderName = caller.getScoreboardName();
        // The caller is treated as leader, and every crew member name is then resolved to an
        // online player one by one.
        List<String> crewMembers = FleetCrewRegistry.getAllCrewMembers(leaderName, server);

        // Local record holding one menu row; isSelf marks the caller's own ship, which is drawn in
        // green as "(My Ship)" instead of yellow with the owner name.
        record AvailableShip(String owner, String shipName, int x, int y, int z, boolean isSelf) {}
        List<AvailableShip> availableShips = new ArrayList<>();

        for (String crewMember : crewMembers) {
            // Offline crew members are skipped without any message, so they simply don't appear in
            // the menu.
            ServerPlayer cm = FleetCrewRegistry.findOnlinePlayerByName(server, crewMember);
            if (cm != null) {
                ShipDeckLocator.ShipStatus status = ShipDeckLocator.checkShipAvailability(cm);
                if (status.available()) {
                    // An absent or blank active_ship value falls back to the default model id
                    // "premiervaisseau".
                    String activeShipId = cm.getPersistentData().getString("active_ship");
                    if (activeShipId.isBlank()) activeShipId = "premiervaisseau";
                    ShipModelRegistry.ShipModel model = ShipModelRegistry.get(activeShipId);
                    // An id with no registered model still gets a row, under the generic name
                    // "Vaisseau Pirate".
                    String displayName = (model != null) ? model.displayName() : "Vaisseau Pirate";

                    availableShips.add(new AvailableShip(
                        crewMember,
                        displayName,
                        status.x(), status.y(), status.z(),
                        crewMember.equalsIgnoreCase(leaderName)
                    ));
                }
            }
        }

        // Affichage du menu tactique sous forme cliquable
        caller.sendSystemMessage(Component.literal("§6====================================================="));
        // Translatable keys are resolved on the client, unlike the hard-coded English and French
        // literals around them.
        caller.sendSystemMessage(Component.translatable("poh.fleet.crew_fleet_airships_deployed"));
        caller.sendSystemMessage(Component.translatable("poh.fleet.click_an_airship_to"));

        // Empty when no crew member is online or none has an available ship.
        if (availableShips.isEmpty()) {
            caller.sendSystemMessage(Component.translatable("poh.fleet.no_airship_currently_deployed"));
            caller.sendSystemMessage(Component.translatable("poh.fleet.deploy_your_airship_from"));
        } else {
            for (AvailableShip s : availableShips) {
                // isSelf was computed with a case-insensitive match, so crew entry "alex" for
                // caller "Alex" still shows "(My Ship)".
                MutableComponent shipEntry = Component.literal(
                    s.isSelf ? " [ " + s.shipName + " (My Ship) ] " : " [ " + s.shipName + " (" + s.owner + ") ] ")
                    .withStyle(s.isSelf ? ChatFormatting.GREEN : ChatFormatting.YELLOW);

                MutableComponent coords = Component.literal(" at (" + s.x + ", " + s.y + ", " + s.z + ")")
                    .withStyle(ChatFormatting.GRAY);

                // The click runs /shiptp <owner>, which redoes the crew and availability checks at
                // click time, so an entry that has gone stale fails there rather than here.
                MutableComponent action = Component.literal(" -> [EMBARQUER]")
                    .withStyle(style -> style
                        .withColor(ChatFormatting.AQUA)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/shiptp " + s.owner))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, 
                            Component.literal("§eClick to board the airship of " + s.owner))));

                // Each ship becomes one chat line: name, grey coordinates, then the clickable
                // action.
                caller.sendSystemMessage(Component.empty()
                    .append(shipEntry)
                    .append(coords)
                    .append(action));
            }
        }
        caller.sendSystemMessage(Component.literal("§6====================================================="));
        return 1;
    }

    /**
     * Exécute la téléportation au pont du vaisseau du joueur cible.
     */
    private static int executeShipTeleport(CommandSourceStack source, String targetName) {
        ServerPlayer caller = source.getPlayer();
        if (caller == null) return 0;

        MinecraftServer server = source.getServer();
        String leaderName = caller.getScoreboardName();

        // 1. Vérification de l'appartenance à l'équipage
        List<String> crewMembers = FleetCrewRegistry.getAllCrewMembers(leaderName, server);
        // Authorization passes if the target appears, ignoring case, in the caller's own crew
        // list.
        boolean isAuthorized = false;
        for (String member : crewMembers) {
            if (member.equalsIgnoreCase(targetName)) {
                isAuthorized = true;
                break;
            }
        }
        // The caller may always target themselves: caller "Alex" running /shiptp alex passes even
        // with an empty crew list.
        if (!isAuthorized && !targetName.equalsIgnoreCase(leaderName)) {
            caller.sendSystemMessage(Component.literal("§cYou are not part of the crew of " + targetName + "."));
            return 0;
        }

        // 2. Localiser le joueur cible en ligne
        ServerPlayer targetPlayer = FleetCrewRegistry.findOnlinePlayerByName(server, targetName);
        // Boarding needs the target online because ship availability is read from the target
        // player.
        if (targetPlayer == null) {
            caller.sendSystemMessage(Component.literal("§cLe joueur " + targetName + " is offline."));
            return 0;
        }

        // 3. Vérifier que le vaisseau est déployé et trouver un point sûr sur le pont
        ShipDeckLocator.ShipStatus status = ShipDeckLocator.checkShipAvailability(targetPlayer);
        // The crew check alone is not enough; the target's ship must also be available right now.
        if (!status.available()) {
            caller.sendSystemMessage(Component.literal("§cCannot board: the airship of " + targetName + " is no longer deployed in the skies (docked or lost)."));
            return 0;
        }

        // The landing point is computed from the ship coordinates, the caller and the ship's
        // sub-level, rather than using the raw ship position.
        Vec3 teleportPos = ShipDeckLocator.findSafeShipDeck(
            server,
            status.x(), status.y(), status.z(),
            caller,
            status.subLevel()
        );

        // The destination is always the overworld, whatever dimension the caller or the target is
        // in.
        ServerLevel targetLevel = server.overworld();
        if (targetLevel != null) {
            // Téléportation sur le pont en conservant l'orientation du joueur
            caller.teleportTo(targetLevel, teleportPos.x, teleportPos.y, teleportPos.z, caller.getYRot(), caller.getXRot());
            // Clearing fall distance keeps any fall built up before the teleport from being
            // applied on landing.
            caller.resetFallDistance();

            // Octroi de la résistance maximale et de la chute lente pendant 5s
            caller.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 255, false, false, true));
            // Both effects last 100 ticks, five seconds at 20 ticks per second; resistance uses
            // amplifier 255 and slow falling amplifier 1, with particles hidden and the icon
            // shown.
            caller.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 1, false, false, true));

            // Effets sonores / Particules de l'embarquement
            targetLevel.playSound(null, teleportPos.x, teleportPos.y, teleportPos.z,
                SoundEvents.PLAYER_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);

            // Thirty portal particles appear one block above the landing point, spread up to 0.5
            // on each axis at speed 0.1; the sound and particles play at the landing point, not
            // the caller's old position.
            targetLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL,
                teleportPos.x, teleportPos.y + 1.0, teleportPos.z, 30, 0.5, 0.5, 0.5, 0.1);

            caller.sendSystemMessage(Component.literal("§aYou boarded the airship of " + targetName + " !"));
            // The owner is told only when someone else boards; boarding your own ship sends no
            // second message.
            if (!targetName.equalsIgnoreCase(leaderName)) {
                targetPlayer.sendSystemMessage(Component.literal("§e" + leaderName + " boarded your airship!"));
            }
            return 1;
        }
        // Reached only when the server has no overworld level, so no teleport happens.
        return 0;
    }

    /**
     * Thin adapter: the registry's boolean result becomes the command result, 1 for true and 0 for
     * false.
     */
    private static int executeInvite(CommandSourceStack source, String targetName) {
        ServerPlayer caller = source.getPlayer();
        if (caller == null) return 0;
        return FleetCrewRegistry.invitePlayer(caller, targetName) ? 1 : 0;
    }

    /**
     * Same pattern as invite; the caller is the one joining the named leader's crew.
     */
    private static int executeJoin(CommandSourceStack source, String leaderName) {
        ServerPlayer caller = source.getPlayer();
        if (caller == null) return 0;
        return FleetCrewRegistry.joinCrew(caller, leaderName) ? 1 : 0;
    }

    /**
     * Same pattern; leaving takes no argument because the caller identifies the crew.
     */
    private static int executeLeave(CommandSourceStack source) {
        ServerPlayer caller = source.getPlayer();
        if (caller == null) return 0;
        return FleetCrewRegistry.leaveCrew(caller) ? 1 : 0;
    }

    /**
     * Commande /party sync, /groupe sync ou /crew sync.
     * Annonce OPAC et renvoie l'utilisateur vers la gestion de l'équipage.
     */
    private static int executePartySync(CommandSourceStack source) {
        ServerPlayer caller = source.getPlayer();
        if (caller == null) return 0;

        // Level-up sound pitched at 1.4, heard only by the caller.
        caller.playNotifySound(net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.4f);
        // Only messages are sent; this handler changes no crew state and always returns 1 for a
        // player.
        caller.sendSystemMessage(Component.literal("§6═════════════════════════════════════════════════════"));
        caller.sendSystemMessage(Component.literal("§a✔ Mod Open Parties and Claims (OPAC) actif !"));
        caller.sendSystemMessage(Component.translatable("poh.fleet.use_oparties_to_manage"));
        caller.sendSystemMessage(Component.literal("§6═════════════════════════════════════════════════════"));
        return 1;
    }

    /**
     * Commande /rightship — redresse le vaisseau du joueur.
     * Voir {@link ShipDeckLocator#rightShipOrientation} pour la mecanique.
     */
    private static int executeRightShip(CommandSourceStack source) {
        ServerPlayer caller = source.getPlayer();
        if (caller == null) return 0;
        // ShipDeckLocator's return value is passed straight back as the command result.
        return ShipDeckLocator.rightShipOrientation(caller);
    }
}
