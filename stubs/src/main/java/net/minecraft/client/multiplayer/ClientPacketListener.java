// Stand-in for Minecraft's ClientPacketListener: the client's link to the server (commands, container clicks) and its player list.
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.inventory.ClickType;

public class ClientPacketListener {
    /** Host use: what the client sends to the server, done by the launcher as the server would on receiving it. */
    public interface ServerLink {
        /** Run the command line (without '/') on the server as this client's player. */
        void sendCommand(String command);

        /** The player closed the open container screen: close the server player's menu. */
        void closeContainer();

        /** A click on a slot (menu slot index, or -999 outside) of the open container screen. */
        void clickContainerSlot(int slotId, int button, ClickType clickType);
    }

    private final ServerLink server;
    private final Map<UUID, PlayerInfo> playerInfo = new ConcurrentHashMap<>();

    public ClientPacketListener(ServerLink server) {
        this.server = server;
    }

    public void sendCommand(String command) {
        server.sendCommand(command);
    }

    /** Host use (and screens): the server link. */
    public ServerLink server() {
        return server;
    }

    public PlayerInfo getPlayerInfo(UUID uuid) {
        return playerInfo.get(uuid);
    }

    /** Host use: a player joined the server (tab list). */
    public void addPlayerInfo(GameProfile profile) {
        playerInfo.put(profile.getId(), new PlayerInfo(profile));
    }

}
