/*
 * Breaks blocks of different origins in the nether and the overworld, then reads the saved
 * regeneration file to see which ones are queued. After a restart it checks which blocks come
 * back. The second test checks that a block placed where a restore is due holds off the restore
 * until it is removed.
 */
package dev.jalrevan.sanctuary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

class IslandNaturalRegenerationTest {

    @Test
    void brokenOverworldMapBlocksComeBackInTheOverworld() throws Exception {
        Launcher host = TestHost.start();
        host.join("Alice");
        host.handle("op");
        host.handle("tp 5000 101 5000 minecraft:the_nether");
        // In the nether the block at 5000,100,5000 is player-placed and the one at 5002 is set by
        // command then broken; neither ends up queued.
        host.handle("place 5000 100 5000 minecraft:stone");
        host.handle("/setblock 5000 100 5002 minecraft:stone");
        host.handle("break 5000 100 5002");
        host.handle("tp 5000 101 5000 minecraft:overworld");
        // In the overworld a command-set block is broken at 5000 and a player-placed one at 5001,
        // and only the first is queued.
        host.handle("/setblock 5000 100 5000 minecraft:stone");
        host.handle("break 5000 100 5000");
        host.handle("place 5001 100 5000 minecraft:stone");
        host.handle("break 5001 100 5000");
        // 1200 ticks let the queue be written to the saved file before it is read.
        host.tick(1200);

        // Only the overworld map block waits for regeneration; its time is brought forward in the saved data.
        Path data = Path.of("config/jalrevan/island_regeneration_data.json");
        JsonObject saved = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        JsonObject restores = saved.getAsJsonObject("restores");
        assertEquals(Set.of("5000,100,5000"), restores.keySet());
        // A restoreAt of 0 makes the restore due at once.
        restores.getAsJsonObject("5000,100,5000").addProperty("restoreAt", 0);
        Files.writeString(data, saved.toString());

        // The restart makes the server read the edited file.
        host = TestHost.restart(host);
        host.tick(1200);
        assertTrue(host.server.overworld().getBlockState(new BlockPos(5000, 100, 5000)).is(Blocks.STONE));
        assertTrue(host.server.overworld().getBlockState(new BlockPos(5001, 100, 5000)).isAir());
        // Nothing is restored at 5001, nor at 5002, the position broken only in the nether.
        assertTrue(host.server.overworld().getBlockState(new BlockPos(5000, 100, 5002)).isAir());
    }

    @Test
    void aChestPlacedWhereAMapBlockWaitsIsNotOverwritten() throws Exception {
        Launcher host = TestHost.start();
        host.join("Alice");
        host.handle("op");
        host.handle("tp 5000 101 5000 minecraft:overworld");
        host.handle("/setblock 5003 100 5000 minecraft:stone");
        host.handle("break 5003 100 5000");
        host.tick(1200);

        Path data = Path.of("config/jalrevan/island_regeneration_data.json");
        JsonObject saved = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        saved.getAsJsonObject("restores").getAsJsonObject("5003,100,5000").addProperty("restoreAt", 0);
        Files.writeString(data, saved.toString());

        host = TestHost.restart(host);
        // Alice joins the restarted host so she can place the chest.
        host.join("Alice");
        host.handle("tp 5000 101 5000 minecraft:overworld");
        host.handle("place 5003 100 5000 minecraft:chest");
        host.tick(1200);
        // The chest is still there, so the due restore did not overwrite it.
        assertTrue(host.server.overworld().getBlockState(new BlockPos(5003, 100, 5000)).is(Blocks.CHEST));
        // Once the chest is gone, the map block comes back.
        host.handle("break 5003 100 5000");
        host.tick(1200);
        // With the spot empty again, the stone is restored within the next 1200 ticks.
        assertTrue(host.server.overworld().getBlockState(new BlockPos(5003, 100, 5000)).is(Blocks.STONE));
    }
}
