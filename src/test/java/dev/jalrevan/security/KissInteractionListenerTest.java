/*
 * Checks that two sneaking players side by side trigger a kiss. The size of the listener's private
 * static COOLDOWNS map, read through reflection, serves as the marker.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;

class KissInteractionListenerTest {

    @Test
    void twoCrouchingPlayersFaceToFaceShareAKiss() throws Exception {
        Field field = KissInteractionListener.class.getDeclaredField("COOLDOWNS"); // hearts and sound leave no other trace here
        field.setAccessible(true);
        // The field is static, so get is called with null as the instance.
        Map<?, ?> kisses = (Map<?, ?>) field.get(null);
        Launcher host = TestHost.start();
        host.join("Bob");
        host.handle("sneak on");
        host.join("Alice");
        host.handle("tick 5");
        // Only Bob is sneaking, so no entry exists yet.
        assertEquals(0, kisses.size());

        host.handle("sneak on");
        host.handle("tick 5");
        // With Alice sneaking too, one entry appears.
        assertEquals(1, kisses.size());
    }
}
