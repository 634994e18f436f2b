// Stand-in for Minecraft's DamageType: a message id and whether it goes through invulnerability.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, boolean bypassesInvulnerability) {
}
