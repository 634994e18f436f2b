/*
 * Checks that item uses that give propulsion are refused while the player glides. Gliding is
 * switched with host commands, and the result is read from the last action-bar line or from the
 * line count.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;

class ElytraPropulsionSecurityListenerTest {

    @Test
    void rocketsAndRiptideAreRefusedWhileGliding() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("give minecraft:firework_rocket 3");
        // Slot 1 is taken to hold the rockets given above.
        host.handle("select 1");
        host.handle("glide on");
        host.handle("use");
        assertEquals("[Alice] (action bar) Elytra propulsion forbidden.", alice.received.get(alice.received.size() - 1));

        ItemStack riptide = new ItemStack(Items.TRIDENT);
        // Builds a trident carrying riptide level 3 through the enchantments component; slot 2
        // gets this one, and slot 3 gets a plain trident to compare against.
        riptide.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(Map.of(ItemEnchantments.holder(ResourceLocation.withDefaultNamespace("riptide")), 3)));
        alice.getInventory().setItem(2, riptide);
        alice.getInventory().setItem(3, new ItemStack(Items.TRIDENT));
        // The count before the trident uses shows that the plain trident sends nothing.
        int before = alice.received.size();
        host.handle("select 3");
        host.handle("use"); // a plain trident is no propulsion
        assertEquals(before, alice.received.size());
        host.handle("select 2");
        host.handle("use");
        assertEquals("[Alice] (action bar) Elytra propulsion forbidden.", alice.received.get(alice.received.size() - 1));

        host.handle("glide off");
        host.handle("use");
        // Exactly one line more than before: the refusal for the riptide trident while gliding,
        // and nothing once gliding is off.
        assertEquals(before + 1, alice.received.size());
    }
}
