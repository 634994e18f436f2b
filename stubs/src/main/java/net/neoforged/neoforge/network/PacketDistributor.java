// Stand-in for NeoForge's PacketDistributor: encodes payloads for a player and hands them to the local client if it is theirs.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload p : payloads) send(player, p);
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.Registration<?> registration = NetworkRegistry.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Payload " + payload.type().id() + " was not registered");
        if (!registration.toClient()) throw new IllegalStateException("Payload " + payload.type().id() + " is not sent to clients");
        deliver(registration, player, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(NetworkRegistry.Registration<T> registration,
                                                                ServerPlayer player, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        try {
            registration.codec().encode(buf, (T) payload);
            if (!LocalClient.isConnected(player)) return; // no client for this player: the bytes go nowhere
            Player client = LocalClient.clientPlayer();
            try {
                T decoded = registration.codec().decode(buf);
                if (buf.isReadable())
                    throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " unread bytes");
                synchronized (LocalClient.class) { LocalClient.received.add(decoded); }
                // The handler runs synchronously inside sendToPlayer, before it returns, whereas
                // NeoForge delivers the payload over the network later.
                registration.handler().handle(decoded, new IPayloadContext() {
                    public Player player() { return client; }

                    // Runs the task at once on the calling thread and returns a completed future,
                    // where NeoForge queues it for the client's main thread.
                    public CompletableFuture<Void> enqueueWork(Runnable task) {
                        task.run();
                        return CompletableFuture.completedFuture(null);
                    }
                });
            } catch (RuntimeException e) {
                // As in the game, a payload the client cannot read or handle ends its connection.
                System.err.println("[client] disconnected: failed to handle payload " + payload.type().id() + ": " + e);
                e.printStackTrace();
                LocalClient.disconnect();
            }
        } finally {
            buf.unwrap().release();
        }
    }
}
