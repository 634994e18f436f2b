// Stand-in for Minecraft's RenderSystem: render state switches, no-ops without a GPU.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

public final class RenderSystem {
    private RenderSystem() {}

    /**
     * Calls here skip the render-thread assertion that Minecraft's RenderSystem makes, so they
     * pass from any thread.
     */
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void depthMask(boolean flag) {}
    public static void enableDepthTest() {}
    public static void enableCull() {}
    public static void disableCull() {}
    /**
     * The supplier is never called in this stub, while Minecraft's setShader gets the shader from
     * it and keeps it.
     */
    public static void setShader(Supplier<ShaderInstance> shader) {}
}
