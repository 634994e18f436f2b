/*
 * Checks the villager rules in the Nether on two spawned villagers, one left jobless and one made
 * a librarian: the jobless one refuses to trade, breeding adds no villager, bread in the first
 * slot blocks opening trades, a diamond offer is dropped when trades open, trading resets
 * experience and level to 1, a level raised by hand falls back within 20 ticks, and an offer with
 * no uses left is refused.
 */
package dev.jalrevan.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

class CelestialVillagerPolicyTest {

    @Test
    void villagersNeitherBreedNorLevelNorSellDiamondsAndTheJoblessDoNotTrade() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("tp 10 70 10 minecraft:the_nether"); // the overworld spawn filter is not this job's
        host.handle("spawnmob minecraft:villager 11 70 10");
        host.handle("spawnmob minecraft:villager 12 70 10");
        // The two villagers are taken in the order getAllEntities returns them; the first stays
        // jobless, the second becomes the librarian below.
        List<Villager> villagers = alice.serverLevel().getAllEntities().stream().filter(e -> e instanceof Villager).map(e -> (Villager) e).toList();
        Villager jobless = villagers.get(0);
        Villager librarian = villagers.get(1);

        host.handle("interact " + jobless.getUUID());
        assertEquals("[Alice] Unemployed.", alice.received.get(alice.received.size() - 1));
        host.handle("breed " + jobless.getUUID() + " " + librarian.getUUID());
        assertEquals(2, alice.serverLevel().getAllEntities().stream().filter(e -> e instanceof Villager).count());

        librarian.setVillagerData(new VillagerData(VillagerProfession.LIBRARIAN, 3));
        librarian.setVillagerXp(40);
        librarian.getOffers().add(new MerchantOffer(new ItemStack(Items.EMERALD), new ItemStack(Items.DIAMOND), 4));
        librarian.getOffers().add(new MerchantOffer(new ItemStack(Items.EMERALD), new ItemStack(Items.BOOK), 4));
        // Bread in slot 0 makes the interaction answer that it cannot breed instead of opening
        // trades; the slot is emptied before the next try.
        alice.getInventory().setItem(0, new ItemStack(Items.BREAD));
        host.handle("interact " + librarian.getUUID());
        assertEquals("[Alice] Cannot breed.", alice.received.get(alice.received.size() - 1));
        alice.getInventory().setItem(0, ItemStack.EMPTY);
        // Counting received lines before the interaction proves that opening trades sends no
        // message.
        int before = alice.received.size();
        host.handle("interact " + librarian.getUUID()); // trades open, without the diamond
        assertEquals(before, alice.received.size());
        assertEquals(1, librarian.getOffers().size());

        host.handle("tradevillager " + librarian.getUUID());
        assertEquals(0, librarian.getVillagerXp());
        assertEquals(1, librarian.getVillagerData().getLevel());
        librarian.setVillagerData(new VillagerData(VillagerProfession.LIBRARIAN, 2));
        host.tick(20);
        assertEquals(1, librarian.getVillagerData().getLevel());

        // The first offer is replaced by one allowed 0 uses, so the next interaction reports it
        // out of stock.
        librarian.getOffers().set(0, new MerchantOffer(new ItemStack(Items.EMERALD), new ItemStack(Items.BOOK), 0));
        host.handle("interact " + librarian.getUUID());
        assertEquals("[Alice] Out of stock.", alice.received.get(alice.received.size() - 1));
    }
}
