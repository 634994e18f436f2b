/*
 * Receives crew status packets and, in a task queued on the game thread, turns the payload's
 * "members" NBT list into CrewMemberInfo records. It then passes them to CrewClientState, or
 * clears that state when no usable entry remains.
 */
package dev.jalrevan.crew.client;

import dev.jalrevan.crew.model.CrewMemberInfo;
import dev.jalrevan.crew.network.CrewStatusPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ClientCrewReceiver {

    public static void handle(CrewStatusPayload payload, IPayloadContext context) {
        // A null payload or tag is ignored and leaves the current crew as it is, whereas an empty
        // member list clears it.
        if (payload == null || payload.tag() == null) return;

        // Decoding and the state update run inside the queued task, which NeoForge runs on the
        // main client thread.
        context.enqueueWork(() -> {
            CompoundTag tag = payload.tag();
            List<CrewMemberInfo> members = new ArrayList<>();

            // NBT type 9 is a list and type 10 a compound; a missing or differently typed
            // "members" leaves the list empty, which clears the crew.
            if (tag.contains("members", 9)) {
                ListTag list = tag.getList("members", 10);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag mTag = list.getCompound(i);
                    
                    // The UUID is read from the int-array "uuid" first, then from the string
                    // "uuidStr"; a malformed string gives null, and entries without a UUID are
                    // dropped.
                    UUID uuid = mTag.hasUUID("uuid") ? mTag.getUUID("uuid") : null;
                    if (uuid == null && mTag.contains("uuidStr")) {
                        try {
                            uuid = UUID.fromString(mTag.getString("uuidStr"));
                        } catch (Exception e) {
                            uuid = null;
                        }
                    }
                    if (uuid == null) continue;

                    // Absent keys read as NBT defaults: "" for strings, 0 for numbers and false
                    // for flags.
                    String name = mTag.getString("name");
                    float hp = mTag.getFloat("hp");
                    float maxHp = mTag.getFloat("maxHp");
                    float absorption = mTag.getFloat("absorption");
                    int x = mTag.getInt("x");
                    int y = mTag.getInt("y");
                    int z = mTag.getInt("z");
                    String dim = mTag.getString("dim");
                    boolean isDead = mTag.getBoolean("dead");
                    boolean isPoisoned = mTag.getBoolean("poison");
                    boolean isWithered = mTag.getBoolean("wither");
                    boolean isFreezing = mTag.getBoolean("freeze");

                    members.add(new CrewMemberInfo(uuid, name, hp, maxHp, absorption, x, y, z, dim, isDead, isPoisoned, isWithered, isFreezing));
                }
            }

            if (members.isEmpty()) {
                CrewClientState.clear();
            } else {
                CrewClientState.updateMembers(members);
            }
        });
    }
}
