/*
 * Draws end crystals in place of the vanilla renderer. It reuses the vanilla crystal model and
 * texture, but scales them up, drops the bobbing and never frustum-culls. Each frame it picks a
 * scale from the custom name or the base flag. It then draws the optional base, two glass shells
 * and the cube, each nested layer 0.875 times smaller and turned again about a diagonal axis and
 * the vertical.
 */
package dev.jalrevan.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Quaternionf;

public class CelestialEndCrystalRenderer extends EntityRenderer<EndCrystal> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/end_crystal/end_crystal.png");
    /**
     * Cutout without culling, so the back faces of the model show.
     */
    private static final RenderType RENDER_TYPE = RenderType.entityCutoutNoCull(TEXTURE);

    /**
     * About 0.7071, which makes (SIN_45, 0, SIN_45) a unit-length diagonal axis.
     */
    private static final float SIN_45 = (float) Math.sin((Math.PI / 4.0));

    private final ModelPart cube;
    private final ModelPart glass;
    private final ModelPart base;

    public CelestialEndCrystalRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The shadow radius is fixed and does not follow the per-name scale.
        this.shadowRadius = 1.5F;
        ModelPart root = context.bakeLayer(ModelLayers.END_CRYSTAL);
        this.glass = root.getChild("glass");
        this.cube = root.getChild("cube");
        this.base = root.getChild("base");
    }

    /**
     * Registered for the vanilla END_CRYSTAL type, so it applies to every end crystal.
     */
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Register CelestialEndCrystalRenderer for END_CRYSTAL, replacing the vanilla renderer
        event.registerEntityRenderer(EntityType.END_CRYSTAL, CelestialEndCrystalRenderer::new);
        System.out.println("[PoH Core] Registered CelestialEndCrystalRenderer (Colossal Scaling & Astral Beam) successfully!");
    }

    // DEBUG: Render counter
    private static int debugRenderCount = 0;
    
    /**
     * Returning true skips the frustum test, so the enlarged model is never dropped for being out
     * of view.
     */
    @Override
    public boolean shouldRender(EndCrystal crystal, Frustum frustum, double camX, double camY, double camZ) {
        // ALWAYS bypass frustum culling
        return true;
    }

    @Override
    public void render(EndCrystal crystal, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();

        float timePart = crystal.time + partialTick;
        float bobOffset = 0.0F; // No bobbing
        // Spin in degrees: 3 per tick, interpolated with partialTick.
        float rotation = timePart * 3.0F;
        VertexConsumer vertexConsumer = buffer.getBuffer(RENDER_TYPE);

        // A "[SCALE:x<number>]" tag in the custom name overrides the default scale
        float scale = 3.0F;
        Component customName = crystal.getCustomName();
        if (customName != null) {
            String text = customName.getString();
            int scaleIndex = text.indexOf("[SCALE:x");
            if (scaleIndex != -1) {
                try {
                    int endBracket = text.indexOf("]", scaleIndex);
                    if (endBracket != -1) {
                        // Skips the 8 characters of "[SCALE:x", so a name "Boss [SCALE:x2.5]"
                        // gives 2.5, and a bad number leaves 3. Any custom name, even one without
                        // the tag, keeps the base case below from applying.
                        scale = Float.parseFloat(text.substring(scaleIndex + 8, endBracket));
                    }
                } catch (Exception ignored) {}
            }
        } else if (crystal.showsBottom()) {
            // Times 6 below, this gives about 2, against 18 for the default 3.
            scale = 0.33333334F;
        }

        float scaleMult = scale * 6.0F;

        poseStack.pushPose();
        poseStack.scale(scaleMult, scaleMult, scaleMult);
        // The translation comes after the scale, so the one-unit drop is scaled too.
        poseStack.translate(0.0F, -1.0F, 0.0F);

        int overlay = OverlayTexture.NO_OVERLAY;

        if (crystal.showsBottom()) {
            base.render(poseStack, vertexConsumer, packedLight, overlay);
        }

        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.translate(0.0F, 1.5F + bobOffset, 0.0F);
        // 60 degrees in radians
        poseStack.mulPose(new Quaternionf().setAngleAxis(1.0471976F, SIN_45, 0.0F, SIN_45));

        glass.render(poseStack, vertexConsumer, packedLight, overlay);

        float innerScale = 0.875F;
        poseStack.scale(innerScale, innerScale, innerScale);

        // These rotations are applied on top of the outer shell's, so each inner layer is turned
        // relative to the one around it.
        poseStack.mulPose(new Quaternionf().setAngleAxis(1.0471976F, SIN_45, 0.0F, SIN_45));
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));

        glass.render(poseStack, vertexConsumer, packedLight, overlay);

        poseStack.scale(innerScale, innerScale, innerScale);

        poseStack.mulPose(new Quaternionf().setAngleAxis(1.0471976F, SIN_45, 0.0F, SIN_45));
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));

        cube.render(poseStack, vertexConsumer, packedLight, overlay);
        // The two pops undo both pushes, so super.render runs with the caller's unscaled pose.
        poseStack.popPose();
        poseStack.popPose();

        super.render(crystal, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(EndCrystal crystal) {
        return TEXTURE;
    }

}
