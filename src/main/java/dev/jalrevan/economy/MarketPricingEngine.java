/*
 * Pure pricing arithmetic used by MarketOrderBook: a linear per-unit price slope for sells and
 * buys, a slope that grows with consecutive buys, a daily decay that speeds up over time, and
 * sales-tax helpers. Each result is kept at or above MIN_PRICE. Sell and buy pairs walk the same
 * per-unit loop, one summing the money and the other returning the final price, so the two always
 * agree. calculateOptimalListingPrice reads a listing's current price from MarketOrderBook and
 * falls back to the recipe-based baseline.
 */
package dev.jalrevan.economy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarketPricingEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger(MarketPricingEngine.class);

    // ── Paramètres de l'économie ──
    public static final long MIN_PRICE = 1L;
    public static final double PRICE_SLOPE_RATE = 0.001;  // Pente de demande linéaire (+0,1% par unité)
    public static final double BUY_STREAK_ACCEL = 0.0001; // Accélération de la pente selon les achats consécutifs
    public static final double SALES_TAX_RATE = 0.05;     // Taxe de vente

    /**
     * Calcule la taxe sur vente arrondie au plus près.
     */
    public static long calculateSellTax(long price) {
        if (price <= 0) return 0L;
        return Math.round(price * SALES_TAX_RATE);
    }

    /**
     * Calcule le montant net perçu par le vendeur après prélèvement de la taxe.
     */
    public static long calculateNetPayout(long price) {
        // A price of 250 nets 237; a price of 1 has zero tax and nets 1, and the MIN_PRICE floor
        // keeps the net at 1 or more.
        if (price <= 0) return 0L;
        long tax = calculateSellTax(price);
        return Math.max(MIN_PRICE, price - tax);
    }

    /**
     * Somme totale versée au vendeur, le prix baissant après chaque unité vendue.
     */
    public static long calculateSellPayout(long price, int quantity) {
        if (quantity <= 0) return 0L;
        long currentPrice = Math.max(MIN_PRICE, price);
        long totalPayout = 0L;
        for (int i = 0; i < quantity; i++) {
            totalPayout += currentPrice;
            double fraction = PRICE_SLOPE_RATE;
            long decrement = Math.max(MIN_PRICE, Math.round(currentPrice * fraction));
            currentPrice = Math.max(MIN_PRICE, currentPrice - decrement);
        }
        return totalPayout;
    }

    /**
     * Repeats the payout loop's decrements without summing; it breaks early once the floor is
     * reached.
     */
    public static long calculateNewPriceAfterSell(long price, int quantity) {
        if (quantity <= 0) return Math.max(MIN_PRICE, price);
        long currentPrice = Math.max(MIN_PRICE, price);
        for (int i = 0; i < quantity; i++) {
            double fraction = PRICE_SLOPE_RATE;
            long decrement = Math.max(MIN_PRICE, Math.round(currentPrice * fraction));
            currentPrice = Math.max(MIN_PRICE, currentPrice - decrement);
            if (currentPrice <= MIN_PRICE) {
                currentPrice = MIN_PRICE;
                break;
            }
        }
        return currentPrice;
    }

    /**
     * The exponent doubles each day, 0.999^(2^(days-1)), capped at 2^25, and the drop is always at
     * least 1. Price 500: day 1 gives floor(499.5)=499; day 3 uses 0.999^4≈0.996, giving 498; by
     * day 11 the factor is about 0.36.
     */
    public static long calculateDecayPrice(long price, int stagnantDays) {
        if (price <= MIN_PRICE || stagnantDays <= 0) {
            return Math.max(MIN_PRICE, price);
        }

        // Courbe de dépréciation exponentielle composée
        int clampedDays = Math.max(0, Math.min(25, stagnantDays - 1));
        double stepMultiplier = Math.pow(0.999, 1 << clampedDays);
        long decayedPrice = (long) Math.floor(price * stepMultiplier);

        return Math.max(MIN_PRICE, price - Math.max(MIN_PRICE, price - decayedPrice));
    }

    /**
     * Unlike selling, the price is raised before each unit is added, so the buyer pays the raised
     * price. Price 100, quantity 2, no streak: 101+102=203, and the new price becomes 102.
     */
    public static long calculateBuyCost(long priceNow, int quantity, int consecutiveBuys) {
        if (quantity <= 0) return 0L;
        long currentPrice = Math.max(MIN_PRICE, priceNow);
        long totalCost = 0L;
        int safeConsecutiveBuys = Math.max(0, consecutiveBuys);
        for (int i = 0; i < quantity; i++) {
            // The streak index grows within the call too, so a large single purchase also steepens
            // its own later units.
            double streakAccel = (safeConsecutiveBuys + i) * BUY_STREAK_ACCEL;
            double fraction = PRICE_SLOPE_RATE * (1.0 + streakAccel);
            long increment = Math.max(MIN_PRICE, Math.round(currentPrice * fraction));
            currentPrice += increment;
            totalCost += currentPrice;
        }
        return totalCost;
    }

    public static long calculateBuyCost(long priceNow, int quantity) {
        return calculateBuyCost(priceNow, quantity, 0);
    }

    public static long calculateNewPriceAfterBuy(long priceNow, int quantity, int consecutiveBuys) {
        if (quantity <= 0) return Math.max(MIN_PRICE, priceNow);
        long currentPrice = Math.max(MIN_PRICE, priceNow);
        int safeConsecutiveBuys = Math.max(0, consecutiveBuys);
        for (int i = 0; i < quantity; i++) {
            double streakAccel = (safeConsecutiveBuys + i) * BUY_STREAK_ACCEL;
            double fraction = PRICE_SLOPE_RATE * (1.0 + streakAccel);
            long increment = Math.max(MIN_PRICE, Math.round(currentPrice * fraction));
            currentPrice += increment;
        }
        return currentPrice;
    }

    public static long calculateNewPriceAfterBuy(long priceNow, int quantity) {
        return calculateNewPriceAfterBuy(priceNow, quantity, 0);
    }

    public static class BuyerPriceResult {
        public final long totalUnitPrice;
        public final long basePrice;
        public final long taxAmount;
        public final double taxRate;
        public final boolean isEnemy;

        public BuyerPriceResult(long totalUnitPrice, long basePrice, long taxAmount, double taxRate, boolean isEnemy) {
            this.totalUnitPrice = totalUnitPrice;
            this.basePrice = basePrice;
            this.taxAmount = taxAmount;
            this.taxRate = taxRate;
            this.isEnemy = isEnemy;
        }
    }

    /**
     * Returns the base price, floored at MIN_PRICE, with zero tax and isEnemy false, whatever the
     * factions given.
     */
    public static BuyerPriceResult calculateBuyerPrice(long basePrice, String buyerFaction, String sellerFaction) {
        long safeBasePrice = Math.max(MIN_PRICE, basePrice);
        return new BuyerPriceResult(safeBasePrice, safeBasePrice, 0L, 0.0, false);
    }

    public static long getDefaultBaselinePrice(String itemId) {
        return RecipeCostEvaluator.getInitialStartingPrice(itemId);
    }

    /**
     * A listing's current price takes priority; a missing listing or a non-positive price falls
     * back to the recipe-based baseline.
     */
    public static long calculateOptimalListingPrice(String buyerId, String itemId, String faction) {
        MarketListing l = MarketOrderBook.getListing(faction, itemId);
        if (l != null && l.unitPrice > 0L) {
            return l.unitPrice;
        }
        return getDefaultBaselinePrice(itemId);
    }
}
