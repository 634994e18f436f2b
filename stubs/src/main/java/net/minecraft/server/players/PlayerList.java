// Stand-in for Minecraft's PlayerList: the online players, their saves in world/playerdata, and the operator list.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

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

    /** Host use at join: the player's save from world/playerdata/<uuid>.dat, or null for a new player. */
    public CompoundTag load(ServerPlayer player) {
        Path file = playerFile(player);
        if (!Files.exists(file)) return null;
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            player.load(tag);
            return tag;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    /** Host use at logout and stop: writes the player's own save to world/playerdata/<uuid>.dat. */
    public void save(ServerPlayer player) {
        Path file = playerFile(player);
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), file);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
    }

    private Path playerFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getStringUUID() + ".dat");
    }

    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }
    /** Host use: makes the profile an operator. */
    public void op(GameProfile profile) { ops.add(profile.getId()); }

    /** Sends the message to every online player (overlay = action bar) and to the server console. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }
}
