// Stand-in for NeoForge's payload registry: each payload id with its codec, handler and direction.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
                                                               StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                               IPayloadHandler<T> handler, String version,
                                                               boolean optional, boolean toClient) {}

    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();

    private NetworkRegistry() {}

    static synchronized void register(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (PAYLOADS.containsKey(id)) throw new IllegalStateException("Duplicate payload registration for " + id);
        PAYLOADS.put(id, registration);
    }

    // The registration of a payload id, or null when nothing registered it.
    public static synchronized Registration<?> get(ResourceLocation id) { return PAYLOADS.get(id); }

    // Host: a new game in the same JVM.
    public static synchronized void clear() { PAYLOADS.clear(); }
}
