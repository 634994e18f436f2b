package dev.jalrevan.ship.network;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class CelestialBeamBroadcast {

    /**
     * Broadcast a beam to all players within 140 blocks.
     *
     * @param level The server level
     * @param source The position of the beam's source
     * @param target The position of the beam's impact point
     * @param durationTicks How long the beam should last, in ticks
     * @param innerRadius The radius of the inner core
     * @param outerRadius The radius of the outer glow
     * @param innerColor The color of the core
     * @param outerColor The color of the glow
     * @param mode The beam type
     */
    public static void broadcastBeam(ServerLevel level, Vec3 source, Vec3 target,
                                     int durationTicks, float innerRadius, float outerRadius,
                                     int innerColor, int outerColor, byte mode) {
        UUID id = UUID.randomUUID();

        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putDouble("sx", source.x);
        tag.putDouble("sy", source.y);
        tag.putDouble("sz", source.z);
        tag.putDouble("ex", target.x);
        tag.putDouble("ey", target.y);
        tag.putDouble("ez", target.z);
        tag.putInt("dur", durationTicks);
        tag.putFloat("inR", innerRadius);
        tag.putFloat("outR", outerRadius);
        tag.putInt("inCol", innerColor);
        tag.putInt("outCol", outerColor);
        tag.putByte("type", mode);

        CelestialBeamPayload payload = new CelestialBeamPayload(tag);

        // Send to players within 140 blocks of the source
        double maxDistSqr = 140 * 140;
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(source.x, source.y, source.z) <= maxDistSqr) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }
}
