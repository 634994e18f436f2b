// Stand-in for Minecraft's VillagerProfession: a villager's job.
package net.minecraft.world.entity.npc;

/**
 * Holds only a name, unlike Minecraft's profession record.
 */
public record VillagerProfession(String name) {
    public static final VillagerProfession NONE = new VillagerProfession("none");
    public static final VillagerProfession NITWIT = new VillagerProfession("nitwit");
    public static final VillagerProfession LIBRARIAN = new VillagerProfession("librarian");

    @Override public String toString() { return name; }
}
