// Stand-in for Minecraft's PlayerTeam: a named team of player names with display settings.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private ChatFormatting color = ChatFormatting.RESET;
    private boolean allowFriendlyFire = true;
    private Visibility nameTagVisibility = Visibility.ALWAYS;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = Component.literal(name);
    }

    public Scoreboard getScoreboard() { return scoreboard; }
    @Override public String getName() { return name; }
    @Override public Collection<String> getPlayers() { return players; }
    public Component getDisplayName() { return displayName; }
    /**
     * These setters only store the value; Minecraft's PlayerTeam also tells its scoreboard that
     * the team changed.
     */
    public void setDisplayName(Component c) { displayName = c; }
    public ChatFormatting getColor() { return color; }
    public void setColor(ChatFormatting c) { color = c; }
    public void setAllowFriendlyFire(boolean b) { allowFriendlyFire = b; }
    public void setNameTagVisibility(Visibility v) { nameTagVisibility = v; }
}
