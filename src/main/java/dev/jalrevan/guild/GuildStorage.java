/*
 * Persists guilds as a pretty-printed JSON array at config/jalrevan/guilds.json through Gson,
 * converting each Guild to and from the flat GuildJsonModel. load fills three caller-owned lookup
 * maps (by id, by lowercase name, by member) from the file, and save rebuilds the whole file from
 * a collection of guilds. Both methods are synchronized on the class, so a load and a save never
 * run at the same time.
 */
package dev.jalrevan.guild;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(GuildStorage.class);
    private static final File GUILD_FILE = new File("config/jalrevan/guilds.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * UUIDs are kept as strings and parsed in load, where a malformed one drops only its own guild
     * or member entry.
     */
    public static class GuildJsonModel {
        public String id;
        public String name;
        public String leaderUuid;
        public String faction;
        public List<String> members = new ArrayList<>();
        public long createdAt;
    }

    /**
     * Adds entries to the given maps without clearing them first; a missing file leaves them
     * unchanged, and read or parse errors are logged, not thrown.
     */
    public static synchronized void load(Map<UUID, Guild> guildsById,
                                          Map<String, UUID> guildIdsByName,
                                          Map<UUID, UUID> guildIdByMember) {
        if (!GUILD_FILE.exists()) return;

        try (FileReader reader = new FileReader(GUILD_FILE)) {
            Type listType = new TypeToken<List<GuildJsonModel>>() {}.getType();
            List<GuildJsonModel> data = GSON.fromJson(reader, listType);
            if (data != null) {
                for (GuildJsonModel m : data) {
                    try {
                        // Any exception from here on, such as a null name or an unparsable id,
                        // skips only this guild and logs it; the remaining guilds still load.
                        UUID guildId = UUID.fromString(m.id);
                        UUID leaderUuid = UUID.fromString(m.leaderUuid);
                        // A guild saved without a faction loads as "blue".
                        String faction = (m.faction != null) ? m.faction : "blue";
                        // Locale.ROOT keeps the name index independent of the server locale, so
                        // "Dragons" and "DRAGONS" share the key "dragons".
                        String nameKey = m.name.toLowerCase(Locale.ROOT);
                        Guild guild = new Guild(guildId, m.name, leaderUuid, faction, m.createdAt);

                        if (m.members != null) {
                            for (String uStr : m.members) {
                                try {
                                    // An unparsable member UUID is skipped alone, without dropping
                                    // the guild.
                                    UUID mu = UUID.fromString(uStr);
                                    guild.addMember(mu);
                                    guildIdByMember.put(mu, guildId);
                                } catch (IllegalArgumentException ignored) {}
                            }
                        }
                        // Toujours s'assurer que le leader est dans le map membre→guilde
                        guildIdByMember.put(leaderUuid, guildId);

                        guildsById.put(guildId, guild);
                        guildIdsByName.put(nameKey, guildId);
                    } catch (Exception e) {
                        LOGGER.error("[GuildStorage] Failed to load guild: " + m.name, e);
                    }
                }
            }
            // The count includes entries the map already held before this call.
            LOGGER.info("[GuildStorage] Loaded " + guildsById.size() + " guilds from disk.");
        } catch (Exception e) {
            LOGGER.error("[GuildStorage] Error reading guilds.json", e);
        }
    }

    /**
     * Rewrites the full file from the given guilds; errors are logged and not rethrown.
     */
    public static synchronized void save(Collection<Guild> guilds) {
        try {
            if (!GUILD_FILE.getParentFile().exists()) {
                GUILD_FILE.getParentFile().mkdirs();
            }
            List<GuildJsonModel> data = new ArrayList<>();
            for (Guild guild : guilds) {
                GuildJsonModel m = new GuildJsonModel();
                m.id = guild.getId().toString();
                m.name = guild.getName();
                m.leaderUuid = guild.getLeaderUuid().toString();
                m.faction = guild.getFaction();
                m.createdAt = guild.getCreatedAt();
                for (UUID u : guild.getMemberUuids()) {
                    m.members.add(u.toString());
                }
                data.add(m);
            }
            // Written to a temporary file first, then moved over the existing file.
            File tmp = new File(GUILD_FILE.getPath() + ".tmp");
            try (FileWriter writer = new FileWriter(tmp)) {
                GSON.toJson(data, writer);
            }
            // ATOMIC_MOVE means a reader sees either the old or the new file, never a half-written
            // one; if the file system cannot move atomically, Files.move throws, which is logged
            // and leaves the .tmp file in place.
            Files.move(tmp.toPath(), GUILD_FILE.toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            LOGGER.error("[GuildStorage] Error writing guilds.json", e);
        }
    }
}
