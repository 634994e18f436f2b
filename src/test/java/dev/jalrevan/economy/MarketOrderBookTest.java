/*
 * Writes a red market catalog with two stale listings before the server starts and checks the
 * decayed prices it loads, plus an untouched seeded price in the blue market.
 */
package dev.jalrevan.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;

class MarketOrderBookTest {

    @Test
    void eachWholeDayOfflineDecaysAStalePriceButALongGapCountsOnce() throws Exception {
        // The catalog is written after cleaning and Launcher.start is called directly, because
        // TestHost.start would empty the directory again.
        TestHost.clean();
        long now = System.currentTimeMillis();
        Files.createDirectories(Path.of("config/jalrevan"));
        Files.writeString(Path.of("config/jalrevan/market_catalog_red.json"), "{\"listings\":["
                + "{\"id\":\"minecraft:coal\",\"count\":5,\"unitPrice\":1000,\"lastDecayTime\":" + (now - 60 * 60 * 60 * 1000L) + "},"
                + "{\"id\":\"minecraft:diamond\",\"count\":5,\"unitPrice\":1000,\"lastDecayTime\":" + (now - 40 * MarketOrderBook.ONE_DAY_MS) + "}]}");

        host.Launcher.start();

        MarketListing coal = MarketOrderBook.getListing("red", "minecraft:coal");
        assertEquals(997, coal.unitPrice); // 2.5 days: 1000 x 0.999 = 999, then 999 x 0.999^2 = 997
        assertEquals(2, coal.stagnationDays);
        // The diamond's 40 days offline count as a single day, so its price drops once, to 999.
        assertEquals(999, MarketOrderBook.getListing("red", "minecraft:diamond").unitPrice);
        assertEquals(100, MarketOrderBook.getListing("blue", "minecraft:oak_log").unitPrice); // seeded, no decay
    }
}
