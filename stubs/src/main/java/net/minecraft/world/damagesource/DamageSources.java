// Stand-in for Minecraft's DamageSources: factory of the damage sources callers ask for.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSources {
    private DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        String id = key.location().getPath();
        boolean bypass = key.equals(DamageTypes.GENERIC_KILL) || key.equals(DamageTypes.FELL_OUT_OF_WORLD);
        String msgId = switch (id) {
            case "generic_kill" -> "genericKill";
            case "out_of_world" -> "outOfWorld";
            case "mob_attack" -> "mob";
            case "player_attack" -> "player";
            case "sonic_boom" -> "sonic_boom";
            default -> id;
        };
        return new DamageSource(key, new DamageType(msgId, bypass), direct, causing);
    }

    /**
     * A new source on each call; the game's DamageSources keeps one shared source for generic,
     * fall and generic kill.
     */
    public DamageSource generic() { return source(DamageTypes.GENERIC, null, null); }
    public DamageSource fall() { return source(DamageTypes.FALL, null, null); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL, null, null); }
    public DamageSource playerAttack(net.minecraft.world.entity.player.Player attacker) { return source(DamageTypes.PLAYER_ATTACK, attacker, attacker); }
    public DamageSource mobAttack(net.minecraft.world.entity.LivingEntity attacker) { return source(DamageTypes.MOB_ATTACK, attacker, attacker); }
    public DamageSource sonicBoom(Entity attacker) { return source(DamageTypes.SONIC_BOOM, attacker, attacker); }
}
