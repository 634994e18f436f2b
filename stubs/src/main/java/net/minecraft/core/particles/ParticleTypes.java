// Stand-in for Minecraft's ParticleTypes: the particle types the mod spawns, each with its id.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType ASH = simple("ash");
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(ResourceLocation.withDefaultNamespace("block"));
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType CRIT = simple("crit");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
    public static final SimpleParticleType ENCHANT = simple("enchant");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType EXPLOSION = simple("explosion");
    public static final SimpleParticleType FALLING_SPORE_BLOSSOM = simple("falling_spore_blossom");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType FLASH = simple("flash");
    public static final SimpleParticleType GLOW = simple("glow");
    public static final SimpleParticleType HAPPY_VILLAGER = simple("happy_villager");
    public static final SimpleParticleType HEART = simple("heart");
    public static final SimpleParticleType ITEM_SNOWBALL = simple("item_snowball");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType PORTAL = simple("portal");
    public static final SimpleParticleType SCULK_SOUL = simple("sculk_soul");
    public static final SimpleParticleType SMALL_FLAME = simple("small_flame");
    public static final SimpleParticleType SONIC_BOOM = simple("sonic_boom");
    public static final SimpleParticleType SOUL_FIRE_FLAME = simple("soul_fire_flame");
    public static final SimpleParticleType WHITE_SMOKE = simple("white_smoke");

    private ParticleTypes() {}

    /**
     * Minecraft registers each type in its particle type registry, and a type there holds no id of
     * its own; here each is a bare object that carries its id and is registered nowhere.
     */
    private static SimpleParticleType simple(String path) {
        return new SimpleParticleType(ResourceLocation.withDefaultNamespace(path));
    }
}
