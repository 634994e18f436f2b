/*
 * Places one glue zone inside a stone block and one in open air. It then checks that /cleanglue
 * rejects an argument, and that without one it removes only the glue touching no block.
 */
package dev.jalrevan.ship;

import static dev.jalrevan.ship.ShipDeploymentListenerTest.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

class OrphanGlueCleanerTest {

    /**
     * Counts the entities whose type string contains super_glue. The auto-glue test uses it as
     * well.
     */
    static long glues(ServerPlayer p) {
        long n = 0;
        for (Entity e : p.serverLevel().getAllEntities()) if (e.getType().toString().contains("super_glue")) n++;
        return n;
    }

    @Test
    void cleanglueRemovesOnlyGlueTouchingNoBlock() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("tp 500 100 500");
        host.handle("place 502 99 500 minecraft:stone");
        host.handle("/summon create:super_glue 502 99 500");
        host.handle("/summon create:super_glue 500 120 505");

        host.handle("/cleanglue 5");
        // The error marker right after "5" shows the command takes no argument.
        assertTrue(last(alice).contains("cleanglue 5<--[HERE]"), last(alice));
        host.handle("/cleanglue");
        // The removal report is the second-to-last message, and only the glue at 502 99 500,
        // inside the stone, remains.
        assertTrue(alice.received.get(alice.received.size() - 2).contains("1 ghost glue zone(s)"), alice.received.toString());
        assertEquals(1, glues(alice));
    }
}
