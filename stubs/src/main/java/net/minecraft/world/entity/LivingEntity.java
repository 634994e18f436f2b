// Stand-in for Minecraft's LivingEntity: health, effects, attributes and equipment as plain state.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

import java.util.*;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    private boolean fallFlying, autoSpinAttack, dead;
    private DamageSource lastDamageSource;
    public int deathTime;
    public float yHeadRot, yBodyRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Only MAX_HEALTH gets an instance here, while the game gives each living entity its
        // type's full default set (armour, movement speed and more), so getAttribute answers null
        // for the others.
        attributes.put(Attributes.MAX_HEALTH, new AttributeInstance(Attributes.MAX_HEALTH, this::onAttributeChanged));
        health = getMaxHealth();
    }

    // --- attributes and health
    /** The entity's instance of the attribute, or null when this kind of entity has none (as the game answers). */
    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    public double getAttributeValue(Attribute attribute) {
        AttributeInstance inst = attributes.get(attribute);
        return inst == null ? attribute.getDefaultValue() : inst.getValue();
    }
    private void onAttributeChanged(AttributeInstance inst) {
        if (inst.getAttribute() == Attributes.MAX_HEALTH && health > getMaxHealth()) health = getMaxHealth();
    }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }

    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || isInvulnerable() && !source.bypassesInvulnerability();
    }

    /** Damage as the game runs it: incoming event, resistance (20% per level), absorption, Pre/Post events; at zero health the entity dies. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike the game, there is no short invulnerability after a hit and no armour or
        // enchantment reduction, so every call that passes these checks deals damage.
        if (isInvulnerableTo(source) || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        lastDamageSource = source;
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.bypassesInvulnerability()) {
            amount *= Math.max(0F, 1F - 0.2F * (resistance.getAmplifier() + 1));
        }
        float absorbed = Math.min(absorptionAmount, amount);
        absorptionAmount -= absorbed;
        amount -= absorbed;
        amount = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount)).getNewDamage();
        if (amount > 0) setHealth(health - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
        Entity attacker = source.getEntity();
        if (attacker != null) knockback(0.4F, attacker.getX() - getX(), attacker.getZ() - getZ());
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Death: LivingDeathEvent (cancelling keeps the entity), then the drops go through LivingDropsEvent into the level; mobs leave the level, players stay until respawn. */
    public void die(DamageSource source) {
        if (dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        health = 0;
        List<ItemEntity> drops = new ArrayList<>();
        dropAllDeathLoot(source, drops);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled()) {
            for (ItemEntity drop : drops) level().addFreshEntity(drop);
        }
        // Non-players are discarded at once, while the game keeps a dead mob in the level for its
        // 20-tick death animation before removing it.
        if (!(this instanceof net.minecraft.world.entity.player.Player)) discard();
    }

    /** Fills the death drops: the equipment the entity wears. */
    protected void dropAllDeathLoot(DamageSource source, List<ItemEntity> drops) {
        // All worn equipment drops whole, with no loot table, experience or per-slot drop chance
        // as the game applies.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) {
                ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
                item.setDefaultPickUpDelay();
                drops.add(item);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    public DamageSource getLastDamageSource() { return lastDamageSource; }

    /** Pushes the entity away from (x, z) after LivingKnockBackEvent, which may cancel it or change its strength. */
    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength));
        if (event.isCanceled() || event.getStrength() <= 0) return;
        double length = Math.max(1.0E-4, Math.sqrt(x * x + z * z));
        double s = event.getStrength();
        hasImpulse = true;
        setDeltaMovement(getDeltaMovement().x / 2 - x / length * s, onGround() ? Math.min(0.4, getDeltaMovement().y / 2 + s) : getDeltaMovement().y,
                getDeltaMovement().z / 2 - z / length * s);
    }

    /** Heals after LivingHealEvent, which may cancel it. */
    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (!event.isCanceled() && event.getAmount() > 0 && health > 0) setHealth(health + event.getAmount());
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    // --- effects
    public boolean addEffect(MobEffectInstance effect) {
        // Only stores the instance: no MobEffectEvent is posted and no attribute modifiers apply,
        // as the game does when it adds an effect.
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null || effect.getAmplifier() > old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier() && effect.getDuration() > old.getDuration()) {
            activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return false;
    }
    public boolean hasEffect(MobEffect effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance getEffect(MobEffect effect) { return activeEffects.get(effect); }
    public boolean removeEffect(MobEffect effect) { return activeEffects.remove(effect) != null; }

    @Override
    public void tick() {
        super.tick();
        activeEffects.values().removeIf(e -> !e.tick());
        if (isDeadOrDying()) deathTime++;
    }

    // --- equipment
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    /** Starts using the held item over time (a bow drawn, a trident charged) after LivingEntityUseItemEvent.Start, which may cancel it. */
    public boolean startUsingItem(InteractionHand hand) {
        // The game's method returns nothing and keeps the item in use for its duration; this one
        // only reports whether the Start event passed.
        ItemStack stack = getItemInHand(hand);
        return !stack.isEmpty() && !NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack)).isCanceled();
    }

    // --- movement flags (host sets them)
    public boolean isFallFlying() { return fallFlying; }
    public boolean isAutoSpinAttack() { return autoSpinAttack; }
    public void startFallFlying() { fallFlying = true; }
    public void stopFallFlying() { fallFlying = false; }
}
