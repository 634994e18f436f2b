/*
 * Checks the wallet: a new player gets the welcome line and nothing to deposit, coins in the
 * inventory become the balance and leave the inventory, the balance is written to the balances
 * file and survives a relog and a restart, and a balances file that cannot be read is left
 * untouched.
 */
package dev.jalrevan.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class CurrencyEngineTest {

    @Test
    void walletStartsEmptyTakesCoinsAndKeepsTheBalanceAcrossRelogAndRestart() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        assertTrue(alice.received.contains("[Alice] Starter adventurer welcome."));
        host.handle("/deposer");
        assertTrue(alice.received.contains("[Alice] No physical coins to..."));

        alice.getInventory().add(PhysicalCoinHelper.createSilverCoin(3));
        alice.getInventory().add(PhysicalCoinHelper.createBronzeCoin(25));
        host.handle("/solde");
        // 3 silver and 25 bronze give 3 × 1000 + 25 = 3025 bronze, and every inventory slot is
        // then checked to hold no coin.
        assertEquals(3025, CurrencyEngine.getPlayerBronzeBalance(alice));
        assertTrue(alice.received.contains("[Alice] • 3 Pièce(s) d'Argent 🪙"));
        assertTrue(alice.received.contains("[Alice] • 25 Pièce(s) de Bronze 🪙"));
        for (int i = 0; i < alice.getInventory().getContainerSize(); i++) {
            assertTrue(!PhysicalCoinHelper.isPhysicalCoin(alice.getInventory().getItem(i)), "coins left in slot " + i);
        }
        host.handle("/marketsyncbalance");
        assertTrue(Files.readString(Path.of("config/jalrevan/player_balances.json")).contains("\"" + alice.getStringUUID() + "\": 3025"));

        // The relog keeps the balance within one game; the restart stops the host, saving players,
        // and starts a new game on the same directory, so the last read comes from disk and the
        // welcome line is not sent again.
        host.handle("logout");
        assertEquals(3025, CurrencyEngine.getPlayerBronzeBalance(host.join("Alice")));
        host = TestHost.restart(host);
        ServerPlayer again = host.join("Alice");
        assertEquals(3025, CurrencyEngine.getPlayerBronzeBalance(again));
        assertTrue(again.received.stream().noneMatch(m -> m.contains("Starter adventurer welcome")));
    }

    @Test
    void aBalancesFileThatCannotBeReadIsNotOverwritten() throws Exception {
        Launcher host = TestHost.start();
        host.stop();
        Path file = Path.of("config/jalrevan/player_balances.json");
        String cut = "{\n  \"00000000-0000-0000-0000-000000000001\": 3025,\n  \"00000000-0000-"; // a save cut short
        Files.createDirectories(file.getParent());
        Files.writeString(file, cut);

        // The truncated file cannot be read; the login that follows saves a balance, yet the file
        // must still hold the cut text.
        host = TestHost.restart(host);
        host.join("Alice"); // the first login saves her balance
        assertEquals(cut, Files.readString(file));
    }
}
