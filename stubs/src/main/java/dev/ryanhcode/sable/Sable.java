// Stand-in for the Sable mod itself: its server command `sable spawn schematic <name>`.
package dev.ryanhcode.sable;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.util.SchematicLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

public final class Sable {
    public static final String MOD_ID = "sable";

    private Sable() {}

    /** Host use: registers Sable's commands on the server's dispatcher. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("sable")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("spawn")
                        .then(Commands.literal("schematic")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> spawnSchematic(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))));
    }

    /** Creates a sub-level at the source's position holding the blocks of schematic <name>.nbt. */
    private static int spawnSchematic(CommandSourceStack source, String name) {
        ServerLevel level = source.getLevel();
        ResourceLocation id = ResourceLocation.tryParse(MOD_ID + ":" + name);
        StructureTemplate template = id == null ? null : SchematicLoader.loadSchematic(level, id);
        if (template == null) {
            source.sendFailure(Component.literal("Schematic not found: " + name));
            return 0;
        }
        Vec3 pos = source.getPosition();
        ServerSubLevel subLevel = SubLevelContainer.getContainer(level).createSubLevel(name, pos.x, pos.y, pos.z);
        template.placeInWorld(subLevel.getPlot().getEmbeddedLevelAccessor(), BlockPos.ZERO, BlockPos.ZERO,
                new StructurePlaceSettings(), level.getRandom(), 2);
        int blocks = subLevel.getPlot().getBlocks().size();
        source.sendSuccess(() -> Component.literal(String.format(java.util.Locale.ROOT,
                "Spawned sub-level %s (%d blocks) at %.2f %.2f %.2f", subLevel.getUniqueId(), blocks, pos.x, pos.y, pos.z)), true);
        return 1;
    }
}
