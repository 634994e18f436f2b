// Stand-in for Minecraft's ParticleType: a kind of particle identified by its id.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleType<T extends ParticleOptions> {
    private final ResourceLocation id;

    public ParticleType(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() { return id; }

    @Override public String toString() { return "ParticleType[" + id + "]"; }
}
