// Stand-in for Minecraft's ColumnPosArgument: a block column "x z" (~ allowed), given as a BlockPos at y 0.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class ColumnPosArgument implements ArgumentType<Coordinates> {
    public static ColumnPosArgument columnPos() { return new ColumnPosArgument(); }

    /**
     * Minecraft returns a ColumnPos of only x and z here, not a BlockPos.
     */
    public static BlockPos getColumnPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException { return Coordinates.parse(reader, true, false, true); }
}
