package dev.jalrevan.island;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.jalrevan.economy.CardboardRescueManager;
import dev.jalrevan.economy.CurrencyEngine;
import dev.jalrevan.sanctuary.PlayerResetManager;
import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.jalrevan.sanctuary.SanctuarySafeTeleport;
import dev.jalrevan.security.CelestialHearthstoneHelper;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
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

/**
 * Registers the player commands on the server dispatcher. onRegisterCommands is an instance
 * method, so the subscription fires only if an instance of this handler is registered on the event
 * bus.
 */
public class IslandCommandHandler {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();

        // Commande /is : Téléport instantané vers l'îlot
        dispatcher.register(Commands.literal("is")
                .executes(ctx -> teleportToIsland(ctx.getSource())));

        // Alias de commande /island
        dispatcher.register(Commands.literal("island")
                .executes(ctx -> teleportToIsland(ctx.getSource())));

        // Alias de commande /ile (français)
        dispatcher.register(Commands.literal("ile")
                .executes(ctx -> teleportToIsland(ctx.getSource())));

        // Commande /capitale : Téléport instantané vers la Citadelle de faction
        dispatcher.register(Commands.literal("capitale")
                .executes(ctx -> teleportToCapital(ctx.getSource())));

        // Alias de commande /capital (anglais)
        dispatcher.register(Commands.literal("capital")
                .executes(ctx -> teleportToCapital(ctx.getSource())));

        // Alias de commande /ville (français)
        dispatcher.register(Commands.literal("ville")
                .executes(ctx -> teleportToCapital(ctx.getSource())));

        // Commande /faction choose <faction> & /faction list
        dispatcher.register(Commands.literal("faction")
                .then(Commands.literal("choose")
                        .then(Commands.argument("faction", StringArgumentType.string())
                                .executes(ctx -> chooseFaction(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "faction")))))
                .then(Commands.literal("list")
                        .executes(ctx -> listFactions(ctx.getSource()))));

        // Commande administrateur /poh_reload_islands
        dispatcher.register(Commands.literal("poh_reload_islands")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    // Only sources with permission level 2 or higher get here.
                    SanctuaryRegistry.reloadIslands(ctx.getSource().getServer());
                    ctx.getSource().sendSuccess(() -> Component.literal("§a[PoH] Îles rechargées avec succès !"), true);
                    return 1;
                }));

        // Commande /leave : Quitter proprement l'équipe / la faction actuelle
        dispatcher.register(Commands.literal("leave")
                .executes(ctx -> {
                    // From the console there is no player. The command then does nothing but still
                    // returns 1.
                    var player = ctx.getSource().getPlayer();
                    if (player != null) {
                        var scoreboard = player.getScoreboard();
                        var team = scoreboard.getPlayersTeam(player.getScoreboardName());
                        if (team != null) {
                            scoreboard.removePlayerFromTeam(player.getScoreboardName(), team);
                            player.displayClientMessage(Component.literal("§a[PoH] Vous avez quitté l'équipe."), false);
                        } else {
                            player.displayClientMessage(Component.literal("§e[PoH] Vous n'êtes actuellement dans aucune équipe."), false);
                        }
                    }
                    return 1;
                }));
    }

    /**
     * Téléporte instantanément le joueur vers son Îlot Personnel privé.
     */
    private static int teleportToIsland(CommandSourceStack source) {
        // Non-player sources get 0 and no message.
        ServerPlayer player = source.getPlayer();
        if (player == null) return 0;

        var island = SanctuaryRegistry.getPlayerIsland(player);
        if (island == null) {
            player.displayClientMessage(Component.translatable("poh.sanctuary.sanctuary_you_do_not"), false);
            return 0;
        }

        SanctuarySafeTeleport.teleportSafelyToIsland(player, island);
        player.displayClientMessage(Component.translatable("poh.sanctuary.sanctuary_welcome_to_your"), false);
        return 1;
    }

    /**
     * Téléporte instantanément le joueur vers la Citadelle (Capitale) de sa faction
     * avec une chute amortie.
     */
    private static int teleportToCapital(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) return 0;

        // 1. Déterminer la faction
        var island = SanctuaryRegistry.getPlayerIsland(player);
        // A registry entry takes priority. Without one, the faction saved in persistent data is
        // used. NBT getString gives "" for a missing key, and the check below treats that as no
        // faction.
        String factionId = (island != null) ? island.faction() : player.getPersistentData().getString("faction");

        if (factionId == null || factionId.isEmpty()) {
            player.displayClientMessage(Component.translatable("poh.sanctuary.capital_you_must_choose"), false);
            return 0;
        }

        // getFaction never returns null: an unrecognised id falls back to BLUE.
        var info = IslandGeometry.getFaction(factionId);
        BlockPos capitalPos = info.capitalPos();

        // 2. Couper le vol en mode survie pour l'atterrissage
        player.getAbilities().flying = false;
        player.onUpdateAbilities();

        // 3. Appliquer effets de résistance et chute amortie (5 secondes)
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 4, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, false, false));

        // 4. Téléporter le joueur
        ServerLevel overworld = player.server.getLevel(Level.OVERWORLD);
        if (overworld != null) {
            // Lands 1.2 blocks above the capital block, centred on X and 5.5 blocks toward
            // negative Z. For example, the BLUE capital (0, 230, -3500) gives (0.5, 231.2,
            // -3505.5). Yaw and pitch are kept.
            player.teleportTo(overworld, capitalPos.getX() + 0.5, capitalPos.getY() + 1.2, capitalPos.getZ() - 5.5, player.getYRot(), player.getXRot());
        }

        // Clears fall distance built up before the teleport so the landing does not count it.
        player.resetFallDistance();
        player.playNotifySound(SoundEvents.PLAYER_TELEPORT, SoundSource.PLAYERS, 0.6F, 1.2F);
        player.displayClientMessage(Component.literal("§b🏛️ [Capital] Teleporting to Citadel: " + info.colorCode() + info.displayName()), false);
        return 1;
    }

    /**
     * Oriente le joueur vers une faction spécifique, gère l'allocation de son îlot
     * personnel, ses statuts et lui livre son élytre en carton de départ
     * ainsi que son Portefeuille de Bronze !
     */
    public static int chooseFaction(CommandSourceStack source, String factionInput) {
        ServerPlayer player = source.getPlayer();
        if (player == null) return 0;

        CompoundTag data = player.getPersistentData();
        // Once a player has an island, only creative players or operators (level 2) can choose
        // again, and choosing again replaces the old island.
        if (data.getBoolean("has_island") && !player.isCreative() && !player.hasPermissions(2)) {
            player.displayClientMessage(Component.translatable("poh.sanctuary.faction_you_have_already"), false);
            return 0;
        }

        // Nettoyage physique de l'ancien îlot s'il existe
        var oldIsland = SanctuaryRegistry.getPlayerIsland(player);
        if (oldIsland != null) {
            // The registry entry must be removed before findNextFreeSlot runs below. Otherwise the
            // old slot still counts as taken.
            PlayerResetManager.purgeIslandPhysicallyAndShips(player.server, oldIsland.x(), oldIsland.y(), oldIsland.z());
            SanctuaryRegistry.removePlayerIsland(player.getStringUUID());
        } else if (data.getBoolean("has_island")) {
            // Fallback for an island known only from persistent data. Missing keys read as 0. So y
            // falls back to the sanctuary altitude 250, and x = z = 0 is treated as no stored
            // island.
            int oldX = data.getInt("island_x");
            int oldY = data.getInt("island_y") > 0 ? data.getInt("island_y") : SanctuaryRegistry.DEFAULT_ALTITUDE;
            int oldZ = data.getInt("island_z");
            if (oldX != 0 || oldZ != 0) {
                PlayerResetManager.purgeIslandPhysicallyAndShips(player.server, oldX, oldY, oldZ);
            }
        }

        // Any input is accepted; unmatched names become BLUE.
        IslandGeometry.FactionInfo info = IslandGeometry.getFaction(factionInput);

        // 1. Attribution offset radial libre unique
        BlockPos slot = IslandGeometry.findNextFreeSlot(info);

        // 2. Construction instantanée de l'îlot
        ServerLevel overworld = player.server.getLevel(Level.OVERWORLD);
        if (overworld == null) return 0;
        IslandGenerator.buildPersonalIsland(overworld, slot, player);

        // 3. Enregistrement et sauvegarde de l'îlot
        String uuid = "island_" + player.getUUID();
        var islandData = new SanctuaryRegistry.IslandData(uuid, player.getUUID(), player.getName().getString(), info.id(), slot.getX(), slot.getY(), slot.getZ());
        SanctuaryRegistry.registerAndSaveIsland(islandData);

        // 4. Mémorisation dans la Persistent Data (Fallback secondaire)
        data.putBoolean("has_island", true);
        data.putString("faction", info.id());
        data.putInt("island_x", slot.getX());
        data.putInt("island_y", slot.getY());
        data.putInt("island_z", slot.getZ());

        // 5. Poser le point de réapparition sur l'îlot
        player.setRespawnPosition(Level.OVERWORLD, slot.above(), 0f, true, false);

        // 6. Couper le vol en mode survie pour l'atterrissage
        player.getAbilities().flying = false;
        player.onUpdateAbilities();

        // 7. Effets de décollage/atterrissage (10 secondes)
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 4, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0, false, false));

        // 8. Téléportation immédiate sur le nouvel îlot
        player.teleportTo(overworld, slot.getX() + 0.5, slot.getY() + 1.2, slot.getZ() + 0.5, player.getYRot(), player.getXRot());
        player.resetFallDistance();

        player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.8F, 1.2F);
        player.displayClientMessage(Component.literal("§6⚔️ [Allegiance] You joined: " + info.colorCode() + info.displayName() + " §6!"), false);
        player.displayClientMessage(Component.translatable("poh.sanctuary.your_sanctuary_island_was"), false);

        // 🚀 SURVIE ÉCONOMIQUE ET LIVRAISON !
        // a. Livrer l'élytre en carton de départ
        CardboardRescueManager.deliverStarterCardboardElytra(player);
        
        // b. S'assurer que le joueur possède la Celestial Hearthstone
        CelestialHearthstoneHelper.ensurePlayerHasHearthstone(player);
        
        // c. Initialiser le portefeuille de Bronze à 0 (une seule fois)
        if (!data.getBoolean("has_received_starter_wallet")) {
            data.putBoolean("has_received_starter_wallet", true);
            CurrencyEngine.setPlayerBronzeBalance(player, 0L);
            player.sendSystemMessage(Component.literal("§6\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
            player.sendSystemMessage(Component.translatable("poh.market.starter_adventurer_welcome"));
            player.sendSystemMessage(Component.translatable("poh.market.type_balance_to_check"));
            player.sendSystemMessage(Component.literal("§6\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        }

        // Mettre à jour la bordure du monde
        DynamicWorldBorderManager.updateWorldBorder(player.server, true);
        return 1;
    }

    /**
     * Liste les factions politiques disponibles.
     */
    private static int listFactions(CommandSourceStack source) {
        // Sent to the command source only, as plain messages (the server forces sendCommandFeedback off, which
        // would hide success messages), so the list also works from the console.
        source.sendSystemMessage(Component.literal("§6\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        source.sendSystemMessage(Component.literal("§9🔵 Brotherhood of the Tides (blue) - Explorateurs marins"));
        source.sendSystemMessage(Component.literal("§c🔴 Iron Barony (red) - Corsaires industriels"));
        source.sendSystemMessage(Component.translatable("poh.sanctuary.golden_alliance_gold_merchant"));
        source.sendSystemMessage(Component.literal("§6\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        return 1;
    }
}
