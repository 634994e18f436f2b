// Stand-in for PartyHUD's PartyHudServerData: the server's parties, each a set of member UUIDs.
package everydayxp.partyhud.server;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PartyHudServerData {
    /** Each member's party; the members of one party share the same set. */
    private static final Map<UUID, Set<UUID>> PARTY_OF = new HashMap<>();

    private PartyHudServerData() {}

    /** The player's party, or null when it is in none. */
    public static Object getVanillaParty(ServerPlayer player) { return PARTY_OF.get(player.getUUID()); }

    /** The player leaves its party. */
    public static void removeFromParty(ServerPlayer player) {
        Set<UUID> party = PARTY_OF.remove(player.getUUID());
        if (party != null) party.remove(player.getUUID());
    }

    /** The UUIDs of the party's members, online or not. */
    @SuppressWarnings("unchecked")
    public static Collection<UUID> resolveAllMemberUuids(Object party, MinecraftServer server) { return List.copyOf((Set<UUID>) party); }

    /** Host use, as PartyHUD's party command: the players form one party, each leaving the one it was in. */
    public static void form(List<ServerPlayer> players) {
        Set<UUID> party = new LinkedHashSet<>();
        for (ServerPlayer p : players) {
            removeFromParty(p);
            party.add(p.getUUID());
            PARTY_OF.put(p.getUUID(), party);
        }
    }
}
