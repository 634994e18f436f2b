/*
 * Checks the JSON file that the ship registry keeps under kubejs/data. A deployed ship is stored
 * under its sub-level id with its owner, model and starter flag. After a restart, the registry
 * serves whatever the file holds. The second test shows that one entry with a field of an
 * unexpected type does not stop the other entries from loading.
 */
package dev.jalrevan.ship;

import static dev.jalrevan.ship.ShipDeploymentListenerTest.captainAtDock;
import static dev.jalrevan.ship.ShipDeploymentListenerTest.rightClickTwice;
import static dev.jalrevan.ship.ShipDeploymentListenerTest.ships;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class ShipInstanceRegistryTest {

    @Test
    void aDeployedShipIsSavedWithItsOwnerAndReadBackAtStart() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = captainAtDock(host);
        rightClickTwice(host);
        String key = ships(alice).get(0).getUniqueId().toString();

        Path file = Path.of("kubejs/data/registered_ships.json");
        String saved = Files.readString(file);
        // These text checks rely on the saved layout putting a space after each colon.
        assertTrue(saved.contains("\"" + key + "\"") && saved.contains("\"ownerUUID\": \"" + alice.getStringUUID() + "\"")
                && saved.contains("\"modelKey\": \"ship1v925\"") && saved.contains("\"isStarter\": true"), saved);

        // Only the file is edited, so reading Alicia after the restart shows the registry reloads
        // owner names from disk.
        Files.writeString(file, saved.replace("\"ownerName\": \"Alice\"", "\"ownerName\": \"Alicia\""));
        TestHost.restart(host);
        assertEquals("Alicia", ShipInstanceRegistry.getShip(key).ownerName());
    }

    @Test
    void aShipWithAFieldOfTheWrongTypeCostsTheOtherShipsNothing() throws Exception {
        Launcher host = TestHost.start();
        Path file = Path.of("kubejs/data/registered_ships.json");
        Files.createDirectories(file.getParent());
        // The old entry holds createdAt as a string, and only the kept entry is read back.
        Files.writeString(file, "{\"old\": {\"ownerName\": \"Bob\", \"createdAt\": \"2025-05-01\"}, \"kept\": {\"ownerName\": \"Carol\"}}");
        TestHost.restart(host);
        assertEquals("Carol", ShipInstanceRegistry.getShip("kept").ownerName());
    }
}
