// Stand-in for Minecraft's CompoundTagArgument: an SNBT compound such as {Tags:["a"]}.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

public class CompoundTagArgument implements ArgumentType<CompoundTag> {
    public static final DynamicCommandExceptionType ERROR_INVALID = new DynamicCommandExceptionType(m -> new LiteralMessage(String.valueOf(m)));

    public static CompoundTagArgument compoundTag() { return new CompoundTagArgument(); }
    public static CompoundTag getCompoundTag(CommandContext<?> context, String name) { return context.getArgument(name, CompoundTag.class); }

    /** Reads up to the brace closing the compound (braces inside quoted strings do not count), then parses that text. */
    @Override
    public CompoundTag parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() != '{') throw ERROR_INVALID.createWithContext(reader, "Expected '{'");
        int depth = 0;
        char quote = 0;
        while (reader.canRead()) {
            char c = reader.read();
            if (quote != 0) {
                if (c == '\\' && reader.canRead()) reader.skip();
                else if (c == quote) quote = 0;
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if ((c == '}' || c == ']') && --depth == 0) {
                break;
            }
        }
        String text = reader.getString().substring(start, reader.getCursor());
        try {
            return TagParser.parseTag(text);
        } catch (Exception e) {
            // The error points at the compound's start here, whereas Minecraft's TagParser reads
            // from the reader itself and reports the exact failing position.
            reader.setCursor(start);
            throw ERROR_INVALID.createWithContext(reader, e.getMessage());
        }
    }
}
