/*
 * Wraps a single NBT compound as a custom network payload, so crew status built on the server can
 * be sent to clients. The codec writes and reads only that tag, and type() returns the shared
 * identifier that routes the packet.
 */
package dev.jalrevan.crew.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CrewStatusPayload(CompoundTag tag) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CrewStatusPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("jalrevan", "crew_status_sync")
    );

    public static final StreamCodec<ByteBuf, CrewStatusPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, CrewStatusPayload::tag,
            CrewStatusPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
