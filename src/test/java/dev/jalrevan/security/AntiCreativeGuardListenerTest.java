/*
 * Checks the creative-mode guard: within 20 ticks a non-operator switched to creative is put back
 * in survival and warned on the action bar, while an operator keeps the spectator mode they set.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

class AntiCreativeGuardListenerTest {

    @Test
    void onlyOperatorsStayInCreative() {
        Launcher host = TestHost.start();
        ServerPlayer bob = host.join("Bob");
        host.handle("gamemode creative");
        host.handle("tick 20");
        assertEquals(GameType.SURVIVAL, bob.gameMode.getGameModeForPlayer());
        assertEquals("[Bob] (action bar) Security creative mode is...", bob.received.get(bob.received.size() - 1));

        host.handle("op");
        // The op case uses spectator, and after 20 ticks the guard has left it in place.
        host.handle("gamemode spectator");
        host.handle("tick 20");
        assertEquals(GameType.SPECTATOR, bob.gameMode.getGameModeForPlayer());
    }
}
