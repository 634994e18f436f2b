/*
 * Keeps server-side crew membership. An invite records a pending request, the invitee's join moves
 * them into the leader's crew, and leaving either disbands the crew (when the leader leaves) or
 * drops one member. Membership is held in two places side by side: a static in-memory map, and
 * scoreboard teams named "crew_" plus the lowercase leader name. Each change updates both, then
 * tells the crew sync, compass marker and nametag helpers. At server start and on every login the
 * map is refilled from those teams.
 */
package dev.jalrevan.fleet;

import dev.jalrevan.crew.server.CrewServerSync;
import dev.jalrevan.navigation.ShipAndIslandCompassMarkers;
import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.jalrevan.security.FactionNametagTeams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FleetCrewRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger(FleetCrewRegistry.class);

    /**
     * Keyed by lowercase leader name. Each set holds lowercase member names and never the leader,
     * so a crew of three is one key with two entries.
     */
    private static final Map<String, Set<String>> CREW_TEAMS   = new ConcurrentHashMap<>();
    /**
     * Keyed by lowercase invitee name, with each set holding the lowercase names of players who
     * invited them. An entry is removed only when that invite is accepted.
     */
    private static final Map<String, Set<String>> PENDING_INVITES = new ConcurrentHashMap<>();

    /**
     * Linear scan of online players, matched case-insensitively. Returns null for a null server, a
     * blank name, or no match.
     */
    public static ServerPlayer findOnlinePlayerByName(MinecraftServer server, String name) {
        if (server != null && name != null && !name.isBlank()) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (p.getScoreboardName().equalsIgnoreCase(name)) return p;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the key of the first crew in which the player is leader or member, so the result is
     * lowercase. A player in no crew gets their own name back unchanged, and null gives an empty
     * string.
     */
    public static String getCrewLeader(String playerName) {
        if (playerName == null) return "";
        String lowerName = playerName.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, Set<String>> entry : CREW_TEAMS.entrySet()) {
            String leader = entry.getKey();
            // Set members are stored lowercase, so contains() must be given the lowered name.
            if (leader.equalsIgnoreCase(lowerName) || entry.getValue().contains(lowerName)) return leader;
        }
        return playerName;
    }

    /**
     * Reads the player's live scoreboard team when they are online and on a "crew_" team, and
     * falls back to the map otherwise. For example, a "Bob" in no crew gets leader "Bob", no map
     * entry under "bob", and the list [Bob].
     */
    public static List<String> getAllCrewMembers(String playerName, MinecraftServer server) {
        if (playerName == null) return Collections.emptyList();
        List<String> members = new ArrayList<>();
        String lower = playerName.toLowerCase(Locale.ROOT);
        if (server != null) {
            ServerPlayer p = findOnlinePlayerByName(server, playerName);
            if (p != null) {
                try {
                    PlayerTeam team = p.getTeam();
                    // Team entries keep the exact names they were added with, so this branch
                    // yields names in their own casing while the map fallback yields lowercase
                    // names.
                    if (team != null && team.getName().startsWith("crew_")) {
                        for (String m : team.getPlayers()) if (!members.contains(m)) members.add(m);
                    }
                } catch (Throwable ignored) {}
            }
        }
        // Reached when the player is offline, has no crew team, or reading the team threw.
        if (members.isEmpty()) {
            String leader = getCrewLeader(playerName);
            members.add(leader);
            Set<String> set = CREW_TEAMS.get(leader.toLowerCase(Locale.ROOT));
            if (set != null) { for (String m : set) if (!members.contains(m)) members.add(m); }
        }
        if (!members.contains(playerName)) members.add(playerName);
        return members;
    }

    /**
     * The target must be online, must not be the inviter, and must share the inviter's faction.
     * Each failed check messages the inviter and returns false without recording anything.
     */
    public static boolean invitePlayer(ServerPlayer player, String targetName) {
        if (player == null || targetName == null) return false;
        MinecraftServer server = player.getServer();
        if (server == null) return false;
        String selfName = player.getScoreboardName();
        if (selfName.equalsIgnoreCase(targetName)) { player.sendSystemMessage(Component.translatable("poh.fleet.you_cannot_invite_yourself")); return false; }
        ServerPlayer target = findOnlinePlayerByName(server, targetName);
        if (target == null) { player.sendSystemMessage(Component.translatable("poh.chat.player_offline", targetName)); return false; }
        if (!SanctuaryRegistry.getPlayerFaction(player).equalsIgnoreCase(SanctuaryRegistry.getPlayerFaction(target))) { player.sendSystemMessage(Component.translatable("poh.fleet.different_faction_error")); return false; }
        // The set ignores repeated invites from the same inviter, and invites from several leaders
        // can stand at once.
        PENDING_INVITES.computeIfAbsent(targetName.toLowerCase(Locale.ROOT), k -> ConcurrentHashMap.newKeySet()).add(selfName.toLowerCase(Locale.ROOT));
        player.sendSystemMessage(Component.literal("§aCrew invitation sent to " + target.getScoreboardName() + " !"));
        target.sendSystemMessage(Component.literal("§6====================================================="));
        target.sendSystemMessage(Component.literal("§e" + selfName + " invites you to join their crew!"));
        // The clickable line runs the join command with the inviter's name as shown, which
        // joinCrew lowercases before looking up the invite.
        target.sendSystemMessage(Component.translatable("poh.fleet.join_crew").withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/crew join " + selfName)).withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("§bClick to accept invitation from " + selfName)))));
        target.sendSystemMessage(Component.literal("§6====================================================="));
        return true;
    }

    /**
     * Accepts a pending invite by checking the invite itself, the faction (only when the leader is
     * online), and that the player is not already in or leading another crew. It then records
     * membership in the map and on the scoreboard team and consumes the invite.
     */
    public static boolean joinCrew(ServerPlayer player, String leaderName) {
        if (player == null || leaderName == null) return false;
        MinecraftServer server = player.getServer();
        if (server == null) return false;
        String selfName = player.getScoreboardName();
        String lowerSelf = selfName.toLowerCase(Locale.ROOT);
        String lowerLeader = leaderName.toLowerCase(Locale.ROOT);
        Set<String> invites = PENDING_INVITES.get(lowerSelf);
        if (invites != null && invites.contains(lowerLeader)) {
            ServerPlayer leader = findOnlinePlayerByName(server, leaderName);
            if (leader != null && !SanctuaryRegistry.getPlayerFaction(player).equalsIgnoreCase(SanctuaryRegistry.getPlayerFaction(leader))) { player.sendSystemMessage(Component.translatable("poh.fleet.different_faction_error")); return false; }
            // For a player in no crew this yields their own name, which is a key only if they lead
            // a crew. Example: "Cara" leading "cara" who accepts "dan" gets "cara", a key
            // different from "dan", so she is refused.
            String currentCrew = getCrewLeader(selfName).toLowerCase(Locale.ROOT);
            if (CREW_TEAMS.containsKey(currentCrew) && !currentCrew.equals(lowerLeader)) { player.sendSystemMessage(Component.translatable("poh.fleet.already_in_a_crew")); return false; }
            // The team holds score holders by exact name, so the leader joins it under their own name.
            leaderName = server.getProfileCache().get(leaderName).map(com.mojang.authlib.GameProfile::getName).orElse(leaderName);
            CREW_TEAMS.computeIfAbsent(lowerLeader, k -> ConcurrentHashMap.newKeySet()).add(lowerSelf);
            // The invite is consumed only after every check has passed, so a refused join leaves
            // it in place for a later attempt.
            invites.remove(lowerLeader);
            try {
                Scoreboard sb = server.getScoreboard();
                // The lowercase leader in the team name matches the key that leaveCrew and
                // syncCrewTeams derive from it.
                String teamName = "crew_" + lowerLeader;
                PlayerTeam team = sb.getPlayerTeam(teamName);
                if (team == null) team = sb.addPlayerTeam(teamName);
                // Adding the leader as well makes the team hold the whole crew, which
                // getAllCrewMembers reads back.
                sb.addPlayerToTeam(leaderName, team);
                sb.addPlayerToTeam(selfName, team);
            } catch (Throwable ignored) {}
            player.sendSystemMessage(Component.literal("§aYou joined the crew of " + leaderName + " !"));
            player.sendSystemMessage(Component.translatable("poh.fleet.type_fleet_at_any"));
            if (leader != null) leader.sendSystemMessage(Component.literal("§a" + selfName + " joined your crew!"));
            CrewServerSync.syncCrewForPlayer(server, player);
            return true;
        }
        player.sendSystemMessage(Component.literal("§cYou have not received an invite from " + leaderName + "."));
        return false;
    }

    /**
     * A leader leaving disbands the whole crew. A member leaving is removed from the first crew
     * that holds them, and that crew is dropped once it has no members left.
     */
    public static boolean leaveCrew(ServerPlayer player) {
        if (player == null) return false;
        MinecraftServer server = player.getServer();
        if (server == null) return false;
        String selfName = player.getScoreboardName();
        String lower = selfName.toLowerCase(Locale.ROOT);
        Scoreboard sb = server.getScoreboard();
        if (CREW_TEAMS.containsKey(lower)) {
            Set<String> members = CREW_TEAMS.remove(lower);
            PlayerTeam team = sb.getPlayerTeam("crew_" + lower);
            if (team != null) { try { sb.removePlayerTeam(team); } catch (Throwable ignored) {} }
            player.sendSystemMessage(Component.translatable("poh.fleet.crew_you_disbanded_your"));
            CrewServerSync.clearCrewForPlayer(player);
            ShipAndIslandCompassMarkers.syncPlayerMarkers(player);
            FactionNametagTeams.syncPlayerTeam(player);
            if (members != null) {
                // Members are stored lowercase; the case-insensitive lookup still finds them
                // online.
                for (String m : members) {
                    ServerPlayer mp = findOnlinePlayerByName(server, m);
                    if (mp != null) { mp.sendSystemMessage(Component.literal("§c[Crew] Captain " + selfName + " disbanded the crew.")); CrewServerSync.clearCrewForPlayer(mp); ShipAndIslandCompassMarkers.syncPlayerMarkers(mp); FactionNametagTeams.syncPlayerTeam(mp); }
                }
            }
            return true;
        }
        // The player is searched for by lowercase name, matching how joinCrew stored them.
        for (Map.Entry<String, Set<String>> e : CREW_TEAMS.entrySet()) {
            if (e.getValue().remove(lower)) {
                String leader = e.getKey();
                PlayerTeam team = sb.getPlayerTeam("crew_" + leader.toLowerCase(Locale.ROOT));
                if (team != null) { try { sb.removePlayerFromTeam(selfName, team); } catch (Throwable ignored) {} }
                player.sendSystemMessage(Component.literal("§eYou left the crew of " + leader + "."));
                CrewServerSync.clearCrewForPlayer(player);
                ShipAndIslandCompassMarkers.syncPlayerMarkers(player);
                FactionNametagTeams.syncPlayerTeam(player);
                // An empty crew is dropped from the map and its team removed, leaving the leader
                // crewless.
                if (e.getValue().isEmpty()) { CREW_TEAMS.remove(leader); if (team != null) { try { sb.removePlayerTeam(team); } catch (Throwable ignored) {} } }
                ServerPlayer lp = findOnlinePlayerByName(server, leader);
                // With no members left the leader's crew data is cleared; otherwise the remaining
                // crew is pushed to them.
                if (lp != null) { lp.sendSystemMessage(Component.literal("§e" + selfName + " left your crew.")); if (e.getValue().isEmpty()) CrewServerSync.clearCrewForPlayer(lp); else CrewServerSync.triggerInstantSync(lp); ShipAndIslandCompassMarkers.syncPlayerMarkers(lp); FactionNametagTeams.syncPlayerTeam(lp); }
                return true;
            }
        }
        player.sendSystemMessage(Component.translatable("poh.fleet.you_are_not_part_1"));
        return false;
    }

    /**
     * Only adds. Each "crew_" team creates or extends a map entry with its non-leader players
     * lowercased, and map entries with no matching team are kept. An error during the scan is
     * logged at debug level and keeps whatever was merged before it.
     */
    public static void syncCrewTeams(MinecraftServer server) {
        if (server == null) return;
        try {
            Scoreboard sb = server.getScoreboard();
            for (PlayerTeam team : sb.getPlayerTeams()) {
                if (team == null || !team.getName().startsWith("crew_")) continue;
                String leader = team.getName().substring("crew_".length()).toLowerCase(Locale.ROOT);
                Set<String> set = CREW_TEAMS.computeIfAbsent(leader, k -> ConcurrentHashMap.newKeySet());
                // Skipping the leader keeps the map rule that sets hold members only.
                for (String m : team.getPlayers()) { String lm = m.toLowerCase(Locale.ROOT); if (!lm.equals(leader)) set.add(lm); }
            }
        } catch (Throwable t) { LOGGER.debug("[FleetCrewRegistry] Scoreboard team sync error: {}", t.getMessage()); }
    }

    /**
     * Re-merges on every login, so team changes made since the last merge reach the map.
     */
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && p.getServer() != null) syncCrewTeams(p.getServer());
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) { syncCrewTeams(event.getServer()); }
}
