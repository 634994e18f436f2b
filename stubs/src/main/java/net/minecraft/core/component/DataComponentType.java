// Stand-in for Minecraft's DataComponentType: a named, typed kind of data an item stack carries, with its NBT form.
package net.minecraft.core.component;

import net.minecraft.nbt.Tag;

import java.util.function.Function;

public final class DataComponentType<T> {
    private final String name;
    private final Function<T, Tag> encoder;
    private final Function<Tag, T> decoder;

    public DataComponentType(String name, Function<T, Tag> encoder, Function<Tag, T> decoder) {
        this.name = name;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    /** The id, such as "minecraft:custom_data". */
    public String name() { return name; }
    public Tag encode(T value) { return encoder.apply(value); }
    public T decode(Tag tag) { return decoder.apply(tag); }

    @Override public String toString() { return name; }
}
