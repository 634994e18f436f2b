package net.chaolux.createcardboardthings.client.sound;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

/** Test double of the other mod's sound listener that the neutralizer removes: it counts the sounds it sees. */
public class CardboardJukeboxEvents {
    public static int sounds;

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        sounds++;
    }
}
