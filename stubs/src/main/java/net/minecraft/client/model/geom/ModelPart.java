// Stand-in for Minecraft's ModelPart: a named tree of parts; drawing writes nothing.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class ModelPart {
    private final Map<String, ModelPart> children = new LinkedHashMap<>();

    /** The baked parts hold their children by name; a part the model does not define is created empty. */
    public ModelPart getChild(String name) {
        return children.computeIfAbsent(name, n -> new ModelPart());
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {}
}
