// Stand-in for NeoForge's game event bus holder.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    // Not final only so that reset() can give an in-process test a fresh game.
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {}

    // Host: drop every listener (a new game in the same JVM).
    public static void reset() { EVENT_BUS = BusBuilder.builder().build(); }
}
