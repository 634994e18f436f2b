// Stand-in for Minecraft's BufferBuilder: counts the vertices written into one batch.
package com.mojang.blaze3d.vertex;

/**
 * Only counts vertices; setColor ignores its color, unlike Minecraft's, which writes each vertex's
 * data.
 */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;
    private boolean built;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (built) throw new IllegalStateException("Not building!");
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(float r, float g, float b, float a) {
        return this;
    }

    public MeshData buildOrThrow() {
        if (vertices == 0) throw new IllegalStateException("BufferBuilder was empty");
        built = true;
        return new MeshData(format, mode, vertices);
    }
}
