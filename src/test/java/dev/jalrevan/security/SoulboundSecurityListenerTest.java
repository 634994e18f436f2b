/*
 * Checks that soulbound items stay with their owner. They cannot be tossed or put on an armor
 * stand, they return after death while plain items are lost, and they are not doubled on respawn
 * when keepInventory is on. The items are the hearthstone, counted as an echo shard, and a compass
 * marked soulbound in its custom data.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameRules;

class SoulboundSecurityListenerTest {

    /**
     * Adds up stack counts, not stacks, over every slot, so one stack of 3 stone counts as 3.
     */
    private static int count(ServerPlayer p, net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) n += p.getInventory().getItem(i).getCount();
        }
        return n;
    }

    @Test
    void soulboundItemsCannotBeTossedOrFramedAndOutliveDeath() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("tp 0 100 0 minecraft:overworld");
        CompoundTag tag = new CompoundTag();
        // A true soulbound boolean in the custom data is what marks the compass.
        tag.putBoolean("soulbound", true);
        ItemStack bound = new ItemStack(Items.COMPASS);
        bound.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        alice.getInventory().add(bound);
        host.handle("give minecraft:stone 3");

        host.handle("toss"); // the hearthstone, in hand
        // The toss fails, and one echo shard is still held.
        assertEquals(1, count(alice, Items.ECHO_SHARD));
        host.handle("op");
        host.handle("/summon minecraft:armor_stand ~ ~ ~1");
        // Interacts with the first entity within 2 blocks of the player's box, which is the armor
        // stand summoned one block ahead.
        host.handle("interact " + alice.serverLevel().getEntities(alice, alice.getBoundingBox().inflate(2)).get(0).getUUID());
        assertEquals("[Alice] (action bar) This item is soulbound.", alice.received.get(alice.received.size() - 1));

        host.handle("die");
        host.handle("respawn");
        ServerPlayer again = host.players.get("Alice");
        // After death the echo shard and the compass come back, one of each, while all 3 stone are
        // gone.
        assertEquals(1, count(again, Items.ECHO_SHARD));
        assertEquals(1, count(again, Items.COMPASS));
        assertEquals(0, count(again, net.minecraft.world.level.block.Blocks.STONE.asItem()));
        // The 2 in the message matches the two soulbound stacks kept.
        assertTrue(again.received.contains("[Alice] §6⚓ [Pirates of Heaven] §aVos 2 airship capsule(s) remained soulbound to you!"));
    }

    @Test
    void withKeepInventoryASoulboundItemIsNotAddedAgainOnRespawn() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("tp 0 100 0 minecraft:overworld");
        // With keepInventory the game already keeps the compass, so a count of 1 shows the
        // soulbound handling adds no second copy.
        host.server.getGameRules().getRule(GameRules.RULE_KEEPINVENTORY).set(true, host.server);
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("soulbound", true);
        ItemStack bound = new ItemStack(Items.COMPASS);
        bound.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        alice.getInventory().add(bound);

        host.handle("die");
        host.handle("respawn");
        assertEquals(1, count(host.players.get("Alice"), Items.COMPASS));
    }
}
