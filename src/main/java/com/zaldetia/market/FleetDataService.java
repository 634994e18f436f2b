/*
 * Keeps the client's view of the player's fleet as one shared singleton: the player's own ship in
 * myShip and the other ships in crewShips. Data arrives two ways. The server can push JSON through
 * updateFromNetworkPacket, or refreshFleetAsync can ask the server with the "fleetsync" command
 * and also fetch a status JSON file over HTTP. Both paths parse on the client thread through
 * Minecraft.tell and then run a callback. Each ship command sends a server command and then
 * schedules a refresh 400 ms later, so the screen shows the result.
 */
package com.zaldetia.market;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Service centralisant les données et actions de la flotte.
 */
public class FleetDataService {

    /**
     * Single shared instance; myShip, crewShips, isLoading and onFleetUpdated are public mutable
     * fields read by callers.
     */
    public static final FleetDataService INSTANCE = new FleetDataService();
    /** The setting jalrevan.fleetStatusUrl points the status file at another server. */
    private static final String FLEET_STATUS_URL = System.getProperty("jalrevan.fleetStatusUrl", "http://203.0.113.10:8888/kubejs/data/fleet_live_status.json");

    /**
     * One ship entry parsed from the fleet JSON. isSelf is true only for the entry keyed by the
     * local player's name.
     */
    public static class FleetShip {
        public String username;
        public String shipName;
        public String shipKey;
        public int x, y, z;
        public boolean hasShip;
        public boolean isSelf;

        public FleetShip(String username, String shipName, String shipKey, int x, int y, int z, boolean hasShip, boolean isSelf) {
            this.username = username;
            this.shipName = shipName;
            this.shipKey = shipKey;
            this.x = x;
            this.y = y;
            this.z = z;
            this.hasShip = hasShip;
            this.isSelf = isSelf;
        }
    }

    /**
     * Stays null until a parse finds an entry for the local player, and is reset to null by a
     * later successful parse without one.
     */
    public FleetShip myShip = null;
    public List<FleetShip> crewShips = new ArrayList<>();
    public boolean isLoading = false;
    /**
     * Set by refreshFleetAsync, so later server-pushed packets also rerun the screen's last
     * refresh callback.
     */
    public Runnable onFleetUpdated = null;

    public void updateFromNetworkPacket(String json) {
        if (json == null || json.isEmpty()) return;
        // Parsing and the callback are deferred to the client thread, because the fields are read
        // there by the UI.
        Minecraft.getInstance().tell(() -> {
            parseFleetJson(json);
            isLoading = false;
            if (onFleetUpdated != null) {
                onFleetUpdated.run();
            }
        });
    }

    /**
     * Builds results in locals and assigns myShip and crewShips together only at the end. Any
     * exception (bad JSON, a non-object value, a non-string crew name) therefore keeps the
     * previous state. Missing fields fall back to defaults: hasShip false, coordinates 0, and
     * fixed default name and key strings.
     */
    public void parseFleetJson(String json) {
        FleetShip localMyShip = null;
        List<FleetShip> localCrewShips = new ArrayList<>();

        try {
            // With no player loaded the name is "", so only a JSON key "" would be taken as the
            // player's own entry.
            String playerName = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.getName().getString() : "";
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();

            List<String> crewNames = new ArrayList<>();

            // This lookup is case-sensitive, but the exclusion below ignores case. A key differing
            // only in case is then neither the player's ship nor a crew ship.
            if (root.has(playerName)) {
                JsonObject myShipObj = root.getAsJsonObject(playerName);
                boolean hasShip = myShipObj.has("hasShip") && myShipObj.get("hasShip").getAsBoolean();
                String shipName = myShipObj.has("shipName") ? myShipObj.get("shipName").getAsString() : "Vaisseau Pirate";
                String shipKey = myShipObj.has("shipKey") ? myShipObj.get("shipKey").getAsString() : "ship1v925";
                int x = myShipObj.has("x") ? myShipObj.get("x").getAsInt() : 0;
                int y = myShipObj.has("y") ? myShipObj.get("y").getAsInt() : 0;
                int z = myShipObj.has("z") ? myShipObj.get("z").getAsInt() : 0;

                localMyShip = new FleetShip(playerName, shipName, shipKey, x, y, z, hasShip, true);
                if (myShipObj.has("crewMembers") && myShipObj.get("crewMembers").isJsonArray()) {
                    for (JsonElement el : myShipObj.getAsJsonArray("crewMembers")) {
                        crewNames.add(el.getAsString());
                    }
                }
            }

            // With an empty crew list, every other entry is kept. Example: for
            // {"Alice":{"crewMembers":["Bob"]},"Bob":{},"Carl":{}} and player Alice, crewShips
            // holds only Bob. If Alice has no crewMembers, it holds Bob and Carl.
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                String key = entry.getKey();
                if (!key.equalsIgnoreCase(playerName)) {
                    if (crewNames.isEmpty() || crewNames.contains(key)) {
                        JsonObject sh = entry.getValue().getAsJsonObject();
                        boolean hasShip = sh.has("hasShip") && sh.get("hasShip").getAsBoolean();
                        String sName = sh.has("shipName") ? sh.get("shipName").getAsString() : "Vaisseau Pirate";
                        String sKey = sh.has("shipKey") ? sh.get("shipKey").getAsString() : "ship1v925";
                        int x = sh.has("x") ? sh.get("x").getAsInt() : 0;
                        int y = sh.has("y") ? sh.get("y").getAsInt() : 0;
                        int z = sh.has("z") ? sh.get("z").getAsInt() : 0;

                        localCrewShips.add(new FleetShip(key, sName, sKey, x, y, z, hasShip, false));
                    }
                }
            }

            this.myShip = localMyShip;
            this.crewShips = localCrewShips;

        } catch (Exception ignored) {}
    }

    // ═════════════════════════════════════════════════════════════
    // DONNÉES — Via réseau natif (Packet Client) ou Fallback Async
    // ═════════════════════════════════════════════════════════════

    /**
     * Rafraîchit les données de la flotte de manière asynchrone (Fallback ou bouton de refresh).
     */
    public void refreshFleetAsync(Runnable onComplete) {
        // The callback is stored before anything is sent, so a packet answering "fleetsync"
        // triggers it even if the HTTP fetch fails.
        isLoading = true;
        this.onFleetUpdated = onComplete;
        
        // Asks the server to push fresh data; the HTTP fetch below runs in parallel as a fallback.
        sendCommand("fleetsync");

        // The blocking HTTP call runs off the client thread; its result is handed back with
        // Minecraft.tell.
        CompletableFuture.runAsync(() -> {
            try {
                String responseStr = fetchString(FLEET_STATUS_URL);
                if (responseStr != null && !responseStr.isEmpty()) {
                    Minecraft.getInstance().tell(() -> {
                        parseFleetJson(responseStr);
                        isLoading = false;
                        if (onComplete != null) onComplete.run();
                    });
                    // Returning here skips the failure path below, so onComplete runs once from
                    // this branch.
                    return;
                }
            } catch (Exception ignored) {}
            
            // On failure the callback still runs after 400 ms with unchanged data, and isLoading
            // stays true until a packet arrives.
            if (onComplete != null) {
                CompletableFuture.delayedExecutor(400, TimeUnit.MILLISECONDS).execute(() -> {
                    Minecraft.getInstance().tell(onComplete);
                });
            }
        });
    }

    /**
     * Does nothing when not connected; the command string is passed without a leading slash.
     */
    public void sendCommand(String command) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null) {
            connection.sendCommand(command);
        }
    }

    // ═════════════════════════════════════════════════════════════
    // COMMANDES
    // ═════════════════════════════════════════════════════════════

    public void teleportMyShip(Runnable afterRefresh) {
        sendCommand("dockteleport");
        scheduleRefresh(afterRefresh);
    }

    public void recallMyShip(Runnable afterRefresh) {
        sendCommand("dockrecall");
        scheduleRefresh(afterRefresh);
    }

    public void teleportCapital(Runnable afterRefresh) {
        sendCommand("tpcapital");
        scheduleRefresh(afterRefresh);
    }

    public void scuttleMyShip(Runnable afterRefresh) {
        sendCommand("dockscuttle");
        scheduleRefresh(afterRefresh);
    }

    public void teleportCrewShip(String username, Runnable afterRefresh) {
        sendCommand("shiptp " + username);
        scheduleRefresh(afterRefresh);
    }

    /**
     * Waits 400 ms so the server can apply the command, then hops to the client thread before
     * refreshing, because refreshFleetAsync sends a command and updates shared fields.
     */
    private void scheduleRefresh(Runnable afterRefresh) {
        CompletableFuture.delayedExecutor(400, TimeUnit.MILLISECONDS).execute(() -> {
            Minecraft.getInstance().tell(() -> refreshFleetAsync(afterRefresh));
        });
    }

    /**
     * Returns the body as UTF-8 text. It returns null for any status other than 200, a timeout
     * over 2 s on connect or read, or any other exception.
     */
    private static String fetchString(String urlStr) {
        try {
            HttpURLConnection connection = (HttpURLConnection) URI.create(urlStr).toURL().openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() != 200) return null;
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception ignored) {
            return null;
        }
    }
}
