// Stand-in for Minecraft's DefaultVertexFormat: the built-in vertex layouts.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}

    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
}
