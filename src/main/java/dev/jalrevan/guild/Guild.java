/*
 * Holds one guild's id, name, leader, faction, creation time and member set, and converts it to
 * and from an NBT compound. The constructor and setLeaderUuid add the leader to the member set,
 * and removeMember refuses the current leader, so the leader stays a member. A null faction
 * becomes "blue" in the constructor, the setter and the getter. fromNbt rebuilds a guild through
 * the five-argument constructor, then refills its members from the stored string list.
 */
package dev.jalrevan.guild;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Représentation mutable d'une Guilde avec stockage de ses membres.
 */
public class Guild {
    private final UUID id;
    private String name;
    private UUID leaderUuid;
    private String faction;
    /**
     * The constructor seeds this with the leader, so a new guild starts with a member count of 1;
     * callers only get a read-only view.
     */
    private final Set<UUID> memberUuids = new HashSet<>();
    private final long createdAt;

    public Guild(UUID id, String name, UUID leaderUuid, String faction, long createdAt) {
        this.id = id;
        this.name = name;
        this.leaderUuid = leaderUuid;
        this.faction = faction != null ? faction : "blue";
        this.createdAt = createdAt;
        this.memberUuids.add(leaderUuid);
    }

    public Guild(UUID id, String name, UUID leaderUuid, long createdAt) {
        this(id, name, leaderUuid, "blue", createdAt);
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public UUID getLeaderUuid() {
        return leaderUuid;
    }

    public void setLeaderUuid(UUID leaderUuid) {
        this.leaderUuid = leaderUuid;
        // The previous leader stays in the set as an ordinary member, and removeMember can then
        // remove it because isLeader no longer matches.
        this.memberUuids.add(leaderUuid);
    }

    public String getFaction() {
        return faction != null ? faction : "blue";
    }

    public void setFaction(String faction) {
        this.faction = faction != null ? faction : "blue";
    }

    public Set<UUID> getMemberUuids() {
        // This is a read-only view of the live set, so later adds and removes show through it, and
        // writing through it throws UnsupportedOperationException.
        return Collections.unmodifiableSet(memberUuids);
    }

    public boolean isLeader(UUID playerUuid) {
        // A null argument gives false, since UUID.equals(null) is false.
        return leaderUuid.equals(playerUuid);
    }

    public boolean isMember(UUID playerUuid) {
        return memberUuids.contains(playerUuid);
    }

    public boolean addMember(UUID playerUuid) {
        // For a UUID already present, this returns false and leaves the set unchanged.
        return memberUuids.add(playerUuid);
    }

    public boolean removeMember(UUID playerUuid) {
        if (isLeader(playerUuid)) {
            return false; // Le chef ne peut pas être retiré
        }
        return memberUuids.remove(playerUuid);
    }

    public int getMemberCount() {
        return memberUuids.size();
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Sérialisation en NBT.
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putString("name", name);
        tag.putUUID("leaderUuid", leaderUuid);
        // Going through getFaction means the tag gets "blue" rather than null when no faction is
        // set.
        tag.putString("faction", getFaction());
        tag.putLong("createdAt", createdAt);

        ListTag membersTag = new ListTag();
        for (UUID memberUuid : memberUuids) {
            // Members are written as UUID strings, which fromNbt parses back with UUID.fromString.
            membersTag.add(StringTag.valueOf(memberUuid.toString()));
        }
        tag.put("members", membersTag);

        return tag;
    }

    /**
     * Désérialisation depuis NBT.
     */
    public static Guild fromNbt(CompoundTag tag) {
        UUID id = tag.getUUID("id");
        String name = tag.getString("name");
        UUID leaderUuid = tag.getUUID("leaderUuid");
        // Older tags without these keys get "blue" and the load time, so such a guild's creation
        // time is the moment it was first loaded.
        String faction = tag.contains("faction") ? tag.getString("faction") : "blue";
        long createdAt = tag.contains("createdAt") ? tag.getLong("createdAt") : System.currentTimeMillis();

        Guild guild = new Guild(id, name, leaderUuid, faction, createdAt);

        // 9 and 8 are the NBT type ids for list and string tags.
        if (tag.contains("members", 9)) {
            ListTag membersTag = tag.getList("members", 8);
            for (int i = 0; i < membersTag.size(); i++) {
                try {
                    // A malformed entry throws IllegalArgumentException and is skipped, so one bad
                    // string does not stop the rest from loading.
                    UUID memberUuid = UUID.fromString(membersTag.getString(i));
                    guild.memberUuids.add(memberUuid);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        guild.memberUuids.add(leaderUuid);
        return guild;
    }
}
