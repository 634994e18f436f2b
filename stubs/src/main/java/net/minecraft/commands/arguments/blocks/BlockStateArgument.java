// Stand-in for Minecraft's BlockStateArgument: a block state written as for setblock and fill.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateArgument implements ArgumentType<BlockState> {
    public static BlockStateArgument block() { return new BlockStateArgument(); }
    public static BlockState getBlock(CommandContext<?> context, String name) { return context.getArgument(name, BlockState.class); }

    @Override
    public BlockState parse(StringReader reader) throws CommandSyntaxException {
        // This keeps only the state and drops the parsed NBT, whereas Minecraft's argument yields
        // a BlockInput instead.
        return BlockStateParser.parseForBlock(null, reader, true).blockState();
    }
}
