package dev.jalrevan.navigation.client;

import dev.jalrevan.navigation.network.NavigationMarkersPayload;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Receives navigation marker updates from the server and caches them locally.
 * Periodically (every 1 second) forces the Xaero minimap to update from the cache.
 */
public class ClientMarkerReceiver {

    /**
     * Most recent marker tag from the server. It stays null until the first packet arrives, so the
     * tick loop does nothing before then.
     */
    private static CompoundTag lastTag = null;
    private static int tickCounter = 0;

    public static void init() {
        // Register a client tick listener to periodically refresh waypoints
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, post -> {
            // A negative value after int overflow still gives 0 for multiples of 20, so the
            // refresh keeps firing.
            tickCounter++;
            // Every 20 ticks (1 second), re-apply the last received marker data
            if (tickCounter % 20 == 0 && lastTag != null) {
                XaeroWaypointBridge.applyMarkerUpdate(lastTag);
            }
        });
    }

    public static void handle(NavigationMarkersPayload payload, IPayloadContext ctx) {
        if (payload == null || payload.tag() == null) return;
        // Runs on the client main thread, the same thread as the tick listener, so lastTag needs
        // no locking.
        ctx.enqueueWork(() -> {
            lastTag = payload.tag();
            XaeroWaypointBridge.applyMarkerUpdate(payload.tag());
        });
    }
}
