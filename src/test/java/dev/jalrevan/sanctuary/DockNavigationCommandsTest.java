package dev.jalrevan.sanctuary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.fleet.FleetCommandsTest;
import dev.jalrevan.ship.ShipInstanceRegistry;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class DockNavigationCommandsTest {

    @Test
    void dockscuttleSinksTheExpeditionShip() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        ServerSubLevel ship = FleetCommandsTest.ship(host, alice);
        host.tick(20);
        assertTrue(alice.getPersistentData().getBoolean("has_expedition_ship"));

        host.handle("/dockscuttle");
        assertEquals("[Alice] Your airship was scuttled.", alice.received.get(alice.received.size() - 1));
        assertTrue(ship.isRemoved());
        assertNull(ShipInstanceRegistry.getShip(ship.getUniqueId().toString()));
        host.tick(20);
        assertFalse(alice.getPersistentData().getBoolean("has_expedition_ship"));
        assertFalse(alice.getPersistentData().contains("active_ship_sublevel_key"));

        host.handle("/dockscuttle");
        assertEquals("[Alice] No airship to scuttle.", alice.received.get(alice.received.size() - 1));
    }
}
