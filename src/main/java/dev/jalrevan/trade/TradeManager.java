/*
 * Tracks trade requests and running trade sessions between pairs of players, and reacts to game
 * events that start or end them. A request is stored under its sender's UUID with a timestamp. It
 * becomes a session when the target accepts within the timeout, or when the target sends a request
 * back. Starting a session files it under both players' UUIDs and in a set of distinct sessions,
 * then opens a TradeMenu for each side. Listeners turn shift-right-clicks into requests and cancel
 * sessions on distance, damage, death or logout, while a periodic tick drops expired requests.
 */
package dev.jalrevan.trade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class TradeManager {

    /**
     * Kept squared so it compares directly with distanceToSqr without a square root: 7 blocks
     * gives 49, used when requesting and when accepting.
     */
    public static final double MAX_PROXIMITY_DIST_SQ = 7.0 * 7.0;
    /**
     * A running session is allowed 8 blocks (64 squared), one more than a request. The limit is
     * checked both by the tick listener here and by TradeMenu.stillValid.
     */
    public static final double MAX_SESSION_DIST_SQ = 8.0 * 8.0;
    /**
     * A request older than 30,000 ms can no longer be accepted or answered back, and the tick
     * sweep deletes it.
     */
    public static final long REQUEST_TIMEOUT_MS = 30_000L;

    public record TradeRequest(UUID sender, UUID target, long timestamp) {}

    /**
     * Keyed by the sender's UUID, so each player has at most one outgoing request, and a new
     * request replaces the previous one.
     */
    private static final Map<UUID, TradeRequest> PENDING_REQUESTS = new ConcurrentHashMap<>();
    /**
     * Each session sits here twice, once under each player's UUID, so either side finds it with
     * one lookup.
     */
    private static final Map<UUID, TradeSession> ACTIVE_SESSIONS = new ConcurrentHashMap<>();
    /**
     * Holds each session once, so the tick loop does not visit a session twice, as it would by
     * iterating ACTIVE_SESSIONS.
     */
    private static final Set<TradeSession> ALL_SESSIONS = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public static boolean isInTrade(ServerPlayer player) {
        return player != null && ACTIVE_SESSIONS.containsKey(player.getUUID());
    }

    public static TradeSession getSession(ServerPlayer player) {
        return player != null ? ACTIVE_SESSIONS.get(player.getUUID()) : null;
    }

    /**
     * Removes the set entry and both player keys; a null player is skipped instead of failing.
     */
    public static void removeSession(TradeSession session) {
        if (session == null) return;
        ALL_SESSIONS.remove(session);
        if (session.getPlayerA() != null) {
            ACTIVE_SESSIONS.remove(session.getPlayerA().getUUID());
        }
        if (session.getPlayerB() != null) {
            ACTIVE_SESSIONS.remove(session.getPlayerB().getUUID());
        }
    }

    /**
     * Checks run in this order: self, then distance and dimension, then whether either side is
     * already trading, then a reverse request from the target. A new request is stored and the
     * clickable invitation sent only when all checks pass and no reverse request matches.
     */
    public static void requestTrade(ServerPlayer sender, ServerPlayer target) {
        if (sender == null || target == null) return;

        if (sender.getUUID().equals(target.getUUID())) {
            sender.sendSystemMessage(Component.translatable("poh.trade.cannot_trade_self"));
            return;
        }

        if (sender.distanceToSqr(target) > MAX_PROXIMITY_DIST_SQ || !sender.level().dimension().equals(target.level().dimension())) {
            sender.sendSystemMessage(Component.translatable("poh.trade.too_far"));
            return;
        }

        if (isInTrade(sender) || isInTrade(target)) {
            sender.sendSystemMessage(Component.translatable("poh.trade.already_trading"));
            return;
        }

        // Vérifier si la cible a déjà envoyé une demande à l'expéditeur (Échange immédiat au clic !)
        TradeRequest existing = PENDING_REQUESTS.get(target.getUUID());
        // For example, A asks B at 0 s and B shift-clicks A at 12 s. B's call finds A's entry
        // naming B, and 12 s is within 30 s, so the session starts at once with B as player A. At
        // 31 s the old entry is stale, and B files a new request to A instead.
        if (existing != null && existing.target().equals(sender.getUUID())) {
            if ((System.currentTimeMillis() - existing.timestamp()) <= REQUEST_TIMEOUT_MS) {
                PENDING_REQUESTS.remove(target.getUUID());
                // This also drops any other request the caller had open to someone else, since the
                // caller is about to be busy in this session.
                PENDING_REQUESTS.remove(sender.getUUID());
                startTradeSession(sender, target);
                return;
            }
        }

        // Sinon, on crée une nouvelle demande et on envoie les messages interactifs
        PENDING_REQUESTS.put(sender.getUUID(), new TradeRequest(sender.getUUID(), target.getUUID(), System.currentTimeMillis()));
        sender.sendSystemMessage(Component.translatable("poh.trade.invite_sent", target.getScoreboardName()));

        // Envoyer la notification interactive au joueur cible
        Component invitePart = Component.translatable("poh.trade.invite_received", sender.getScoreboardName());

        // The buttons run /trade accept or /trade deny with the sender's name when the target
        // clicks them. That reaches acceptTrade or denyTrade with the target as receiver.
        Component message = Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n")
                .append(invitePart)
                .append(Component.literal("\n\n"))
                .append(Component.literal("  §a§l[✔ ACCEPTER]  ").withStyle(style -> style
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/trade accept " + sender.getScoreboardName()))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.translatable("poh.trade.hover_accept")))
                ))
                .append(Component.literal("    §c§l[✖ REFUSER]\n").withStyle(style -> style
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/trade deny " + sender.getScoreboardName()))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.translatable("poh.trade.hover_deny")))
                ))
                .append(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));

        target.sendSystemMessage(message);
    }

    public static void acceptTrade(ServerPlayer receiver, ServerPlayer sender) {
        if (receiver == null || sender == null) return;

        TradeRequest request = PENDING_REQUESTS.get(sender.getUUID());
        // The request must exist, name this receiver, and be at most 30 seconds old.
        if (request == null || !request.target().equals(receiver.getUUID()) || (System.currentTimeMillis() - request.timestamp()) > REQUEST_TIMEOUT_MS) {
            Component msg = Component.translatable("poh.trade.no_pending_request", sender.getScoreboardName());
            receiver.sendSystemMessage(msg);
            return;
        }

        // This runs before the request is removed, so if either side is busy the request stays
        // until it expires.
        if (isInTrade(receiver) || isInTrade(sender)) {
            receiver.sendSystemMessage(Component.translatable("poh.trade.already_trading"));
            return;
        }

        // Removing the request before the distance check means an accept from too far away uses it
        // up, and the sender has to ask again.
        PENDING_REQUESTS.remove(sender.getUUID());

        if (receiver.distanceToSqr(sender) > MAX_PROXIMITY_DIST_SQ || !receiver.level().dimension().equals(sender.level().dimension())) {
            receiver.sendSystemMessage(Component.translatable("poh.trade.too_far"));
            return;
        }

        startTradeSession(sender, receiver);
    }

    /**
     * Does nothing when no matching request exists. Age is not checked, so a request not yet swept
     * by the tick can still be refused.
     */
    public static void denyTrade(ServerPlayer receiver, ServerPlayer sender) {
        if (receiver == null || sender == null) return;

        TradeRequest request = PENDING_REQUESTS.get(sender.getUUID());
        if (request != null && request.target().equals(receiver.getUUID())) {
            PENDING_REQUESTS.remove(sender.getUUID());
            Component msg = Component.translatable("poh.trade.cancelled_reason", receiver.getScoreboardName() + " a refusé");
            sender.sendSystemMessage(msg);
            Component msg2 = Component.literal("§7Demande d'échange refusée.");
            receiver.sendSystemMessage(msg2);
        }
    }

    /**
     * Both map entries and the set entry are written before any menu opens, so isInTrade and the
     * tick checks see the session at once. The requester becomes player A.
     */
    private static void startTradeSession(ServerPlayer playerA, ServerPlayer playerB) {
        TradeSession session = new TradeSession(playerA, playerB);
        ACTIVE_SESSIONS.put(playerA.getUUID(), session);
        ACTIVE_SESSIONS.put(playerB.getUUID(), session);
        ALL_SESSIONS.add(session);

        // On ouvre l'interface ChestMenu pour les deux joueurs simultanément
        MutableComponent title = Component.literal("§8Échange: §e" + playerA.getScoreboardName() + " §8& §b" + playerB.getScoreboardName());
        
        // Each provider builds the menu for its own side, bound to that side's container, and
        // hands it to the session through setMenu.
        SimpleMenuProvider provider = new SimpleMenuProvider((id, inv, player) -> {
            TradeMenu menu = new TradeMenu(id, inv, session.getContainerA(), session, true);
            session.setMenu(true, menu);
            return menu;
        }, title);
        
        playerA.openMenu(provider);

        SimpleMenuProvider providerB = new SimpleMenuProvider((id, inv, player) -> {
            TradeMenu menu = new TradeMenu(id, inv, session.getContainerB(), session, false);
            session.setMenu(false, menu);
            return menu;
        }, title);

        playerB.openMenu(providerB);

        // Called only after both openMenu calls, so both menus have been handed to the session by
        // then.
        session.updateMenuStates();
    }

    // --- Event Listeners ---

    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.EntityInteract event) {
        // The interact event fires once per hand; handling only the main hand keeps one click from
        // sending two requests.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (event.getEntity() instanceof ServerPlayer sender && sender.isCrouching()) {
            if (event.getTarget() instanceof ServerPlayer target) {
                // Cancelling stops the normal entity interaction from also running on the
                // shift-click.
                event.setCanceled(true);
                requestTrade(sender, target);
            }
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Runs on every 10th server tick, which is twice a second at 20 ticks per second.
        if (event.getServer().getTickCount() % 10 != 0) return;

        long now = System.currentTimeMillis();
        // This is the same 30-second rule as accept: at now = 45,000 ms, a request stamped 14,000
        // ms is 31,000 ms old and is removed.
        PENDING_REQUESTS.entrySet().removeIf(entry -> (now - entry.getValue().timestamp()) > REQUEST_TIMEOUT_MS);

        // Iterates a snapshot so that sessions can leave ALL_SESSIONS while the loop runs.
        for (TradeSession session : new ArrayList<>(ALL_SESSIONS)) {
            if (!session.isActive()) continue;

            ServerPlayer pA = session.getPlayerA();
            ServerPlayer pB = session.getPlayerB();

            // Short-circuit order matters here: distance is measured only after both players are
            // known to be present, alive and in the same dimension.
            if (pA == null || pB == null || !pA.isAlive() || !pB.isAlive() || !pA.level().dimension().equals(pB.level().dimension()) || pA.distanceToSqr(pB) > MAX_SESSION_DIST_SQ) {
                session.cancel("Distance trop grande entre les deux joueurs (> 7m)");
            }
        }
    }

    @SubscribeEvent
    public void onPlayerDamage(LivingDamageEvent.Post event) {
        // Any damage that is applied to either trader cancels the session.
        if (event.getEntity() instanceof ServerPlayer player) {
            TradeSession session = ACTIVE_SESSIONS.get(player.getUUID());
            if (session != null) {
                session.cancel(player.getScoreboardName() + " a subi des dégâts.");
            }
        }
    }

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TradeSession session = ACTIVE_SESSIONS.get(player.getUUID());
            if (session != null) {
                session.cancel(player.getScoreboardName() + " est mort.");
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only the leaving player's own outgoing request is dropped; requests that target this
            // player stay until they expire.
            PENDING_REQUESTS.remove(player.getUUID());
            TradeSession session = ACTIVE_SESSIONS.get(player.getUUID());
            if (session != null) {
                session.cancel(player.getScoreboardName() + " s'est déconnecté.");
            }
        }
    }
}
