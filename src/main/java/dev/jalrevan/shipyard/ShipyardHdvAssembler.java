/*
 * Sells airships and empty pocket sphere capsules for bronze, pricing them from the buyer's
 * faction market and handing the result over as a pocket sphere item. calculateShipPrice adds the
 * empty-capsule price to the price of each catalog component, using the market listing when one is
 * set and the baseline price otherwise. buyShip checks the dimension, the ship model, the pilot
 * rank and the balance, then deducts bronze, records the purchases in the order book, delivers
 * through deliverShipCapsule and pushes market data to the client. sellEmptyCapsule does the
 * reverse for one unfilled capsule. The overloads without a faction argument use "blue".
 */
package dev.jalrevan.shipyard;

import dev.jalrevan.economy.CurrencyEngine;
import dev.jalrevan.economy.MarketListing;
import dev.jalrevan.economy.MarketOrderBook;
import dev.jalrevan.economy.MarketPricingEngine;
import dev.jalrevan.sanctuary.SanctuaryMenuNetworkSync;
import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.jalrevan.ship.ShipDeploymentListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public class ShipyardHdvAssembler {

    /**
     * One planned purchase from a single listing: how many units to take, their unit and base
     * prices, and the seller's identity and faction.
     */
    public record PurchaseStep(
        MarketListing listing,
        int take,
        int unitPrice,
        int unitBase,
        String sellerUUID,
        String sellerFaction,
        String name
    ) {}

    /**
     * A ship quote; in this class it is only built by getShipHDVQuote.
     */
    public record HDVQuote(
        boolean hasRecipe,
        boolean allAvailable,
        int rawCost,
        int finalPrice,
        List<ShipComponentCatalog.ComponentRequirement> missing,
        List<PurchaseStep> plan
    ) {}

    private static class SimulatedListing {
        MarketListing orig;
        String id;
        int count;
        int unitPrice;
        String sellerUUID;
        String sellerFaction;
        String name;

        SimulatedListing(MarketListing orig, String id, int count, int unitPrice, String sellerUUID, String sellerFaction, String name) {
            this.orig = orig;
            this.id = id;
            this.count = count;
            this.unitPrice = unitPrice;
            this.sellerUUID = sellerUUID;
            this.sellerFaction = sellerFaction;
            this.name = name;
        }
    }

    /**
     * A listing counts only if it exists and its unitPrice is above zero. Otherwise the price is
     * 1200, so a listing priced at 0 still yields 1200.
     */
    public static long getEmptyCapsulePrice(String faction) {
        MarketListing listing = MarketOrderBook.getListing(faction, "pocketspheres:pocket_sphere");
        if (listing != null && listing.unitPrice > 0) {
            return listing.unitPrice;
        }
        return 1200L; // Default price
    }

    // Compatibilité : prix pour la faction "blue" par défaut (pour les méthodes non-faction-aware)
    public static long getEmptyCapsulePrice() {
        return getEmptyCapsulePrice("blue");
    }

    /**
     * Total = capsule price + calculateBuyCost(unit price, count) for each component. With no
     * catalog entry for shipId, only the capsule price is returned.
     */
    public static long calculateShipPrice(String faction, String shipId) {
        long cost = getEmptyCapsulePrice(faction);
        List<ShipComponentCatalog.ComponentRequirement> comps = ShipComponentCatalog.getComponents(shipId);
        if (comps != null) {
            for (ShipComponentCatalog.ComponentRequirement comp : comps) {
                MarketListing listing = MarketOrderBook.getListing(faction, comp.id());
                long price;
                if (listing != null && listing.unitPrice > 0) {
                    price = listing.unitPrice;
                } else {
                    // This is reached when the faction has no listing for the part or the
                    // listing's price is zero or negative.
                    price = MarketPricingEngine.getDefaultBaselinePrice(comp.id());
                }
                cost += MarketPricingEngine.calculateBuyCost(price, comp.count());
            }
        }
        return cost;
    }

    // Compatibilité : prix pour la faction "blue" par défaut
    public static long calculateShipPrice(String shipId) {
        return calculateShipPrice("blue", shipId);
    }

    /**
     * Both rawCost and finalPrice carry the same computed price. hasRecipe and allAvailable are
     * fixed to true, and the missing and plan lists are empty.
     */
    public static HDVQuote getShipHDVQuote(String shipId, String faction) {
        long finalPrice = calculateShipPrice(faction, shipId);
        return new HDVQuote(
            true,
            true,
            (int) finalPrice,
            (int) finalPrice,
            Collections.emptyList(),
            Collections.emptyList()
        );
    }

    public static boolean executeShipHDVPurchase(ServerPlayer player, HDVQuote quote) {
        return true; // Always reports success without doing anything
    }

    public static boolean buyShip(ServerPlayer player, String shipId) {
        if (player == null) return false;
        // Purchases are refused in any dimension whose path contains "lobby".
        if (player.level().dimension().location().getPath().contains("lobby")) {
            player.sendSystemMessage(Component.translatable("poh.shipyard.forbidden_shipyard_is_unavailable"));
            return false;
        }

        String faction = SanctuaryRegistry.getPlayerFaction(player);
        long balance = CurrencyEngine.getPlayerBronzeBalance(player);
        // getInt yields 0 when the tag is absent, so a player with no recorded level is treated as
        // level 1.
        int pilotLevel = Math.max(1, player.getPersistentData().getInt("pilot_level"));

        // "empty_capsule" and "empty", in any case, both buy a bare capsule priced by
        // getEmptyCapsulePrice. That path skips the model and rank checks below.
        if (shipId.equalsIgnoreCase("empty_capsule") || shipId.equalsIgnoreCase("empty")) {
            long cost = getEmptyCapsulePrice(faction);
            if (balance >= cost) {
                CurrencyEngine.deductPlayerBronze(player, cost);
                // The order book records one pocket sphere bought from the faction's market,
                // matching the price just charged.
                MarketOrderBook.recordPurchase(faction, "pocketspheres:pocket_sphere", 1);

                // Passing "empty_capsule" makes deliverShipCapsule build a plain stack, so the
                // name and level given here are not used on it.
                deliverShipCapsule(player, "empty_capsule", "PocketSphere Vierge", 1);
                player.sendSystemMessage(Component.literal("§a✔ Empty PocketSphere purchased (" + cost + " Bronze) !"));
                SanctuaryMenuNetworkSync.sendMarketSyncData(player);
                return true;
            } else {
                player.sendSystemMessage(Component.literal("§c❌ Insufficient funds (" + cost + " Bronze required)."));
                return false;
            }
        }

        List<ShipComponentCatalog.ComponentRequirement> comps = ShipComponentCatalog.getComponents(shipId);
        // getComponents falls back to the starter's parts for any key, so an id that names no model is refused here.
        if (comps == null || !dev.jalrevan.ship.ShipModelRegistry.contains(shipId)) {
            player.sendSystemMessage(Component.literal("§c❌ Unknown airship: " + shipId));
            return false;
        }

        // Only "ship2" (in any case) needs pilot level 5, and creative-mode players skip the
        // check.
        boolean isCelestialShip = shipId.equalsIgnoreCase("ship2");
        if (isCelestialShip && pilotLevel < 5) {
            if (!player.isCreative()) {
                player.sendSystemMessage(Component.translatable("poh.shipyard.pilot_rank_level_5"));
                return false;
            }
        }

        // The price is computed the same way calculateShipPrice quotes it, so the charge matches
        // what getShipHDVQuote reports.
        long cost = calculateShipPrice(faction, shipId);
        boolean isStarterShip = shipId.equalsIgnoreCase("ship1v925") || shipId.equalsIgnoreCase("starter");
        if (balance < cost) {
            player.sendSystemMessage(Component.literal("§c❌ Insufficient funds (" + balance + "/" + cost + " Bronze required)."));
            return false;
        }

        // Bronze is taken before anything is recorded or delivered, after the balance check above.
        CurrencyEngine.deductPlayerBronze(player, cost);

        // One capsule plus each component's count is recorded, the same parts the price was built
        // from.
        MarketOrderBook.recordPurchase(faction, "pocketspheres:pocket_sphere", 1);
        for (ShipComponentCatalog.ComponentRequirement comp : comps) {
            MarketOrderBook.recordPurchase(faction, comp.id(), comp.count());
        }

        // Every ship other than "ship2" gets the starter name and a required level of 1.
        String shipName = isCelestialShip ? "Celestial Airship Mk.II" : "Starter Airship (v925)";
        int requiredLevel = isCelestialShip ? 5 : 1;
        deliverShipCapsule(player, shipId, shipName, requiredLevel);

        player.sendSystemMessage(Component.literal("§a✔ Airship built and delivered (" + cost + " Bronze) !"));
        SanctuaryMenuNetworkSync.sendMarketSyncData(player);
        return true;
    }

    public static boolean sellEmptyCapsule(ServerPlayer player) {
        if (player == null) return false;

        // -1 marks "no slot found" and is checked after the scan.
        int emptySlotIndex = -1;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.isEmpty()) continue;

            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Slots are scanned in order and the first unfilled stack is taken. Any item whose
            // registry id contains "pocket_sphere" counts, not only the exact pocketspheres id.
            if (id != null && id.toString().contains("pocket_sphere")) {
                if (!ShipDeploymentListener.isCapsuleFull(stack)) {
                    emptySlotIndex = i;
                    break;
                }
            }
        }

        if (emptySlotIndex == -1) {
            player.sendSystemMessage(Component.translatable("poh.shipyard.no_empty_pocketsphere_found"));
            return false;
        }

        String faction = SanctuaryRegistry.getPlayerFaction(player);
        MarketListing listing = MarketOrderBook.getListing(faction, "pocketspheres:pocket_sphere");
        // Same price rule as getEmptyCapsulePrice: the listing price if above zero, otherwise
        // 1200. The payout is then derived from it by calculateSellPayout for one unit.
        long unitPrice = (listing != null && listing.unitPrice > 0) ? listing.unitPrice : 1200L;
        long payout = MarketPricingEngine.calculateSellPayout(unitPrice, 1);

        // The item is removed from the slot found during the scan before the payout is credited.
        player.getInventory().getItem(emptySlotIndex).shrink(1);
        CurrencyEngine.givePlayerBronze(player, payout);

        // The sale is logged to the faction's order book under the pocket sphere id.
        MarketOrderBook.recordSale(faction, "pocketspheres:pocket_sphere", "PocketSphere (Vide)", 1);

        player.sendSystemMessage(Component.literal("§a✔ Empty PocketSphere sold on market for " + payout + " Bronze !"));
        SanctuaryMenuNetworkSync.sendMarketSyncData(player);
        return true;
    }

    public static void deliverShipCapsule(ServerPlayer player, String shipId, String shipName, int requiredLevel) {
        if (player == null) return;

        // The same two aliases as in buyShip, in any case, select a bare capsule with id and state
        // "empty".
        boolean isEmpty = shipId.equalsIgnoreCase("empty_capsule") || shipId.equalsIgnoreCase("empty");
        String capsuleId = isEmpty ? "empty" : shipId;
        String state = isEmpty ? "empty" : "stored";
        String prefix = isEmpty ? "§b" : "§6";
        String displayTitle = isEmpty ? "⚪ PocketSphere (Vide)" : "🔮 PocketSphere : " + shipName;

        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("pocketspheres:pocket_sphere"));
        // An unregistered id resolves to air, so an ender eye is used in its place.
        ItemStack capsuleStack = new ItemStack(item != Items.AIR ? item : Items.ENDER_EYE, 1);

        // Empty capsules get no name, lore or data, so they stack like any plain pocket sphere.
        if (!isEmpty) {
            // A stack size of 1 keeps each ship capsule and its owner data in a separate stack.
            capsuleStack.set(DataComponents.MAX_STACK_SIZE, 1);
            List<Component> loreList = new ArrayList<>();
            loreList.add(Component.literal("§8─────────────────────────────────"));
            loreList.add(Component.translatable("poh.shipyard.sealed_naval_pocketsphere_containing"));
            if (requiredLevel > 1) {
                loreList.add(Component.literal("§6⭐ Required Pilot Rank: Level " + requiredLevel));
            }
            loreList.add(Component.translatable("poh.shipyard.rightclick_deploy_airship_and"));
            loreList.add(Component.translatable("poh.shipyard.bound_to_captain_protected"));
            loreList.add(Component.literal("§8─────────────────────────────────"));
            capsuleStack.set(DataComponents.LORE, new ItemLore(loreList));
            capsuleStack.set(DataComponents.CUSTOM_NAME, Component.literal(prefix + displayTitle));
            capsuleStack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);

            // This comparison is case-sensitive, unlike the checks in buyShip. Only these two
            // exact ids are marked as starter and get tier "tier_0_free".
            boolean isStarter = capsuleId.equals("ship1v925") || capsuleId.equals("premiervaisseau");
            CompoundTag nbt = new CompoundTag();
            // Each value is written under two keys, and both spellings are kept.
            nbt.putBoolean("HasPhysicsAssembly", true);
            nbt.putBoolean("has_assembly", true);
            nbt.putString("VesselName", shipName);
            nbt.putString("assembly_name", shipName);
            nbt.putString("pirate_ship_capsule", capsuleId);
            nbt.putString("pirate_ship_state", state);
            nbt.putBoolean("is_starter", isStarter);
            nbt.putString("pirate_ship_tier", isStarter ? "tier_0_free" : "tier_1");
            nbt.putInt("required_level", requiredLevel);

            // The owner's UUID and scoreboard name are stored with a soulbound flag, binding the
            // capsule to the buyer.
            nbt.putString("owner_uuid", player.getUUID().toString());
            nbt.putString("owner_name", player.getScoreboardName());
            nbt.putBoolean("soulbound", true);
            
            capsuleStack.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));
        }

        // When the inventory has no room, the capsule is dropped into the world at the player
        // instead of being lost.
        if (!player.getInventory().add(capsuleStack)) {
            player.drop(capsuleStack, false);
        }
    }
}
