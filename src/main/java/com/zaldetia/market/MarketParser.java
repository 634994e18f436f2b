/*
 * Turns JSON strings from the server into market objects. parseCatalog merges listings by id into
 * sorted CatalogGroups. parseSas and parseVault fill fixed-size slot arrays of 20 and 270, leaving
 * empty positions null. All three accept either a bare array or an object holding the array under
 * a key. Parse errors are caught, and whatever was built before the error is returned.
 */
package com.zaldetia.market;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldetia.market.MarketDataService.CatalogGroup;
import com.zaldetia.market.MarketDataService.SasSlot;
import com.zaldetia.market.MarketDataService.VaultSlot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON parser for catalog listings, SAS slots, and Vault inventory.
 */
public class MarketParser {

    /**
     * Parses the JSON catalog payload returned by the server.
     */
    public static List<CatalogGroup> parseCatalog(String json) {
        // Maps each id to one group, so several listings for the same item are combined.
        Map<String, CatalogGroup> lookup = new HashMap<>();
        // A null or empty payload gives an empty list, not null.
        if (json == null || json.isEmpty()) return new ArrayList<>();

        try {
            JsonElement root = JsonParser.parseString(json);
            JsonArray listings;
            if (root.isJsonArray()) {
                listings = root.getAsJsonArray();
            } else if (root.isJsonObject() && root.getAsJsonObject().has("listings")) {
                listings = root.getAsJsonObject().getAsJsonArray("listings");
            } else {
                listings = null;
            }

            if (listings != null) {
                for (JsonElement el : listings) {
                    if (!el.isJsonObject()) continue;
                    JsonObject obj = el.getAsJsonObject();

                    String id = obj.has("id") ? obj.get("id").getAsString() : "";
                    String name = obj.has("name") ? obj.get("name").getAsString() : id;
                    int count = obj.has("count") ? obj.get("count").getAsInt() : 0;

                    // A listing's price comes from "unitPrice", then "price", then the smallest
                    // value in "prices" divided by count. For example, prices {a: 500, b: 300}
                    // with count 4 gives 300 / 4 = 75, and the result is at least 1.
                    int unitPrice = 1;
                    if (obj.has("unitPrice")) {
                        unitPrice = obj.get("unitPrice").getAsInt();
                    } else if (obj.has("price")) {
                        unitPrice = obj.get("price").getAsInt();
                    } else if (obj.has("prices") && obj.get("prices").isJsonObject()) {
                        JsonObject prices = obj.getAsJsonObject("prices");
                        int minPrice = Integer.MAX_VALUE;
                        for (String key : prices.keySet()) {
                            int v = prices.get(key).getAsInt();
                            if (v < minPrice) minPrice = v;
                        }
                        if (minPrice != Integer.MAX_VALUE) {
                            unitPrice = Math.max(1, minPrice / Math.max(1, count));
                        }
                    }

                    String faction = obj.has("sellerFaction") ? obj.get("sellerFaction").getAsString() : "blue";

                    // Listings without an id or with a count of zero or less are skipped. The
                    // first listing seen for an id sets the group's name.
                    if (!id.isEmpty() && count > 0) {
                        CatalogGroup group = lookup.computeIfAbsent(id, k -> new CatalogGroup(id, name, 0, Integer.MAX_VALUE, faction));
                        group.totalStock += count;
                        // Example: two listings of the same id, 3 at 50 from "red" and 2 at 40
                        // from "blue", give totalStock 5, lowestPrice 40 and cheapestFaction
                        // "blue".
                        if (unitPrice < group.lowestPrice) {
                            group.lowestPrice = unitPrice;
                            group.cheapestFaction = faction;
                        }
                        group.addListing(count, unitPrice, faction);
                    }
                }
            }
        } catch (Exception e) {
            // Malformed payload: keep whatever was parsed so far
        }

        // This also runs after a caught error, so listings parsed before a bad element are still
        // finalized and returned.
        List<CatalogGroup> results = new ArrayList<>(lookup.values());
        for (CatalogGroup g : results) {
            g.finalizeListings();
        }
        // The sort ignores case, so names are in alphabetical order whatever their capitals.
        results.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return results;
    }

    /**
     * Parses SAS grid slots payload.
     */
    public static SasSlot[] parseSas(String json, String jsonKey) {
        // Slot positions follow array order: element i fills slot i. Entries after the 20th are
        // ignored, and slots left unfilled stay null.
        SasSlot[] slots = new SasSlot[20];
        if (json == null || json.isEmpty()) return slots;
        try {
            JsonElement root = JsonParser.parseString(json);
            JsonArray array = null;
            if (root.isJsonArray()) {
                array = root.getAsJsonArray();
            } else if (root.isJsonObject() && jsonKey != null && root.getAsJsonObject().has(jsonKey)) {
                array = root.getAsJsonObject().getAsJsonArray(jsonKey);
            }

            if (array != null) {
                for (int i = 0; i < Math.min(20, array.size()); i++) {
                    JsonElement el = array.get(i);
                    if (el == null || !el.isJsonObject()) continue;
                    JsonObject js = el.getAsJsonObject();
                    String id = js.has("id") ? js.get("id").getAsString() : "";
                    String name = js.has("name") ? js.get("name").getAsString() : id;
                    int count = js.has("count") ? js.get("count").getAsInt() : 1;
                    // A missing count or price defaults to 1.
                    int price = js.has("unitPrice") ? js.get("unitPrice").getAsInt() : 1;
                    if (!id.isEmpty()) {
                        slots[i] = new SasSlot(i, id, name, count, price);
                    }
                }
            }
        } catch (Exception e) {
            // ignore errors
        }
        return slots;
    }

    /**
     * Parses Vault inventory grid slots payload.
     */
    public static VaultSlot[] parseVault(String json, String jsonKey) {
        // The array always has 270 entries, and empty slots stay null.
        VaultSlot[] slots = new VaultSlot[270];
        if (json == null || json.isEmpty()) return slots;
        try {
            JsonElement root = JsonParser.parseString(json);
            JsonArray array = null;
            if (root.isJsonArray()) {
                array = root.getAsJsonArray();
            } else if (root.isJsonObject() && jsonKey != null && root.getAsJsonObject().has(jsonKey)) {
                array = root.getAsJsonObject().getAsJsonArray(jsonKey);
            }

            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    JsonElement el = array.get(i);
                    if (el == null || !el.isJsonObject()) continue;
                    JsonObject js = el.getAsJsonObject();
                    String id = js.has("id") ? js.get("id").getAsString() : "";
                    String name = js.has("name") ? js.get("name").getAsString() : id;
                    int count = js.has("count") ? js.get("count").getAsInt() : 1;
                    // An explicit "slot" field overrides the element's position. A later element
                    // with the same slot replaces an earlier one.
                    int slot = js.has("slot") ? js.get("slot").getAsInt() : i;

                    // Slots outside 0 to 269 and entries without an id are dropped.
                    if (!id.isEmpty() && slot >= 0 && slot < 270) {
                        slots[slot] = new VaultSlot(slot, id, name, count);
                    }
                }
            }
        } catch (Exception e) {
            // ignore errors
        }
        return slots;
    }
}
