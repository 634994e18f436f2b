/*
 * Removes one listener class's handlers from the NeoForge event bus, finding the class by
 * reflection so the code runs whether or not that class is present. A static flag makes the work
 * happen once, and the sound handler retries it on each sound event until the flag is set.
 */
package dev.jalrevan.client;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CardboardCrashNeutralizer {
    private static final Logger LOGGER = LogManager.getLogger("jalrevan");
    private static boolean neutralized = false;

    public static synchronized void neutralize() {
        if (neutralized) return;
        try {
            Class<?> listenerClass = Class.forName("net.chaolux.createcardboardthings.client.sound.CardboardJukeboxEvents");
            // Unregistering a Class object removes that class's static @SubscribeEvent handlers.
            NeoForge.EVENT_BUS.unregister(listenerClass);
            neutralized = true;
            LOGGER.info("[Pirates of Heaven Core] Successfully neutralized buggy CardboardJukeboxEvents sound listener.");
        } catch (ClassNotFoundException e) {
            // Class isn't present, everything is safe
            neutralized = true;
        } catch (Throwable e) {
            // The flag stays false here, so the next sound event tries again.
            LOGGER.warn("[Pirates of Heaven Core] CardboardJukeboxEvents neutralization note: " + e.getMessage());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onEarlySound(PlaySoundEvent event) {
        if (!neutralized) {
            neutralize();
        }
    }
}
