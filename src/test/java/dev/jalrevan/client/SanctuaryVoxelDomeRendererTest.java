package dev.jalrevan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.BufferUploader;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.client.Minecraft;

class SanctuaryVoxelDomeRendererTest {

    @Test
    void aDomeIsDrawnAroundTheKnownIslandInTheOverworldOnly() {
        Launcher host = TestHost.start("--client");
        host.join("Alice");
        host.handle("/faction choose red");
        host.tick(20); // the zone status brings the island to the client

        BufferUploader.verticesDrawn = 0;
        Minecraft.getInstance().renderLevel();
        // The player's island and its generated neighbours in view, 12 x 24 quads each.
        assertEquals(3 * 12 * 24 * 4, BufferUploader.verticesDrawn);
        assertEquals(0x30FF4040, SanctuaryVoxelDomeRenderer.factionColor("Iron Barony"));

        host.handle("tp 0 120 3500 jalrevan:lobby");
        host.tick(1);
        BufferUploader.verticesDrawn = 0;
        Minecraft.getInstance().renderLevel();
        assertEquals(0, BufferUploader.verticesDrawn);
    }
}
