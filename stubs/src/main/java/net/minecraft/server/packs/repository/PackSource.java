// Stand-in for Minecraft's PackSource: where a pack comes from.
package net.minecraft.server.packs.repository;

public final class PackSource {
    public static final PackSource BUILT_IN = new PackSource("built_in");

    private final String name;

    private PackSource(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
