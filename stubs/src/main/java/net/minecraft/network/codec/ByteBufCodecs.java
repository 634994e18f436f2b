// Stand-in for Minecraft's ByteBufCodecs: the UTF-8 string and NBT compound codecs the payloads use.
package net.minecraft.network.codec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public final class ByteBufCodecs {
    private static final int MAX_STRING_LENGTH = 32767;

    private ByteBufCodecs() {}

    /**
     * Failures here throw IllegalStateException; Minecraft's string codec throws netty's
     * DecoderException on read and EncoderException on write.
     */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        public String decode(ByteBuf buf) {
            int length = readVarInt(buf);
            if (length > MAX_STRING_LENGTH * 3) throw new IllegalStateException("string too long: " + length + " bytes");
            if (length < 0 || length > buf.readableBytes()) throw new IllegalStateException("not enough bytes for string of " + length);
            String s = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
            buf.skipBytes(length);
            if (s.length() > MAX_STRING_LENGTH) throw new IllegalStateException("string too long: " + s.length() + " chars");
            return s;
        }

        public void encode(ByteBuf buf, String value) {
            if (value.length() > MAX_STRING_LENGTH) throw new IllegalStateException("string too long: " + value.length() + " chars");
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            writeVarInt(buf, bytes.length);
            buf.writeBytes(bytes);
        }
    };

    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = new StreamCodec<>() {
        public CompoundTag decode(ByteBuf buf) {
            try {
                // No NbtAccounter is passed; Minecraft's COMPOUND_TAG codec reads packet NBT under
                // a 2097152-byte quota.
                return NbtIo.read(new ByteBufInputStream(buf));
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read NBT from packet", e);
            }
        }

        public void encode(ByteBuf buf, CompoundTag value) {
            try {
                NbtIo.write(value, new ByteBufOutputStream(buf));
            } catch (IOException e) {
                throw new UncheckedIOException("cannot write NBT to packet", e);
            }
        }
    };

    static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }
}
