// Stand-in for NeoForge's ClientTickEvent: posted around each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {}

    /** Posted after the client tick. */
    public static class Post extends ClientTickEvent {
        public Post() {}
    }
}
