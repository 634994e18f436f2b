/*
 * Checks that a login removes plain recovery compasses but keeps a recovery compass whose custom
 * data holds a pirate_ship_capsule string. The player logs out and back in so that the login purge
 * runs.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

class ResidualCompassCleanerTest {

    @Test
    void loginPurgesRecoveryCompassesButKeepsShipCapsules() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("give minecraft:recovery_compass");
        // The capsule is a recovery compass with the pirate_ship_capsule string in its custom
        // data, placed in slot 5.
        CompoundTag tag = new CompoundTag();
        tag.putString("pirate_ship_capsule", "ship1v925");
        ItemStack capsule = new ItemStack(Items.RECOVERY_COMPASS);
        capsule.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        alice.getInventory().setItem(5, capsule);
        host.handle("logout");

        ServerPlayer again = host.join("Alice");
        int compasses = 0;
        // Scans every inventory slot, not only the hotbar.
        for (int i = 0; i < again.getInventory().getContainerSize(); i++) {
            if (again.getInventory().getItem(i).is(Items.RECOVERY_COMPASS)) compasses++;
        }
        // Of the two compasses, one is left, and the next check shows it is the capsule in slot 5
        // with its tag unchanged.
        assertEquals(1, compasses);
        assertEquals("ship1v925", again.getInventory().getItem(5).get(DataComponents.CUSTOM_DATA).copyTag().getString("pirate_ship_capsule"));
    }
}
