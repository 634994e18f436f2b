// Stand-in for Minecraft's Coordinates: absolute, ~relative or ^local (left, up, forwards) coordinates, resolved against a source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class Coordinates {
    private static SimpleCommandExceptionType simple(String text) { return new SimpleCommandExceptionType(new LiteralMessage(text)); }

    public static final SimpleCommandExceptionType ERROR_NOT_COMPLETE = simple("Incomplete (expected 3 coordinates)");
    public static final SimpleCommandExceptionType ERROR_NOT_COMPLETE_2D = simple("Incomplete (expected 2 coordinates)");
    public static final SimpleCommandExceptionType ERROR_MIXED_TYPE = simple("Cannot mix world & local coordinates (everything must either use ^ or not)");
    public static final SimpleCommandExceptionType ERROR_EXPECTED_DOUBLE = simple("Expected a coordinate");
    public static final SimpleCommandExceptionType ERROR_EXPECTED_INT = simple("Expected a block position");

    private final boolean local;
    private final boolean[] relative;
    private final double[] values;

    private Coordinates(boolean local, boolean[] relative, double[] values) {
        this.local = local;
        this.relative = relative;
        this.values = values;
    }

    /**
     * Reads three coordinates (or x z when {@code columns}). Block coordinates must be whole numbers unless relative; with
     * {@code centerCorrect} a whole absolute x or z gets +0.5 (the block's centre).
     */
    static Coordinates parse(StringReader reader, boolean blocks, boolean centerCorrect, boolean columns) throws CommandSyntaxException {
        int start = reader.getCursor();
        int count = columns ? 2 : 3;
        boolean local = !columns && reader.canRead() && reader.peek() == '^';
        boolean[] relative = new boolean[count];
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw (columns ? ERROR_NOT_COMPLETE_2D : ERROR_NOT_COMPLETE).createWithContext(reader);
                }
                reader.skip();
            }
            if (local) {
                if (!reader.canRead() || reader.peek() != '^') throw ERROR_MIXED_TYPE.createWithContext(reader);
                reader.skip();
                values[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
                continue;
            }
            if (reader.canRead() && reader.peek() == '^') throw ERROR_MIXED_TYPE.createWithContext(reader);
            if (!reader.canRead()) throw (blocks ? ERROR_EXPECTED_INT : ERROR_EXPECTED_DOUBLE).createWithContext(reader);
            relative[i] = reader.peek() == '~';
            if (relative[i]) reader.skip();
            int numberStart = reader.getCursor();
            boolean hasNumber = reader.canRead() && reader.peek() != ' ';
            values[i] = !hasNumber ? 0 : blocks && !relative[i] ? reader.readInt() : reader.readDouble();
            boolean horizontal = columns || i != 1;
            if (centerCorrect && horizontal && !relative[i] && !reader.getString().substring(numberStart, reader.getCursor()).contains(".")) {
                values[i] += 0.5;
            }
        }
        return new Coordinates(local, relative, values);
    }


    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 origin = source.getPosition();
        if (values.length == 2) {
            return new Vec3(relative[0] ? origin.x + values[0] : values[0], 0, relative[1] ? origin.z + values[1] : values[1]);
        }
        if (!local) {
            return new Vec3(relative[0] ? origin.x + values[0] : values[0], relative[1] ? origin.y + values[1] : values[1],
                    relative[2] ? origin.z + values[2] : values[2]);
        }
        // Local offsets start from the source's position here, whereas Minecraft starts them from
        // the source's anchor, which is the eyes rather than the feet after execute anchored eyes.
        double yaw = Math.toRadians(source.getYRot()), pitch = Math.toRadians(source.getXRot());
        Vec3 forwards = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 up = new Vec3(-Math.sin(yaw) * Math.sin(pitch), Math.cos(pitch), Math.cos(yaw) * Math.sin(pitch));
        Vec3 left = up.cross(forwards);
        return origin.add(left.scale(values[0])).add(up.scale(values[1])).add(forwards.scale(values[2]));
    }

    public BlockPos getBlockPos(CommandSourceStack source) {
        Vec3 p = getPosition(source);
        return new BlockPos((int) Math.floor(p.x), (int) Math.floor(p.y), (int) Math.floor(p.z));
    }
}
