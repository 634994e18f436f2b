/*
 * Builds and runs the faction market as a six-row chest screen on the server. openAllInOneMarket
 * reads the player's faction listings and wallet balance, and draws a fresh container with a
 * header row, a 4×5 page of listings, a purchase panel for the selected listing and sale icons. It
 * also records which listing id sits in each slot. MarketMenu reads those ids and the page on each
 * click, hands buying and selling to MarketTradeController, then calls openAllInOneMarket again.
 * Every click therefore rebuilds the whole screen from current order-book state rather than
 * editing the open one. The command handler only registers informational aliases.
 */
package dev.jalrevan.economy;

import com.mojang.brigadier.CommandDispatcher;

import dev.jalrevan.sanctuary.SanctuaryRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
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
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * 📊 Chest-based faction market interface.
 *
 * Shows a paged item grid, a purchase panel for the selected item
 * and quick-sell information.
 */
public class MarketMenuProvider {

    /**
     * Opens the market contextually for the player. Faction market only.
     */
    public static void openAllInOneMarket(ServerPlayer player, int page, String triggerAction, String selectedItemId) {
        // A null player returns silently, with no message and no menu.
        if (player == null) return;

        // Market is unavailable in lobby dimensions
        String dimPath = player.level().dimension().location().getPath();
        // Any dimension whose path merely contains "lobby" is refused, not only one exact
        // dimension.
        if (dimPath.contains("lobby")) {
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("poh.market.forbidden_market_is_unavailable"));
            return;
        }

        String currentFaction = SanctuaryRegistry.getPlayerFaction(player);
        // Sicuro: crea sempre una nuova lista non-immutabile
        java.util.List<MarketListing> listings = new java.util.ArrayList<>(MarketOrderBook.getListings(currentFaction));

        // Twenty matches the four rows of five grid slots filled below.
        int itemsPerPage = 20;
        // For example, 41 listings give ceil(2.05) = 3 pages, and zero listings still give one
        // empty page because of the max.
        int maxPages = Math.max(1, (int) Math.ceil((double) listings.size() / itemsPerPage));
        // Clamps requested pages into range so callers may pass page ± 1 freely; with 3 pages,
        // page 5 becomes 2 and page -1 becomes 0.
        int actualPage = Math.max(0, Math.min(page, maxPages - 1));

        // 54 slots are six rows of nine, matching GENERIC_9x6 in MarketMenu.
        SimpleContainer container = new SimpleContainer(54);

        // ─────────────────────────────
        // CONTEXTUAL MENU TITLE
        // ─────────────────────────────
        String title = switch (MarketOrderBook.normalizeFaction(currentFaction)) {
            // Any normalized value other than red or gold falls to the third title, which is also
            // used as the window title when the menu opens.
            case "red" -> "§c⚔ Celestial Market (Iron Barony)";
            case "gold" -> "§6👑 Celestial Market (Golden Alliance)";
            default -> "§9🌊 Celestial Market (Tides Brotherhood)";
        };

        // ─────────────────────────────
        // HEADER
        // ─────────────────────────────
        container.setItem(0, makeItem(Items.COMPASS, title,
            List.of(
                "§7Faction exchange with price curve:",
                "§a• Each buy raises price (+1 🪙/ea)",
                "§c• Each sale drops price (-1 🪙/ea)"
            )));

        // Lime or gray only signals whether moving is possible; the click is handled either way
        // and the page is clamped on redraw.
        container.setItem(1, makeItem(
            actualPage > 0 ? Items.LIME_DYE : Items.GRAY_DYE,
            actualPage > 0 ? "§a◀ Previous Page" : "§7First page",
            List.of()));

        // The label shows the next page 1-based, so on index 0 of 3 it reads (2/3).
        container.setItem(2, makeItem(
            actualPage + 1 < maxPages ? Items.LIME_DYE : Items.GRAY_DYE,
            actualPage + 1 < maxPages ? ("§aPage Suivante ▶ (" + (actualPage + 2) + "/" + maxPages + ")") : "§7Last page",
            List.of()));

        // Wallet balance
        long bronzeBalance = CurrencyEngine.getPlayerBronzeBalance(player);

        // Splits bronze into 1000-based denominations: 1,234,567 bronze gives 1 gold, 234 silver
        // and 567 bronze.
        long goldCoins = bronzeBalance / 1000000L;
        long silverCoins = (bronzeBalance % 1000000L) / 1000L;
        long bronzeCoins = bronzeBalance % 1000L;

        container.setItem(6, makeItem(Items.GOLD_INGOT, "§6💰 Your Wealth:",
            List.of(
                "§6• " + goldCoins + " Pièce(s) d'Or",
                "§f• " + silverCoins + " Pièce(s) d'Argent",
                "§c• " + bronzeCoins + " Pièce(s) de Bronze",
                "§7Total : " + bronzeBalance + " Bronze"
            )));

        // Slot 8 is the one MarketMenu closes on.
        container.setItem(8, makeItem(Items.BARRIER, "§cClose Market", List.of("§7Click to exit")));

        // ─────────────────────────────
        // ITEM GRID (4 ROWS OF 5, COLUMNS 0-4, FROM ROW 1)
        // ─────────────────────────────
        int startIndex = actualPage * itemsPerPage;
        // Indexed by container slot, not listing index; slots without a listing stay null, so
        // clicking them changes nothing.
        String[] listingIds = new String[54];
        for (int i = 0; i < itemsPerPage; i++) {
            // i = 7 gives row 2, column 2, slot 20; i = 19 gives slot 40, the last grid slot.
            int row = 1 + i / 5;
            int col = i % 5;
            int slotIndex = row * 9 + col;

            // Past the end of the listings, slots are cleared, so the last page shows only what
            // remains.
            if (startIndex + i < listings.size()) {
                MarketListing ml = listings.get(startIndex + i);
                // Matching is by id, so a null selection marks nothing.
                boolean isSelected = ml.id.equals(selectedItemId);
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(ml.id));
                // An id that resolves to null or air is skipped: the slot stays empty and its
                // listingIds entry stays null.
                if (item != null && item != Items.AIR) {
                    // Both costs come from the current unit price and consecutive-buy count, so
                    // they change after each purchase.
                    long cost1x = MarketPricingEngine.calculateBuyCost(ml.unitPrice, 1, ml.consecutiveBuys);
                    long costStack = MarketPricingEngine.calculateBuyCost(ml.unitPrice, 10, ml.consecutiveBuys);

                    List<String> rightLoreLines = List.of(
                        "§6Cours actuel : §e" + ml.unitPrice + " 🪙/u",
                        "§7Stock in reserve: §f" + ml.count,
                        "§8──────────────────────────",
                        "§aBuy price x1: " + cost1x + " 🪙",
                        "§aBuy price x10: " + costStack + " 🪙",
                        isSelected
                            ? "§a▶ [SELECTED ITEM]"
                            : "§7✔ Click to prepare purchase"
                    );

                    // Falls back to the raw id when the listing has no name.
                    container.setItem(slotIndex, makeItem(item, "§e" + (ml.name != null ? ml.name : ml.id), rightLoreLines));
                    listingIds[slotIndex] = ml.id;
                }
            } else {
                container.setItem(slotIndex, ItemStack.EMPTY);
            }
        }

        // Separator between grid and selection panel (Col 5)
        for (int r = 0; r < 6; r++)
            container.setItem(r * 9 + 5, makeItem(Items.BLACK_STAINED_GLASS_PANE, "§8│", List.of()));

        // Selected item preview (Slot 16 preview, 25 1x, 26 10x, 35 x64)
        MarketListing selectedML = selectedItemId != null
            ? MarketOrderBook.getListing(currentFaction, selectedItemId)
            : null;

        // The selection is looked up afresh from the order book, not from the current page, so it
        // stays shown while the player pages elsewhere.
        if (selectedML != null) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(selectedML.id));
            // A null item falls back to a chest icon for the preview.
            container.setItem(16, makeItem(item != null ? item : Items.CHEST,
                "§e" + (selectedML.name != null ? selectedML.name : selectedML.id),
                List.of("§6Cours unitaire : " + selectedML.unitPrice + " 🪙",
                        "§7Stock disponible : " + selectedML.count)));

            // The three quantities match the buy icons at 25, 26 and 35, which MarketMenu maps to
            // 1, 10 and 64.
            long cost1  = MarketPricingEngine.calculateBuyCost(selectedML.unitPrice, 1,  selectedML.consecutiveBuys);
            long cost10 = MarketPricingEngine.calculateBuyCost(selectedML.unitPrice, 10, selectedML.consecutiveBuys);
            long cost64 = MarketPricingEngine.calculateBuyCost(selectedML.unitPrice, 64, selectedML.consecutiveBuys);
            long newPriceAfter1  = MarketPricingEngine.calculateNewPriceAfterBuy(selectedML.unitPrice, 1,  selectedML.consecutiveBuys);
            long newPriceAfter10 = MarketPricingEngine.calculateNewPriceAfterBuy(selectedML.unitPrice, 10, selectedML.consecutiveBuys);
            long newPriceAfter64 = MarketPricingEngine.calculateNewPriceAfterBuy(selectedML.unitPrice, 64, selectedML.consecutiveBuys);
            container.setItem(25, makeItem(Items.IRON_NUGGET,
                "§aAcheter x1 [" + cost1 + " 🪙]",
                List.of("§7New price: " + newPriceAfter1 + " 🪙")));
            container.setItem(26, makeItem(Items.IRON_INGOT,
                "§aAcheter x10 [" + cost10 + " 🪙]",
                List.of("§7New price: " + newPriceAfter10 + " 🪙")));
            container.setItem(35, makeItem(Items.IRON_BLOCK,
                "§aAcheter x64 [" + cost64 + " 🪙]",
                List.of("§7New price: " + newPriceAfter64 + " 🪙")));
        } else {
            // With no selection the buy slots hold plain panes, and MarketMenu ignores clicks on
            // them.
            container.setItem(16, makeItem(Items.GRAY_STAINED_GLASS_PANE, "§7Select an item", List.of("§8Click an item on the left")));
            container.setItem(25, makeItem(Items.GRAY_STAINED_GLASS_PANE, "§7 ", List.of()));
            container.setItem(26, makeItem(Items.GRAY_STAINED_GLASS_PANE, "§7 ", List.of()));
            container.setItem(35, makeItem(Items.GRAY_STAINED_GLASS_PANE, "§7 ", List.of()));
        }

        // Slot 43 is a drop target: MarketMenu sells the stack on the cursor, and the hopper icon
        // itself never moves.
        container.setItem(43, makeItem(Items.HOPPER, "§6💰 Instant Cash Sale Slot",
            List.of("§eDeposit an item to sell for instant cash!",
                    "§a• Instant credit to your balance",
                    "§c• Price drops by 1 🪙 per unit sold",
                    "§7(Instant execution, no escrow delay)")));

        // This icon and the two below only show command hints; clicking them reaches the default
        // case with a null id and does nothing.
        container.setItem(44, makeItem(Items.GOLD_NUGGET, "§e⚡ Vendre l'objet en Main",
            List.of("§7Tapez §b/marketsell")));

        container.setItem(52, makeItem(Items.CHEST, "§6📦 Vendre Tout l'Inventaire",
            List.of("§7Tapez §b/marketsell all")));

        container.setItem(53, makeItem(Items.WRITABLE_BOOK, "§b💡 Commandes Rapides",
            List.of("§f/marketbuy <item> <nombre>",
                    "§f/marketsell (en main)",
                    "§f/marketsell all (tout l'inventaire)")));

        // The container, page, selection and slot-to-id array are handed to the menu, which reads
        // them on each click.
        player.openMenu(new SimpleMenuProvider(
            (i, inv, p) -> new MarketMenu(i, inv, container, actualPage, selectedItemId, listingIds),
            net.minecraft.network.chat.Component.literal(title)
        ));
    }

    /**
     * Lore is set only when lines are given, so empty lists leave the stack without a lore
     * component.
     */
    private static ItemStack makeItem(Item item, String name, List<String> lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        if (!lore.isEmpty()) {
            List<Component> lines = new ArrayList<>();
            for (String line : lore) lines.add(Component.literal(line));
            stack.set(DataComponents.LORE, new ItemLore(lines));
        }
        return stack;
    }

    /**
     * Registers market alias commands (/hdv, /market, /bourse, /ah) that reply with info messages.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Each alias only sends three translated messages and opens nothing.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        for (String alias : List.of("hdv", "market", "bourse", "ah")) {
            dispatcher.register(
                Commands.literal(alias)
                    .executes(ctx -> {
                        // Returns 1 for a player source; any other source, such as the server
                        // console, gets 0 and no output.
                        if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
                            player.sendSystemMessage(net.minecraft.network.chat.Component
                                .translatable("poh.market.celestial_exchange"));
                            player.sendSystemMessage(net.minecraft.network.chat.Component
                                .translatable("poh.market.remote_access_via_command"));
                            player.sendSystemMessage(net.minecraft.network.chat.Component
                                .translatable("poh.market.visit_the_lectern_on"));
                            return 1;
                        }
                        return 0;
                    })
            );
        }
    }

    /**
     * The market as a chest whose slots 0 to 53 are icons: no click moves them. The dyes page, a listing is selected,
     * the buy icons buy the selection as /marketbuy does, a stack dropped on the sale slot is sold as /marketsell does,
     * and the market is drawn again. Slots 54 to 89 are the player's own inventory.
     */
    public static class MarketMenu extends ChestMenu {
        /**
         * Page and selection describe the screen as drawn, and stay unchanged because every action
         * opens a new menu.
         */
        private final int page;
        private final String selectedItemId;
        /**
         * Is the array filled by openAllInOneMarket, mapping container slots to listing ids.
         */
        private final String[] listingIds;

        public MarketMenu(int containerId, Inventory playerInventory, Container container, int page, String selectedItemId, String[] listingIds) {
            // Six rows give container slots 0–53; the player's inventory follows from 54.
            super(MenuType.GENERIC_9x6, containerId, playerInventory, container, 6);
            this.page = page;
            this.selectedItemId = selectedItemId;
            this.listingIds = listingIds;
        }

        @Override
        public void clicked(int slotId, int button, ClickType clickType, Player player) {
            // Only server players are acted on; any other player returns without effect.
            if (!(player instanceof ServerPlayer sp)) return;
            // Negative ids, such as a click outside the window, and the player's own slots go to
            // default handling.
            if (slotId < 0 || slotId >= 54) {
                // Own inventory as usual, but a shift-click would put the stack among the icons and a double click
                // would gather them.
                if (clickType != ClickType.QUICK_MOVE && clickType != ClickType.PICKUP_ALL) super.clicked(slotId, button, clickType, player);
                return;
            }
            // Only plain clicks and shift-clicks act. Number-key swaps, throws and drags are
            // dropped, and super is never called for slots 0–53, so no icon can be taken.
            if (clickType != ClickType.PICKUP && clickType != ClickType.QUICK_MOVE) return;
            // Defaults keep the current page and selection, so a purchase or sale redraws the same
            // view.
            int target = page;
            String selected = selectedItemId;
            switch (slotId) {
                // May become -1 or exceed the last page; openAllInOneMarket clamps it, so page 0
                // clicking back stays on page 0.
                case 1 -> target = page - 1;
                case 2 -> target = page + 1;
                case 8 -> { sp.closeContainer(); return; }
                case 25, 26, 35 -> {
                    // A buy icon clicked with nothing selected returns without redrawing.
                    if (selected == null) return;
                    MarketTradeController.buyItemBulk(sp, selected, slotId == 25 ? 1 : slotId == 26 ? 10 : 64);
                }
                case 43 -> {
                    // Sells the whole carried stack at its current count; an empty cursor does
                    // nothing.
                    if (getCarried().isEmpty()) return;
                    MarketTradeController.sellItem(sp, getCarried(), getCarried().getCount());
                }
                default -> {
                    // Covers the grid and every remaining icon slot; only slots that hold a
                    // listing id change the selection.
                    if (listingIds[slotId] == null) return;
                    selected = listingIds[slotId];
                }
            }
            // Reopening replaces this menu with one holding the new page, selection and slot map,
            // which also refreshes prices and balance.
            openAllInOneMarket(sp, target, null, selected);
        }
    }
}
