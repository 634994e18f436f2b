/*
 * Walks one operator through the rescue elytra cycle: a starter elytra worn on choosing a faction,
 * then a paid one, a free one that drains the balance and starts a one-minute cooldown, a refusal
 * during that cooldown, and an operator reset that clears it.
 */
package dev.jalrevan.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

class CardboardRescueManagerTest {

    @Test
    void islandOwnersGetTheStarterElytraThenBuyItOrGetAFreeRescueOnACooldown() {
        Launcher host = TestHost.start("--ids", "createcardboardthings:cardboard_elytra");
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("/faction choose gold");
        assertEquals("createcardboardthings:cardboard_elytra", BuiltInRegistries.ITEM.getKey(alice.getItemBySlot(EquipmentSlot.CHEST).getItem()).toString());
        assertTrue(alice.getPersistentData().getBoolean("starter_elytra_delivered"));
        // With the starter elytra still worn, the request is refused.
        host.handle("/rescueelytra");
        assertEquals("[Alice] Cardboard rescue already has...", alice.received.get(alice.received.size() - 1));

        alice.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        // From 400 bronze the purchase leaves 100, so it costs 300; /urgenceelytre then grants the
        // free one, taking the remaining 100 down to 0.
        host.handle("/givemoney 400");
        host.handle("/rescueelytra"); // bought
        assertEquals(100, CurrencyEngine.getPlayerBronzeBalance(alice));
        alice.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        host.handle("/urgenceelytre"); // free, takes the rest, 1 min before the next
        assertEquals("[Alice] Cardboard rescue elytra granted. Next one in 1 min.", alice.received.get(alice.received.size() - 1));
        assertEquals(0, CurrencyEngine.getPlayerBronzeBalance(alice));
        alice.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        // The chest slot is emptied before each request; the cooldown refusal leaves it empty.
        host.handle("/rescueelytra");
        assertTrue(alice.received.get(alice.received.size() - 1).startsWith("[Alice] Cardboard rescue cooldown active: "));
        assertTrue(alice.getItemBySlot(EquipmentSlot.CHEST).isEmpty());

        host.handle("/rescueelytra reset Alice");
        host.handle("/rescueelytra");
        assertEquals("[Alice] Cardboard rescue elytra granted. Next one in 1 min.", alice.received.get(alice.received.size() - 1));
    }
}
