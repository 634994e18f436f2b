// Stand-in for Minecraft's BlockStateParser: reads "ns:id[prop=value,...]{nbt}" into a block state.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.arguments.CompoundTagArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class BlockStateParser {
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_BLOCK = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown block type '" + id + "'"));
    public static final Dynamic2CommandExceptionType ERROR_UNKNOWN_PROPERTY = new Dynamic2CommandExceptionType((b, p) -> new LiteralMessage("Block " + b + " does not have property '" + p + "'"));
    public static final DynamicCommandExceptionType ERROR_INVALID_VALUE = new DynamicCommandExceptionType(m -> new LiteralMessage("Block " + m + " property"));
    public static final DynamicCommandExceptionType ERROR_EXPECTED_VALUE = new DynamicCommandExceptionType(p -> new LiteralMessage("Expected value for property '" + p + "' on block"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_END_OF_PROPERTIES = new SimpleCommandExceptionType(new LiteralMessage("Expected closing ] for block state properties"));
    public static final SimpleCommandExceptionType ERROR_NO_TAGS_ALLOWED = new SimpleCommandExceptionType(new LiteralMessage("Tags aren't allowed here, only actual blocks"));

    private BlockStateParser() {}

    public record BlockResult(BlockState blockState, Map<Property<?>, Comparable<?>> properties, CompoundTag nbt) {}

    /** Blocks are read from BuiltInRegistries.BLOCK, which the lookup the game passes is a view of. */
    public static BlockResult parseForBlock(HolderLookup<Block> lookup, StringReader reader, boolean allowNbt) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '#') throw ERROR_NO_TAGS_ALLOWED.createWithContext(reader);
        ResourceLocation id = ResourceLocationArgument.read(reader);
        Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(id);
        if (block.isEmpty()) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_BLOCK.createWithContext(reader, id.toString());
        }
        BlockState state = block.get().defaultBlockState();
        Map<Property<?>, Comparable<?>> properties = new LinkedHashMap<>();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                reader.skipWhitespace();
                int keyStart = reader.getCursor();
                String key = reader.readString();
                Property<?> property = block.get().getStateDefinition().getProperty(key);
                if (property == null) {
                    reader.setCursor(keyStart);
                    throw ERROR_UNKNOWN_PROPERTY.createWithContext(reader, id.toString(), key);
                }
                reader.skipWhitespace();
                reader.expect('=');
                reader.skipWhitespace();
                int valueStart = reader.getCursor();
                String value = reader.readString();
                if (value.isEmpty()) throw ERROR_EXPECTED_VALUE.createWithContext(reader, key);
                // A property given twice is accepted here, and the later value replaces the
                // earlier one in both the state and the map. Minecraft refuses a repeated property
                // with a duplicate-property error.
                state = withValue(id, state, property, value, properties, reader, valueStart);
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                } else if (!reader.canRead() || reader.peek() != ']') {
                    throw ERROR_EXPECTED_END_OF_PROPERTIES.createWithContext(reader);
                }
            }
            if (!reader.canRead()) throw ERROR_EXPECTED_END_OF_PROPERTIES.createWithContext(reader);
            reader.skip();
        }
        CompoundTag nbt = allowNbt && reader.canRead() && reader.peek() == '{' ? new CompoundTagArgument().parse(reader) : null;
        return new BlockResult(state, properties, nbt);
    }

    private static <T extends Comparable<T>> BlockState withValue(ResourceLocation id, BlockState state, Property<T> property, String text,
            Map<Property<?>, Comparable<?>> properties, StringReader reader, int valueStart) throws CommandSyntaxException {
        Optional<T> value = property.getValue(text);
        if (value.isEmpty() || !state.hasProperty(property)) {
            reader.setCursor(valueStart);
            throw ERROR_INVALID_VALUE.createWithContext(reader, id + " does not accept '" + text + "' for " + property.getName());
        }
        properties.put(property, value.get());
        return state.setValue(property, value.get());
    }
}
