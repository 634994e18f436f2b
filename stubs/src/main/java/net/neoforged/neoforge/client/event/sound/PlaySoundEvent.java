// Stand-in for NeoForge's PlaySoundEvent: posted when the client is about to play a sound.
package net.neoforged.neoforge.client.event.sound;

import net.neoforged.bus.api.Event;

public class PlaySoundEvent extends Event {
    private final String name;

    /** Host use: name is the sound's id, e.g. "minecraft:ui.button.click". */
    public PlaySoundEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
