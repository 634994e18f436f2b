package com.zaldetia.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.sanctuary.IslandVaultManager;
import host.Launcher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;

class CelestialMarketScreenTest {

    /** The market screen sits at left 33, top 56 in the 640 x 360 window; hotbar slot i is drawn at 311 + 18 i, 160. */
    @Test
    void catalogBuyTransfersInstantSaleAndShipyardFromTheScreen() {
        Launcher host = TestHost.start("--client");
        ServerPlayer alice = host.join("Alice");
        host.handle("/faction choose red");
        host.handle("op");
        host.handle("/givemoney 5000000");
        host.handle("give minecraft:cobblestone 10"); // hotbar slot 1
        host.handle("give minecraft:diamond 3"); // hotbar slot 2
        host.tick(20);
        host.handle("/menu");
        host.handle("screen"); // drawn once: Dismantle is off while its slot is empty, until a frame shows the capsule dropped there
        alice.received.clear();

        host.handle("click 50 135"); // the first catalog entry, left click: buy 1
        host.handle("click 335 165"); // pick up the cobblestone
        host.handle("click 305 205"); // drop it on vault slot 5
        host.handle("click 353 165"); // pick up the diamonds
        host.handle("click 230 120"); // drop them on the instant cash sale
        host.handle("click 481 118"); // buy the starter airship
        host.handle("click 335 165"); // pick up its capsule (slot 1, free again)
        host.handle("click 490 140"); // into the dismantling slot
        host.handle("click 540 143"); // Dismantle

        List<String> got = alice.received;
        assertTrue(got.get(0).contains("Achat réussi : 1x minecraft:acacia_log"), got.toString());
        IslandVaultManager.VaultItem moved = IslandVaultManager.getPlayerVault(alice.getStringUUID()).get(5);
        assertEquals("minecraft:cobblestone", moved.id);
        assertEquals(10, moved.count);
        assertTrue(alice.getInventory().getItem(2).isEmpty());
        assertTrue(got.get(1).startsWith("[Alice] Sold 3 x Diamond for"), got.toString());
        assertTrue(got.get(2).contains("Airship built and delivered"), got.toString());
        assertTrue(got.stream().anyMatch(l -> l.contains("[DISMANTLE SUCCESSFUL]")), got.toString());
        assertTrue(host.printScreen().contains("307,210 10")); // the synced vault shows the stack in slot 5
    }

    /** A plain capsule, named "Pocket Sphere", sells and shows in the vault without the glint of a stored ship. */
    @Test
    void aPlainCapsuleSellsAndShowsEmptyInTheVault() {
        Launcher host = TestHost.start("--client");
        ServerPlayer dora = host.join("Dora"); // not Alice, whose faction the other tests choose once for the whole JVM
        host.handle("/faction choose red");
        host.handle("give pocketspheres:pocket_sphere"); // hotbar slot 1
        host.tick(20);
        host.handle("/menu");
        host.handle("click 335 165");
        host.handle("click 230 120"); // onto the instant cash sale
        assertTrue(dora.received.stream().anyMatch(l -> l.startsWith("[Dora] Sold 1 x Pocket Sphere for")), dora.received::toString);

        host.handle("give pocketspheres:pocket_sphere");
        host.handle("click 335 165");
        host.handle("click 305 205"); // onto vault slot 5
        assertEquals("Pocket Sphere", IslandVaultManager.getPlayerVault(dora.getStringUUID()).get(5).name);
        assertNull(MarketDataService.INSTANCE.vaultSlots[5].stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
    }

    /** A catalog file with a listing that lacks its id falls back to the automatic catalog, each item once. */
    @Test
    void aBrokenCatalogFileFallsBackWithoutDuplicates() throws IOException {
        Launcher host = TestHost.start("--client");
        host.join("Alice");
        host.handle("/faction choose red");
        host.tick(20);
        Files.createDirectories(Path.of("config/jalrevan"));
        Files.writeString(Path.of("config/jalrevan/market_catalog.json"), "{\"listings\": [{\"id\": \"minecraft:diamond\"}, {\"name\": \"No id\"}]}");
        host.handle("/menu");
        assertEquals(1, MarketItemRegistry.INSTANCE.getAllItems().stream().filter(g -> g.id.equals("minecraft:diamond")).count());
    }
}
