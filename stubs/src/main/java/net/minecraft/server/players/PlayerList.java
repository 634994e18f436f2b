// Stand-in for Minecraft's PlayerList: the online players and the operator list.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Set<UUID> ops = new LinkedHashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }
    public int getPlayerCount() { return players.size(); }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Host use: a player joined (also remembered in the profile cache). */
    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        server.getProfileCache().add(player.getGameProfile());
    }

    /** Host use: a player left. */
    public void removePlayer(ServerPlayer player) { players.remove(player); }

    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }
    /** Host use: makes the profile an operator. */
    public void op(GameProfile profile) { ops.add(profile.getId()); }

    /** Sends the message to every online player (overlay = action bar) and to the server console. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }
}
