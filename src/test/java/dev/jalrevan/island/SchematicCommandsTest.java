/*
 * Writes a small schematic file into the WorldEdit schematics folder and drives the listing and
 * paste commands against it. The tests check the file lookup, where the blocks land around the
 * player and the block count reported at the end. The reader test reuses the helper to paste the
 * same file on a host where the modded block is not registered.
 */
package dev.jalrevan.island;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.ShortTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

class SchematicCommandsTest {

    /** A Sponge v3 schematic, 3x2x3: a stone floor, and another mod's air vent on its centre. */
    static void writeVentSchematic() throws Exception {
        // The palette maps block ids to the indices stored in Data; index 0 is air, so any Data
        // byte left at zero places nothing visible.
        CompoundTag palette = new CompoundTag();
        palette.putInt("minecraft:air", 0);
        palette.putInt("minecraft:stone", 1);
        palette.putInt("mod:air_vent", 2);
        // Data holds Width*Height*Length = 3*2*3 = 18 entries, ordered x fastest, then z, then y,
        // so entries 0-8 form the y=0 layer.
        byte[] data = new byte[18];
        for (int i = 0; i < 9; i++) data[i] = 1;
        // Index 13 is 9 + 4, the upper layer's z=1, x=1 cell, which is its centre; the other upper
        // cells stay air.
        data[13] = 2;
        CompoundTag blocks = new CompoundTag();
        blocks.put("Palette", palette);
        blocks.put("Data", new ByteArrayTag(data));
        CompoundTag schematic = new CompoundTag();
        schematic.putInt("Version", 3);
        schematic.put("Width", ShortTag.valueOf((short) 3));
        schematic.put("Height", ShortTag.valueOf((short) 2));
        schematic.put("Length", ShortTag.valueOf((short) 3));
        // The offset of -1 on x and z centres the 3x3 footprint on the paste point, so a player at
        // 100,200,100 gets blocks from 99 to 101 on both axes.
        schematic.putIntArray("Offset", new int[] {-1, 0, -1});
        schematic.put("Blocks", blocks);
        CompoundTag root = new CompoundTag();
        root.put("Schematic", schematic);
        // The folder is created first so the write succeeds on a fresh working directory.
        Files.createDirectories(Path.of("config/worldedit/schematics"));
        NbtIo.writeCompressed(root, Path.of("config/worldedit/schematics/vent.schem"));
    }

    @Test
    void pastePlacesEveryBlockOfTheSchematicOverTicks() throws Exception {
        Launcher host = TestHost.start("--ids", "mod:air_vent");
        writeVentSchematic();
        ServerPlayer alice = host.join("Alice");
        host.handle("op");
        host.handle("tp 100 200 100 minecraft:overworld");

        host.handle("/list_islands");
        // The listing shows the file name without its .schem extension.
        assertEquals("[Alice] §event", alice.received.get(alice.received.size() - 2));
        host.handle("/poh paste missing");
        assertEquals("[Alice] §c[PoH] Fichier introuvable : §emissing.schem", alice.received.get(alice.received.size() - 2));
        host.handle("/poh paste vent");
        // The paste runs across server ticks, so one tick must pass before the blocks can be read.
        host.tick(1);

        ServerLevel overworld = host.server.overworld();
        assertTrue(overworld.getBlockState(new BlockPos(99, 200, 101)).is(Blocks.STONE));
        assertEquals("mod:air_vent", BuiltInRegistries.BLOCK.getKey(overworld.getBlockState(new BlockPos(100, 201, 100)).getBlock()).toString());
        assertTrue(overworld.getBlockState(new BlockPos(99, 201, 99)).isAir());
        // 9 floor stones plus the vent give 10; the air cells are not counted.
        assertTrue(alice.received.stream().anyMatch(l -> l.contains("terminé avec succès ! §7(10 blocs)")));
    }
}
