/*
 * Checks sphere ownership. A pocket sphere with sub-level data but no owner records the first
 * user's UUID as owner_uuid in its custom data. Another player using a sphere already owned by
 * Alice is refused with an action bar message naming her.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;

class CaptainOwnershipListenerTest {

    @Test
    void theFirstUserOfASealedCapsuleBecomesItsOnlyCaptain() {
        Launcher host = TestHost.start();
        ServerPlayer bob = host.join("Bob");
        ServerPlayer alice = host.join("Alice");
        // Give, select and use act for the current player, Alice, whose main hand then holds the
        // sphere.
        host.handle("give pocketspheres:pocket_sphere[custom_data={SubLevelData:{}}]"); // a vessel, no owner yet: slot 1
        host.handle("select 1");
        host.handle("use");
        assertEquals(alice.getStringUUID(), alice.getMainHandItem().get(DataComponents.CUSTOM_DATA).copyTag().getString("owner_uuid"));

        host.handle("switch Bob");
        host.handle("give pocketspheres:pocket_sphere[custom_data={SubLevelData:{}, owner_uuid:\"" + alice.getStringUUID() + "\", owner_name:\"Alice\"}]");
        host.handle("select 1");
        // Bob's sphere already names Alice as owner, so his use is blocked.
        host.handle("use");
        assertEquals("[Bob] (action bar) §c⛔ This airship is sealed under Captain §eAlice §c!", bob.received.get(bob.received.size() - 1));
    }
}
