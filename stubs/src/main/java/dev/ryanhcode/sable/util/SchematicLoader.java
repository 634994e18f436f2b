// Stand-in for Sable's SchematicLoader: reads <name>.nbt structure files from the server's schematic folders.
package dev.ryanhcode.sable.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.io.File;
import java.io.IOException;

public final class SchematicLoader {
    private static final Logger LOGGER = LogManager.getLogger("Sable");

    private SchematicLoader() {}

    /** The file for a schematic id: its path (".nbt" added) in schematics/, JalreVan/server_core/schematics/ or kubejs/data/<namespace>/schematics/; null if none exists. */
    public static File findSchematicFile(ResourceLocation location) {
        String file = location.getPath().endsWith(".nbt") ? location.getPath() : location.getPath() + ".nbt";
        File[] candidates = {
                new File("schematics/" + file),
                new File("JalreVan/server_core/schematics/" + file),
                new File("kubejs/data/" + location.getNamespace() + "/schematics/" + file)
        };
        for (File f : candidates) {
            if (f.isFile()) return f;
        }
        return null;
    }

    /** The structure stored in the schematic file, or null when there is no such file or it cannot be read. */
    public static StructureTemplate loadSchematic(ServerLevel level, ResourceLocation location) {
        File file = findSchematicFile(location);
        if (file == null) return null;
        try {
            CompoundTag tag = NbtIo.readCompressed(file.toPath(), NbtAccounter.unlimitedHeap());
            StructureTemplate template = new StructureTemplate();
            template.load(tag);
            return template;
        } catch (IOException e) {
            LOGGER.warn("Cannot read schematic {}: {}", file, e.getMessage());
            return null;
        }
    }
}
