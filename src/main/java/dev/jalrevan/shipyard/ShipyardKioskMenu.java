/*
 * Builds and serves a server-side chest menu where players buy ships and empty capsules, get the
 * cardboard elytra, dismantle a filled capsule and reach the vault or market. The screen opens
 * from a lectern click, from chat commands, or again after each click on an action icon.
 * openShipyardCapsuleShop reads the balance, pilot level, faction prices and what the player
 * holds, then draws fixed icons into a fresh 54-slot container. KioskMenu turns clicks on those
 * icons into the same calls the commands make, then redraws the screen so balance and hand status
 * stay current.
 */
package dev.jalrevan.shipyard;

import dev.jalrevan.economy.CardboardRescueManager;
import dev.jalrevan.economy.MarketMenuProvider;
import dev.jalrevan.sanctuary.IslandVaultScreen;
import dev.jalrevan.ship.ShipDeploymentListener;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.bus.api.SubscribeEvent;

public class ShipyardKioskMenu {

    // 🕒 [NAUFRAGÉS ÉCONOMIQUES] Échelle de cooldowns progressifs (en secondes)
    // 10s, 1 min, 10 min, 30 min, 1 heure
    private static final int[] EMERGENCY_COOLDOWNS_SEC = {10, 60, 600, 1800, 3600};

    /**
     * Ouvre le menu principal d'assemblage et boutique en capsules de l'Atelier Naval.
     */
    public static void openShipyardCapsuleShop(ServerPlayer player) {
        // A null player gets no menu and no message.
        if (player == null) return;

        // Vérification de sécurité pour s'assurer que le joueur n'est pas dans le Lobby central au moment de cliquer
        if (player.level().dimension().location().getPath().contains("lobby")) {
            // contains() matches any dimension whose path includes "lobby" anywhere, not only one
            // named exactly that.
            player.sendSystemMessage(Component.translatable("poh.shipyard.forbidden_shipyard_is_unavailable"));
            return;
        }

        // 💰 Récupération des finances du joueur
        long bronzeBalance = dev.jalrevan.economy.CurrencyEngine.getPlayerBronzeBalance(player);
        // Splits the bronze total for display only; for example 2,345,678 gives 2 gold, a
        // remainder of 345,678, then 345 silver and 678 bronze.
        long goldUnits = bronzeBalance / 1000000L;
        long remainderAfterGold = bronzeBalance % 1000000L;
        long silverUnits = remainderAfterGold / 1000L;
        long bronzeUnits = remainderAfterGold % 1000L;
        // getInt yields 0 when the key was never set, so a new player is shown as level 1, never
        // 0.
        int pilotLevel = Math.max(1, player.getPersistentData().getInt("pilot_level"));

        // Prices are those of the player's own faction market, which buyShip charges.
        String faction = dev.jalrevan.sanctuary.SanctuaryRegistry.getPlayerFaction(player);

        // Création de l'inventaire du menu de l'Atelier Naval (6 lignes de 9 slots = 54 slots)
        SimpleContainer panel = new SimpleContainer(54);
        // Every slot starts as a blank pane so that unset slots show filler; the setItem calls
        // below overwrite the icon slots.
        for (int i = 0; i < 54; i++) {
            panel.setItem(i, makeItem(Items.GRAY_STAINED_GLASS_PANE, " ", List.of()));
        }

        // 💰 --- PANNEAU DES FINANCES ---
        panel.setItem(1, makeItem(Items.EXPERIENCE_BOTTLE, "§a⭐ Pilot Rank: Level " + pilotLevel, List.of("§7Unlocks access to advanced airships")));
        // Slots 1 to 7 form the top finance row; slot 7 and slot 51 are both close buttons in
        // KioskMenu.
        panel.setItem(3, makeItem(Items.GOLD_NUGGET, "§6🥇 " + goldUnits + " Pièces d'Or", List.of("§7Valeur : 1 000 000 Bronze / unité")));
        panel.setItem(4, makeItem(Items.IRON_NUGGET, "§f🥈 " + silverUnits + " Pièces d'Argent", List.of("§7Valeur : 1 000 Bronze / unité")));

        // The item registry returns AIR for an unknown id, which is why AIR is the test for
        // falling back to a vanilla item.
        net.minecraft.world.item.Item copperNuggetVisual = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("create:copper_nugget"));
        if (copperNuggetVisual == net.minecraft.world.item.Items.AIR) copperNuggetVisual = net.minecraft.world.item.Items.RAW_COPPER;

        panel.setItem(5, makeItem(copperNuggetVisual, "§c🥉 " + bronzeUnits + " Pièces de Bronze", List.of("§6Solde total : " + bronzeBalance + " Bronze")));
        panel.setItem(7, makeItem(Items.BARRIER, "§cFermer", List.of("§7Leave workshop")));

        // 🏷️ Récupération dynamique des prix exacts au marché pour affichage dans la boutique
        long emptyCapsulePrice = ShipyardHdvAssembler.getEmptyCapsulePrice(faction);
        // The sale value is computed from the buy price for a single capsule and appears only in
        // slot 16's lore.
        long emptyCapsuleSellPayout = dev.jalrevan.economy.MarketPricingEngine.calculateSellPayout(emptyCapsulePrice, 1);
        
        // These model ids must match the strings that KioskMenu passes to buyShip for slots 10 and
        // 13, and the ones typed after /buyship.
        long ship1Price = ShipyardHdvAssembler.calculateShipPrice(faction, "ship1v925");
        long ship2Price = ShipyardHdvAssembler.calculateShipPrice(faction, "ship2");

        // --- 🪐 BOUTIQUE DE L'ATELIER NAVAL (Vaisseaux livrés soudés) ---
        panel.setItem(10, makeItem(Items.ENDER_EYE, "§6🔮 Starter Airship (v925)", List.of(
                "§d• Rank: Tier 0 - Beginner",
                "§7• Starter airship v925 (7x8x9). Ready to fly.",
                "§8──────────────────────────",
                "§6• Prix : " + ship1Price + " Bronze",
                "§7(1 Empty PocketSphere + 128 parts at market)",
                bronzeBalance >= ship1Price ? "§a✔ Clic : Commander via /buyship ship1v925" : "§c✖ Fonds insuffisants (" + bronzeBalance + "/" + ship1Price + " 🪙)"
        )));

        // Same registry fallback as the copper nugget, with the vanilla elytra as the icon.
        net.minecraft.world.item.Item elytraDisplay = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("createcardboardthings:cardboard_elytra"));
        if (elytraDisplay == net.minecraft.world.item.Items.AIR) {
            elytraDisplay = Items.ELYTRA;
        }
        // The 300 bronze in this lore is a fixed figure and is not read from the market; the click
        // goes to CardboardRescueManager.
        panel.setItem(11, makeItem(elytraDisplay, "§6🪂 Élytres en Carton", List.of(
                "§d• Rang : Aventurier Débutant",
                "§7• Équipement de vol pour explorer les îles célestes.",
                "§8──────────────────────────",
                "§6• Prix Marché : 300 Bronze",
                "§e• Secours des Naufragés gratuit si sans fonds",
                "§7Commande : /rescueelytra",
                bronzeBalance >= 300 ? "§a✔ Achat disponible (300 🪙)" : "§e⚠ Secours d'urgence disponible (/rescueelytra)"
        )));

        // The level 5 rule only picks the icon and lore here; a click on slot 13 calls buyShip
        // whether or not this flag is set.
        boolean unlockedPremium2 = pilotLevel >= 5;
        panel.setItem(13, makeItem(unlockedPremium2 ? Items.ENDER_EYE : Items.BARRIER, "§6🔮 Celestial Airship Mk.II", List.of(
                "§d• Rank: Tier 1 Aerostat (Premium)",
                "§7• Custom airship (13x7x5) designed for exploration.",
                "§8──────────────────────────",
                pilotLevel >= 5 ? "§a⭐ Rank: Level 5 (Unlocked)" : "§c🔒 Rank: Level 5 required (Current: " + pilotLevel + ")",
                "§6• Prix : " + ship2Price + " Bronze",
                "§7(1 Empty PocketSphere + 99 parts at market)",
                unlockedPremium2 && bronzeBalance >= ship2Price ? "§a✔ Clic : Commander via /buyship ship2" : "§7Fonds insuffisants"
        )));
        
        panel.setItem(16, makeItem(Items.ENDER_EYE, "§b⚪ PocketSphere (Vide)", List.of(
                "§d• Rank: Crafting / Capture",
                "§7• Captures and stores any airship in flight.",
                "§8──────────────────────────",
                "§a• Market Purchase: " + emptyCapsulePrice + " Bronze",
                "§e• Market Sale: " + emptyCapsuleSellPayout + " Bronze",
                "§7Commande : /buyship empty_capsule ou /sellcapsule",
                bronzeBalance >= emptyCapsulePrice ? "§a✔ Click: Buy from market" : "§c✖ Fonds insuffisants"
        )));

        // --- 🔨 BLOC 2 : ATELIER DE DÉMANTÈLEMENT ET RECYCLAGE (Ligne 3) ---
        for (int i = 0; i < 9; i++) {
            // Row 3 (slots 18 to 26) is a blue separator and carries no action.
            panel.setItem(18 + i, makeItem(Items.BLUE_STAINED_GLASS_PANE, "§9─", List.of()));
        }

        panel.setItem(31, makeItem(Items.ANVIL, "§b♻️ DISMANTLING & RECYCLING WORKSHOP", List.of(
                "§eDismantles any sealed airship into its original blocks.",
                "§aAll materials deposited into your Island Vault!",
                "§fYour capsule turns back into an ⚪ Empty Capsule."
        )));

        // Bouton de recyclage vers le Coffre de lîle (en main ou affichage statut)
        boolean hasFullCapsuleInFist = ShipDeploymentListener.isCapsuleFull(player.getMainHandItem()) 
                                    || ShipDeploymentListener.isCapsuleFull(player.getOffhandItem());

        // Hand contents are read once while drawing, so this status is only as fresh as the last
        // redraw; each action click triggers one.
        panel.setItem(38, makeItem(hasFullCapsuleInFist ? Items.HEART_OF_THE_SEA : Items.ORANGE_STAINED_GLASS_PANE, 
                hasFullCapsuleInFist ? "§6🔵 Capsule Detected in Hand" : "§6⚠ Aucune Capsule Pleine en Main", 
                List.of(hasFullCapsuleInFist ? "§a✔ Ready for dismantling" : "§7Hold a filled capsule in hand")));

        panel.setItem(40, makeItem(hasFullCapsuleInFist ? Items.HOPPER : Items.GRAY_DYE,
                hasFullCapsuleInFist ? "§a♻️ DISMANTLE AIRSHIP & EMPTY INTO VAULT" : "§7♻️ Dismantler Inactive", List.of(
                "§e▶ Extracts ALL blocks and mechanisms",
                "§a▶ Transfers to Island Vault",
                "§7Commande : /recycleship"
        )));

        // Accès direct au coffre de l'île
        panel.setItem(42, makeItem(Items.CHEST, "§6📦 Open Island Vault", List.of(
                "§eDirectly opens your multi-page secure vault",
                "§7Command: /vault"
        )));

        // Bouton de l'Hôtel des Ventes Célestes
        panel.setItem(47, makeItem(Items.GOLD_INGOT, "§6🏛️ Celestial Exchange (AH)", List.of("§7Buy or sell materials with the community")));
        // Every slot not given an action in KioskMenu.clicked, including these labels, ignores
        // clicks.
        panel.setItem(51, makeItem(Items.BARRIER, "§cClose Workshop", List.of()));

        // Ouvre le menu
        player.openMenu(new net.minecraft.world.SimpleMenuProvider((id, inv, p) -> {
            // The panel built above becomes the menu's container, so its slots 0 to 53 are exactly
            // the icons drawn here.
            return new KioskMenu(id, inv, panel);
        }, Component.translatable("poh.shipyard.shipyard_workshop_pocketspheres_recycling")));
    }

    /**
     * Helper local pour créer une ItemStack formatée esthétiquement avec son nom et sa description.
     */
    private static ItemStack makeItem(Item item, String name, List<String> lore) {
        // Every item gets a custom name, even the " " filler, while lore is attached only when at
        // least one line is given.
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        if (!lore.isEmpty()) {
            List<Component> loreList = new ArrayList<>();
            for (String line : lore) {
                loreList.add(Component.literal(line));
            }
            stack.set(DataComponents.LORE, new ItemLore(loreList));
        }
        return stack;
    }

    /**
     * These are instance methods, so they fire only once an instance of this class is registered
     * on the event bus.
     */
    @SubscribeEvent
    public void onPlayerInteractBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        // Only server-side players go on; the client copy of the event returns here and leaves the
        // interaction alone.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        net.minecraft.world.level.Level level = event.getLevel();
        net.minecraft.core.BlockPos pos = event.getPos();

        if (level.getBlockState(pos).is(net.minecraft.world.level.block.Blocks.LECTERN)) {
            // A lectern standing on a lapis block counts as a workshop anywhere in the world.
            boolean isAtelierNaval = level.getBlockState(pos.below()).is(net.minecraft.world.level.block.Blocks.LAPIS_BLOCK);

            // Pupitre situé à proximité de l'île du joueur (12 blocs autour du point x, z - 2)
            dev.jalrevan.sanctuary.SanctuaryRegistry.IslandData island = dev.jalrevan.sanctuary.SanctuaryRegistry.getPlayerIsland(player);
            boolean nearOwnIsland = false;
            if (island != null) {
                // The test area is a 25 by 25 square centred two blocks north of the island point;
                // for an island at (100, 50) and a lectern at (110, 60), dx is 10 and dz is |60 -
                // 48| = 12, so it qualifies.
                int dx = Math.abs(pos.getX() - island.x());
                int dz = Math.abs(pos.getZ() - (island.z() - 2));
                nearOwnIsland = dx <= 12 && dz <= 12;
            }

            if (isAtelierNaval || nearOwnIsland) {
                // The event is cancelled for both hands so the lectern's own use never runs, but
                // the menu opens only on the main-hand event, so one click opens it once.
                event.setCanceled(true);
                if (event.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND) openShipyardCapsuleShop(player);
            }
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(net.neoforged.neoforge.event.RegisterCommandsEvent event) {
        com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> dispatcher = event.getDispatcher();

        // Each of the three literals is a separate root command with the same action.
        for (String cmd : java.util.List.of("kiosk", "shipshop", "ateliernaval")) {
            dispatcher.register(net.minecraft.commands.Commands.literal(cmd)
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        openShipyardCapsuleShop(player);
                        return 1;
                    }));
        }

        dispatcher.register(net.minecraft.commands.Commands.literal("recycleship")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    // The command always returns 1, whatever the recycler did.
                    ShipCapsuleRecycler.recycleShipCapsule(player);
                    return 1;
                }));

        // 💰 Commande de vente des capsules vides
        for (String sellCmd : java.util.List.of("sellcapsule", "sellemptycapsule", "vendrecapsule")) {
            dispatcher.register(net.minecraft.commands.Commands.literal(sellCmd)
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        // Like /recycleship, these three aliases report success whatever the sale
                        // does.
                        ShipyardHdvAssembler.sellEmptyCapsule(player);
                        return 1;
                    }));
        }

        // 🚀 Commande d'achat d'Aérostats soudés
        dispatcher.register(net.minecraft.commands.Commands.literal("buyship")
                .then(net.minecraft.commands.Commands.argument("model", com.mojang.brigadier.arguments.StringArgumentType.string())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            String model = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "model");
                            // A result of 0 marks a failed purchase as an unsuccessful command, so
                            // callers checking the result can tell it apart.
                            return ShipyardHdvAssembler.buyShip(player, model) ? 1 : 0;
                        })));
    }

    /**
     * The workshop as a chest whose slots 0 to 53 are icons: no click moves them. An order, the dismantler or a door
     * does what its lore says, through the code of the matching command, and the workshop is drawn again. Slots 54
     * to 89 are the player's own inventory.
     */
    public static class KioskMenu extends ChestMenu {
        public KioskMenu(int containerId, Inventory playerInventory, Container container) {
            // Six rows give container slots 0 to 53, and ChestMenu adds the player inventory after
            // them, so any id from 54 up belongs to the player.
            super(MenuType.GENERIC_9x6, containerId, playerInventory, container, 6);
        }

        @Override
        public void clicked(int slotId, int button, ClickType clickType, Player player) {
            if (!(player instanceof ServerPlayer sp)) return;
            // Negative ids, such as the one for a click outside the window, also go to vanilla
            // handling here.
            if (slotId < 0 || slotId >= 54) {
                // Own inventory as usual, but a shift-click would put the stack among the icons and a double click
                // would gather them.
                if (clickType != ClickType.QUICK_MOVE && clickType != ClickType.PICKUP_ALL) super.clicked(slotId, button, clickType, player);
                return;
            }
            // Only a plain click or a shift-click starts an action; drags, hotbar swaps, throws
            // and others do nothing, and since super is never called for slots 0 to 53, no icon
            // can be taken.
            if (clickType != ClickType.PICKUP && clickType != ClickType.QUICK_MOVE) return;
            // Slots 10, 11, 13, 16 and 40 run their action and fall through to the redraw; 42 and
            // 47 open another screen and 7 and 51 close, all returning so that no redraw replaces
            // them.
            switch (slotId) {
                case 10 -> ShipyardHdvAssembler.buyShip(sp, "ship1v925");
                case 11 -> CardboardRescueManager.executeRescueOrBuy(sp);
                case 13 -> ShipyardHdvAssembler.buyShip(sp, "ship2");
                case 16 -> ShipyardHdvAssembler.buyShip(sp, "empty_capsule");
                case 40 -> ShipCapsuleRecycler.recycleShipCapsule(sp);
                case 42 -> { IslandVaultScreen.openIslandVaultScreen(sp, 0); return; }
                case 47 -> { MarketMenuProvider.openAllInOneMarket(sp, 0, null, null); return; }
                case 7, 51 -> { sp.closeContainer(); return; }
                default -> { return; }
            }
            // Reopening builds a new menu with the updated balance, prices and hand status instead
            // of changing this one in place.
            openShipyardCapsuleShop(sp);
        }
    }
}
