/*
 * One client test of the /tech codex. It starts with two registered aeronautics items, seeds
 * Alice's pilot_xp, ticks so the zone status brings the level, opens the screen and checks drawn
 * lines for the level, progress, pagination and the category and locked filters.
 */
package com.zaldetia.market;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

class CelestialTechScreenTest {

    /** /tech opens the codex at the pilot level the zone status brings; scroll, category and locked filter. */
    @Test
    void codexShowsThePilotLevelAndFiltersTheTiers() {
        // With only these two items, the Aeronautics category lists exactly two tiers.
        Launcher host = TestHost.start("--client", "--ids", "aeronautics:steam_vent,aeronautics:propeller_bearing");
        ServerPlayer alice = host.join("Alice");
        alice.getPersistentData().putInt("pilot_xp", 800); // level 3 (758 XP) towards level 4 (1697 XP)
        host.tick(20);
        host.handle("/tech");
        assertInstanceOf(CelestialTechScreen.class, Minecraft.getInstance().screen);
        List<String> shown = host.printScreen();
        // From the comment's numbers: 800 - 758 = 42 into a 1697 - 758 = 939 span, 42 / 939 ≈ 4.5%
        // shown as 4%, and 1697 - 800 = 897 left.
        assertTrue(shown.containsAll(List.of("514,84 ⭐ Level 3", "215,99 42 / 939 XP (4%) • 897 XP restantes",
                "72,250 Niv. 3", "72,264 ✔ Unlocked", "173,304 [Scroll wheel to browse] • Page 1 / 10 (28 tiers)")), shown.toString());

        // Scrolling down by one brings level 4, the next tier, to the top, marked as the target.
        host.handle("scroll 300 200 -1");
        assertTrue(host.printScreen().containsAll(List.of("72,146 Niv. 4", "72,160 🎯 Target")));
        host.handle("click 130 124"); // Aeronautics: the two registered items' tiers
        shown = host.printScreen();
        assertTrue(shown.containsAll(List.of("72,146 Niv. 11", "72,198 Niv. 14", "179,304 [Scroll wheel to browse] • Page 1 / 1 (2 tiers)")), shown.toString());
        host.handle("click 70 124"); // all categories
        // All categories with locked only leaves 25 of the 28 tiers, the first being level 4.
        host.handle("click 480 124"); // locked tiers only
        assertTrue(host.printScreen().containsAll(List.of("484,122 [🔒 Locked]", "72,146 Niv. 4", "176,304 [Scroll wheel to browse] • Page 1 / 9 (25 tiers)")));
    }
}
