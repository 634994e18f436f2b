/*
 * Checks that a cloud shark's laser, once fired on the server, shows up in the client's level
 * rendering as extra vertices and as a non-zero camera roll.
 */
package dev.jalrevan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.BufferUploader;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

class CelestialBeamClientRendererTest {

    /** A cloud shark's laser reaches the client as a beam: drawn (26 quads), and the camera shakes near it. */
    @Test
    void aSharkLaserIsDrawnAndShakesTheCamera() {
        Launcher host = TestHost.start("--client", "--ids", "antarchy:cloud_shark");
        ServerPlayer alice = host.join("Alice");
        host.handle("tp 500 200 500 minecraft:overworld");
        host.handle("spawnmob antarchy:cloud_shark 510 200 500");
        Minecraft mc = Minecraft.getInstance();
        // The vertex counter is reset before each render so the two readings compare; the second
        // must exceed the first by 26 quads of 4 vertices, 104.
        BufferUploader.verticesDrawn = 0;
        mc.renderLevel();
        int withoutBeam = BufferUploader.verticesDrawn;
        assertEquals(0F, mc.gameRenderer.getMainCamera().getRoll());

        // Ticks one at a time, at most 400 times, stopping once a received line contains the laser
        // message, so the render below follows the shot.
        for (int i = 0; i < 400 && alice.received.stream().noneMatch(l -> l.contains("TIR LASER")); i++) host.tick(1);
        BufferUploader.verticesDrawn = 0;
        mc.renderLevel();
        assertEquals(withoutBeam + 26 * 4, BufferUploader.verticesDrawn);
        assertNotEquals(0F, mc.gameRenderer.getMainCamera().getRoll());
    }
}
