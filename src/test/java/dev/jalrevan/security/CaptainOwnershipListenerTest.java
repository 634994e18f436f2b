package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

class CaptainOwnershipListenerTest {

    @Test
    void theFirstUserOfASealedCapsuleBecomesItsOnlyCaptain() {
        Launcher host = TestHost.start();
        ServerPlayer bob = host.join("Bob");
        ServerPlayer alice = host.join("Alice");
        ItemStack capsule = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("pocketspheres:pocket_sphere")));
        CompoundTag tag = new CompoundTag();
        tag.put("SubLevelData", new CompoundTag()); // a vessel, as PocketSpheres seals it
        capsule.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        alice.getInventory().setItem(1, capsule);
        host.handle("select 1");
        host.handle("use");
        assertEquals(alice.getStringUUID(), alice.getMainHandItem().get(DataComponents.CUSTOM_DATA).copyTag().getString("owner_uuid"));

        bob.getInventory().setItem(1, alice.getMainHandItem().copy());
        host.handle("switch Bob");
        host.handle("select 1");
        host.handle("use");
        assertEquals("[Bob] (action bar) §c⛔ This airship is sealed under Captain §eAlice §c!", bob.received.get(bob.received.size() - 1));
    }
}
