/*
 * Registers the four server-to-client payloads of the "jalrevan" channel, each paired with its
 * codec and a handler that forwards to the matching client receiver. It must be called with the
 * payload registration event, so that client and server agree on the same ids, codecs and version.
 */
package dev.jalrevan.navigation.network;

import dev.jalrevan.client.ClientBeamReceiver;
import dev.jalrevan.crew.client.ClientCrewReceiver;
import dev.jalrevan.crew.network.CrewStatusPayload;
import dev.jalrevan.navigation.client.ClientMarkerReceiver;
import dev.jalrevan.sanctuary.client.ClientSanctuaryReceiver;
import dev.jalrevan.ship.network.CelestialBeamPayload;

import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers network payloads and their client handlers.
 */
public class NavigationNetwork {

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // optional() lets a connection go ahead even when the other side lacks these payloads,
        // while versioned("1.0.0") is the version that sides which do have them compare.
        PayloadRegistrar registrar = event.registrar("jalrevan").versioned("1.0.0").optional();

        registrar.playToClient(
                NavigationMarkersPayload.TYPE,
                NavigationMarkersPayload.STREAM_CODEC,
                (payload, ctx) -> {
                    // The handlers pass payloads to the client-side receiver classes only when
                    // running on a physical client; otherwise the payload is dropped.
                    if (FMLEnvironment.dist.isClient()) {
                        ClientMarkerReceiver.handle(payload, ctx);
                    }
                }
        );

        registrar.playToClient(
                SanctuaryMenuPayload.TYPE,
                SanctuaryMenuPayload.STREAM_CODEC,
                (payload, ctx) -> {
                    if (FMLEnvironment.dist.isClient()) {
                        ClientSanctuaryReceiver.handle(payload, ctx);
                    }
                }
        );

        registrar.playToClient(
                CrewStatusPayload.TYPE,
                CrewStatusPayload.STREAM_CODEC,
                (payload, ctx) -> {
                    if (FMLEnvironment.dist.isClient()) {
                        ClientCrewReceiver.handle(payload, ctx);
                    }
                }
        );

        registrar.playToClient(
                CelestialBeamPayload.TYPE,
                CelestialBeamPayload.STREAM_CODEC,
                (payload, ctx) -> {
                    if (FMLEnvironment.dist.isClient()) {
                        ClientBeamReceiver.handle(payload, ctx);
                    }
                }
        );
    }
}
