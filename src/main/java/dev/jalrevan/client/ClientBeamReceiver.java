/*
 * Turns a beam payload's NBT tag into a call to registerBeam. It does this on the client's main
 * thread via enqueueWork, so the shared beam table and the camera are touched only from that
 * thread.
 */
package dev.jalrevan.client;

import dev.jalrevan.ship.network.CelestialBeamPayload;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ClientBeamReceiver {
    public static void handle(CelestialBeamPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            CompoundTag tag = payload.tag();
            // Without an id a random UUID is used, so no later payload can replace that beam.
            // Missing numeric keys read as 0.
            UUID id = tag.hasUUID("id") ? tag.getUUID("id") : UUID.randomUUID();
            Vec3 startPos = new Vec3(tag.getDouble("sx"), tag.getDouble("sy"), tag.getDouble("sz"));
            Vec3 endPos = new Vec3(tag.getDouble("ex"), tag.getDouble("ey"), tag.getDouble("ez"));
            int duration = tag.getInt("dur");
            float innerR = tag.getFloat("inR");
            float outerR = tag.getFloat("outR");
            int innerCol = tag.getInt("inCol");
            int outerCol = tag.getInt("outCol");
            byte type = tag.getByte("type");

            CelestialBeamClientRenderer.registerBeam(id, startPos, endPos, duration, innerR, outerR, innerCol, outerCol, type);
        });
    }
}
