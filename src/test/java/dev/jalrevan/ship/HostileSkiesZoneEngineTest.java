/*
 * Writes one-block schematics to disk, spawns ships from them and runs the raid engine in zone 4.
 * A raid must bring a corsair ship and announce it. A later cleanup with Alice far away must drop
 * karve_wreck but keep trader and skarvesund. Names matter here: skarvesund contains "karve"
 * inside a word and must survive the cleanup that removes karve_wreck.
 */
package dev.jalrevan.ship;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import host.Launcher;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;

class HostileSkiesZoneEngineTest {

    /** A one-plank schematic schematics/<name>.nbt, as an operator would put one there. */
    private static void schematic(String name) throws Exception {
        CompoundTag tag = new CompoundTag();
        ListTag size = new ListTag(), pos = new ListTag(), palette = new ListTag(), blocks = new ListTag();
        // Size gets three 1s and pos gets three 0s, giving a 1x1x1 structure with its block at the
        // origin.
        for (int i = 0; i < 3; i++) { size.add(IntTag.valueOf(1)); pos.add(IntTag.valueOf(0)); }
        CompoundTag plank = new CompoundTag(), block = new CompoundTag();
        plank.putString("Name", "minecraft:oak_planks");
        palette.add(plank);
        block.put("pos", pos);
        // State 0 indexes the single palette entry, the oak planks.
        block.putInt("state", 0);
        blocks.add(block);
        tag.put("size", size);
        tag.put("palette", palette);
        tag.put("blocks", blocks);
        // The folder is created first so that the compressed write does not fail on a missing
        // directory.
        Files.createDirectories(Path.of("schematics"));
        NbtIo.writeCompressed(tag, Path.of("schematics", name + ".nbt"));
    }

    /**
     * Names of the level's sub-levels that are not removed, sorted so that failure messages print
     * in a stable order.
     */
    private static List<String> live(ServerPlayer p) {
        return SubLevelContainer.getContainer(p.serverLevel()).getAllSubLevels().stream()
                .filter(s -> !s.isRemoved()).map(ServerSubLevel::getName).sorted().toList();
    }

    @Test
    void raidsBringPirateShipsWhichAreRemovedOnceAbandoned() throws Exception {
        Launcher host = TestHost.start("--ids", "hostile_skies:lookout_t1");
        schematic("karve_wreck");
        schematic("trader");
        schematic("skarvesund"); // a player's ship, with "karve" inside a word
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("tp 500 150 500 minecraft:overworld"); // zone 4: a raid (85%) every 45 s
        host.handle("/sable spawn schematic karve_wreck");
        host.handle("/sable spawn schematic trader");
        host.handle("/sable spawn schematic skarvesund");
        // 2800 ticks pass the cleanups at 1200 and 2400 while Alice is still near, so none of the
        // spawned ships may be gone yet.
        host.tick(2800); // cleanups at 1200 and 2400 with Alice aboard

        List<String> ships = live(alice);
        // hirdskip_t2 is the ship the raid brought, and the two operator ships are still present.
        assertTrue(ships.contains("hirdskip_t2") && ships.contains("karve_wreck") && ships.contains("trader"), ships.toString());
        assertTrue(alice.received.stream().anyMatch(m -> m.contains("A hostile corsair airship approaches! (Zone 4)")));

        host.handle("tp 500 150 1500 minecraft:overworld"); // 1000 blocks away
        // 800 more ticks reach the cleanup at 3600, the first one with Alice 1000 blocks from the
        // ships.
        host.tick(800); // the cleanup at 3600
        ships = live(alice);
        assertTrue(ships.contains("trader") && ships.contains("skarvesund") && !ships.contains("karve_wreck"), ships.toString());
        for (ServerSubLevel s : SubLevelContainer.getContainer(alice.serverLevel()).getAllSubLevels()) {
            // Every sub-level still listed must be trader or skarvesund, or lie within 200 blocks
            // of Alice's new spot.
            assertTrue(s.getName().equals("trader") || s.getName().equals("skarvesund") || s.logicalPose().position().distance(500, 150, 1500) < 200, s.toString());
        }
    }
}
