package dev.jalrevan.navigation;

import com.google.gson.Gson;

import dev.jalrevan.navigation.network.NavigationMarkersPayload;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds one CompoundTag holding island, ship and crew markers and pushes it to a single player
 * over two channels: the mod payload and, when available, the KubeJS data channel.
 */
public class CompassNavigationSync {
    private static final Logger LOGGER = LoggerFactory.getLogger(CompassNavigationSync.class);
    private static final Gson GSON = new Gson();

    /**
     * A record representing a crew member or ally's location waypoint.
     */
    public record NavWaypoint(String type, String owner, String name, int x, int y, int z) {}

    /**
     * Sends a NavigationMarkersPayload directly to the target player.
     * Also sends the same data as a KubeJS packet through the DataSenderKJS mixin, if present.
     */
    public static void dispatchMarkersPacket(ServerPlayer player, boolean hasIsland, int islandX, int islandY, int islandZ, String islandName,
                                             boolean hasShip, int shipX, int shipY, int shipZ, String shipName, List<NavWaypoint> crewMarkers) {
        // With no connection nothing can be delivered, so the tag is not built at all.
        if (player == null || player.connection == null) return;

        CompoundTag tag = new CompoundTag();
        // Sanctuary Island
        tag.putBoolean("hasIsland", hasIsland);
        tag.putInt("islandX", islandX);
        tag.putInt("islandY", islandY);
        tag.putInt("islandZ", islandZ);
        // Null names are replaced so the client always receives a string under this key.
        tag.putString("islandName", islandName != null ? islandName : "My Island");

        // Private Expedition Ship
        tag.putBoolean("hasShip", hasShip);
        tag.putInt("shipX", shipX);
        tag.putInt("shipY", shipY);
        tag.putInt("shipZ", shipZ);
        tag.putString("shipName", shipName != null ? shipName : "My Ship");

        // Crew Markers (serialized JSON)
        tag.putString("crewMarkersJson", GSON.toJson(crewMarkers != null ? crewMarkers : List.of()));

        // 1. Send to the PoH Core custom payload channel
        try {
            // A failure here is only logged at debug level, so the KubeJS send below still runs.
            PacketDistributor.sendToPlayer(player, new NavigationMarkersPayload(tag));
        } catch (Exception e) {
            LOGGER.debug("PoH Core payload dispatch error: {}", e.getMessage());
        }

        // 2. Send the same payload through KubeJS's DataSenderKJS
        sendKubeJsPacket(player, "po_sync_player_markers", tag);
    }

    /**
     * Reflectively invoke DataSenderKJS's kjs$sendData mixin on ServerPlayer,
     * looked up once and cached.
     */
    private static Method SEND_DATA_METHOD = null;
    private static boolean REFLECTION_INIT = false;

    private static void sendKubeJsPacket(ServerPlayer player, String packetName, CompoundTag tag) {
        // The lookup runs at most once, against the runtime class of the first player passed in,
        // and the result is reused for every later player.
        if (!REFLECTION_INIT) {
            try {
                // Mixin method kjs$sendData(String id, CompoundTag tag) on ServerPlayer
                SEND_DATA_METHOD = player.getClass().getMethod("kjs$sendData", String.class, CompoundTag.class);
            } catch (NoSuchMethodException e) {
                LOGGER.debug("DataSenderKJS mixin not found on ServerPlayer: {}", e.getMessage());
            }
            // Set even when the lookup fails, so a missing method is not searched for again and
            // later calls do nothing.
            REFLECTION_INIT = true;
        }

        if (SEND_DATA_METHOD != null) {
            try {
                // Receives the same tag instance that was already given to the payload above.
                SEND_DATA_METHOD.invoke(player, packetName, tag);
            } catch (Exception e) {
                LOGGER.debug("Failed sending KubeJS packet {}: {}", packetName, e.getMessage());
            }
        }
    }
}
