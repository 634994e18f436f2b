/*
 * Draws a translucent sphere around each island the client state lists, in the overworld, at the
 * after-translucent-blocks stage of each frame. The event handler sets blend, depth and cull state
 * once, then for each island within range translates the pose to the island centre relative to the
 * camera, fills a fresh quad buffer through renderShell and draws it, and restores the render
 * state after the loop. renderShell splits the packed colour from factionColor into channels and
 * walks latitude bands and longitude segments, and vertex turns each pair of angles into a point
 * on the sphere.
 */
package dev.jalrevan.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.jalrevan.island.IslandGeometry;
import dev.jalrevan.sanctuary.SanctuaryRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Sanctuary dome renderer: a translucent shell of radius SanctuaryRegistry.DOME_RADIUS, tinted by
 * the island's faction, around every island the client knows. Registered as a class, so its
 * handlers are static.
 */
public class SanctuaryVoxelDomeRenderer {
    /**
     * 24 segments by 12 rings gives 288 quads, or 1152 vertices, per dome; each segment spans 15
     * degrees of longitude and each ring 15 degrees of latitude.
     */
    private static final int SEGMENTS = 24;
    private static final int RINGS = 12;
    /** Domes farther than this from the camera are skipped. */
    private static final double VIEW_DISTANCE = 320.0;

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Drawn after translucent blocks, like the celestial beams.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        // A null level means there is no world to draw in.
        if (mc.level == null || mc.level.dimension() != Level.OVERWORLD) return;
        var islands = SanctuaryClientState.getAllIslands();
        if (islands.isEmpty()) return;

        Vec3 cameraPos = mc.gameRenderer.getMainCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth writes are off so the translucent shell does not hide what is drawn after it,
        // while depth testing stays on so terrain in front still covers the shell.
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        // Both faces show, so the shell is seen from inside and outside.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        Tesselator tesselator = Tesselator.getInstance();

        for (SanctuaryClientState.ClientIsland island : islands) {
            // The 0.5 offsets centre the dome on the block column; y is used as it is.
            Vec3 center = new Vec3(island.x() + 0.5, island.y(), island.z() + 0.5);
            // The distance is measured to the centre, so adding the radius keeps a dome whose near
            // edge is still within VIEW_DISTANCE.
            if (center.distanceTo(cameraPos) > VIEW_DISTANCE + SanctuaryRegistry.DOME_RADIUS) continue;

            poseStack.pushPose();
            // Translating by centre minus camera puts the vertices in camera-relative space, so
            // the float coordinates stay small far from the world origin.
            poseStack.translate(center.x - cameraPos.x, center.y - cameraPos.y, center.z - cameraPos.z);
            Matrix4f matrix = poseStack.last().pose();
            // Each island gets its own buffer, drawn at once, so each dome is a separate draw
            // call.
            BufferBuilder builder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            renderShell(builder, matrix, (float) SanctuaryRegistry.DOME_RADIUS, factionColor(island.faction()));
            BufferUploader.drawWithShader(builder.buildOrThrow());
            poseStack.popPose();
        }

        // Depth testing is left enabled as it was set above; cull, depth writes and blend go back
        // to their usual state.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    /**
     * ARGB tint of a faction: blue, red or gold, at a low alpha.
     */
    static int factionColor(String faction) {
        // Any id other than red or gold falls to the blue default; all three use alpha 0x30.
        return switch (IslandGeometry.getFaction(faction).id()) {
            case "red" -> 0x30FF4040;
            case "gold" -> 0x30FFC830;
            default -> 0x304080FF;
        };
    }

    /**
     * A sphere of quads between latitude rings, centred on the island.
     */
    private static void renderShell(BufferBuilder builder, Matrix4f matrix, float radius, int color) {
        // For 0x30FF4040 this gives a = 48/255 ≈ 0.19, r = 1.0, g = b = 64/255 ≈ 0.25.
        float a = ((color >> 24) & 0xFF) / 255.0f;
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8) & 0xFF) / 255.0f;
        float b = (color & 0xFF) / 255.0f;
        for (int ring = 0; ring < RINGS; ring++) {
            // Latitude runs from -π/2 at ring 0 to +π/2 at the end of ring 11, so the shell is a
            // full sphere, and the quads touching the poles collapse to triangles.
            double lat1 = Math.PI * ring / RINGS - Math.PI / 2;
            double lat2 = Math.PI * (ring + 1) / RINGS - Math.PI / 2;
            for (int seg = 0; seg < SEGMENTS; seg++) {
                double lon1 = 2 * Math.PI * seg / SEGMENTS;
                double lon2 = 2 * Math.PI * (seg + 1) / SEGMENTS;
                // The corners go around the quad in order; with cull off, either winding shows.
                vertex(builder, matrix, radius, lat1, lon1, r, g, b, a);
                vertex(builder, matrix, radius, lat1, lon2, r, g, b, a);
                vertex(builder, matrix, radius, lat2, lon2, r, g, b, a);
                vertex(builder, matrix, radius, lat2, lon1, r, g, b, a);
            }
        }
    }

    private static void vertex(BufferBuilder builder, Matrix4f matrix, float radius, double lat, double lon, float r, float g, float b, float a) {
        // y is up: at lat 0 the point lies on the horizontal circle of the given radius, and at
        // lat π/2 it is (0, radius, 0).
        float x = (float) (radius * Math.cos(lat) * Math.cos(lon));
        float y = (float) (radius * Math.sin(lat));
        float z = (float) (radius * Math.cos(lat) * Math.sin(lon));
        builder.addVertex(matrix, x, y, z).setColor(r, g, b, a);
    }
}
