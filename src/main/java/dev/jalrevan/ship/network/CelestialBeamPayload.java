/*
 * Carries one beam description from server to client as a single NBT compound, under the
 * jalrevan:celestial_beam payload type. The stream codec writes and reads only that compound, so
 * every beam field travels inside the tag that the sender builds.
 */
package dev.jalrevan.ship.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CelestialBeamPayload(CompoundTag tag) implements CustomPacketPayload {
    public static final Type<CelestialBeamPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("jalrevan", "celestial_beam"));

    public static final StreamCodec<ByteBuf, CelestialBeamPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, CelestialBeamPayload::tag,
            CelestialBeamPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
