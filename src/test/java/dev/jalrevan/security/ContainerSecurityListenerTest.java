package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

class ContainerSecurityListenerTest {

    @Test
    void aSoulboundItemLeftInAnOpenedChestReturnsToItsOwner() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("/faction choose blue");
        host.handle("/kiosk"); // a chest menu of the mod, not the vault; its clicks take no stack, so the leak is set up here
        alice.containerMenu.slots.get(0).set(alice.getInventory().getItem(0)); // the hearthstone, in hotbar slot 0
        alice.getInventory().setItem(0, ItemStack.EMPTY);
        assertTrue(CelestialHearthstoneHelper.isHearthstone(alice.containerMenu.slots.get(0).getItem()));

        host.handle("tick 1");
        assertTrue(alice.containerMenu.slots.get(0).getItem().isEmpty());
        assertTrue(CelestialHearthstoneHelper.hasHearthstone(alice));
        assertEquals("[Alice] (action bar) Pirates of heaven hearthstone.", alice.received.get(alice.received.size() - 1));
    }
}
