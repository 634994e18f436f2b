// Stand-in for Minecraft's ServerBossEvent: a boss bar shown to a set of players, who receive it as "(boss bar) <name>" when it shows or its name changes.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

import java.util.*;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    @Override public void setProgress(float progress) { super.setProgress(Math.max(0F, Math.min(1F, progress))); }
    public void addPlayer(ServerPlayer player) { if (players.add(player) && visible) show(player); }
    public void removePlayer(ServerPlayer player) { players.remove(player); }
    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableCollection(players); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) {
        if (visible != this.visible) players.forEach(p -> { if (visible) show(p); else p.receive("(boss bar hidden)"); });
        this.visible = visible;
    }

    @Override
    public void setName(Component name) {
        boolean changed = !name.getString().equals(this.name.getString());
        super.setName(name);
        if (changed && visible) players.forEach(this::show);
    }

    private void show(ServerPlayer player) { player.receive("(boss bar) " + name.getString()); }
}
