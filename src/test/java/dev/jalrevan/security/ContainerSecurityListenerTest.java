package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class ContainerSecurityListenerTest {

    @Test
    void aSoulboundItemLeftInAnOpenedChestReturnsToItsOwner() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("/faction choose blue");
        host.handle("/kiosk"); // a chest menu of the mod, not the vault
        host.handle("menuclick 81"); // the hearthstone, in hotbar slot 0
        host.handle("menuclick 0");
        assertTrue(CelestialHearthstoneHelper.isHearthstone(alice.containerMenu.slots.get(0).getItem()));

        host.handle("tick 1");
        assertTrue(alice.containerMenu.slots.get(0).getItem().isEmpty());
        assertTrue(CelestialHearthstoneHelper.hasHearthstone(alice));
        assertEquals("[Alice] (action bar) Pirates of heaven hearthstone.", alice.received.get(alice.received.size() - 1));
    }
}
