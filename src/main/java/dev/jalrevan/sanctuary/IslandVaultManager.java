package dev.jalrevan.sanctuary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dev.jalrevan.security.CelestialHearthstoneHelper;
import dev.jalrevan.security.SoulboundSecurityListener;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IslandVaultManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(IslandVaultManager.class);

    public static final int PAGE_SIZE = 45; // 5 rangées × 9 colonnes
    public static final int DEFAULT_PAGES = 10; // 10 pages = 450 slots par défaut
    public static final int MAX_SLOTS = PAGE_SIZE * DEFAULT_PAGES; // 450 slots

    private static final File VAULT_FILE = new File("config/jalrevan/player_vaults.json");
    private static final File OLD_VAULT_FILE = new File("kubejs/data/player_vaults.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static class VaultItem extends IslandVaultItem {
        public VaultItem() {
            super();
        }

        public VaultItem(String id, String name, int count, int damage) {
            super(id, name, count, damage, null);
        }

        public VaultItem(String id, String name, int count, int damage, String snbt) {
            super(id, name, count, damage, snbt);
        }
    }

    /**
     * Thin wrapper so callers work with VaultItem; conversion is done by
     * IslandVaultItem.toItemStack.
     */
    public static ItemStack toItemStack(VaultItem vi, HolderLookup.Provider provider) {
        return IslandVaultItem.toItemStack(vi, provider);
    }

    /**
     * Returns null when the base conversion yields null. Otherwise the fields are copied into a
     * VaultItem so the result can be stored in VAULTS.
     */
    public static VaultItem fromItemStack(ItemStack stack, HolderLookup.Provider provider) {
        IslandVaultItem base = IslandVaultItem.fromItemStack(stack, provider);
        if (base == null)
            return null;
        return new VaultItem(base.id, base.name, base.count, base.damage, base.snbt);
    }

    // Cache persistant : UUID -> Liste de VaultItem
    private static final Map<String, List<VaultItem>> VAULTS = new ConcurrentHashMap<>();

    /**
     * Prefers the new config path and falls back to the old kubejs path only when the new file is
     * absent. Loaded entries are merged into the cache with putAll, so existing keys are
     * overwritten but others stay. On any read or parse error the cache keeps its prior content
     * and only the message is logged.
     */
    public static void load() {
        File loadFile = VAULT_FILE.exists() ? VAULT_FILE : OLD_VAULT_FILE;
        if (loadFile.exists()) {
            try (FileReader reader = new FileReader(loadFile)) {
                // The TypeToken names VaultItem, so Gson builds VaultItem instances through their
                // no-arg constructor.
                Type type = new TypeToken<Map<String, List<VaultItem>>>() {
                }.getType();
                Map<String, List<VaultItem>> loaded = GSON.fromJson(reader, type);
                if (loaded != null) {
                    VAULTS.putAll(loaded);
                }
            } catch (Exception e) {
                LOGGER.error("Failed loading player vaults: {}", e.getMessage());
            }
        }
        LOGGER.info("[IslandVault] Loaded {} player vault(s).", VAULTS.size());
    }

    /**
     * Rewrites the whole file with every player's vault. mkdirs creates the config folder on first
     * save. Errors are logged, not rethrown.
     */
    public static void save() {
        try {
            VAULT_FILE.getParentFile().mkdirs();
            File tmp = new File(VAULT_FILE.getPath() + ".tmp");
            try (FileWriter writer = new FileWriter(tmp)) {
                GSON.toJson(VAULTS, writer);
            }
            Files.move(tmp.toPath(), VAULT_FILE.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            LOGGER.error("Failed saving player vaults: {}", e.getMessage());
        }
    }

    /**
     * A null UUID gets a fresh list that is never stored, so changes to it are lost. An unknown
     * UUID gets 450 null slots that are stored in the cache, so later edits to the returned list
     * persist.
     */
    public static List<VaultItem> getPlayerVault(String playerUUID) {
        if (playerUUID == null) return new ArrayList<>();
        return VAULTS.computeIfAbsent(playerUUID, k -> {
            List<VaultItem> list = new ArrayList<>(MAX_SLOTS);
            for (int i = 0; i < MAX_SLOTS; i++) {
                list.add(null);
            }
            return list;
        });
    }

    /**
     * Every call writes the full vault file to disk.
     */
    public static void setPlayerVault(String playerUUID, List<VaultItem> vault) {
        if (playerUUID == null) return;
        VAULTS.put(playerUUID, vault);
        save();
    }

    /**
     * Dépose en masse une liste d'items dans le coffre (avec empilage intelligent)
     */
    public static int depositMultipleItems(ServerPlayer player, List<VaultItem> items) {
        // Returns the number of units actually placed. The vault is saved and the physical chest
        // refreshed once, after all items are processed.
        if (player == null || items == null || items.isEmpty()) return 0;
        String uuid = player.getStringUUID();
        List<VaultItem> vault = getPlayerVault(uuid);

        int totalDeposited = 0;

        for (VaultItem item : items) {
            if (item == null || item.id == null || item.count <= 0) continue;

            int remaining = item.count;

            // Étape 1: Chercher les stacks identiques déjà existants (SAUF si c'est un item équipable unique/avec SNBT)
            if (item.damage == 0 && item.snbt == null) {
                for (VaultItem slotItem : vault) {
                    if (remaining <= 0) break;
                    if (slotItem != null && item.id.equals(slotItem.id) && slotItem.damage == 0 && slotItem.snbt == null && slotItem.count < 64) {
                        int toAdd = Math.min(64 - slotItem.count, remaining);
                        slotItem.count += toAdd;
                        remaining -= toAdd;
                        totalDeposited += toAdd;
                    }
                }
            }

            // Étape 2: Placer les items restants dans les emplacements vides
            while (remaining > 0) {
                // Items take up to 64 per slot, e.g. 150 units become 64, 64 and 22.
                int maxStack = Math.min(remaining, 64);
                int targetSlot = -1;
                for (int i = 0; i < vault.size(); i++) {
                    // Slots with count zero or less count as free, as well as null ones.
                    if (vault.get(i) == null || vault.get(i).count <= 0) {
                        targetSlot = i;
                        break;
                    }
                }

                // With no free slot, the vault grows by one page of 45 null slots, and the first
                // new index becomes the target.
                if (targetSlot == -1) {
                    targetSlot = vault.size();
                    for (int i = 0; i < PAGE_SIZE; i++) {
                        vault.add(null);
                    }
                }

                vault.set(targetSlot, new VaultItem(item.id, item.name, maxStack, item.damage, item.snbt));
                remaining -= maxStack;
                totalDeposited += maxStack;
            }
        }

        setPlayerVault(uuid, vault);
        syncWithPhysicalChest(player);
        return totalDeposited;
    }

    /**
     * Dépose un stack d'items directement dans le coffre (avec empilage intelligent)
     */
    public static boolean depositStack(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) return false;
        VaultItem vi = fromItemStack(stack, player.registryAccess());
        if (vi == null) return false;
        return depositMultipleItems(player, java.util.List.of(vi)) > 0;
    }

    /**
     * Dépose une liste d'ItemStacks dans le coffre (ex: contenu du vaisseau).
     * Utilise l'empilage intelligent via depositMultipleItems.
     * @return le nombre total d'items déposés
     */
    public static int depositShipCargo(ServerPlayer player, java.util.List<ItemStack> stacks) {
        if (player == null || stacks == null || stacks.isEmpty()) return 0;
        java.util.List<VaultItem> items = new java.util.ArrayList<>();
        for (ItemStack stack : stacks) {
            if (stack != null && !stack.isEmpty()) {
                VaultItem vi = fromItemStack(stack, player.registryAccess());
                if (vi != null) items.add(vi);
            }
        }
        return depositMultipleItems(player, items);
    }

    /**
     * Livre des items à un joueur. Tente d'abord l'inventaire, puis le coffre si plein.
     */
    public static void deliverItems(ServerPlayer player, String itemId, int amount) {
        if (player == null || itemId == null || amount <= 0) return;
        // ItemStack is created with the full amount. Inventory.add lowers its count by what it
        // manages to insert, so the count left afterwards is what goes to the vault.
        net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                net.minecraft.resources.ResourceLocation.parse(itemId));
        if (item == null) return;
        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(item, amount);
        boolean fit = player.getInventory().add(stack);
        if (!fit) {
            int remaining = stack.getCount();
            if (remaining > 0) {
                depositMultipleItems(player, java.util.List.of(
                        new VaultItem(itemId, stack.getHoverName().getString(), remaining, stack.getDamageValue())));
                player.sendSystemMessage(Component.translatable("poh.sanctuary.inventory_full_items_transferred"));
            }
        }
    }

    /**
     * Retire jusqu'à count unités (une pile au plus) d'un emplacement du coffre vers l'inventaire du joueur;
     * ce qui n'y tient pas tombe à ses pieds.
     * @return le nombre d'unités retirées
     */
    public static int withdrawToInventory(ServerPlayer player, int slot, int count) {
        List<VaultItem> vault = getPlayerVault(player.getStringUUID());
        VaultItem item = slot >= 0 && slot < vault.size() ? vault.get(slot) : null;
        ItemStack stack = toItemStack(item, player.registryAccess());
        if (stack.isEmpty()) return 0;
        int moved = Math.min(count, Math.min(item.count, stack.getMaxStackSize()));
        stack.setCount(moved);
        item.count -= moved;
        if (item.count <= 0) vault.set(slot, null);
        setPlayerVault(player.getStringUUID(), vault);
        syncWithPhysicalChest(player);
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        return moved;
    }

    /**
     * Dépose le contenu du backpack du joueur dans le Vault.
     * Conserve la barre d'action rapide (slots 0-8 de l'inventaire, slots 36-40 armure/offhand).
     * Ne touche QUE aux slots 9-35, les vide, etc.
     * 
     * @return le nombre total d'items transférés.
     */
    public static int depositPlayerInventory(ServerPlayer player) {
        // Only slots 9 to 35 are read. The hotbar, armour and offhand are never touched.
        if (player == null) return 0;
        Inventory inv = player.getInventory();
        List<VaultItem> itemsToDeposit = new ArrayList<>();

        // Slots 9 à 35 (le backpack complet)
        for (int i = 9; i < 36; i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            // Protect Celestial Hearthstone from vault deposit
            if (CelestialHearthstoneHelper.isHearthstone(stack)) continue;
            VaultItem vi = fromItemStack(stack, player.registryAccess());
            if (vi != null) {
                itemsToDeposit.add(vi);
                // The slot is emptied before the deposit runs, and only for stacks that converted
                // to a VaultItem.
                stack.setCount(0); // On vide le slot directement
            }
        }

        return depositMultipleItems(player, itemsToDeposit);
    }

    /**
     * Fusionne et empile les items identiques de façon compacte dans le coffre.
     * 
     * @return le nombre d'emplacements fusionnés
     */
    public static int compactVault(String playerUUID) {
        // The count is of transfers, not freed slots. Example: slot 0 holds 40 and slot 5 holds 30
        // of the same id and damage. 24 move, slot 0 reaches 64, slot 5 keeps 6, and merges is 1.
        List<VaultItem> vault = getPlayerVault(playerUUID);
        int merges = 0;
        for (int i = 0; i < vault.size(); i++) {
            VaultItem currentSlot = vault.get(i);
            // Full stacks and SNBT items are never merge targets. SNBT items are never sources
            // either.
            if (currentSlot == null || currentSlot.count <= 0 || currentSlot.count >= 64 || currentSlot.snbt != null)
                continue;

            for (int j = i + 1; j < vault.size(); j++) {
                VaultItem nextSlot = vault.get(j);
                if (nextSlot == null || nextSlot.count <= 0 || nextSlot.snbt != null)
                    continue;

                if (currentSlot.id.equals(nextSlot.id) && currentSlot.damage == nextSlot.damage) {
                    int capacity = 64 - currentSlot.count;
                    int taken = Math.min(capacity, nextSlot.count);
                    currentSlot.count += taken;
                    nextSlot.count -= taken;
                    merges++;
                    if (nextSlot.count <= 0) {
                        // Emptied sources become null, so they show as free slots.
                        vault.set(j, null);
                    }
                    if (currentSlot.count >= 64)
                        break;
                }
            }
        }
        setPlayerVault(playerUUID, vault);
        return merges;
    }

    /**
     * Trie tous les items contenus dans le coffre par ordre alphabétique (nom).
     */
    public static void sortVault(String playerUUID) {
        // Empty and null slots are dropped, so items are packed from slot 0 in sorted order.
        List<VaultItem> vault = getPlayerVault(playerUUID);
        List<VaultItem> validItems = new ArrayList<>();
        for (VaultItem vi : vault) {
            if (vi != null && vi.count > 0) {
                validItems.add(vi);
            }
        }
        // Trie par nom, puis par quantité décroissante
        validItems.sort(Comparator.comparing((VaultItem v) -> v.name != null ? v.name.toLowerCase() : v.id)
                .thenComparing((a, b) -> Integer.compare(b.count, a.count)));

        // Reconstruit le coffre
        List<VaultItem> newVault = new ArrayList<>(Math.max(MAX_SLOTS, (validItems.size() / PAGE_SIZE + 1) * PAGE_SIZE));
        for (int i = 0; i < Math.max(MAX_SLOTS, (validItems.size() / PAGE_SIZE + 1) * PAGE_SIZE); i++) {
            newVault.add(i < validItems.size() ? validItems.get(i) : null);
        }
        setPlayerVault(playerUUID, newVault);
    }

    /**
     * Synchronise le contenu virtuel du coffre avec le coffre physique sur l'île.
     * Les protected items n'apparaissent pas dans le coffre physique — ils ne se
     * stockent que dans le coffre virtuel.
     */
    public static void syncWithPhysicalChest(ServerPlayer player) {
        if (player == null)
            return;
        // Players without an island are skipped.
        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(player);
        if (island == null)
            return;

        Level level = player.serverLevel();
        // The physical chest sits one block above the island point and two blocks toward negative
        // Z.
        net.minecraft.core.BlockPos physicalChestPos = new net.minecraft.core.BlockPos(
                island.x(), island.y() + 1, island.z() - 2);

        if (!level.isLoaded(physicalChestPos))
            return; // Ne pas charger un chunk juste pour une synchro

        if (level.getBlockEntity(physicalChestPos) instanceof net.minecraft.world.level.block.entity.ChestBlockEntity chest) {
            List<VaultItem> vault = getPlayerVault(player.getStringUUID());

            // On synchronise les 27 premiers slots du coffre virtuel vers le coffre physique.
            // Les items protégés sont remplacés par du vide dans le coffre physique.
            for (int i = 0; i < Math.min(27, chest.getContainerSize()); i++) {
                ItemStack virtualItem = toItemStack(i < vault.size() ? vault.get(i) : null, player.registryAccess());
                // Do not show protected items in physical chest
                if (!virtualItem.isEmpty() && SoulboundSecurityListener.isProtectedItem(virtualItem)) {
                    chest.setItem(i, ItemStack.EMPTY);
                } else {
                    chest.setItem(i, virtualItem);
                }
            }
        }
    }
}
