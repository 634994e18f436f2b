// Stand-in for Minecraft's BufferUploader: without a GPU a drawn mesh only counts its vertices.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {}

    /** Host use: vertices drawn since the count was last reset. */
    public static int verticesDrawn;

    public static void drawWithShader(MeshData mesh) {
        verticesDrawn += mesh.vertexCount();
    }
}
