/*
 * Draws the 54-slot, six-row trade screen for one side of a session. It reads everything from a
 * TradeSession and writes display stacks into that player's own container. Each player's grid
 * keeps their real offer in the left four columns and holds decoration everywhere else. The slot
 * constants are the shared map of the layout that isOfferSlot and isMirrorSlot test against.
 * refreshMenuDisplay has to run for a side after each session change, because the mirror columns
 * and money panels are copies of the partner's state rather than live views.
 */
package dev.jalrevan.trade;

import dev.jalrevan.economy.CurrencyEngine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * Design de la GUI d'échange (layout 54 slots, 6 rangées).
 */
public class TradeMenuHelper {

    // ─── Slots offre du joueur (modifiables chez lui) ─────
    public static final int[] OFFER_SLOTS = {0, 1, 2, 3, 9, 10, 11, 12, 18, 19, 20, 21};

    // ─── Slots miroir (ce que le partenaire offre) ───────
    public static final int[] MIRROR_SLOTS = {5, 6, 7, 8, 14, 15, 16, 17, 23, 24, 25, 26};

    /**
     * Left half of the money row (row 3): the gold, silver and bronze buttons plus the reset and
     * summary sunflower, all driven by the viewer's own offer.
     */
    public static final int SLOT_GOLD            = 27;
    public static final int SLOT_SILVER          = 28;
    public static final int SLOT_BRONZE          = 29;
    public static final int SLOT_RESET_MONEY     = 30;

    /**
     * Right half of the money row shows the partner's offer split into denominations, for reading
     * only; slot 31 between the halves holds a separator pane.
     */
    public static final int SLOT_PARTNER_GOLD    = 32;
    public static final int SLOT_PARTNER_SILVER  = 33;
    public static final int SLOT_PARTNER_BRONZE  = 34;
    public static final int SLOT_PARTNER_TOTAL   = 35;

    /**
     * Row 4 is centred on SLOT_STATUS. Panes 37–39 take their colour from the viewer's lock, and
     * panes 41, 43 and 44 around 42 take theirs from the partner's lock.
     */
    public static final int SLOT_MY_READY        = 36; // Bouton de verrouillage

    public static final int SLOT_STATUS          = 40; // Bouton validation/statut central
    public static final int SLOT_PARTNER_READY   = 42; // Indicateur de verrouillage du partenaire

    /**
     * Bottom row centre, between padding panes 46–48 and 50–52, with player heads at 45 and 53.
     */
    public static final int SLOT_CANCEL          = 49;

    /**
     * Linear scan of the twelve offer slots; separators, controls and mirror slots all return
     * false.
     */
    public static boolean isOfferSlot(int s) {
        for (int x : OFFER_SLOTS) if (x == s) return true;
        return false;
    }

    public static boolean isMirrorSlot(int s) {
        for (int x : MIRROR_SLOTS) if (x == s) return true;
        return false;
    }

    /**
     * Takes a container slot number, not an index into OFFER_SLOTS. Adding 5 moves from columns
     * 0–3 to columns 5–8 of the same row, e.g. slot 12 (row 1, column 3) maps to 17 (row 1, column
     * 8).
     */
    public static int getMirrorForOffer(int offerIndex) {
        return offerIndex + 5;
    }

    /**
     * Rebuilds every non-offer slot of one grid; isPlayerA decides which container, player and
     * flags count as "mine" and which as the partner's. The viewer's own offer slots are never
     * written, so the items they placed stay where they are.
     */
    public static void refreshMenuDisplay(TradeSession session, boolean isPlayerA) {
        Container myGrid = isPlayerA ? session.getContainerA() : session.getContainerB();
        Container partnerGrid = isPlayerA ? session.getContainerB() : session.getContainerA();
        ServerPlayer me = isPlayerA ? session.getPlayerA() : session.getPlayerB();
        ServerPlayer partner = isPlayerA ? session.getPlayerB() : session.getPlayerA();
        
        boolean myReady = isPlayerA ? session.isReadyA() : session.isReadyB();
        boolean partnerReady = isPlayerA ? session.isReadyB() : session.isReadyA();
        boolean myConfirmed = isPlayerA ? session.isConfirmedA() : session.isConfirmedB();
        
        long myOffer = isPlayerA ? session.getMoneyOfferA() : session.getMoneyOfferB();
        long partnerOffer = isPlayerA ? session.getMoneyOfferB() : session.getMoneyOfferA();
        
        // Read fresh on each redraw, so the gold tooltip and the head at 45 show the current
        // wallet, not the amount offered.
        long myMoneyBalance = CurrencyEngine.getPlayerBronzeBalance(me);

        // 1. Draw Separator Column details
        ItemStack sepItem = makeItem(Items.GRAY_STAINED_GLASS_PANE, Component.literal("§8│"), List.of());
        myGrid.setItem(4, sepItem);
        myGrid.setItem(13, sepItem);
        myGrid.setItem(22, sepItem);
        myGrid.setItem(31, sepItem);

        // 2. Synchronise item slots (A mirrors B's actual offer live, visually)
        for (int x : OFFER_SLOTS) {
            // Copying keeps the mirror from sharing the partner's mutable ItemStack, and writing
            // EMPTY clears the mirror slot once the partner removes the item.
            int mirrorX = getMirrorForOffer(x);
            ItemStack partnerOfferedStack = partnerGrid.getItem(x);
            myGrid.setItem(mirrorX, partnerOfferedStack.isEmpty() ? ItemStack.EMPTY : partnerOfferedStack.copy());
        }

        // 3. Money Controls Left Column ( slots 27, 28, 29, 30 )
        myGrid.setItem(SLOT_GOLD, makeItem(Items.GOLD_NUGGET, Component.translatable("poh.trade.currency_gold"),
                List.of(Component.literal("§aClic Gauche: +1 Or (1M Bronze)"),
                        Component.literal("§cClic Droit: -1 Or"),
                        Component.literal("§7Solde dispo: ").append(CurrencyEngine.formatCurrencyComponent(myMoneyBalance)))));

        myGrid.setItem(SLOT_SILVER, makeItem(Items.IRON_NUGGET, Component.translatable("poh.trade.currency_silver"),
                List.of(Component.literal("§aClic Gauche: +1 Argent (1k Bronze)"),
                        Component.literal("§cClic Droit: -1 Argent"))));

        myGrid.setItem(SLOT_BRONZE, makeItem(Items.COPPER_INGOT, Component.translatable("poh.trade.currency_bronze"),
                List.of(Component.literal("§aClic Gauche: +100 Bronze"),
                        Component.literal("§cClic Droit: -100 Bronze"))));

        myGrid.setItem(SLOT_RESET_MONEY, makeItem(Items.SUNFLOWER, Component.translatable("poh.trade.currency_offered"),
                List.of(CurrencyEngine.formatCurrencyComponent(myOffer),
                        Component.literal("§8──────────────────"),
                        Component.literal("§eClic: Réinitialiser à 0 🪙"))));

        // 4. Right Column (Partner Money) ( slots 32, 33, 34, 35 )
        long pGold = partnerOffer / 1000000L;
        // Offer in bronze split at 1,000,000 per gold and 1,000 per silver: 1,234,567 gives gold
        // 1, silver 234,567 / 1000 = 234, bronze 567.
        long pSilver = (partnerOffer % 1000000L) / 1000L;
        long pBronze = partnerOffer % 1000L;

        myGrid.setItem(SLOT_PARTNER_GOLD, makeItem(Items.GOLD_NUGGET, Component.literal("§6🪙 " + pGold + " Or"),
                List.of(Component.literal("§7Offre du partenaire"))));

        myGrid.setItem(SLOT_PARTNER_SILVER, makeItem(Items.IRON_NUGGET, Component.literal("§f🪙 " + pSilver + " Argent"),
                List.of(Component.literal("§7Offre du partenaire"))));

        myGrid.setItem(SLOT_PARTNER_BRONZE, makeItem(Items.COPPER_INGOT, Component.literal("§c🪙 " + pBronze + " Bronze"),
                List.of(Component.literal("§7Offre du partenaire"))));

        myGrid.setItem(SLOT_PARTNER_TOTAL, makeItem(Items.GOLD_BLOCK, Component.translatable("poh.trade.partner_offered"),
                List.of(CurrencyEngine.formatCurrencyComponent(partnerOffer),
                        Component.literal("§aReçu au terme de l'échange"))));

        // 5. Dynamic Lock buttons & indicators
        Item statusPane = myReady ? Items.LIME_STAINED_GLASS_PANE : Items.RED_STAINED_GLASS_PANE;
        // Button wording flips between lock and unlock; the three panes beside it turn lime while
        // the viewer is locked, red otherwise.
        myGrid.setItem(SLOT_MY_READY, makeItem(myReady ? Items.LIME_CONCRETE : Items.RED_CONCRETE,
                Component.translatable(myReady ? "poh.trade.btn_locked" : "poh.trade.btn_lock"),
                List.of(Component.literal(myReady ? "§eClic pour déverrouiller" : "§7Clic pour verrouiller votre offre"))));
        myGrid.setItem(37, makeItem(statusPane, Component.literal("§8│"), List.of()));
        myGrid.setItem(38, makeItem(statusPane, Component.literal("§8│"), List.of()));
        myGrid.setItem(39, makeItem(statusPane, Component.literal("§8│"), List.of()));
        
        Item statusPanePartner = partnerReady ? Items.LIME_STAINED_GLASS_PANE : Items.RED_STAINED_GLASS_PANE;
        myGrid.setItem(41, makeItem(statusPanePartner, Component.literal("§8│"), List.of()));
        // Partner indicator uses wool instead of concrete and depends only on partnerReady.
        myGrid.setItem(SLOT_PARTNER_READY, makeItem(partnerReady ? Items.LIME_WOOL : Items.RED_WOOL,
                Component.translatable(partnerReady ? "poh.trade.partner_ready" : "poh.trade.partner_waiting"),
                List.of(Component.literal(partnerReady ? "§aOffre partenaire figée" : "§7En cours de sélection"))));
        myGrid.setItem(43, makeItem(statusPanePartner, Component.literal("§8│"), List.of()));
        myGrid.setItem(44, makeItem(statusPanePartner, Component.literal("§8│"), List.of()));

        // 6. Validation (Slot 40)
        if (myReady && partnerReady) {
            // Confirmation is offered only once both sides are locked; after this viewer confirms,
            // the emerald becomes a nether star while waiting for the partner. Every other state
            // shows the clock.
            myGrid.setItem(SLOT_STATUS, makeItem(myConfirmed ? Items.NETHER_STAR : Items.EMERALD,
                    Component.translatable(myConfirmed ? "poh.trade.btn_confirmed" : "poh.trade.btn_confirm"),
                    List.of(Component.literal(myConfirmed ? "§aEn attente du partenaire..." : "§e§lCLIQUEZ POUR VALIDER !"),
                            Component.literal("§7L'échange s'exécutera immédiatement."))));
        } else {
            myGrid.setItem(SLOT_STATUS, makeItem(Items.CLOCK, Component.translatable("poh.trade.waiting_lock"),
                    List.of(Component.literal("§7Les deux joueurs doivent verrouiller"),
                            Component.literal("§7leur offre respective."))));
        }

        // 7. Heads (Slot 45 for you, Slot 53 for partner)
        myGrid.setItem(45, makeItem(Items.PLAYER_HEAD, Component.literal("§b👤 " + me.getScoreboardName()),
                List.of(Component.literal("§7Votre solde: ").append(CurrencyEngine.formatCurrencyComponent(myMoneyBalance)))));
        
        // One padding stack is reused for all six slots around the cancel barrier.
        ItemStack pane = makeItem(Items.GRAY_STAINED_GLASS_PANE, Component.literal("§8🔒 Sécurisé"), List.of());
        myGrid.setItem(46, pane);
        myGrid.setItem(47, pane);
        myGrid.setItem(48, pane);
        myGrid.setItem(SLOT_CANCEL, makeItem(Items.BARRIER, Component.translatable("poh.trade.btn_cancel"),
                List.of(Component.literal("§7Annuler et récupérer tous les objets"))));
        myGrid.setItem(50, pane);
        myGrid.setItem(51, pane);
        myGrid.setItem(52, pane);

        // The partner's head carries no balance lore, so the viewer sees the partner's offer but
        // not their wallet.
        myGrid.setItem(53, makeItem(Items.PLAYER_HEAD, Component.literal("§6👤 " + partner.getScoreboardName()),
                List.of(Component.literal("§7Partenaire de transaction"))));
    }

    /**
     * Builds a display stack with a custom name. Lore is set only when the list is non-null and
     * non-empty, and it is copied into a new list rather than handing ItemLore the caller's list.
     */
    public static ItemStack makeItem(Item item, Component name, List<Component> lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, name);
        if (lore != null && !lore.isEmpty()) {
            stack.set(DataComponents.LORE, new ItemLore(new ArrayList<>(lore)));
        }
        return stack;
    }
}
