// Stand-in for Minecraft's ServerScoreboard: the server's scoreboard.
package net.minecraft.server;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class ServerScoreboard extends Scoreboard {
    private final MinecraftServer server;

    public ServerScoreboard(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    /** Host use at start: the teams and their players from world/data/scoreboard.dat, when saved before. */
    public void load() {
        Path file = file();
        if (!Files.exists(file)) return;
        try {
            for (Tag t : NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getList("Teams", Tag.TAG_COMPOUND)) {
                CompoundTag saved = (CompoundTag) t;
                PlayerTeam team = addPlayerTeam(saved.getString("Name"));
                for (Tag name : saved.getList("Players", Tag.TAG_STRING)) addPlayerToTeam(name.getAsString(), team);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    /** Host use at stop: writes the teams and their players to world/data/scoreboard.dat. */
    public void save() {
        ListTag teams = new ListTag();
        for (PlayerTeam team : getPlayerTeams()) {
            CompoundTag saved = new CompoundTag();
            saved.putString("Name", team.getName());
            ListTag names = new ListTag();
            team.getPlayers().forEach(name -> names.add(StringTag.valueOf(name)));
            saved.put("Players", names);
            teams.add(saved);
        }
        CompoundTag root = new CompoundTag();
        root.put("Teams", teams);
        try {
            Files.createDirectories(file().getParent());
            NbtIo.writeCompressed(root, file());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file(), e);
        }
    }

    private Path file() { return server.getWorldPath(LevelResource.ROOT).resolve("data/scoreboard.dat"); }
}
