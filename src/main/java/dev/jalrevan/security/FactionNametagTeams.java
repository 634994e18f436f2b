/*
 * Keeps three colour-coded faction teams on the server scoreboard and puts each player in the team
 * matching their faction. Teams are created or reconfigured at server start and again on every
 * login, before that player is synced, so the target team exists before the player is added. A
 * player's faction comes from their island record, otherwise from their persistent data, and
 * defaults to blue when neither gives one.
 */
package dev.jalrevan.security;

import dev.jalrevan.sanctuary.SanctuaryRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

public class FactionNametagTeams {

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        ensureTeams(event.getServer());
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MinecraftServer server = player.getServer();
            if (server == null) return;
            
            ensureTeams(server);
            syncPlayerTeam(player);
        }
    }

    public static void ensureTeams(MinecraftServer server) {
        if (server == null) return;

        ServerScoreboard scoreboard = server.getScoreboard();
        
        // Blue team: Brotherhood of the Tides
        createOrUpdateTeam(scoreboard, "faction_blue", "Brotherhood of the Tides", ChatFormatting.BLUE);
        
        // Red team: Iron Barony
        createOrUpdateTeam(scoreboard, "faction_red", "Iron Barony", ChatFormatting.RED);
        
        // Gold team: Golden Alliance
        createOrUpdateTeam(scoreboard, "faction_gold", "Golden Alliance", ChatFormatting.GOLD);
    }

    /**
     * Fetches the team or creates it, then always rewrites the display name, colour, friendly fire
     * and name-tag visibility, so every call overwrites manual changes to these settings.
     */
    private static void createOrUpdateTeam(Scoreboard scoreboard, String teamId, String displayName, ChatFormatting color) {
        PlayerTeam team = scoreboard.getPlayerTeam(teamId);
        if (team == null) {
            team = scoreboard.addPlayerTeam(teamId);
        }
        team.setDisplayName(Component.literal(displayName));
        team.setColor(color);
        team.setAllowFriendlyFire(false);
        team.setNameTagVisibility(Team.Visibility.ALWAYS);
    }

    public static void syncPlayerTeam(ServerPlayer player) {
        if (player == null) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;

        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(player);
        // Island data wins over the stored tag. A missing tag reads as an empty string and falls
        // through to the default below.
        String faction = island != null ? island.faction() : player.getPersistentData().getString("faction");
        
        if (faction == null || faction.isEmpty()) {
            // Default assignment for unclaimed players
            faction = "blue";
        }

        // Lowercasing maps Red to faction_red, for example. A faction outside the three, such as
        // green, finds no team and leaves the player's team unchanged.
        String teamId = "faction_" + faction.toLowerCase();
        Scoreboard scoreboard = server.getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(teamId);
        // A name holds one team: a crew member stays in crew_<leader>, which FleetCrewRegistry reads.
        PlayerTeam current = scoreboard.getPlayersTeam(player.getScoreboardName());
        if (current != null && current.getName().startsWith("crew_")) return;
        
        if (team != null) {
            // Adding a name to a team takes it out of any team it was in, so a player already in
            // another faction team is switched over.
            scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
        }
    }
}
