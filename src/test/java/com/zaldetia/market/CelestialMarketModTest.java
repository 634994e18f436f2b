/*
 * Two tests of a client start. The first checks that the start registers a resource pack, extracts
 * a zip, adds the crew HUD layer and an end crystal renderer, then moves Alice through the lobby,
 * a spot 60 blocks off her island, a capital and her island, checking that /menu, /flotte,
 * /vaisseaux, key 66 and the HUD hint follow the zone gates. The second runs StalledExit in a
 * child JVM and expects the watchdog to end it with status 0.
 */
package com.zaldetia.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;

class CelestialMarketModTest {

    /** The menu commands, the B key and the HUD hint work only on the player's island or in a capital. */
    @Test
    void clientStartRegistersClientPartsAndTheMenusFollowTheZoneGates() {
        Launcher host = TestHost.start("--client");

        assertTrue(host.clientPacks.packs.stream().anyMatch(p -> p.packLocation().toString().equals("jalrevan:player_expressions")));
        assertTrue(Files.exists(Path.of("resourcepacks/FA+Player_Expressions-v1.2.zip")));
        assertTrue(Minecraft.getInstance().guiLayers.containsKey(ResourceLocation.fromNamespaceAndPath("jalrevan", "crew_hud_layer")));
        assertTrue(host.entityRenderers.getRenderers().containsKey(EntityType.END_CRYSTAL));

        ServerPlayer alice = host.join("Alice"); // in the lobby
        Minecraft mc = Minecraft.getInstance();
        List<String> shown = mc.player.received;
        // In the lobby no screen opens, and the last message the client shows gives the reason.
        host.handle("/menu");
        assertNull(mc.screen);
        assertTrue(shown.get(shown.size() - 1).contains("unavailable in the Lobby Temple"), shown.toString());

        host.handle("/faction choose red");
        host.tick(20); // the zone status brings the island's coordinates
        // Saved after the tick so the test can return to the island at the end.
        String island = alice.getBlockX() + " " + alice.getBlockY() + " " + alice.getBlockZ();
        // 60 blocks along X leaves the island zone, so key 66, /flotte and the HUD hint are all
        // refused below.
        host.handle("tp " + (alice.getBlockX() + 60) + " " + alice.getBlockY() + " " + alice.getBlockZ());
        host.handle("key 66");
        assertNull(mc.screen);
        assertTrue(shown.get(shown.size() - 1).contains("Sanctuaire accessible uniquement"), shown.toString());
        host.handle("/flotte");
        assertTrue(shown.get(shown.size() - 1).contains("Fleet terminal is only accessible"), shown.toString());
        assertFalse(host.printScreen().stream().anyMatch(l -> l.contains("/menu ou touche [B]")));

        host.handle("tp 0 231 -3500"); // the Iron Barony capital
        host.handle("/menu");
        assertInstanceOf(CelestialMarketScreen.class, mc.screen);
        assertTrue(host.printScreen().stream().anyMatch(l -> l.endsWith("Market & Sanctuary")));
        // The screen is closed so the next check starts with none open.
        host.handle("close");

        host.handle("tp " + island);
        // Back on the island the hint is drawn at 464,344, and the B key and /vaisseaux open their
        // screens.
        assertTrue(host.printScreen().contains("464,344 ✦ Menu | /menu ou touche [B]"));
        host.handle("key 66");
        assertInstanceOf(CelestialMarketScreen.class, mc.screen);
        host.handle("close");
        host.handle("/vaisseaux");
        assertInstanceOf(CelestialFleetScreen.class, mc.screen);
    }

    /** After a client start, an exit whose shutdown stalls is ended by the watchdog with status 0. */
    @Test
    void theShutdownWatchdogEndsAStalledExit() throws Exception {
        // A separate JVM on the same classpath, so its System.exit cannot end the test JVM; its
        // output is discarded.
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), StalledExit.class.getName())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The wait is capped at 90 seconds; a child still running is killed and the assertion
        // fails.
        boolean ended = child.waitFor(90, TimeUnit.SECONDS);
        if (!ended) child.destroyForcibly();
        assertTrue(ended);
        // Status 0 rather than the 3 passed to System.exit shows that the watchdog ended the
        // process.
        assertEquals(0, child.exitValue());
    }

    /** A client start, then an exit with status 3 while another shutdown hook never returns. */
    public static class StalledExit {
        public static void main(String[] args) {
            TestHost.start("--client");
            // This hook never returns, so without the watchdog the JVM shutdown would hang.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException ignored) {}
            }));
            System.exit(3);
        }
    }
}
