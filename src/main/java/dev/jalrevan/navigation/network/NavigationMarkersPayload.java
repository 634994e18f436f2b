package dev.jalrevan.navigation.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The whole marker update travels as one CompoundTag, whose keys are read by XaeroWaypointBridge.
 */
public record NavigationMarkersPayload(CompoundTag tag) implements CustomPacketPayload {

    /**
     * The jalrevan:navigation_markers id must be identical on server and client for the
     * packet to route.
     */
    public static final Type<NavigationMarkersPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("jalrevan", "navigation_markers"));

    // Wrap ByteBufCodecs.COMPOUND_TAG in composite to get a StreamCodec for the record.
    public static final StreamCodec<ByteBuf, NavigationMarkersPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, NavigationMarkersPayload::tag,
                    NavigationMarkersPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
