// Stand-in for Minecraft's TagKey: a named tag holding the set of ids it contains.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

import java.util.Set;

public final class TagKey<T> {
    private final ResourceLocation location;
    private final Set<ResourceLocation> ids;

    public TagKey(ResourceLocation location, Set<ResourceLocation> ids) {
        this.location = location;
        this.ids = Set.copyOf(ids);
    }

    public ResourceLocation location() { return location; }

    public boolean contains(ResourceLocation id) { return id != null && ids.contains(id); }

    @Override public String toString() { return "TagKey[#" + location + "]"; }
}
