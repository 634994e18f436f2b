// Stand-in for Minecraft's BufferUploader: drawing a mesh is a no-op without a GPU.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {}

    public static void drawWithShader(MeshData mesh) {}
}
