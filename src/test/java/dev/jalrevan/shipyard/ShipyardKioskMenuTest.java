package dev.jalrevan.shipyard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.economy.CurrencyEngine;
import host.Launcher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;

class ShipyardKioskMenuTest {

    static String lore(ServerPlayer p, int slot) {
        return p.containerMenu.slots.get(slot).getItem().get(DataComponents.LORE).lines().toString();
    }

    @Test
    void aLecternOnLapisOpensTheKioskWithThePricesOfThePlayersOwnFaction() {
        Launcher host = TestHost.start();
        host.join("Bob");
        host.handle("op Bob");
        host.handle("/faction choose blue");
        host.handle("/givemoney 5000");
        host.handle("/buyship empty"); // the blue market now prices the sphere at 101
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("/faction choose red");
        host.handle("/givemoney 5000");
        host.handle("place 5 69 5 minecraft:lapis_block");
        host.handle("place 5 70 5 minecraft:lectern");

        host.handle("useon 5 70 5");

        assertTrue(alice.containerMenu instanceof ChestMenu);
        assertTrue(lore(alice, 16).contains("Market Purchase: 1200 Bronze"), lore(alice, 16));
        assertTrue(lore(alice, 10).contains("Prix : " + ShipyardHdvAssembler.calculateShipPrice("red", "ship1v925") + " Bronze"));
        host.handle("/buyship empty");
        assertEquals(3800, CurrencyEngine.getPlayerBronzeBalance(alice));
    }
}
