// Stand-in for Minecraft's Biome: a marker value; levels answer one biome id each.
package net.minecraft.world.level.biome;

public class Biome {
}
