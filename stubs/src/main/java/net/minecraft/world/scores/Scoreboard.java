// Stand-in for Minecraft's Scoreboard: the teams and which team each player name is in.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    /**
     * getPlayerTeams lists teams in creation order in this stub; Minecraft's Scoreboard keeps
     * teams in a hash map, which gives no set order.
     */
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamOfPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teams.put(name, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teams.remove(team.getName());
        for (String player : team.getPlayers()) teamOfPlayer.remove(player);
        team.getPlayers().clear();
    }

    public Collection<PlayerTeam> getPlayerTeams() { return teams.values(); }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam old = teamOfPlayer.get(player);
        if (old != null) removePlayerFromTeam(player, old);
        teamOfPlayer.put(player, team);
        return team.getPlayers().add(player);
    }

    public boolean removePlayerFromTeam(String player) {
        PlayerTeam team = teamOfPlayer.get(player);
        if (team == null) return false;
        removePlayerFromTeam(player, team);
        return true;
    }

    public void removePlayerFromTeam(String player, PlayerTeam team) {
        if (teamOfPlayer.get(player) != team) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        teamOfPlayer.remove(player);
        team.getPlayers().remove(player);
    }

    public PlayerTeam getPlayersTeam(String player) { return teamOfPlayer.get(player); }
}
