/*
 * Checks that /rank and /license report the rank and airship tier that match the player's
 * experience level, and that the top-rank line replaces the next-rank line once the last rank is
 * reached.
 */
package dev.jalrevan.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class CaptainLicenseProgressionTest {

    @Test
    void rankAndLicenseFollowTheExperienceLevelUpToTheTopRank() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");

        host.handle("/rank"); // a new player, level 0: the first rank, the next one is the second
        // At level 0, tier 2 is 10 levels away, so it unlocks at level 10.
        assertEquals(List.of("[Alice] §fCurrent Rank : §aMist Cabin Boy §7(Level 0)", "[Alice] §fVessel Permission : §bTier 1 Airships",
                "[Alice] §7Next Rank : §eWind Corsair §7(Unlocks Tier 2 in 10 levels)"), lines(alice));

        host.handle("xp 1000");
        host.handle("/license");
        // xp 1000 brings Alice to level 26, and tier 4 is 24 levels away, so the next rank comes
        // at level 50.
        assertEquals(List.of("[Alice] §fCurrent Rank : §aFrigate Captain §7(Level 26)", "[Alice] §fVessel Permission : §bTier 3 Airships",
                "[Alice] §7Next Rank : §eAdmiral of the Sky Fleet §7(Unlocks Tier 4 in 24 levels)"), lines(alice));

        host.handle("xp 100000");
        host.handle("/rank");
        // Well past level 50, the third report line is the top-rank line.
        assertEquals("[Alice] §a★ Master of the Skies : Maximum Naval License achieved!", lines(alice).get(2));
    }

    /** The rank report's lines between its banner lines. */
    private static List<String> lines(ServerPlayer p) {
        // The last line is the closing banner, so the slice from end - 3 up to end holds the three
        // report lines.
        int end = p.received.size() - 1;
        return List.copyOf(p.received.subList(end - 3, end));
    }
}
