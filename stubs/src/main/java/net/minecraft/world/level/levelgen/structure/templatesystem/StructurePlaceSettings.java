// Stand-in for Minecraft's StructurePlaceSettings: how a template is placed (no rotation or mirroring here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
    private boolean ignoreEntities;

    public StructurePlaceSettings setIgnoreEntities(boolean ignore) { this.ignoreEntities = ignore; return this; }
    public boolean isIgnoreEntities() { return ignoreEntities; }
}
