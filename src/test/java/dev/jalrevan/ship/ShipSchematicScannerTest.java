/*
 * Checks that server start reports on standard output each ship schematic found under
 * kubejs/data/sable/schematics, and lists the expected ones that are absent. Only ship1v925.nbt is
 * created, so the other three names must appear in the missing list.
 */
package dev.jalrevan.ship;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;

class ShipSchematicScannerTest {

    @Test
    void serverStartLogsPresentAndMissingShipSchematics() throws Exception {
        // State is cleaned by hand and Launcher.start is called directly, because the scan runs at
        // start and its output must be captured around that call.
        TestHost.clean();
        Files.createDirectories(Path.of("kubejs/data/sable/schematics"));
        // An empty file suffices; only the file's presence is checked.
        Files.write(Path.of("kubejs/data/sable/schematics/ship1v925.nbt"), new byte[0]);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            Launcher.start();
        } finally {
            // Restored in finally so that a failing start still gives later tests the real
            // console.
            System.setOut(out);
        }

        String text = log.toString();
        assertTrue(text.contains("Ship schematic ship1v925.nbt found at kubejs/data/sable/schematics/ship1v925.nbt"), text);
        assertTrue(text.contains("Missing ship schematics [ship2v921.nbt, ship2v922.nbt, ship2v924.nbt]"), text);
    }
}
