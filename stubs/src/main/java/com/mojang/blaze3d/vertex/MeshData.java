// Stand-in for Minecraft's MeshData: a finished batch of vertices.
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat format, VertexFormat.Mode mode, int vertexCount) {}
