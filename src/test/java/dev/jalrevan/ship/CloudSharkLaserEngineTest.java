/*
 * Spawns a cloud shark 20 blocks ahead and follows its laser cycle. After an orbit and a charge it
 * fires: Alice loses health and the local client receives a beam payload. The second test shows
 * that a hit of 9 during the charge calls the shot off. The charge warning and the shot are read
 * as action-bar lines in the player's messages.
 */
package dev.jalrevan.ship;

import static dev.jalrevan.ship.CelestialSkyBeastsListenerTest.all;
import static dev.jalrevan.ship.CelestialSkyBeastsListenerTest.quietSpot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.ship.network.CelestialBeamPayload;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.LocalClient;

class CloudSharkLaserEngineTest {

    /**
     * True as soon as any received message contains the text.
     */
    private static boolean told(ServerPlayer p, String text) {
        return p.received.stream().anyMatch(m -> m.contains(text));
    }

    @Test
    void aSharkOrbitsChargesAndFiresItsLaserAtThePlayer() {
        Launcher host = TestHost.start("--client", "--ids", "antarchy:cloud_shark");
        ServerPlayer alice = quietSpot(host);
        host.handle("spawnmob antarchy:cloud_shark 2200 65 20");
        // 150 ticks of orbit followed by 46 of charge, enough for the shot to land.
        host.tick(150 + 46); // orbit, then charge

        assertTrue(told(alice, "(action bar) §e⚠️ [CHARGE] Le Requin Céleste arme son"));
        assertTrue(told(alice, "(action bar) §6§l[REQUIN CÉLESTE] §f⚡ §c§lTIR LASER FULGURANT"));
        // The laser leaves Alice at 6 health, while the second test keeps her at 20 when no shot
        // lands.
        assertEquals(6, alice.getHealth());
        CelestialBeamPayload beam = (CelestialBeamPayload) LocalClient.received.stream()
                .filter(p -> p instanceof CelestialBeamPayload).findFirst().orElseThrow();
        // The beam payload carries its duration under the key dur, and 8 is expected here.
        assertEquals(8, beam.tag().getInt("dur"));
        assertTrue(beam.tag().getDouble("ez") < 0); // through Alice and on
    }

    @Test
    void aHeavyHitWhileChargingCallsTheShotOff() {
        Launcher host = TestHost.start("--ids", "antarchy:cloud_shark");
        ServerPlayer alice = quietSpot(host);
        host.handle("spawnmob antarchy:cloud_shark 2200 65 20");
        Entity shark = all(alice, "antarchy:cloud_shark").get(0);
        host.tick(152);
        assertTrue(told(alice, "[CHARGE]"));

        // The hit goes through the host's attack verb with damage 9, after the charge warning has
        // already been seen at tick 152.
        host.handle("attack " + shark.getUUID() + " 9"); // 9 or more interrupts
        host.tick(60);
        // Over the next 60 ticks Alice keeps full health and no laser message arrives.
        assertEquals(20, alice.getHealth());
        assertFalse(told(alice, "TIR LASER"));
    }
}
