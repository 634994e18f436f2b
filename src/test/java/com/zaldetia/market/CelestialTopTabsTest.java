package com.zaldetia.market;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.client.Minecraft;

class CelestialTopTabsTest {

    /** The tabs above each panel open the other screens, through the same zone gates. */
    @Test
    void tabsSwitchBetweenTheThreeScreens() {
        Launcher host = TestHost.start("--client");
        host.join("Alice");
        Minecraft mc = Minecraft.getInstance();
        host.handle("tp 0 231 -3500 minecraft:overworld"); // in a capital
        host.handle("/menu");
        host.handle("click 65 45"); // the active tab: nothing happens, and it is no click outside
        assertInstanceOf(CelestialMarketScreen.class, mc.screen);
        host.handle("click 187 45");
        assertInstanceOf(CelestialFleetScreen.class, mc.screen);
        host.handle("click 350 58");
        assertInstanceOf(CelestialTechScreen.class, mc.screen);
        host.handle("click 82 45");
        assertInstanceOf(CelestialMarketScreen.class, mc.screen);

        host.handle("tp 0 120 3500 jalrevan:lobby");
        host.handle("/tech");
        host.handle("click 82 45");
        assertInstanceOf(CelestialTechScreen.class, mc.screen);
        List<String> shown = mc.player.received;
        assertTrue(shown.get(shown.size() - 1).contains("unavailable in the Lobby Temple"), shown.toString());
    }
}
