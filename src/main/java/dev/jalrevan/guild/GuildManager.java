/*
 * Keeps every guild in static concurrent maps (by id, by lowercased name, player to guild id, and
 * pending invites per player) and carries out create, invite, join, leave, kick and disband on top
 * of them. Each action that changes membership updates the Guild object and the maps, then calls
 * save, which hands every remaining guild to GuildStorage. load clears all four maps and refills
 * only the first three from storage, so pending invites do not survive a reload. Feedback goes to
 * players as translatable chat messages, and guild-wide notices go through broadcastToGuild, which
 * reaches only online members.
 */
package dev.jalrevan.guild;

import dev.jalrevan.sanctuary.SanctuaryRegistry;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(GuildManager.class);

    /**
     * createGuild and disbandGuild add and remove entries in this map, GUILDS_BY_NAME and
     * PLAYER_TO_GUILD together; joins, leaves and kicks touch only PLAYER_TO_GUILD and the Guild's
     * own member set.
     */
    private static final Map<UUID, Guild> GUILDS_BY_ID = new ConcurrentHashMap<>();
    /**
     * Keys are lowercased with Locale.ROOT, so lookups ignore case the same way on every server
     * locale, and "Alpha" and "alpha" count as one name.
     */
    private static final Map<String, UUID> GUILDS_BY_NAME = new ConcurrentHashMap<>();
    /**
     * getGuildByPlayer reads this first, then resolves the id through GUILDS_BY_ID; if the guild
     * is gone, the lookup gives null.
     */
    private static final Map<UUID, UUID> PLAYER_TO_GUILD = new ConcurrentHashMap<>();
    /**
     * Maps an invited player's UUID to the ids of the guilds that invited them. A player can hold
     * invites from several guilds at once, and this map is held in memory only.
     */
    private static final Map<UUID, Set<UUID>> PENDING_INVITES = new ConcurrentHashMap<>();

    /**
     * Both load and save are synchronized on this class, so one cannot run while the other is in
     * progress.
     */
    public static synchronized void load() {
        GUILDS_BY_ID.clear();
        GUILDS_BY_NAME.clear();
        PLAYER_TO_GUILD.clear();
        PENDING_INVITES.clear();
        GuildStorage.load(GUILDS_BY_ID, GUILDS_BY_NAME, PLAYER_TO_GUILD);
    }

    public static synchronized void save() {
        GuildStorage.save(GUILDS_BY_ID.values());
    }

    public static Guild getGuildByPlayer(UUID playerUuid) {
        if (playerUuid == null) return null;
        UUID guildId = PLAYER_TO_GUILD.get(playerUuid);
        return guildId != null ? GUILDS_BY_ID.get(guildId) : null;
    }

    public static Guild getGuildByName(String name) {
        if (name == null) return null;
        // The same lowercasing as in createGuild, so the lookup key matches the stored key
        // whatever case the caller types.
        UUID guildId = GUILDS_BY_NAME.get(name.toLowerCase(java.util.Locale.ROOT));
        return guildId != null ? GUILDS_BY_ID.get(guildId) : null;
    }

    /**
     * For null arguments this returns an immutable empty list; otherwise it returns a new list of
     * the members the player list finds online.
     */
    public static java.util.List<ServerPlayer> getOnlineMembers(Guild guild, MinecraftServer server) {
        if (guild == null || server == null) return java.util.Collections.emptyList();
        java.util.List<ServerPlayer> online = new java.util.ArrayList<>();
        for (UUID uuid : guild.getMemberUuids()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) {
                online.add(player);
            }
        }
        return online;
    }

    public static boolean createGuild(ServerPlayer player, String name) {
        // Checks run in order (already in a guild, trimmed length 3 to 16, allowed characters,
        // name taken) and the first failure sends its message and returns false. Null or blank
        // input returns false with no message. For example, "  Ab " trims to "Ab", whose length of
        // 2 fails the length check.
        if (player == null || name == null || name.isBlank()) return false;
        UUID playerUuid = player.getUUID();

        if (getGuildByPlayer(playerUuid) != null) {
            player.sendSystemMessage(Component.translatable("poh.guild.already_in_guild"));
            return false;
        }

        String trimmedName = name.trim();
        if (trimmedName.length() < 3 || trimmedName.length() > 16) {
            player.sendSystemMessage(Component.translatable("poh.guild.name_invalid"));
            return false;
        }

        // Only ASCII letters, digits, underscore, space and hyphen pass, so "Élite" is rejected
        // because É is outside a-zA-Z.
        if (!trimmedName.matches("^[a-zA-Z0-9_ -]+$")) {
            player.sendSystemMessage(Component.translatable("poh.guild.name_invalid"));
            return false;
        }

        if (GUILDS_BY_NAME.containsKey(trimmedName.toLowerCase(java.util.Locale.ROOT))) {
            player.sendSystemMessage(Component.translatable("poh.guild.name_taken"));
            return false;
        }

        UUID guildId = UUID.randomUUID();
        // The creator's faction becomes the guild's, and later invites and joins must match it,
        // compared ignoring case.
        String faction = SanctuaryRegistry.getPlayerFaction(player);
        Guild guild = new Guild(guildId, trimmedName, playerUuid, faction, System.currentTimeMillis());

        GUILDS_BY_ID.put(guildId, guild);
        GUILDS_BY_NAME.put(trimmedName.toLowerCase(java.util.Locale.ROOT), guildId);
        PLAYER_TO_GUILD.put(playerUuid, guildId);
        // save writes all guilds, not just the new one.
        save();

        player.sendSystemMessage(Component.translatable("poh.guild.created", trimmedName));
        return true;
    }

    public static boolean invitePlayer(ServerPlayer leader, String targetName) {
        if (leader == null || targetName == null) return false;
        Guild guild = getGuildByPlayer(leader.getUUID());
        if (guild == null) {
            leader.sendSystemMessage(Component.translatable("poh.guild.not_in_guild"));
            return false;
        }

        if (!guild.isLeader(leader.getUUID())) {
            leader.sendSystemMessage(Component.translatable("poh.guild.not_leader"));
            return false;
        }

        MinecraftServer server = leader.getServer();
        if (server == null) return false;

        ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
        if (target == null) {
            leader.sendSystemMessage(Component.translatable("poh.chat.player_offline", targetName));
            return false;
        }

        // A player already in any guild, this one included, cannot be invited.
        if (getGuildByPlayer(target.getUUID()) != null) {
            leader.sendSystemMessage(Component.translatable("poh.guild.target_already_in_guild", targetName));
            return false;
        }

        String faction = SanctuaryRegistry.getPlayerFaction(target);
        if (!guild.getFaction().equalsIgnoreCase(faction)) {
            leader.sendSystemMessage(Component.translatable("poh.guild.different_faction_error"));
            return false;
        }

        // Using a set per target makes a repeated invite harmless and lets invites from different
        // guilds coexist. Invites are not saved.
        PENDING_INVITES.computeIfAbsent(target.getUUID(), k -> ConcurrentHashMap.newKeySet()).add(guild.getId());

        leader.sendSystemMessage(Component.translatable("poh.guild.invited", target.getScoreboardName()));
        target.sendSystemMessage(Component.literal("§6====================================================="));
        target.sendSystemMessage(Component.translatable("poh.guild.invited_received", leader.getScoreboardName(), guild.getName()));
        // Guild names may contain spaces, so the argument is quoted for the command parser
        target.sendSystemMessage(Component.literal("§a§l[" + guild.getName() + " - REJOINDRE]").withStyle(style -> style
            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/guild join \"" + guild.getName() + "\""))
            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("§bCliquez pour rejoindre la guilde " + guild.getName())))));
        target.sendSystemMessage(Component.literal("§6====================================================="));
        return true;
    }

    public static boolean joinGuild(ServerPlayer player, String guildName) {
        if (player == null || guildName == null) return false;
        UUID playerUuid = player.getUUID();

        // Checks run in order: already in a guild, guild exists, an invite from that guild is
        // pending, faction still matches. Each failure sends its own message.
        if (getGuildByPlayer(playerUuid) != null) {
            player.sendSystemMessage(Component.translatable("poh.guild.already_in_guild"));
            return false;
        }

        Guild guild = getGuildByName(guildName);
        if (guild == null) {
            player.sendSystemMessage(Component.translatable("poh.guild.not_found", guildName));
            return false;
        }

        Set<UUID> invites = PENDING_INVITES.get(playerUuid);
        if (invites == null || !invites.contains(guild.getId())) {
            player.sendSystemMessage(Component.translatable("poh.guild.no_invite", guild.getName()));
            return false;
        }

        // The faction is read again at join time, so a faction that no longer matches the guild
        // blocks the join even with a pending invite.
        String faction = SanctuaryRegistry.getPlayerFaction(player);
        if (!guild.getFaction().equalsIgnoreCase(faction)) {
            player.sendSystemMessage(Component.translatable("poh.guild.different_faction_error"));
            return false;
        }

        // Only the accepted invite is used up; invites from other guilds stay pending.
        invites.remove(guild.getId());
        guild.addMember(playerUuid);
        PLAYER_TO_GUILD.put(playerUuid, guild.getId());
        save();

        // The broadcast runs after the player is added, so the new member also receives the joined
        // message.
        broadcastToGuild(guild, player.getServer(), Component.translatable("poh.guild.joined", player.getScoreboardName()));
        return true;
    }

    public static boolean leaveGuild(ServerPlayer player) {
        if (player == null) return false;
        UUID playerUuid = player.getUUID();
        Guild guild = getGuildByPlayer(playerUuid);
        if (guild == null) {
            player.sendSystemMessage(Component.translatable("poh.guild.not_in_guild"));
            return false;
        }

        // The leader is refused here; removeMember would also refuse the leader.
        if (guild.isLeader(playerUuid)) {
            player.sendSystemMessage(Component.translatable("poh.guild.leader_cannot_leave"));
            return false;
        }

        guild.removeMember(playerUuid);
        PLAYER_TO_GUILD.remove(playerUuid);
        save();

        player.sendSystemMessage(Component.translatable("poh.guild.left", guild.getName()));
        // The broadcast runs after removal, so the leaver gets the left message but not
        // member_left.
        broadcastToGuild(guild, player.getServer(), Component.translatable("poh.guild.member_left", player.getScoreboardName()));
        return true;
    }

    public static boolean kickMember(ServerPlayer leader, String targetName) {
        if (leader == null || targetName == null) return false;
        Guild guild = getGuildByPlayer(leader.getUUID());
        if (guild == null || !guild.isLeader(leader.getUUID())) {
            leader.sendSystemMessage(Component.translatable("poh.guild.not_leader"));
            return false;
        }

        // The name is resolved to a UUID only through the online player list, so offline members
        // cannot be kicked by name.
        MinecraftServer server = leader.getServer();
        UUID targetUuid = null;
        if (server != null) {
            ServerPlayer onlineTarget = server.getPlayerList().getPlayerByName(targetName);
            if (onlineTarget != null) {
                targetUuid = onlineTarget.getUUID();
            }
        }

        if (targetUuid == null) {
            leader.sendSystemMessage(Component.translatable("poh.chat.player_offline", targetName));
            return false;
        }

        // A self-kick returns false with no message.
        if (targetUuid.equals(leader.getUUID())) return false;

        // removeMember is false when the target is not in this guild, so PLAYER_TO_GUILD is left
        // alone, and a player belonging to another guild keeps that mapping.
        if (guild.removeMember(targetUuid)) {
            PLAYER_TO_GUILD.remove(targetUuid);
            save();

            leader.sendSystemMessage(Component.translatable("poh.guild.kicked", targetName));
            if (server != null) {
                // The target is looked up again by UUID to deliver the notice.
                ServerPlayer kickedOnline = server.getPlayerList().getPlayer(targetUuid);
                if (kickedOnline != null) {
                    kickedOnline.sendSystemMessage(Component.translatable("poh.guild.you_were_kicked", guild.getName()));
                }
            }
            return true;
        }
        return false;
    }

    public static boolean disbandGuild(ServerPlayer leader) {
        if (leader == null) return false;
        UUID leaderUuid = leader.getUUID();
        Guild guild = getGuildByPlayer(leaderUuid);
        if (guild == null || !guild.isLeader(leaderUuid)) {
            leader.sendSystemMessage(Component.translatable("poh.guild.not_leader"));
            return false;
        }

        // The broadcast runs before the mappings are dropped, so every online member, the leader
        // included, hears of the disband.
        broadcastToGuild(guild, leader.getServer(), Component.translatable("poh.guild.disbanded", guild.getName()));

        // Only the lookup entries are removed; the Guild keeps its member set but can no longer be
        // reached through the maps.
        for (UUID memberUuid : guild.getMemberUuids()) {
            PLAYER_TO_GUILD.remove(memberUuid);
        }
        GUILDS_BY_ID.remove(guild.getId());
        GUILDS_BY_NAME.remove(guild.getName().toLowerCase(java.util.Locale.ROOT));
        // save then receives only the remaining guilds, so the stored data no longer contains this
        // one.
        save();

        return true;
    }

    public static void displayGuildInfo(ServerPlayer player) {
        if (player == null) return;
        Guild guild = getGuildByPlayer(player.getUUID());
        if (guild == null) {
            player.sendSystemMessage(Component.translatable("poh.guild.not_in_guild"));
            return;
        }

        MinecraftServer server = player.getServer();
        player.sendSystemMessage(Component.literal("§2================== §a[" + guild.getName() + "] §2=================="));
        // "Inconnu" appears only when the server is null; otherwise it is the leader's online name
        // or the first 8 characters of their UUID, e.g. "123e4567" for "123e4567-e89b-…".
        String leaderName = "Inconnu";
        if (server != null) {
            ServerPlayer leader = server.getPlayerList().getPlayer(guild.getLeaderUuid());
            if (leader != null) {
                leaderName = leader.getScoreboardName();
            } else {
                leaderName = guild.getLeaderUuid().toString().substring(0, 8);
            }
        }
        player.sendSystemMessage(Component.literal("§aChef : §f" + leaderName));
        player.sendSystemMessage(Component.literal("§aMembres (" + guild.getMemberCount() + ") :"));

        // Each member line shows a green dot and the player name if online, or a grey circle and
        // the 8-character UUID prefix if not, and the leader is tagged "(Chef)".
        for (UUID memberUuid : guild.getMemberUuids()) {
            boolean isOnline = server != null && server.getPlayerList().getPlayer(memberUuid) != null;
            String status = isOnline ? "§a● " : "§7○ ";
            String name = isOnline
                ? server.getPlayerList().getPlayer(memberUuid).getScoreboardName()
                : memberUuid.toString().substring(0, 8);
            
            String chiefTag = guild.isLeader(memberUuid) ? " §6(Chef)" : "";
            player.sendSystemMessage(Component.literal("  " + status + "§f" + name + chiefTag));
        }
        player.sendSystemMessage(Component.literal("§2====================================================="));
    }

    /**
     * Null arguments return silently, and members who are offline miss the message because nothing
     * queues it.
     */
    public static void broadcastToGuild(Guild guild, MinecraftServer server, Component message) {
        if (guild == null || server == null || message == null) return;
        for (UUID uuid : guild.getMemberUuids()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) {
                player.sendSystemMessage(message);
            }
        }
    }
}
