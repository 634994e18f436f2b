/*
 * Shares a small cut of each positive vanilla XP gain with the earner's online teammates: 1% to
 * fleet crew members of the earner's faction and 0.1% to guild members whose faction matches the
 * guild's. onXpChange raises a per-thread flag, runs the crew pass and then the guild pass, and
 * clears the flag. Each pass adds the share to a buffer for each recipient and pays out only whole
 * points. Both buffer maps are shared by all events, and a player's entries are dropped at logout,
 * so any unpaid fractions are lost.
 */
package dev.jalrevan.progression;

import dev.jalrevan.fleet.FleetCrewRegistry;
import dev.jalrevan.guild.Guild;
import dev.jalrevan.guild.GuildManager;
import dev.jalrevan.sanctuary.SanctuaryRegistry;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupGuildXpSharingListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(GroupGuildXpSharingListener.class);

    // Recursion & re-entry prevention thread-local
    private static final ThreadLocal<Boolean> IS_DISTRIBUTING = ThreadLocal.withInitial(() -> false);

    // Fractional XP buffers so small shares (1% or 0.1%) accumulate into Minecraft's integer XP
    private static final Map<UUID, Double> GROUP_XP_BUFFERS = new ConcurrentHashMap<>();
    /**
     * Separate from the crew buffer, so a player who is both crew mate and guild mate builds up
     * each rate on its own; every stored value is below 1.0 after each update.
     */
    private static final Map<UUID, Double> GUILD_XP_BUFFERS = new ConcurrentHashMap<>();

    @SubscribeEvent(priority = EventPriority.LOW)
    public void onXpChange(PlayerXpEvent.XpChange event) {
        // Prevent self-triggering recursive loops!
        if (IS_DISTRIBUTING.get()) {
            // The giveExperiencePoints grants below can raise this event again on the same thread;
            // returning here stops shared XP from being shared onward.
            return;
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            int xpAmount = event.getAmount();
            if (xpAmount <= 0) {
                return; // Only distribute positive XP!
            }

            MinecraftServer server = player.getServer();
            if (server == null) {
                return;
            }

            // The finally block clears the flag even if a pass throws; otherwise every later XP
            // event on this thread would be skipped.
            try {
                IS_DISTRIBUTING.set(true);

                // 1. Raid/Group XP Sharing (1%)
                distributeGroupXp(player, xpAmount, server);

                // 2. Guild XP Sharing (0.1%)
                distributeGuildXp(player, xpAmount, server);

            } finally {
                IS_DISTRIBUTING.set(false);
            }
        }
    }

    private void distributeGroupXp(ServerPlayer player, int amount, MinecraftServer server) {
        String playerName = player.getScoreboardName();
        // Crew lookup works by scoreboard name, so the earner is skipped by a case-insensitive
        // name match.
        List<String> crewNames = FleetCrewRegistry.getAllCrewMembers(playerName, server);

        if (crewNames == null || crewNames.size() <= 1) {
            return;
        }

        String playerFaction = SanctuaryRegistry.getPlayerFaction(player);
        double shareRate = 0.01; // 1%
        // Example: a 50-point gain gives 0.5 to each eligible crew mate; the first gain leaves 0.5
        // buffered, and the second brings it to 1.0 and pays 1 point.
        double rawShare = amount * shareRate;

        for (String otherName : crewNames) {
            if (otherName.equalsIgnoreCase(playerName)) {
                continue;
            }

            ServerPlayer other = server.getPlayerList().getPlayerByName(otherName);
            // Crew members not found online and dead ones are skipped, so they build up no buffer.
            if (other == null || !other.isAlive()) {
                continue;
            }

            // Requirement checks:
            // - Same faction
            String otherFaction = SanctuaryRegistry.getPlayerFaction(other);
            if (!otherFaction.equalsIgnoreCase(playerFaction)) {
                continue;
            }

            // Distribute fractional buffers to accumulate integer XP
            UUID otherId = other.getUUID();
            double buffer = GROUP_XP_BUFFERS.getOrDefault(otherId, 0.0);
            buffer += rawShare;

            if (buffer >= 1.0) {
                // Only the whole part is paid; a buffer of 2.3 pays 2 and keeps 0.3 for later
                // gains.
                int giveNow = (int) Math.floor(buffer);
                buffer -= giveNow;
                GROUP_XP_BUFFERS.put(otherId, buffer);

                other.giveExperiencePoints(giveNow);
            } else {
                GROUP_XP_BUFFERS.put(otherId, buffer);
            }
        }
    }

    private void distributeGuildXp(ServerPlayer player, int amount, MinecraftServer server) {
        Guild guild = GuildManager.getGuildByPlayer(player.getUUID());
        if (guild == null) {
            return;
        }

        String guildFaction = guild.getFaction();
        double shareRate = 0.001; // 0.1%
        // At 0.1%, a 50-point gain adds 0.05 per member, so about twenty such gains are needed
        // before one point is paid.
        double rawShare = amount * shareRate;

        for (UUID memberId : guild.getMemberUuids()) {
            if (memberId.equals(player.getUUID())) {
                continue;
            }

            ServerPlayer member = server.getPlayerList().getPlayer(memberId);
            if (member == null || !member.isAlive()) {
                continue;
            }

            // Guild check:
            // - Same faction
            String memberFaction = SanctuaryRegistry.getPlayerFaction(member);
            // Members are matched against the guild's faction, not the earner's.
            if (!memberFaction.equalsIgnoreCase(guildFaction)) {
                continue;
            }

            // Distribute fractional buffers
            double buffer = GUILD_XP_BUFFERS.getOrDefault(memberId, 0.0);
            buffer += rawShare;

            if (buffer >= 1.0) {
                int giveNow = (int) Math.floor(buffer);
                buffer -= giveNow;
                GUILD_XP_BUFFERS.put(memberId, buffer);

                member.giveExperiencePoints(giveNow);
            } else {
                GUILD_XP_BUFFERS.put(memberId, buffer);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID id = player.getUUID();
            // Both buffers are cleared together, because a player can hold a fraction in each.
            GROUP_XP_BUFFERS.remove(id);
            GUILD_XP_BUFFERS.remove(id);
        }
    }
}
