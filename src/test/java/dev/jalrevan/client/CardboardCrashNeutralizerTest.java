package dev.jalrevan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

import com.zaldetia.market.CelestialFleetScreen;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.chaolux.createcardboardthings.client.sound.CardboardJukeboxEvents;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.common.NeoForge;

class CardboardCrashNeutralizerTest {

    /** The cardboard mod's sound listener, registered before this mod starts, never sees a sound. */
    @Test
    void theCardboardSoundListenerIsRemovedAtClientStart() {
        TestHost.clean();
        NeoForge.reset(); // a new game, as TestHost.start does, with the other mod's listener in place first
        NeoForge.EVENT_BUS.register(CardboardJukeboxEvents.class);
        Launcher host = Launcher.start("--client");
        host.join("Alice");
        host.handle("tp 0 231 -3500 minecraft:overworld");
        host.handle("/menu");
        host.handle("click 187 45"); // the Flotte tab: the client plays a click sound
        assertInstanceOf(CelestialFleetScreen.class, Minecraft.getInstance().screen);
        assertEquals(0, CardboardJukeboxEvents.sounds);
    }
}
