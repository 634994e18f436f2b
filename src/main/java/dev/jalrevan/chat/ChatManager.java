/*
 * Keeps chat state for each player in two concurrent static maps keyed by UUID: the active channel
 * and the last whisper partner. Plain chat comes in through handlePlayerMessage, which picks a
 * send method by channel. Commands call the send methods directly. Party membership is read from
 * FleetCrewRegistry by scoreboard name, and guild membership from GuildManager by UUID. All state
 * is held only in memory.
 */
package dev.jalrevan.chat;

import dev.jalrevan.fleet.FleetCrewRegistry;
import dev.jalrevan.guild.Guild;
import dev.jalrevan.guild.GuildManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class ChatManager {

    public static final double LOCAL_CHAT_RADIUS = 50.0D;
    /**
     * Comparing squared distances avoids a square root: 50 squared is 2500, so a player offset by
     * 30 and 40 blocks (900 + 1600 = 2500) is exactly at the edge and still hears.
     */
    private static final double LOCAL_RADIUS_SQ = LOCAL_CHAT_RADIUS * LOCAL_CHAT_RADIUS;

    /**
     * A player with no entry is on LOCAL.
     */
    private static final Map<UUID, ChatChannel> ACTIVE_CHANNELS = new ConcurrentHashMap<>();
    /**
     * Maps a player to the UUID that /r will reach. Each whisper updates the entries of both
     * people.
     */
    private static final Map<UUID, UUID> LAST_WHISPER_TARGET = new ConcurrentHashMap<>();

    public static ChatChannel getChannel(UUID playerUuid) {
        if (playerUuid == null) {
            return ChatChannel.LOCAL;
        }
        return ACTIVE_CHANNELS.getOrDefault(playerUuid, ChatChannel.LOCAL);
    }

    /**
     * Membership is checked before the channel is stored, so a refused switch keeps the previous
     * channel. LOCAL is always accepted.
     */
    public static void setChannel(ServerPlayer player, ChatChannel channel) {
        if (player == null || channel == null) return;

        UUID uuid = player.getUUID();

        if (channel == ChatChannel.PARTY) {
            // A crew list with one name or none counts as having no party.
            if (FleetCrewRegistry.getAllCrewMembers(player.getScoreboardName(), player.getServer()).size() <= 1) {
                player.sendSystemMessage(Component.translatable("poh.chat.no_party"));
                return;
            }
        } else if (channel == ChatChannel.GUILD) {
            if (GuildManager.getGuildByPlayer(uuid) == null) {
                player.sendSystemMessage(Component.translatable("poh.chat.no_guild"));
                return;
            }
        }

        ACTIVE_CHANNELS.put(uuid, channel);
        // The display name is passed as the translation argument, not the channel's translation
        // key.
        player.sendSystemMessage(Component.translatable("poh.chat.channel_switched", channel.getDisplayName()));
    }

    public static void sendLocal(ServerPlayer sender, String rawMessage) {
        // Null or blank text is dropped silently. Other text is trimmed before it is formatted.
        if (sender == null || rawMessage == null || rawMessage.isBlank()) return;

        String message = rawMessage.trim();
        MutableComponent formatted = Component.literal("§7[Local] §f" + sender.getScoreboardName() + " §7: §f" + message);

        int deliveredCount = 0;
        // Only players in the sender's own level are checked, so players in other dimensions never
        // receive local chat, whatever their coordinates.
        for (ServerPlayer recipient : sender.serverLevel().players()) {
            if (recipient.distanceToSqr(sender) <= LOCAL_RADIUS_SQ) {
                recipient.sendSystemMessage(formatted);
                deliveredCount++;
            }
        }

        // The sender always receives their own message, so one delivery means nobody else heard it
        if (deliveredCount <= 1) {
            sender.sendSystemMessage(Component.translatable("poh.chat.nobody_in_range"));
        }
    }

    public static void sendParty(ServerPlayer sender, String rawMessage) {
        if (sender == null || rawMessage == null || rawMessage.isBlank()) return;

        MinecraftServer server = sender.getServer();
        if (server == null) return;

        List<String> crewMembers = FleetCrewRegistry.getAllCrewMembers(sender.getScoreboardName(), server);
        // This is checked again here, not only in setChannel, because a stored PARTY channel stays
        // in place after the crew shrinks.
        if (crewMembers.size() <= 1) {
            sender.sendSystemMessage(Component.translatable("poh.chat.no_party"));
            return;
        }

        String message = rawMessage.trim();
        MutableComponent formatted = Component.literal("§b[Groupe] §3" + sender.getScoreboardName() + " §b: §f" + message);

        for (String crewName : crewMembers) {
            // Crew entries are names, so offline members get a null lookup and are skipped.
            ServerPlayer crewMember = server.getPlayerList().getPlayerByName(crewName);
            if (crewMember != null) {
                crewMember.sendSystemMessage(formatted);
            }
        }
    }

    public static void sendGuild(ServerPlayer sender, String rawMessage) {
        if (sender == null || rawMessage == null || rawMessage.isBlank()) return;

        MinecraftServer server = sender.getServer();
        if (server == null) return;

        Guild guild = GuildManager.getGuildByPlayer(sender.getUUID());
        // This is checked again for the same reason: the stored GUILD channel can outlive the
        // player's guild membership.
        if (guild == null) {
            sender.sendSystemMessage(Component.translatable("poh.chat.no_guild"));
            return;
        }

        String message = rawMessage.trim();
        MutableComponent formatted = Component.literal("§a[Guilde] §2" + sender.getScoreboardName() + " §a: §f" + message);

        for (ServerPlayer guildMember : GuildManager.getOnlineMembers(guild, server)) {
            guildMember.sendSystemMessage(formatted);
        }
    }

    public static void sendWhisper(ServerPlayer sender, ServerPlayer recipient, String rawMessage) {
        // This method does not check whether sender and recipient are the same player.
        // directWhisper does that check before calling it.
        if (sender == null || recipient == null || rawMessage == null || rawMessage.isBlank()) return;

        String message = rawMessage.trim();
        // Both sides can answer each other with /r
        LAST_WHISPER_TARGET.put(sender.getUUID(), recipient.getUUID());
        LAST_WHISPER_TARGET.put(recipient.getUUID(), sender.getUUID());

        // The sender's echo names the recipient and the recipient's copy names the sender. Only
        // the recipient hears the notify sound, at volume 0.6 and pitch 1.4.
        MutableComponent senderEcho = Component.literal("§d[À " + recipient.getScoreboardName() + "] : §f" + message);
        MutableComponent targetMsg = Component.literal("§d[De " + sender.getScoreboardName() + "] : §f" + message);

        sender.sendSystemMessage(senderEcho);
        recipient.sendSystemMessage(targetMsg);
        recipient.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6F, 1.4F);
    }

    public static void sendQuickReply(ServerPlayer sender, String rawMessage) {
        if (sender == null || rawMessage == null || rawMessage.isBlank()) return;

        MinecraftServer server = sender.getServer();
        if (server == null) return;

        UUID lastWhisperUuid = LAST_WHISPER_TARGET.get(sender.getUUID());
        if (lastWhisperUuid == null) {
            sender.sendSystemMessage(Component.translatable("poh.chat.no_reply_target"));
            return;
        }

        // The partner is looked up by UUID among online players. A null result means they have
        // left, so a generic contact label is used in place of a name.
        ServerPlayer recipient = server.getPlayerList().getPlayer(lastWhisperUuid);
        if (recipient == null) {
            sender.sendSystemMessage(Component.translatable("poh.chat.player_offline", "votre contact"));
            return;
        }

        // Going through sendWhisper refreshes the reply mapping in both directions, so the partner
        // can /r straight back.
        sendWhisper(sender, recipient, rawMessage);
    }

    /**
     * The player must not be null, since its UUID is read at once. The default branch covers LOCAL
     * and any channel not named here.
     */
    public static void handlePlayerMessage(ServerPlayer player, String message) {
        ChatChannel channel = getChannel(player.getUUID());

        switch (channel) {
            case PARTY -> sendParty(player, message);
            case GUILD -> sendGuild(player, message);
            default -> sendLocal(player, message);
        }
    }
}
