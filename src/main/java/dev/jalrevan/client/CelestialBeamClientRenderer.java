/*
 * Keeps a client-side table of timed beams keyed by UUID and draws each one as two open cylinders
 * plus two crossed planes stretched between its endpoints. registerBeam adds or replaces an entry
 * and may raise a shared shake intensity. The client tick counts beams down and decays that
 * intensity. The camera-angle event turns the intensity into small pitch, yaw and roll offsets,
 * and the level-render event draws every live beam after translucent blocks. The beam map is a
 * ConcurrentHashMap, so entries can be removed while the tick iterates over it.
 */
package dev.jalrevan.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Celestial Beams Client Renderer
 * Renders translucent beams with a solid inner core and a spinning outer glow, and shakes the camera near them.
 */
@EventBusSubscriber(modid = "jalrevan", value = Dist.CLIENT)
public class CelestialBeamClientRenderer {

    /**
     * One beam's fixed geometry and colours plus a countdown; maxTicks keeps the starting
     * duration.
     */
    public static class ActiveBeam {
        public final UUID id;
        public final Vec3 start;
        public final Vec3 end;
        public int remainingTicks;
        public final int maxTicks;
        public final float innerRadius;
        public final float outerRadius;
        public final int innerColor; // ARGB
        public final int outerColor; // ARGB
        public final byte type;

        public ActiveBeam(UUID id, Vec3 start, Vec3 end, int remainingTicks, float innerRadius, float outerRadius, int innerColor, int outerColor, byte type) {
            this.id = id;
            this.start = start;
            this.end = end;
            this.remainingTicks = remainingTicks;
            this.maxTicks = remainingTicks;
            this.innerRadius = innerRadius;
            this.outerRadius = outerRadius;
            this.innerColor = innerColor;
            this.outerColor = outerColor;
            this.type = type;
        }
    }

    private static final Map<UUID, ActiveBeam> ACTIVE_BEAMS = new ConcurrentHashMap<>();
    private static float cameraShakeIntensity = 0.0f;

    public static void registerBeam(UUID id, Vec3 start, Vec3 end, int durationTicks, float innerRadius, float outerRadius, int innerColor, int outerColor, byte type) {
        ActiveBeam beam = new ActiveBeam(id, start, end, durationTicks, innerRadius, outerRadius, innerColor, outerColor, type);
        // A second beam with the same id replaces the first and restarts its countdown.
        ACTIVE_BEAMS.put(id, beam);

        // Trigger camera shake that grows as the camera gets closer to the beam
        Minecraft mc = Minecraft.getInstance();
        Camera camera = mc.gameRenderer.getMainCamera();
        // Without an initialised camera there is no position to measure from, so no shake is
        // added.
        if (camera.isInitialized()) {
            double distToBeam = distanceToSegment(camera.getPosition(), start, end);
            double radius = 8.0;
            if (distToBeam < radius) {
                // Shake strength falls linearly from 0.45 at the beam to 0 at 8 blocks: at 2
                // blocks, (8-2)/8 = 0.75 gives 0.3375. Math.max keeps a stronger shake that is
                // already running.
                float factor = (float) ((radius - distToBeam) / radius);
                cameraShakeIntensity = Math.max(cameraShakeIntensity, factor * 0.45f);
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // The count drops before the test, so a beam registered with 1 tick lives one tick, and
        // one with 0 or a negative duration is gone on the next tick.
        ACTIVE_BEAMS.values().removeIf(beam -> {
            beam.remainingTicks--;
            return beam.remainingTicks <= 0;
        });

        // Smoothly decay shake
        if (cameraShakeIntensity > 0.001f) {
            // Multiplying by 0.88 each tick takes a 0.45 shake below the 0.005 render threshold in
            // about 36 ticks.
            cameraShakeIntensity *= 0.88f;
        }
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (cameraShakeIntensity > 0.005f) {
            // The time base wraps every 10 seconds, and the three different frequencies keep the
            // offsets out of step. At intensity 0.45, pitch and yaw swing up to 0.72 degrees and
            // roll up to 0.54.
            float timeMod = (System.currentTimeMillis() % 10000L) * 0.06f;
            float yOffset = (float) Math.sin(timeMod * 1.8f) * cameraShakeIntensity * 1.6f;
            float yawOffset = (float) Math.cos(timeMod * 2.2f) * cameraShakeIntensity * 1.6f;
            float rollOffset = (float) Math.sin(timeMod * 1.4f) * cameraShakeIntensity * 1.2f;
            
            event.setPitch(event.getPitch() + yOffset);
            event.setYaw(event.getYaw() + yawOffset);
            event.setRoll(event.getRoll() + rollOffset);
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (ACTIVE_BEAMS.isEmpty()) return;

        Vec3 cameraPos = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(false); // Turn off depth write so the translucent beams blend over each other
        RenderSystem.enableDepthTest();
        // With culling off, both the inner and outer faces of the quads show. The states changed
        // here are reset after the loop.
        RenderSystem.disableCull();

        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        Tesselator tesselator = Tesselator.getInstance();

        for (ActiveBeam beam : ACTIVE_BEAMS.values()) {
            Vec3 direction = beam.end.subtract(beam.start);
            double length = direction.length();

            // Skips near-zero beams, which would also make the direction below divide by almost
            // nothing.
            if (length < 0.1) continue;

            poseStack.pushPose();
            // Vertices are built relative to the camera, so the beam's start becomes the local
            // origin.
            poseStack.translate(beam.start.x - cameraPos.x, beam.start.y - cameraPos.y, beam.start.z - cameraPos.z);

            // Orient model Y-axis along beam direction!
            Vector3f unitY = new Vector3f(0, 1, 0);
            Vector3f targetDir = new Vector3f((float)(direction.x / length), (float)(direction.y / length), (float)(direction.z / length));
            Quaternionf quaternion = new Quaternionf().rotationTo(unitY, targetDir);
            poseStack.mulPose(quaternion);

            Matrix4f matrix = poseStack.last().pose();

            BufferBuilder builder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

            // Each beam is uploaded as its own draw call, with the pose matrix applied to each
            // vertex as it is added.
            renderBeamGeometry(builder, matrix, (float)length, beam);

            BufferUploader.drawWithShader(builder.buildOrThrow());
            poseStack.popPose();
        }

        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    private static void renderBeamGeometry(BufferBuilder builder, Matrix4f matrix, float length, ActiveBeam beam) {
        // Unpacks ARGB; the & 0xFF mask also drops the sign bits that >> brings in when alpha is
        // above 127. For 0x80FF0000, A = 128/255 ≈ 0.50 and R = 1.
        float innerA = ((beam.innerColor >> 24) & 0xFF) / 255.0f;
        float innerR = ((beam.innerColor >> 16) & 0xFF) / 255.0f;
        float innerG = ((beam.innerColor >> 8) & 0xFF) / 255.0f;
        float innerB = (beam.innerColor & 0xFF) / 255.0f;

        float outerA = ((beam.outerColor >> 24) & 0xFF) / 255.0f;
        float outerR = ((beam.outerColor >> 16) & 0xFF) / 255.0f;
        float outerG = ((beam.outerColor >> 8) & 0xFF) / 255.0f;
        float outerB = (beam.outerColor & 0xFF) / 255.0f;

        // 12 slices give 30-degree faces, so each cylinder is a 12-sided prism of open quads with
        // no end caps.
        int slices = 12;
        float r_inner = beam.innerRadius;
        float r_outer = beam.outerRadius;
        
        // A phase in radians that climbs to about 14 and resets every 4 seconds; it turns only the
        // outer cylinder.
        double rotation = (System.currentTimeMillis() % 4000L) * 0.0035;

        // 1. Render Dense Inner Core Cylinder
        for (int i = 0; i < slices; i++) {
            double a1 = 2 * Math.PI * i / slices;
            double a2 = 2 * Math.PI * (i + 1) / slices;
            float x1 = (float)(r_inner * Math.cos(a1));
            float z1 = (float)(r_inner * Math.sin(a1));
            float x2 = (float)(r_inner * Math.cos(a2));
            float z2 = (float)(r_inner * Math.sin(a2));

            builder.addVertex(matrix, x1, 0.0f, z1).setColor(innerR, innerG, innerB, innerA);
            builder.addVertex(matrix, x2, 0.0f, z2).setColor(innerR, innerG, innerB, innerA);
            builder.addVertex(matrix, x2, length, z2).setColor(innerR, innerG, innerB, innerA);
            builder.addVertex(matrix, x1, length, z1).setColor(innerR, innerG, innerB, innerA);
        }

        // 2. Render Dynamic Outer Glow Cylinder
        for (int i = 0; i < slices; i++) {
            double a1 = 2 * Math.PI * i / slices + rotation;
            double a2 = 2 * Math.PI * (i + 1) / slices + rotation;
            float x1 = (float)(r_outer * Math.cos(a1));
            float z1 = (float)(r_outer * Math.sin(a1));
            float x2 = (float)(r_outer * Math.cos(a2));
            float z2 = (float)(r_outer * Math.sin(a2));

            builder.addVertex(matrix, x1, 0.0f, z1).setColor(outerR, outerG, outerB, outerA);
            builder.addVertex(matrix, x2, 0.0f, z2).setColor(outerR, outerG, outerB, outerA);
            builder.addVertex(matrix, x2, length, z2).setColor(outerR, outerG, outerB, outerA);
            builder.addVertex(matrix, x1, length, z1).setColor(outerR, outerG, outerB, outerA);
        }

        // 3. Render two crossed planes along the core
        float sz = r_inner * 1.4f;
        // Each plane is 2.8 inner radii wide with alpha fixed at 0.95, for a total of 26 quads or
        // 104 vertices per beam.
        builder.addVertex(matrix, -sz, 0.0f, 0.0f).setColor(innerR, innerG, innerB, 0.95f);
        builder.addVertex(matrix,  sz, 0.0f, 0.0f).setColor(innerR, innerG, innerB, 0.95f);
        builder.addVertex(matrix,  sz, length, 0.0f).setColor(innerR, innerG, innerB, 0.95f);
        builder.addVertex(matrix, -sz, length, 0.0f).setColor(innerR, innerG, innerB, 0.95f);

        builder.addVertex(matrix, 0.0f, 0.0f, -sz).setColor(innerR, innerG, innerB, 0.95f);
        builder.addVertex(matrix, 0.0f, 0.0f,  sz).setColor(innerR, innerG, innerB, 0.95f);
        builder.addVertex(matrix, 0.0f, length,  sz).setColor(innerR, innerG, innerB, 0.95f);
        builder.addVertex(matrix, 0.0f, length, -sz).setColor(innerR, innerG, innerB, 0.95f);
    }

    /**
     * Clamps the projection of p onto ab to the segment. For a=(0,0,0), b=(10,0,0), p=(12,3,0): t
     * = 120/100 = 1.2, clamped to 1, which gives the distance to (10,0,0), about 3.61. A segment
     * shorter than 0.001 falls back to the distance from a.
     */
    private static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        Vec3 ap = p.subtract(a);
        double dotProduct = ap.dot(ab);
        double lengthSq = ab.dot(ab);
        if (lengthSq < 1e-6) return p.distanceTo(a);
        double t = Mth.clamp(dotProduct / lengthSq, 0.0, 1.0);
        return p.distanceTo(a.add(ab.scale(t)));
    }
}
