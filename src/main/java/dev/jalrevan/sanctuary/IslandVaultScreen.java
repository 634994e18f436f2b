/*
 * Shows a player's vault as a 54-slot chest page and turns clicks on it into vault operations.
 * Each page holds 45 consecutive vault slots plus a bottom row of nine control icons. It opens
 * when the player right-clicks a chest on an iron block or near their island. IslandVaultMenu
 * blocks normal item movement in the page, calls IslandVaultManager for the clicked action, and
 * then rebuilds the page through openIslandVaultScreen. The command aliases only send the player a
 * translated message.
 */
package dev.jalrevan.sanctuary;

import com.mojang.brigadier.CommandDispatcher;

import dev.jalrevan.economy.MarketMenuProvider;
import dev.jalrevan.security.CelestialHearthstoneHelper;
import dev.jalrevan.shipyard.ShipyardKioskMenu;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class IslandVaultScreen {

    public static void openIslandVaultScreen(ServerPlayer player, int page) {
        if (player == null)
            return;

        String uuid = player.getStringUUID();
        List<IslandVaultManager.VaultItem> vault = IslandVaultManager.getPlayerVault(uuid);

        // Negative pages become 0, so "previous" on page 0 (which asks for -1) stays on the first
        // page.
        int p = Math.max(0, page);
        int maxSlotId = -1;
        // Scans from the end to find the highest occupied index, which decides how many pages
        // exist beyond the default ten.
        for (int i = vault.size() - 1; i >= 0; i--) {
            if (vault.get(i) != null && vault.get(i).count > 0) {
                maxSlotId = i;
                break;
            }
        }
        // The cast to double keeps the division from truncating before ceil. An empty vault gives
        // maxSlotId -1, so ceil(0/45)=0 and max(10,0)=10 pages; a last occupied index of 500 gives
        // ceil(501/45)=12 pages.
        int maxPages = Math.max(IslandVaultManager.DEFAULT_PAGES, (int) Math.ceil((maxSlotId + 1) / (double) IslandVaultManager.PAGE_SIZE));
        // Clamps a page past the end to the last page, for example page 15 with 10 pages shows
        // page 9; this also stops "next page" from running off the end.
        if (p >= maxPages) p = maxPages - 1;

        // Page p starts at global index p*45, so on page 2 slot i shows vault index 90+i.
        int startSlot = p * IslandVaultManager.PAGE_SIZE;

        // 54 slots match the 9x6 menu: 0-44 for vault items and 45-53 for controls.
        final SimpleContainer pageContainer = new IslandVaultContainer(54);

        for (int i = 0; i < IslandVaultManager.PAGE_SIZE; i++) {
            int globalIdx = startSlot + i;
            IslandVaultManager.VaultItem vi = globalIdx < vault.size() ? vault.get(globalIdx) : null;

            if (vi != null && vi.count > 0) {
                // The icon is a fresh stack built from the stored record; the lore added below
                // changes only this display copy, not the vault data.
                ItemStack iconStack = IslandVaultManager.toItemStack(vi, player.registryAccess());
                if (!iconStack.isEmpty()) {
                    // These lines are added after any lore the item already has, so its own
                    // description stays at the top.
                    List<String> loreLines = java.util.List.of(
                        "§6Stock actuel : " + vi.count + " units",
                        "§7Emplacement global : #" + (globalIdx + 1),
                        "§8\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500",
                        "§a▶ Left-Click: Take stack",
                        "§e▶ Right-Click: Take 1 unit"
                    );

                    java.util.List<net.minecraft.network.chat.Component> existingLore = new java.util.ArrayList<>();
                    ItemLore existingItemLore = iconStack.get(DataComponents.LORE);
                    if (existingItemLore != null) {
                        existingLore.addAll(existingItemLore.lines());
                    }
                    for (String line : loreLines) {
                        existingLore.add(net.minecraft.network.chat.Component.literal(line));
                    }

                    iconStack.set(DataComponents.LORE, new ItemLore(existingLore));
                    pageContainer.setItem(i, iconStack);
                } else {
                    pageContainer.setItem(i, ItemStack.EMPTY);
                }
            } else {
                // Empty or zero-count slots show a pane labelled with their 1-based global index.
                ItemStack free = makeItem(Items.GRAY_STAINED_GLASS_PANE, "§8[ Slot Libre #" + (globalIdx + 1) + " ]",
                        java.util.List.of("§7Emplacement disponible", "§e▶ Click: Deposit held item"));
                pageContainer.setItem(i, free);
            }
        }

        // Page precedente
        pageContainer.setItem(45, makeItem(p > 0 ? Items.LIME_DYE : Items.GRAY_DYE, 
            p > 0 ? "§a◀ Previous Page (" + p + ")" : "§7First Page", java.util.List.of()));

        // Deposer l'inventaire entier
        pageContainer.setItem(46, makeItem(Items.CHEST, "§b📦 Deposit Entire Backpack", 
            java.util.List.of("§eTransfers backpack to empty slots.", "§7(Keeps hotbar 1 to 9)")));

        // Deposer l'item en main uniquement
        pageContainer.setItem(47, makeItem(Items.HOPPER, "§6📥 Deposit Held Item", 
            java.util.List.of("§7Places held item in the first free slot")));

        // Compacter les coffres
        pageContainer.setItem(48, makeItem(Items.SLIME_BALL, "§a🔄 Compacter / Empiler", 
            java.util.List.of("§7Merges incomplete stacks of identical items")));

        // Info globale
        // Counts non-empty slots across the whole vault, not units.
        long usedSlots = vault.stream().filter(vi -> vi != null && vi.count > 0).count();
        // Capacity is pages times 45, for example 10 pages give 450 slots; the used count is
        // occupied slots, not units.
        pageContainer.setItem(49, makeItem(Items.BOOK, "§6📖 Page " + (p + 1) + " / " + maxPages, 
            java.util.List.of(
                "§e• Capacity: " + (maxPages * IslandVaultManager.PAGE_SIZE) + " emplacements",
                "§e• Stored items: " + usedSlots + " occupied slots",
                "§8\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500",
                "§b▶ Click: Go to next page"
            )));

        // Tri alphabetique
        pageContainer.setItem(50, makeItem(Items.COMPARATOR, "§d🔍 Sort Alphabetically", 
            java.util.List.of("§7Methodically sorts your entire storage vault")));

        // Port & Flotte
        pageContainer.setItem(51, makeItem(Items.COMPASS, "§9⚓ Shipyard & Fleet", 
            java.util.List.of("§7Quick Access")));

        // Enchere & Exchange
        pageContainer.setItem(52, makeItem(Items.GOLD_INGOT, "§6🏛️ Celestial Exchange (AH)", 
            java.util.List.of("§7Browse listings and global market")));

        // Page suivante
        pageContainer.setItem(53, makeItem(p + 1 < maxPages ? Items.LIME_DYE : Items.GRAY_DYE, 
            p + 1 < maxPages ? "§aPage Suivante ▶ (" + (p + 2) + ")" : "§7Last Page", java.util.List.of()));

        // p is reassigned above, so the lambda needs an effectively final copy of it.
        final int shownPage = p;
        // The menu is built around the page container filled above; the provider's player argument
        // is not used.
        player.openMenu(new SimpleMenuProvider((syncId, inv, p2) -> new IslandVaultMenu(syncId, inv, pageContainer, shownPage),
                Component.literal("§6📦 Sanctuary Vault §e[ Page " + (p + 1) + "/" + maxPages + " ]")));
    }

    /**
     * Lore is set only when lines are given, so controls called with an empty list get just a
     * name.
     */
    private static ItemStack makeItem(net.minecraft.world.item.Item item, String name, java.util.List<String> lore) {
        ItemStack s = new ItemStack(item);
        s.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        if (!lore.isEmpty()) {
            java.util.List<net.minecraft.network.chat.Component> comps = new java.util.ArrayList<>();
            for (String l : lore) {
                comps.add(net.minecraft.network.chat.Component.literal(l));
            }
            s.set(DataComponents.LORE, new ItemLore(comps));
        }
        return s;
    }

    @SubscribeEvent
    public void onPlayerInteractBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        net.minecraft.world.level.Level level = event.getLevel();
        net.minecraft.core.BlockPos pos = event.getPos();

        // Any chest over an iron block opens the vault, island or not; chests without one count
        // only if they are within 6 blocks on X and Z of the island vault point.
        if (level.getBlockState(pos).is(Blocks.CHEST)) {
            boolean hasIronBase = level.getBlockState(pos.below()).is(Blocks.IRON_BLOCK);
            SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(player);
            
            boolean isPersonal = false;
            if (island != null) {
                int dx = Math.abs(pos.getX() - island.x());
                // The reference point (x, z-2) matches the column where IslandVaultManager places
                // the physical chest; height is not checked.
                int dz = Math.abs(pos.getZ() - (island.z() - 2));
                if (dx <= 6 && dz <= 6) {
                    isPersonal = true;
                }
            }

            if (hasIronBase || isPersonal) {
                // Cancelling stops the normal chest interface, so only the vault page opens.
                event.setCanceled(true);
                openIslandVaultScreen(player, 0);
            }
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // All four aliases are registered with the same handler.
        java.util.List<String> aliases = java.util.List.of("coffre", "vault", "islandvault", "safe");

        for (String alias : aliases) {
            dispatcher.register(Commands.literal(alias)
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    // Sources that are not players, such as the console, get result 0.
                    if (source.getEntity() instanceof ServerPlayer player) {
                        player.sendSystemMessage(
                                Component.translatable("poh.sanctuary.island_vault_open_the"));
                        return 1;
                    }
                    return 0;
                }));
        }
    }

    /**
     * The page as a chest whose slots 0 to 53 are icons: no click moves them. A click does what the lore says,
     * through IslandVaultManager, and the page is drawn again. Slots 54 to 89 are the player's own inventory.
     */
    public static class IslandVaultMenu extends ChestMenu {
        /**
         * The shown page maps clicked slots to global vault indices and is the starting point for
         * page navigation.
         */
        private final int page;

        public IslandVaultMenu(int containerId, Inventory playerInventory, Container container, int page) {
            // Six rows give container slots 0-53; the player inventory follows at 54-89.
            super(MenuType.GENERIC_9x6, containerId, playerInventory, container, 6);
            this.page = page;
        }

        @Override
        public void clicked(int slotId, int button, ClickType clickType, Player player) {
            if (!(player instanceof ServerPlayer sp)) return;
            // Negative ids (clicks outside the window) and inventory slots go here.
            if (slotId < 0 || slotId >= 54) {
                // Own inventory as usual, except that a shift-click deposits the stack; a double click would
                // gather icons, so it does nothing.
                if (slotId >= 54 && clickType == ClickType.QUICK_MOVE) {
                    // Shift-clicking an inventory stack sends it to the vault instead of the
                    // normal quick-move into the icon slots.
                    deposit(sp, slots.get(slotId).getItem());
                    openIslandVaultScreen(sp, page);
                } else if (clickType != ClickType.PICKUP_ALL) {
                    super.clicked(slotId, button, clickType, player);
                }
                return;
            }
            int target = page;
            if (slotId < IslandVaultManager.PAGE_SIZE) {
                // A carried stack dropped on any vault slot goes through the normal deposit path,
                // which fills matching stacks and then the first free slot, not necessarily the
                // clicked one.
                if (!getCarried().isEmpty()) deposit(sp, getCarried());
                else if (clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE)
                    IslandVaultManager.withdrawToInventory(sp, page * IslandVaultManager.PAGE_SIZE + slotId, clickType == ClickType.PICKUP && button == 1 ? 1 : 64);
            } else {
                switch (slotId) {
                    case 45 -> target = page - 1;
                    case 46 -> IslandVaultManager.depositPlayerInventory(sp);
                    case 47 -> deposit(sp, sp.getMainHandItem());
                    case 48 -> IslandVaultManager.compactVault(sp.getStringUUID());
                    // The book and the right arrow both go forward; the page clamp keeps the last
                    // page in place.
                    case 49, 53 -> target = page + 1;
                    case 50 -> IslandVaultManager.sortVault(sp.getStringUUID());
                    // These return without redrawing so that the newly opened menu is not replaced
                    // by the vault page.
                    case 51 -> { ShipyardKioskMenu.openShipyardCapsuleShop(sp); return; }
                    case 52 -> { MarketMenuProvider.openAllInOneMarket(sp, 0, null, null); return; }
                    default -> { return; }
                }
            }
            openIslandVaultScreen(sp, target);
        }

        /** Puts the stack in the vault and takes what went in out of it; the hearthstone stays with the player, as in deposit-all. */
        private static void deposit(ServerPlayer player, ItemStack stack) {
            // The stack shrinks by the number of units the vault reports as deposited, so the
            // player keeps only what was not taken.
            if (!CelestialHearthstoneHelper.isHearthstone(stack)) stack.shrink(IslandVaultManager.depositShipCargo(player, List.of(stack)));
        }
    }

    /**
     * A plain SimpleContainer of the given size, used as the page's 54 slots.
     */
    public static class IslandVaultContainer extends SimpleContainer {
        public IslandVaultContainer(int size) {
            super(size);
        }
    }
}
