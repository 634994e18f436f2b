// Stand-in for Minecraft's ParticleOptions: what a particle spawn passes (drawing is a no-op).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
