// Stand-in for the integrated client's connection: which server player is the local client and its client-side player.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class LocalClient {
    private static ServerPlayer serverPlayer;
    private static Player clientPlayer;
    // Every payload the local client received, decoded, in order.
    public static final List<CustomPacketPayload> received = new ArrayList<>();

    private LocalClient() {}

    // Host (--client): the server player whose connection is this client, and the client's own player.
    public static synchronized void connect(ServerPlayer server, Player client) {
        serverPlayer = server;
        clientPlayer = client;
    }

    public static synchronized void disconnect() {
        serverPlayer = null;
        clientPlayer = null;
    }

    public static synchronized boolean isConnected(ServerPlayer player) {
        return serverPlayer != null && clientPlayer != null && serverPlayer.getUUID().equals(player.getUUID());
    }

    public static synchronized Player clientPlayer() { return clientPlayer; }
}
