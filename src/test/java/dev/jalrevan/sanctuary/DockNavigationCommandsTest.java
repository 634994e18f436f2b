/*
 * Covers the dock commands: scuttling the player's expedition ship and clearing its records, and
 * travel to the capital, home island and ship. Each teleport lands in the overworld, even when
 * started from the nether.
 */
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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

class DockNavigationCommandsTest {

    @Test
    void dockscuttleSinksTheExpeditionShip() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        // The fleet test helper builds a ship for Alice; the expedition flag is read after some
        // ticks.
        ServerSubLevel ship = FleetCommandsTest.ship(host, alice);
        host.tick(20);
        assertTrue(alice.getPersistentData().getBoolean("has_expedition_ship"));

        host.handle("/dockscuttle");
        assertEquals("[Alice] Your airship was scuttled.", alice.received.get(alice.received.size() - 1));
        assertTrue(ship.isRemoved());
        // The sub level is removed and unregistered right after the command, while the player's
        // flags are checked after further ticks.
        assertNull(ShipInstanceRegistry.getShip(ship.getUniqueId().toString()));
        host.tick(20);
        assertFalse(alice.getPersistentData().getBoolean("has_expedition_ship"));
        assertFalse(alice.getPersistentData().contains("active_ship_sublevel_key"));

        host.handle("/dockscuttle");
        // A second scuttle finds no ship.
        assertEquals("[Alice] No airship to scuttle.", alice.received.get(alice.received.size() - 1));
    }

    @Test
    void travelCommandsAndTheAltarLandInTheOverworld() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("/tpcapital");
        // Without a faction the capital teleport only prints a hint.
        assertEquals("[Alice] Choose your faction beneath...", alice.received.get(alice.received.size() - 1));

        host.handle("/faction choose red");
        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(alice);
        host.handle("/capitale");
        // The red capital's beacon is at -3030, 1750; the landing point is half a block into x and
        // 4.5 blocks toward negative z from it.
        assertEquals(-3030.5, alice.getX());
        assertEquals(1745.5, alice.getZ());

        // The pressure plate of the red capital's altar sends her home.
        host.handle("tp -3032.5 231 1752.5");
        // Five ticks let the pressure plate fire and send her to her island, half a block into x
        // and z.
        host.tick(5);
        assertEquals(island.x() + 0.5, alice.getX());
        assertEquals(island.z() + 0.5, alice.getZ());

        // From another level, /is and /dockteleport land in the overworld, where the island and the ship are.
        host.handle("tp 0 100 0 minecraft:the_nether");
        host.handle("/is");
        assertEquals(host.server.overworld(), alice.level());
        assertEquals(island.z() + 0.5, alice.getZ());

        CompoundTag data = alice.getPersistentData();
        // The ship position is written into the player's data by hand instead of building a ship.
        data.putBoolean("has_expedition_ship", true);
        data.putInt("expedition_ship_x", island.x() + 60);
        data.putInt("expedition_ship_y", 260);
        data.putInt("expedition_ship_z", island.z());
        host.handle("tp 0 100 0 minecraft:the_nether");
        host.handle("/dockteleport");
        assertEquals(host.server.overworld(), alice.level());
        assertEquals(island.x() + 60.5, alice.getX());
        // The landing height is the stored 260 plus 2.5, and x is the stored x plus 0.5.
        assertEquals(262.5, alice.getY());
    }
}
