/*
 * Data holder for one market offer: item id and name, quantity, seller identity, unit price,
 * creation time, and counters for realignment, decay and consecutive buys, plus a per-key price
 * map.
 */
package dev.jalrevan.economy;

import java.util.HashMap;
import java.util.Map;

public class MarketListing {
    public String id;
    public String name;
    public int count;
    public String sellerUUID;
    public String sellerName;
    public String sellerFaction;
    public long unitPrice;
    public long timestamp;
    public long lastRealign;
    public int stagnationDays = 0;
    public long lastDecayTime = 0;
    public int consecutiveBuys = 0;

    /**
     * Starts empty; neither constructor fills it.
     */
    public Map<String, Long> prices = new HashMap<>();

    /**
     * Leaves every field at its Java default or its initializer, so seller fields stay null here.
     */
    public MarketListing() {
    }

    // Constructeur avec propriétaire (valeurs par défaut COMMUNITY si null)
    public MarketListing(String id, String name, int count, String sellerUUID, String sellerName, String sellerFaction, long unitPrice) {
        this.id = id;
        this.name = name;
        this.count = count;
        // A null seller UUID, name or faction falls back to the community defaults.
        this.sellerUUID = sellerUUID != null ? sellerUUID : "COMMUNITY";
        this.sellerName = sellerName != null ? sellerName : "Global Market";
        this.sellerFaction = sellerFaction != null ? sellerFaction : "neutral";
        this.unitPrice = unitPrice;
        // Creation time in milliseconds, copied into lastRealign and lastDecayTime so all three
        // start equal.
        this.timestamp = System.currentTimeMillis();
        this.lastRealign = this.timestamp;
        this.stagnationDays = 0;
        this.consecutiveBuys = 0;
        this.lastDecayTime = this.timestamp;
    }

    // Annonce du marché global, vendeur COMMUNITY
    public MarketListing(String id, String name, int count, long unitPrice) {
        // Passes the same strings the null fallbacks use, so both constructors give identical
        // community sellers.
        this(id, name, count, "COMMUNITY", "Global Market", "neutral", unitPrice);
    }
}
