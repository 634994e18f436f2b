/*
 * Keeps the crew list drawn by the HUD, together with a per-UUID "trail" health that lags behind
 * real health when it drops. updateMembers rebuilds the list from each packet, skipping the local
 * player and duplicates, and derives each trail from the value stored on the previous update.
 * clear empties both collections.
 */
package dev.jalrevan.crew.client;

import dev.jalrevan.crew.model.CrewMemberInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;

public class CrewClientState {

    public static class MemberDisplayData {
        public final CrewMemberInfo info;
        public float trailHp; // Vie fantôme lissée
        /**
         * Set when the object is built, and updateMembers builds a new instance for every member
         * on each update.
         */
        public long lastDamageTime;

        public MemberDisplayData(CrewMemberInfo info, float trailHp) {
            this.info = info;
            this.trailHp = trailHp;
            this.lastDamageTime = System.currentTimeMillis();
        }
    }

    private static final List<MemberDisplayData> ACTIVE_MEMBERS = new CopyOnWriteArrayList<>();
    /**
     * Trail health from the last update, keyed by UUID; it is the only state carried from one
     * update to the next.
     */
    private static final Map<UUID, Float> PREVIOUS_TRAIL_HP = new ConcurrentHashMap<>();

    public static List<MemberDisplayData> getActiveMembers() {
        return ACTIVE_MEMBERS;
    }

    public static void updateMembers(List<CrewMemberInfo> fresh) {
        // Filtrer le soi-même (on ne s'affiche pas dans la liste)
        Minecraft mc = Minecraft.getInstance();
        UUID myUuid = mc.player != null ? mc.player.getUUID() : null;
        String myName = mc.player != null ? mc.player.getScoreboardName() : null;

        List<MemberDisplayData> nextList = new ArrayList<>();
        Set<UUID> seenUuids = new HashSet<>();
        Set<String> seenNames = new HashSet<>();

        for (CrewMemberInfo m : fresh) {
            // The local player is skipped if either the UUID matches or the name matches ignoring
            // case.
            if (myUuid != null && m.uuid().equals(myUuid)) continue;
            if (myName != null && myName.equalsIgnoreCase(m.name())) continue;

            // The first entry wins: a later one with the same UUID, or the same name ignoring
            // case, is dropped.
            if (!seenUuids.add(m.uuid())) continue;
            if (!seenNames.add(m.name().toLowerCase(Locale.ROOT))) continue;

            // A member with no stored trail starts with the trail equal to current health, so no
            // lag is shown.
            float prevTrail = PREVIOUS_TRAIL_HP.getOrDefault(m.uuid(), m.hp());
            float newTrail;

            // Si la vie réelle chute, on décale la barre fantôme
            if (m.hp() < prevTrail) {
                // The trail falls at most 0.25 per update, e.g. from trail 20 and hp 14 it goes to
                // 19.75, then 19.5, until it reaches hp; healing snaps it up at once.
                newTrail = Math.max(m.hp(), prevTrail - 0.25f); // Baisse progressive
            } else {
                newTrail = m.hp(); // Si soin, on remonte d'un coup
            }

            PREVIOUS_TRAIL_HP.put(m.uuid(), newTrail);
            nextList.add(new MemberDisplayData(m, newTrail));
        }

        // Nettoyer les anciens
        PREVIOUS_TRAIL_HP.keySet().removeIf(uuid -> !seenUuids.contains(uuid));

        ACTIVE_MEMBERS.clear();
        ACTIVE_MEMBERS.addAll(nextList);
    }

    public static void clear() {
        ACTIVE_MEMBERS.clear();
        PREVIOUS_TRAIL_HP.clear();
    }
}
