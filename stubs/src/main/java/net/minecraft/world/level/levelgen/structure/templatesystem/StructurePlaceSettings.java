// Stand-in for Minecraft's StructurePlaceSettings: how a template is placed (no rotation or mirroring here, so no settings).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
}
