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
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import host.Launcher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

class ShipRecallCommandTest {

    @Test
    void rappelPacksTheNearbyShipIntoASealedSphere() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = captainAtDock(host);
        host.handle("/ship pack");
        assertEquals("[Alice] Recall no airship detected.", last(alice));

        rightClickTwice(host);
        ServerSubLevel ship = ships(alice).get(0);
        host.handle("/rappel");

        assertTrue(ship.isRemoved());
        assertTrue(last(alice).contains("[Recall Complete]"), last(alice));
        CompoundTag sphere = alice.getMainHandItem().get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals("ship1v925", sphere.getString("pirate_ship_capsule"));
        assertEquals(alice.getStringUUID(), sphere.getString("owner_uuid"));
        assertFalse(alice.getPersistentData().getBoolean("ship_active"));
        assertFalse(alice.getPersistentData().contains("active_ship_sublevel_key"));
    }
}
