// Stand-in for Minecraft's VertexConsumer: the sink vertices are written to.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(float r, float g, float b, float a);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        org.joml.Vector3f v = pose.transformPosition(new org.joml.Vector3f(x, y, z));
        return addVertex(v.x, v.y, v.z);
    }
}
