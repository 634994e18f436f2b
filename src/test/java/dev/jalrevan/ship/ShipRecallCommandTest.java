/*
 * Checks that /rappel packs a ship near its owner into a sphere and moves its cargo into her
 * island vault. Before any deploy, /ship pack reports that no ship was found. After the deploy, a
 * chest holding five diamonds is placed inside the ship. The recall must then remove the ship and
 * fill the held sphere with the model and owner. It must also clear her ship flags and add the
 * diamonds to her vault.
 */
package dev.jalrevan.ship;

import static dev.jalrevan.ship.ShipDeploymentListenerTest.captainAtDock;
import static dev.jalrevan.ship.ShipDeploymentListenerTest.last;
import static dev.jalrevan.ship.ShipDeploymentListenerTest.rightClickTwice;
import static dev.jalrevan.ship.ShipDeploymentListenerTest.ships;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.sanctuary.IslandVaultManager;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

class ShipRecallCommandTest {

    @Test
    void rappelPacksTheNearbyShipIntoASealedSphereAndItsCargoIntoTheVault() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = captainAtDock(host);
        // Sent before any ship exists, to cover the empty case.
        host.handle("/ship pack");
        assertEquals("[Alice] Recall no airship detected.", last(alice));

        rightClickTwice(host);
        ServerSubLevel ship = ships(alice).get(0);
        // The chest is set through the plot's embedded accessor at local 1,1,1, and flag 3 asks
        // for neighbour updates and client notification.
        ship.getPlot().getEmbeddedLevelAccessor().setBlock(new BlockPos(1, 1, 1), Blocks.CHEST.defaultBlockState(), 3);
        ((Container) alice.serverLevel().getBlockEntity(ship.getPlot().toWorld(new BlockPos(1, 1, 1)))).setItem(0, new ItemStack(Items.DIAMOND, 5));
        host.handle("/rappel");

        assertTrue(ship.isRemoved());
        assertTrue(last(alice).contains("[Recall Complete]"), last(alice));
        CompoundTag sphere = alice.getMainHandItem().get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals("ship1v925", sphere.getString("pirate_ship_capsule"));
        assertEquals(alice.getStringUUID(), sphere.getString("owner_uuid"));
        assertFalse(alice.getPersistentData().getBoolean("ship_active"));
        assertFalse(alice.getPersistentData().contains("active_ship_sublevel_key"));
        // Vault entries can be null, so each is checked before its id and count are read.
        assertTrue(IslandVaultManager.getPlayerVault(alice.getStringUUID()).stream()
                .anyMatch(v -> v != null && v.id.equals("minecraft:diamond") && v.count == 5)); // the cargo went to her vault
    }
}
