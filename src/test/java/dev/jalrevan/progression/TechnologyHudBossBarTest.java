/*
 * Checks the tech level boss bar text as XP is gained, and that hiding it with the level bar
 * command survives a relog. It also checks that zone changes show on the action bar and through
 * the whereami and lieu commands.
 */
package dev.jalrevan.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class TechnologyHudBossBarTest {

    @Test
    void levelBarFollowsTheTechLevelAndLevelbarHidesItAcrossRelog() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        assertTrue(alice.received.contains("[Alice] (boss bar) §6⭐ Level 1  §e•  0/243 XP"));
        // As in the leveling engine test, a first tick pass comes before the XP so that the 300
        // points count as gained.
        host.tick(20);

        host.handle("xp 300");
        host.tick(20);
        // 300 XP passes the 243 needed for level 2, leaving 300 - 243 = 57 toward the next 515.
        assertTrue(alice.received.contains("[Alice] (boss bar) §6⭐ Level 2  §e•  57/515 XP"));

        host.handle("/levelbar");
        assertEquals(List.of("[Alice] (boss bar hidden)", "[Alice] §eLevel bar (top): §7[Hidden]"), last(alice, 2));
        host.handle("logout");
        ServerPlayer again = host.join("Alice");
        // The hidden choice is kept for the new login, so no boss bar text is sent at all.
        assertTrue(again.received.stream().noneMatch(m -> m.contains("(boss bar)")));

        host.handle("/levelbar");
        assertEquals(List.of("[Alice] (boss bar) §6⭐ Level 2  §e•  57/515 XP", "[Alice] §aLevel bar (top): §2[Visible]"), last(again, 2));
    }

    @Test
    void zoneChangeIsNoticedAndWhereamiAndLieuReportIt() {
        Launcher host = TestHost.start();
        ServerPlayer bob = host.join("Bob");
        host.handle("tp 2000 100 0 minecraft:overworld");
        host.tick(20);
        assertEquals("[Bob] (action bar) §6📍 §6§lFront de Guerre  §7•  §oFront Tri-Faction [Zone 3]", last(bob, 1).get(0));

        host.handle("/whereami");
        List<String> whereami = last(bob, 6);
        assertTrue(whereami.contains("[Bob] §e📍 Current Zone: §aFront de Guerre"));
        assertTrue(whereami.contains("[Bob] §e🧭 Coordinates: §7X=2000, Y=100, Z=0"));
        host.handle("/lieu");
        // The alias prints the same six lines.
        assertEquals(whereami, last(bob, 6));

        host.handle("tp 0 100 0 minecraft:the_nether");
        host.tick(20);
        // In the nether the same check reports a nether zone instead of an overworld one.
        assertEquals("[Bob] (action bar) §6📍 §c§lNether Abyss  §7•  §oHigh Danger [Lvl. 4]", last(bob, 1).get(0));
    }

    /**
     * Copies the last n messages so the result no longer depends on the live message list.
     */
    static List<String> last(ServerPlayer p, int n) {
        return List.copyOf(p.received.subList(p.received.size() - n, p.received.size()));
    }
}
