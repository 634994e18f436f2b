/*
 * Pushes each crew's live health, position and status flags from the server to that crew's online
 * members as a CrewStatusPayload. Server ticks drive a full pass every SYNC_INTERVAL ticks. Damage
 * events send one crew's update at once, while heal events queue the player so the crew is sent on
 * the next tick. Crews are resolved through FleetCrewRegistry by leader name. Each crew's packet
 * is built once and sent to all its online members, and a crew with fewer than two online members
 * gets an empty list.
 */
package dev.jalrevan.crew.server;

import dev.jalrevan.crew.network.CrewStatusPayload;
import dev.jalrevan.fleet.FleetCrewRegistry;
import dev.jalrevan.navigation.CompassNavigationSync;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Système de synchronisation serveur → client de l'état vital de l'équipage.
 * Calcule et envoie les packets CrewStatusPayload périodiquement ou lors de dégâts ou de soins.
 */
public class CrewServerSync {

    /**
     * Shared by every instance and advanced only in onServerTick. It resets to 0 when it reaches
     * SYNC_INTERVAL, so with the value 10 a full sync runs on every tenth tick.
     */
    private static int tickCounter = 0;
    private static final int SYNC_INTERVAL = 10; // 0.5s (10 ticks)
    /**
     * Holds the players healed since the last tick. Being a set, a player healed several times in
     * one tick is synced once. Filled by onPlayerHeal and emptied in onServerTick.
     */
    private static final Set<ServerPlayer> pendingHealSyncs = new HashSet<>();

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // Heals are synced here, once the healing amount has been applied.
        for (ServerPlayer healed : pendingHealSyncs) {
            triggerInstantSync(healed);
        }
        // The set is cleared after the loop rather than inside it, because removing from a HashSet
        // while iterating it would throw a ConcurrentModificationException.
        pendingHealSyncs.clear();

        tickCounter++;
        if (tickCounter >= SYNC_INTERVAL) {
            tickCounter = 0;
            syncAllCrews(server);
        }
    }

    /**
     * Déclenche une synchronisation instantanée lors de dégâts ou soins.
     */
    @SubscribeEvent
    public void onPlayerDamage(LivingDamageEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // This is the Post damage event, so the health read when the packet is built already
            // includes the damage.
            triggerInstantSync(player);
        }
    }

    @SubscribeEvent
    public void onPlayerHeal(LivingHealEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only queues the player here; the actual send happens in onServerTick.
            pendingHealSyncs.add(player);
        }
    }

    /**
     * A null player, or one whose getServer() is null, is ignored. Otherwise the player's whole
     * crew is synced, so every online member receives the update, not just this player.
     */
    public static void triggerInstantSync(ServerPlayer player) {
        if (player == null) return;
        MinecraftServer server = player.getServer();
        if (server != null) {
            syncCrewForPlayer(server, player);
        }
    }

    /**
     * Sends an empty members list to this one player only, the same shape syncCrewGroup sends when
     * a crew has too few members online. Send exceptions are swallowed.
     */
    public static void clearCrewForPlayer(ServerPlayer player) {
        if (player == null) return;
        CompoundTag tag = new CompoundTag();
        tag.put("members", new ListTag());
        try {
            PacketDistributor.sendToPlayer(player, new CrewStatusPayload(tag));
        } catch (Exception ignored) {
        }
    }

    public static void syncAllCrews(MinecraftServer server) {
        if (server == null) return;

        // Leader names already synced in this pass, lowercased with Locale.ROOT so "Alice" and
        // "alice" count as one crew. Each crew is therefore built once, even when several of its
        // members are online.
        Set<String> processedLeaders = new HashSet<>();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String crewName = FleetCrewRegistry.getCrewLeader(player.getScoreboardName());
            if (crewName != null && !crewName.isBlank() && processedLeaders.add(crewName.toLowerCase(Locale.ROOT))) {
                syncCrewGroup(server, crewName);
            }
        }
    }

    public static void syncCrewForPlayer(MinecraftServer server, ServerPlayer player) {
        if (server == null || player == null) return;

        // Looks up the crew by leader name using the player's scoreboard name. A null or blank
        // result means no sync happens.
        String crewName = FleetCrewRegistry.getCrewLeader(player.getScoreboardName());
        if (crewName != null && !crewName.isBlank()) {
            syncCrewGroup(server, crewName);
        }
    }

    private static void syncCrewGroup(MinecraftServer server, String crewName) {
        // A null or empty roster returns early, so nothing is sent and clients keep whatever they
        // last received.
        List<String> members = FleetCrewRegistry.getAllCrewMembers(crewName, server);
        if (members == null || members.isEmpty()) return;

        List<ServerPlayer> onlineMembers = new ArrayList<>();
        // Prevents two roster names that resolve to the same online player from being added twice
        // to the member list and the send loop.
        Set<UUID> processed = new HashSet<>();
        ListTag membersListTag = new ListTag();
        List<CompassNavigationSync.NavWaypoint> waypoints = new ArrayList<>();

        for (String name : members) {
            ServerPlayer sp = FleetCrewRegistry.findOnlinePlayerByName(server, name);
            if (sp != null && processed.add(sp.getUUID())) {
                onlineMembers.add(sp);

                CompoundTag tag = new CompoundTag();
                tag.putUUID("uuid", sp.getUUID());
                tag.putString("name", sp.getScoreboardName());
                tag.putFloat("hp", sp.getHealth());
                tag.putFloat("maxHp", sp.getMaxHealth());
                tag.putFloat("absorption", sp.getAbsorptionAmount());
                // The int casts truncate toward zero, so an x of -3.7 is stored as -3.
                tag.putInt("x", (int) sp.getX());
                tag.putInt("y", (int) sp.getY());
                tag.putInt("z", (int) sp.getZ());
                tag.putString("dim", sp.level().dimension().location().toString());
                tag.putBoolean("dead", sp.isDeadOrDying());
                tag.putBoolean("poison", sp.hasEffect(MobEffects.POISON));
                tag.putBoolean("wither", sp.hasEffect(MobEffects.WITHER));
                // Any positive frozen-tick count sets the freeze flag.
                tag.putBoolean("freeze", sp.getTicksFrozen() > 0);

                membersListTag.add(tag);
                waypoints.add(new CompassNavigationSync.NavWaypoint("player", sp.getScoreboardName(), sp.getScoreboardName() + " (Ally)", (int)sp.getX(), (int)sp.getY(), (int)sp.getZ()));
            }
        }

        CompoundTag wrapperTag = new CompoundTag();
        // When only one member is online, for example a player whose crewmates are all offline,
        // the list is replaced by an empty one, so that player receives no member data.
        if (onlineMembers.size() >= 2) {
            wrapperTag.put("members", membersListTag);
        } else {
            wrapperTag.put("members", new ListTag());
        }
        // One payload object is built and shared by all recipients.
        CrewStatusPayload payload = new CrewStatusPayload(wrapperTag);
        

        for (ServerPlayer sp : onlineMembers) {
            try {
                // Exceptions are caught per recipient, so one failed send does not stop the
                // others.
                PacketDistributor.sendToPlayer(sp, payload);
            } catch (Exception ignored) {
            }
        }
    }
}
