/*
 * Keeps the client's copy of the player's market state in one shared instance: catalog groups with
 * their listings, two slot arrays, the balance and a pending payout. Server data arrives through
 * updateFromNetworkPacket, which parses it on the client main thread, pushes catalog prices into
 * the item registry, then runs the stored onDataUpdated callback. Each player action is sent as a
 * server command over the client connection, and its callback runs after a short fixed delay on
 * the main thread, without waiting for a reply. Static helpers build item stacks from registry ids
 * and price purchases upward and sales downward, unit by unit.
 */
package com.zaldetia.market;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.item.ItemStack;

public class MarketDataService {
    /**
     * The shared instance; the network update writes its fields on the client main thread.
     */
    public static final MarketDataService INSTANCE = new MarketDataService();

    private static final String BASE_URL = "http://203.0.113.10:8888/kubejs/data/";

    /**
     * Each catalog update replaces this list as a whole rather than editing it, so a reference
     * taken before an update keeps the old list.
     */
    public List<CatalogGroup> catalog = new ArrayList<>();
    /**
     * Entries stay null until the first update, and each update replaces the whole array with
     * whatever the parser returns.
     */
    public SasSlot[] sasSlots = new SasSlot[20];
    /**
     * 54 * 5 = 270, the size of the initial vault array.
     */
    public static final int VAULT_SLOTS_MAX = 54 * 5;
    public VaultSlot[] vaultSlots = new VaultSlot[VAULT_SLOTS_MAX];
    /**
     * Set on each update from a long, clamped to the int range.
     */
    public int pendingPayout = 0;
    public long playerBalance = 0;

    /** Accesseurs pratiques pour les 3 monnaies (1 or = 1 000 000 d'unités) */
    public int getGold()   { return (int) (playerBalance / 1_000_000L); }
    /**
     * Splits playerBalance into three parts: 12_345_678 gives 12 gold, 345 silver and 678 bronze.
     * Java remainders keep the sign, so a balance of -1_500 gives 0, -1 and -500.
     */
    public int getSilver() { return (int) ((playerBalance % 1_000_000L) / 1_000L); }
    public int getBronze() { return (int) (playerBalance % 1_000L); }

    /**
     * refreshAsync sets this true, and it goes false only when an update is applied without an
     * exception.
     */
    public boolean isLoading = false;
    public String statusMessage = "";

    /**
     * Runs on the main thread after each applied update; refreshAsync overwrites it on every call.
     */
    public Runnable onDataUpdated = null;

    /**
     * Starting prices. The getters below use a field only while it is positive.
     */
    public long emptyCapsulePrice = 12_000L;
    public long ship1Price        = 839_000L;
    public long ship2Price        = 1_250_000L;

    /**
     * A zero or negative field hands pricing to the item registry's entry for the sphere item.
     */
    public long getEmptyCapsulePrice() {
        return emptyCapsulePrice > 0 ? emptyCapsulePrice : MarketItemRegistry.INSTANCE.getPrice("pocketspheres:pocket_sphere");
    }

    /**
     * The second-ship branch is chosen by case-sensitive substrings: "ship2_hull" or "mk2" selects
     * ship2Price, while "MK2" or null falls through to ship1Price. A non-positive field is
     * replaced by the same constant it starts with.
     */
    public long getShipPrice(String shipId) {
        if (shipId != null && (shipId.contains("ship2") || shipId.contains("mk2") || shipId.contains("mk.ii"))) {
            return ship2Price > 0 ? ship2Price : 1_250_000L;
        }
        return ship1Price > 0 ? ship1Price : 839_000L;
    }

    /**
     * One catalog entry per item id: the cheapest price and its faction, the summed stock, the
     * individual listings, and a one-item display stack built once from the id and name.
     */
    public static class CatalogGroup {
        public String id;
        public String name;
        public int totalStock;
        public int lowestPrice;
        public String cheapestFaction;
        public ItemStack stack;
        public final List<ListingEntry> listings = new ArrayList<>();

        public CatalogGroup(String id, String name, int totalStock, int lowestPrice, String cheapestFaction) {
            this.id = id;
            this.name = name;
            this.totalStock = totalStock;
            this.lowestPrice = lowestPrice;
            this.cheapestFaction = cheapestFaction;
            this.stack = createStack(id, name, 1);
        }

        /**
         * Appends without sorting; finalizeListings must run after the last add for listings to be
         * in price order.
         */
        public void addListing(int count, int unitPrice, String faction) {
            listings.add(new ListingEntry(count, unitPrice, faction));
        }

        public void finalizeListings() {
            // Sorts by ascending unit price. The sort is stable, so listings with equal prices
            // keep the order they were added in.
            listings.sort(Comparator.comparingInt(l -> l.unitPrice));
        }

        /**
         * The quote uses only lowestPrice, floored at 1. It raises the price before charging each
         * unit, so even the first unit costs more than lowestPrice. With lowestPrice 100 and 3
         * units the total is 101 + 102 + 103 = 306, an average of 102. A count of 0 or less gives
         * a total of 0 and an average of 0. A total past the int range is capped at
         * Integer.MAX_VALUE.
         */
        public BulkQuote getQuote(int requestedCount) {
            long currentPrice = Math.max(1L, (long) lowestPrice);
            long totalCost = 0;
            
            for (int i = 0; i < requestedCount; i++) {
                // The step is the rate times the price, rounded, but never under 1. At TARIFF_RATE
                // 0.00001, any price below 150,000 rises by 1, and a price of 200,000 rises by 2,
                // to 200,002.
                currentPrice = currentPrice + Math.max(1L, Math.round(currentPrice * MarketDataService.TARIFF_RATE));
                totalCost += currentPrice;
            }
            
            double avgPrice = requestedCount > 0 ? (double) totalCost / requestedCount : 0;
            // fullStock is always true here, and count echoes the request.
            return new BulkQuote(requestedCount, (int) Math.min(Integer.MAX_VALUE, totalCost), avgPrice, true);
        }
    }

    /**
     * Immutable record of one seller's offer.
     */
    public static class ListingEntry {
        public final int count, unitPrice;
        public final String faction;
        public ListingEntry(int count, int unitPrice, String faction) {
            this.count = count; this.unitPrice = unitPrice; this.faction = faction;
        }
    }

    /**
     * Immutable result of getQuote; its producer has already capped totalCost to the int range.
     */
    public static class BulkQuote {
        public final int count, totalCost;
        public final double avgPrice;
        public final boolean fullStock;
        public BulkQuote(int count, int totalCost, double avgPrice, boolean fullStock) {
            this.count = count; this.totalCost = totalCost;
            this.avgPrice = avgPrice; this.fullStock = fullStock;
        }
    }

    /**
     * One sas slot. The stack is built from id, name and count, and a count of 0 or less is shown
     * as 1.
     */
    public static class SasSlot {
        public int index, count, unitPrice;
        public String id, name;
        public ItemStack stack;
        public SasSlot(int index, String id, String name, int count, int unitPrice) {
            this.index = index; this.id = id; this.name = name; this.count = count;
            this.unitPrice = unitPrice; this.stack = createStack(id, name, count);
        }
    }

    /**
     * Same as SasSlot, without a price.
     */
    public static class VaultSlot {
        public int index, count;
        public String id, name;
        public ItemStack stack;
        public VaultSlot(int index, String id, String name, int count) {
            this.index = index; this.id = id; this.name = name; this.count = count;
            this.stack = createStack(id, name, count);
        }
    }

    public static ItemStack createCapsule(String shipId, String customName, boolean active) {
        // createStack may already mark a sphere full from customName and write its own custom
        // data. The CUSTOM_DATA set at the end replaces that data, and the glint is overwritten
        // from active, so the result follows active alone. If the sphere id is not registered,
        // these components land on a barrier stack.
        ItemStack stack = createStack("pocketspheres:pocket_sphere", customName, 1);
        
        // Applique le nom personnalisé s'il est fourni
        if (customName != null && !customName.isEmpty()) {
            stack.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal(customName));
        }

        // Brillance uniquement si la capsule contient un assemblage
        stack.set(net.minecraft.core.component.DataComponents.ENCHANTMENT_GLINT_OVERRIDE, active);

        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        
        tag.putBoolean("HasPhysicsAssembly", active);
        tag.putBoolean("has_assembly", active);
        // A null shipId becomes one of two fixed markers, chosen by active.
        tag.putString("pirate_ship_capsule", shipId != null ? shipId : (active ? "ship1v925" : "empty"));
        tag.putString("pirate_ship_state", active ? "stored" : "empty");

        // Nom du vaisseau stocké dans les données de la capsule
        if (active && customName != null) {
            tag.putString("VesselName", customName);
            tag.putString("assembly_name", customName);
        }

        stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(tag));
        return stack;
    }

    public static ItemStack createStack(String id, int count) {
        return createStack(id, null, count);
    }

    /**
     * Resolves id in the built-in item registry. An id that fails to parse, is not registered, or
     * makes the lookup throw yields a single barrier item instead.
     */
    public static ItemStack createStack(String id, String name, int count) {
        try {
            net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(id);
            if (rl != null && net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(rl)) {
                net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(rl);
                // Counts of 0 or less become 1.
                ItemStack stack = new ItemStack(item, Math.max(1, count));
                
                // A name equal to the id is not set as a display name.
                if (name != null && !name.isEmpty() && !name.equals(id)) {
                    stack.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal(name));
                }

                // Détecte une capsule pleine d'après son nom
                boolean hasAssembly = false;
                // A sphere counts as full only when its name contains one of the ship words, or
                // "sphere" followed by a colon as in "PocketSphere : name", and neither "vide" nor
                // "empty"; "Empty Sphere" and the plain "Pocket Sphere" stay plain.
                if (id != null && (id.contains("pocket_sphere") || id.contains("pocketspheres"))) {
                    if (name != null) {
                        String lower = name.toLowerCase(java.util.Locale.ROOT);
                        if (lower.contains("airship") || lower.contains("navire") || lower.contains("starter") || 
                            lower.contains("mk.ii") || lower.contains("mk2") || lower.contains("celestial") || 
                            lower.contains("vaisseau") || lower.contains("sphere:") || lower.contains("sphere :")) {
                            // For example, "Navire Vide" contains a ship word but also "vide", so
                            // the sphere stays plain.
                            if (!lower.contains("vide") && !lower.contains("empty")) {
                                hasAssembly = true;
                            }
                        }
                    }
                    
                    if (hasAssembly) {
                        stack.set(net.minecraft.core.component.DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
                        
                        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
                        tag.putBoolean("HasPhysicsAssembly", true);
                        tag.putBoolean("has_assembly", true);
                        // Unlike createCapsule, this writes no pirate_ship_capsule key.
                        tag.putString("pirate_ship_state", "stored");
                        
                        if (name != null) {
                            tag.putString("VesselName", name);
                            tag.putString("assembly_name", name);
                        }
                        
                        stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(tag));
                    }
                }
                
                return stack;
            }
        } catch (Exception ignored) {}
        return new ItemStack(net.minecraft.world.item.Items.BARRIER);
    }

    /**
     * Per-unit price change for quotes and payouts: one hundred-thousandth of the current price,
     * with rounding and a floor of 1 applied at each use.
     */
    public static final double TARIFF_RATE = 0.00001;

    /**
     * Reads the registry price, which each catalog update keeps in step with the latest groups.
     */
    public int getEstimatedSellPrice(String normalizedId) {
        return MarketItemRegistry.INSTANCE.getPrice(normalizedId);
    }

    /**
     * The first unit sells at minPrice, floored at 1. Each later unit is cheaper by the same
     * rounded step getQuote uses, never going below 1. With minPrice 100 and 3 units, the total is
     * 100 + 99 + 98 = 297; a minPrice of 0 or less pays 1 per unit.
     */
    public static long calculateSellPayout(long minPrice, int count) {
        if (count <= 0) return 0;
        long price = Math.max(1L, minPrice);
        long total = 0;
        for (int i = 0; i < count; i++) {
            total += price;
            price = Math.max(1L, price - Math.max(1L, Math.round(price * TARIFF_RATE)));
        }
        return total;
    }

    public void updateFromNetworkPacket(String sastypes, String slots, String vault, long balance, long pendingPayout) {
        // All work is posted to the client main thread, so the fields change there and the
        // callback runs there.
        Minecraft.getInstance().execute(() -> {
            // An exception in any step is swallowed. Steps before it keep their effect, later ones
            // are skipped, isLoading stays true and onDataUpdated is not run.
            try {
                // A null argument leaves that part of the state as it was; balance and payout are
                // always overwritten.
                if (vault  != null) this.vaultSlots = MarketParser.parseVault(vault, null);
                if (slots  != null) this.sasSlots   = MarketParser.parseSas(slots, null);
                if (sastypes != null) {
                    this.catalog = MarketParser.parseCatalog(sastypes);
                    // Runs after the catalog is parsed, so the registry takes its prices from the
                    // new groups.
                    MarketItemRegistry.INSTANCE.updateServerPrices(this.catalog);
                }
                this.playerBalance  = balance;
                // Arrives as a long and is clamped to the int range here.
                this.pendingPayout  = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, pendingPayout));
                this.isLoading = false;
                if (onDataUpdated != null) onDataUpdated.run();
            } catch (Exception e) {}
        });
    }

    // Surcharge acceptant un paiement en attente de type int
    public void updateFromNetworkPacket(String sastypes, String slots, String vault, long balance, int payout) {
        // Widens the int payout and defers to the long form.
        updateFromNetworkPacket(sastypes, slots, vault, balance, (long) payout);
    }

    /**
     * The callback is both stored as onDataUpdated and scheduled after 350 ms. It can therefore
     * run twice: once from the timer and once when the server's update is applied.
     */
    public void refreshAsync(UUID playerUuid, Runnable callback) {
        this.isLoading = true;
        this.onDataUpdated = callback;
        sendCommand("marketsync");
        // Rappel différé exécuté même sans réponse du serveur
        if (callback != null) {
            CompletableFuture.delayedExecutor(350, TimeUnit.MILLISECONDS).execute(() -> Minecraft.getInstance().execute(callback));
        }
    }

    /**
     * Nothing is sent, and no error is reported, while the client has no connection.
     */
    public void sendCommand(String command) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn != null) {
            conn.sendCommand(command);
        }
    }

    /**
     * Each action below sends one command with its arguments joined by single spaces in the given
     * order, then schedules the callback. Local state changes only when a later update arrives.
     */
    public void buy(String norm, int count, Runnable callback) {
        sendCommand("marketbuy " + norm + " " + count);
        scheduleRefresh(callback);
    }

    public void withdraw(int vaultIdx, Runnable callback) {
        sendCommand("marketwithdraw " + vaultIdx);
        scheduleRefresh(callback);
    }

    public void depositTarget(int invIdx, int vaultIdx, int qty, Runnable callback) {
        sendCommand("marketdeposit " + invIdx + " " + vaultIdx + " " + qty);
        scheduleRefresh(callback);
    }

    public void invToVaultTarget(int invIdx, int vaultIdx, int qty, Runnable callback) {
        sendCommand("invtovault " + invIdx + " " + vaultIdx + " " + qty);
        scheduleRefresh(callback);
    }

    public void vaultToInvTarget(int vaultIdx, int invIdx, int qty, Runnable callback) {
        sendCommand("vaulttoinv " + vaultIdx + " " + invIdx + " " + qty);
        scheduleRefresh(callback);
    }

    public void vaultToSasTarget(int vaultIdx, int sasIdx, int qty, Runnable callback) {
        sendCommand("vaulttosas " + vaultIdx + " " + sasIdx + " " + qty);
        scheduleRefresh(callback);
    }

    public void invMove(int from, int to, int qty, Runnable callback) {
        sendCommand("invmove " + from + " " + to + " " + qty);
        scheduleRefresh(callback);
    }

    public void vaultMove(int from, int to, int qty, Runnable callback) {
        sendCommand("vaultmove " + from + " " + to + " " + qty);
        scheduleRefresh(callback);
    }
    public void sasMove(int from, int to, int qty, Runnable callback) {
        sendCommand("sasmove " + from + " " + to + " " + qty);
        scheduleRefresh(callback);
    }
    /**
     * Sends the slot, the count and the extract amount as three separate arguments.
     */
    public void sasWithdrawCount(int idx, int count, int playerExtractAmount, Runnable callback) {
        sendCommand("saswithdrawcount " + idx + " " + count + " " + playerExtractAmount);
        scheduleRefresh(callback);
    }
    public void sasToVaultCount(int idx, int vaultIdx, int count, Runnable callback) {
        sendCommand("sastovaultcount " + idx + " " + vaultIdx + " " + count);
        scheduleRefresh(callback);
    }
    public void claimPayout(Runnable callback) {
        sendCommand("marketclaim");
        scheduleRefresh(callback);
    }
    public void vaultDepositAll(Runnable callback) {
        sendCommand("vaultdepositall");
        scheduleRefresh(callback);
    }
    public void vaultCompact(Runnable callback) {
        sendCommand("vaultcompact");
        scheduleRefresh(callback);
    }
    public void vaultSort(Runnable callback) {
        sendCommand("vaultsort");
        scheduleRefresh(callback);
    }
    public void buyShip(String crateId, Runnable callback) {
        sendCommand("buyshipcapsule " + crateId);
        scheduleRefresh(callback);
    }

    public void sellEmptyCapsule(Runnable callback) {
        sendCommand("sellcapsule");
        scheduleRefresh(callback);
    }

    public void recycleCapsule(Runnable callback) {
        recycleCapsule(null, -1, callback);
    }

    public void recycleCapsule(String shipId, int vesselMass, Runnable callback) {
        // Arguments are sent only with a non-empty id other than "NONE" and a mass of 0 or more.
        // The id is lower-cased, so ("Ship2", 1200) sends "recyclecapsule ship2 1200"; anything
        // else sends the bare command.
        if (shipId != null && !shipId.isEmpty() && !shipId.equals("NONE") && vesselMass >= 0) {
            sendCommand("recyclecapsule " + shipId.toLowerCase(java.util.Locale.ROOT) + " " + vesselMass);
        } else {
            sendCommand("recyclecapsule");
        }
        scheduleRefresh(callback);
    }

    public void convertCapsule(String sourceId, int sourceMass, String destId, int destMass, Runnable callback) {
        // Picks the longest valid form: both pairs, the source pair alone, or no arguments. The
        // destination is dropped whenever the source pair fails its checks.
        if (sourceId != null && !sourceId.isEmpty() && !sourceId.equals("NONE") && sourceMass >= 0 &&
            destId != null && !destId.isEmpty() && !destId.equals("NONE") && destMass >= 0) {
            sendCommand("convertcapsule " + sourceId.toLowerCase(java.util.Locale.ROOT) + " " + sourceMass + " " + destId.toLowerCase(java.util.Locale.ROOT) + " " + destMass);
        } else if (sourceId != null && !sourceId.isEmpty() && !sourceId.equals("NONE") && sourceMass >= 0) {
            sendCommand("convertcapsule " + sourceId.toLowerCase(java.util.Locale.ROOT) + " " + sourceMass);
        } else {
            sendCommand("convertcapsule");
        }
        scheduleRefresh(callback);
    }

    public void convertCapsule(String catalogId, int exportKilos, Runnable callback) {
        // Passes a null destination, so at most the source pair is sent.
        convertCapsule(catalogId, exportKilos, null, -1, callback);
    }
    public void dockTeleport(Runnable callback) {
        sendCommand("dockteleport");
        scheduleRefresh(callback);
    }
    public void dockRecall(Runnable callback) {
        sendCommand("dockrecall");
        scheduleRefresh(callback);
    }
    public void dockScuttle(Runnable callback) {
        sendCommand("dockscuttle");
        scheduleRefresh(callback);
    }

    /**
     * The delay is fixed at 100 ms and does not wait for the server. The callback runs on the main
     * thread, and a null callback schedules nothing.
     */
    private void scheduleRefresh(Runnable callback) {
        if (callback != null) {
            CompletableFuture.delayedExecutor(100, TimeUnit.MILLISECONDS).execute(() -> Minecraft.getInstance().execute(callback));
        }
    }
}
