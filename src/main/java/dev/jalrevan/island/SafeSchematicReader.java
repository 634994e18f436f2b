package dev.jalrevan.island;

import com.mojang.brigadier.StringReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads compressed schematic NBT files from disk using the standard
 * Minecraft NbtIo API and resolves every block cell in the bounding box to
 * its BlockState.
 *
 * ── Block resolution ──────────────────────────────────────────────────────
 * The file's internal palette maps block-state strings (e.g.
 * "minecraft:oak_stairs[facing=south,half=bottom]") to integer IDs.
 * This reader converts those strings into live BlockState objects via
 * BlockStateParser, so blocks with properties keep their facing, half,
 * shape, etc.
 *
 * Two NBT layouts are supported automatically:
 *   • a nested "Blocks" compound holding Palette / Data
 *   • Palette / BlockData at the root level
 */
public class SafeSchematicReader {

    private static final Logger LOGGER = LogManager.getLogger("SafeSchematicReader");

    // -----------------------------------------------------------------------
    // Public data types
    // -----------------------------------------------------------------------

    /** One pre-parsed block cell. */
    public record BlockPlacement(int x, int y, int z, BlockState state) {}

    /** Result of a successful load. */
    public static class SchematicData {
        public final String                name;
        public final short                 width, height, length;
        public final int                   offsetX, offsetY, offsetZ;
        public final List<BlockPlacement>  nonAirBlocks;  // pre-parsed, air omitted

        public SchematicData(String name,
                             short width, short height, short length,
                             int offsetX, int offsetY, int offsetZ,
                             List<BlockPlacement> nonAirBlocks) {
            this.name         = name;
            this.width        = width;
            this.height       = height;
            this.length       = length;
            this.offsetX      = offsetX;
            this.offsetY      = offsetY;
            this.offsetZ      = offsetZ;
            this.nonAirBlocks = nonAirBlocks;
        }
    }

    // -----------------------------------------------------------------------
    // Core API
    // -----------------------------------------------------------------------

    /**
     * Loads a schematic file and resolves all block states, returning a
     * {@link SchematicData} with the parsed non-air placements.
     *
     * @param file   compressed schematic NBT file
     * @param level  server level — used to resolve block registries
     * @param invOX  X offset added to every placement coord
     * @param invOY  Y offset added to every placement coord
     * @param invOZ  Z offset added to every placement coord
     */
    public static SchematicData loadSchematic(File file, ServerLevel level,
                                               int invOX, int invOY, int invOZ)
                                               throws Exception {
        if (!file.exists()) {
            throw new IllegalArgumentException(
                "Schematic file not found: " + file.getAbsolutePath());
        }
        LOGGER.info("[SafeSchematicReader] Loading schematic '{}'...", file.getName());

        // NbtAccounter.unlimitedHeap places no size limit on the data read.
        CompoundTag raw = NbtIo.readCompressed(file.toPath(), NbtAccounter.unlimitedHeap());
        // A root "Schematic" compound wraps the fields in some files; otherwise the root is read
        // directly.
        CompoundTag nbt = raw.contains("Schematic") ? raw.getCompound("Schematic") : raw;

        // getShort yields 0 for a missing key. Any zero dimension makes decodePlacements emit
        // nothing.
        short width  = nbt.getShort("Width");
        short height = nbt.getShort("Height");
        short length = nbt.getShort("Length");

        // Determine world-space origin offset (centre on XZ, floor on Y by default)
        int offsetX = -(width  / 2);
        int offsetY = 0;
        int offsetZ = -(length / 2);

        if (nbt.contains("Offset")) {
            int[] arr = nbt.getIntArray("Offset");
            // A stored Offset replaces all three defaults. An array shorter than 3 is ignored.
            if (arr.length >= 3) { offsetX = arr[0]; offsetY = arr[1]; offsetZ = arr[2]; }
        }

        // Locate palette + raw block data, either in a nested "Blocks"
        // compound or at the root level.
        CompoundTag  paletteTag;
        byte[]       rawData;

        // The two layouts use different key names: nested "Data" versus root-level "BlockData".
        if (nbt.contains("Blocks")) {
            CompoundTag blocks = nbt.getCompound("Blocks");
            paletteTag = blocks.getCompound("Palette");
            rawData    = blocks.getByteArray("Data");
        } else {
            paletteTag = nbt.getCompound("Palette");
            rawData    = nbt.getByteArray("BlockData");
        }

        // Build  paletteID → BlockState  map using the level's block registry
        Map<Integer, BlockState> idToState = buildPaletteMap(paletteTag, level);

        // Decode the varint-encoded block array into BlockPlacements
        int absOX = invOX + offsetX;
        // Placement coordinates combine caller and schematic offsets, but SchematicData keeps only
        // the schematic's own offsets.
        int absOY = invOY + offsetY;
        int absOZ = invOZ + offsetZ;
        List<BlockPlacement> placements = decodePlacements(
                rawData, width, height, length, idToState, absOX, absOY, absOZ);

        LOGGER.info("[SafeSchematicReader] Loaded '{}' successfully "
                + "({} non-air blocks out of {} volume).",
                file.getName(), placements.size(), (int) width * height * length);

        return new SchematicData(file.getName(), width, height, length,
                offsetX, offsetY, offsetZ, placements);
    }

    // -----------------------------------------------------------------------
    // Internal helpers
    // -----------------------------------------------------------------------

    /**
     * Parses the schematic palette into  id → BlockState.
     *
     * We use BlockStateParser.parseForBlock which accepts:
     *   "minecraft:oak_stairs[facing=south,half=bottom,shape=straight,waterlogged=false]"
     * and returns a fully-populated BlockState for that combination.
     *
     * If parsing fails, the block's default state is used, or air if the
     * block isn't registered.
     */
    private static Map<Integer, BlockState> buildPaletteMap(CompoundTag palette, ServerLevel level) {
        Map<Integer, BlockState> map = new HashMap<>();
        BlockState air = Blocks.AIR.defaultBlockState();

        // Keys are state strings and values are ids. If two keys share an id, the later one in
        // iteration order wins.
        for (String blockStr : palette.getAllKeys()) {
            int id = palette.getInt(blockStr);

            // Treat air itself as air immediately
            if (blockStr.equals("minecraft:air") || blockStr.equals("air")) {
                map.put(id, air);
                continue;
            }

            try {
                // BlockStateParser handles both bare ids and property strings
                // e.g. "minecraft:oak_log[axis=y]" → correct BlockState
                BlockState parsed = BlockStateParser.parseForBlock(
                          level.holderLookup(Registries.BLOCK),
                          new StringReader(blockStr),
                          true).blockState();
                map.put(id, parsed);
            } catch (Exception e) {
                // Fallback: plain block lookup without properties
                String bareId = blockStr.contains("[") ? blockStr.substring(0, blockStr.indexOf('[')) : blockStr;
                Block found = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(bareId));
                map.put(id, (found != null) ? found.defaultBlockState() : air);
            }
        }

        return map;
    }

    /**
     * Decodes the varint block array.
     *
     * Format: each block is stored as a varint (7-bit groups, LSB first,
     * high-bit = continuation) in YZX order:
     *   for y in [0..h):
     *     for z in [0..l):
     *       for x in [0..w):
     *         id = readVarInt(data)
     *
     * Air entries are skipped.
     */
    private static List<BlockPlacement> decodePlacements(
            byte[] data, short w, short h, short l,
            Map<Integer, BlockState> idToState,
            int absOX, int absOY, int absOZ) {

        List<BlockPlacement> result = new ArrayList<>();
        BlockState air = Blocks.AIR.defaultBlockState();
        // One cursor runs across all cells. If the data ends early, decoding stops and the
        // remaining cells produce no placements.
        int cursor = 0;

        for (int y = 0; y < h && cursor < data.length; y++) {
            for (int z = 0; z < l && cursor < data.length; z++) {
                for (int x = 0; x < w && cursor < data.length; x++) {
                    // Decode varint
                    int id = 0, shift = 0;
                    while (cursor < data.length) {
                        byte b = data[cursor++];
                        // Worked example: bytes 0x81 0x01 give 1 | (1 << 7) = 129.
                        id |= (b & 0x7F) << shift;
                        shift += 7;
                        if ((b & 0x80) == 0) break;
                    }

                    // Ids missing from the palette become air and are skipped like air.
                    BlockState state = idToState.getOrDefault(id, air);
                    if (!state.isAir()) {
                        // Loop variables map directly to offsets, so cell (x, y, z) lands at
                        // absolute origin + (x, y, z).
                        result.add(new BlockPlacement(
                                absOX + x, absOY + y, absOZ + z, state));
                    }
                }
            }
        }

        return result;
    }
}
