// Stand-in for Minecraft's MobEffects: the effects the mod names.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect DAMAGE_RESISTANCE = new MobEffect("effect.minecraft.resistance");
    public static final MobEffect SLOW_FALLING = new MobEffect("effect.minecraft.slow_falling");
    public static final MobEffect DARKNESS = new MobEffect("effect.minecraft.darkness");
    public static final MobEffect WITHER = new MobEffect("effect.minecraft.wither");
    public static final MobEffect POISON = new MobEffect("effect.minecraft.poison");

    private MobEffects() {}
}
