/*
 * Checks that money commands are refused to a non-operator and, once used by an operator, credit
 * the right wallets in bronze units, and that a balance query still answers the operator.
 */
package dev.jalrevan.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class CurrencyAdminCommandsTest {

    @Test
    void operatorsGiveMoneyAndReadBalancesOthersCannot() {
        Launcher host = TestHost.start();
        ServerPlayer bob = host.join("Bob");
        host.handle("/givemoney 500");
        assertTrue(bob.received.stream().anyMatch(m -> m.contains("Unknown or incomplete command")));
        assertEquals(0, CurrencyEngine.getPlayerBronzeBalance(bob));
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");

        // Alice ends with 1500 + 2 × 1,000,000 + 3 × 1,000 = 2,004,500 bronze; Bob gets 250 and 10
        // for 260, and the unknown name gets an error reply.
        host.handle("/givemoney 1500");
        host.handle("/givegold 2");
        host.handle("/givesilver 3");
        host.handle("/givemoney 250 Bob");
        host.handle("/givemoneyto Bob 10");
        host.handle("/givemoneyto Nobody 10");
        assertEquals("[Alice] §cJoueur introuvable : Nobody", alice.received.get(alice.received.size() - 1));
        assertEquals(2_004_500, CurrencyEngine.getPlayerBronzeBalance(alice));
        assertEquals(260, CurrencyEngine.getPlayerBronzeBalance(bob));
        assertTrue(bob.received.contains("[Bob] §a✔ §c10 🪙 reçus d'un administrateur !"));

        // The server forces sendCommandFeedback off: the balance still reaches the operator who asked.
        host.handle("/checkbalance Bob");
        assertEquals("[Alice] §6Solde de Bob : §c260 🪙", alice.received.get(alice.received.size() - 1));
    }
}
