// Stand-in for Minecraft's VillagerData: immutable profession and trade level of a villager.
package net.minecraft.world.entity.npc;

public final class VillagerData {
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerProfession profession, int level) {
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    public VillagerProfession getProfession() { return profession; }
    public int getLevel() { return level; }
    public VillagerData setLevel(int level) { return new VillagerData(profession, level); }
}
