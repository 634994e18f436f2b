/*
 * Carries a channel string and an NBT compound from server to client under the id
 * jalrevan:sanctuary_menu.
 */
package dev.jalrevan.navigation.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SanctuaryMenuPayload(String channel, CompoundTag tag) implements CustomPacketPayload {
    public static final Type<SanctuaryMenuPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("jalrevan", "sanctuary_menu"));

    /**
     * The channel is encoded as a UTF-8 string and then the tag is written, and decoding reads
     * them in the same order into the constructor.
     */
    public static final StreamCodec<ByteBuf, SanctuaryMenuPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SanctuaryMenuPayload::channel,
            ByteBufCodecs.COMPOUND_TAG, SanctuaryMenuPayload::tag,
            SanctuaryMenuPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
