// Stand-in for Minecraft's Pack: only where a found pack goes in the pack order.
package net.minecraft.server.packs.repository;

public class Pack {
    public enum Position { TOP, BOTTOM }
}
