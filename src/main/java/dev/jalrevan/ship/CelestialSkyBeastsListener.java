/*
 * Server-side event handlers that retune specific sky creatures by their registry id: they set a
 * higher base max health when the creatures first join a level, cap the damage they deal, and
 * replace their death loot. Each handler turns the entity type's registry key into text such as
 * "antarchy:kraken" and compares it with exact ids or with substrings. Any entity whose id merely
 * contains a matched word is therefore affected too. Drops added here carry the tag poh_sky_loot,
 * the same string CelestialSkyLootPhysicsListener checks before giving loot its slowed, floating
 * fall.
 */
package dev.jalrevan.ship;

import dev.jalrevan.economy.PhysicalCoinHelper;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class CelestialSkyBeastsListener {
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Client-side copies of entities are skipped, so attribute changes are made only on the
        // server.
        if (event.getLevel().isClientSide()) return;

        if (event.getEntity() instanceof LivingEntity entity) {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
            
            // Ids not listed map to 0.0, which the check below treats as "leave this entity
            // untouched".
            double targetHealth = switch (id) {
                case "antarchy:cloud_shark" -> 80.0;
                case "antarchy:nightmare" -> 250.0;
                case "antarchy:kraken" -> 750.0;
                case "luminous_beasts:luminous_moth" -> 35.0; // Papillons lumineux un peu plus durs
                case "luminous_beasts:baby_wind_phoenix" -> 45.0;
                case "luminous_beasts:albino_luminous_moth" -> 250.0;
                case "luminous_beasts:phoenix" -> 250.0; // Durcissement du phœnix
                case "luminous_beasts:wind_phoenix" -> 350.0;
                default -> 0.0;
            };

            if (targetHealth > 0) {
                AttributeInstance hp = entity.getAttribute(Attributes.MAX_HEALTH);
                // Only newly created entities are changed: one reloaded from saved data keeps its
                // stored health instead of being healed to full again. When the base already
                // equals the target, nothing is written. Example: a new antarchy:kraken gets base
                // max health 750 and current health 750.
                if (hp != null && hp.getBaseValue() != targetHealth && !event.loadedFromDisk()) {
                    hp.setBaseValue(targetHealth);
                    // Health is set after the base value because current health is capped at the
                    // maximum, so the new maximum must be in place first.
                    entity.setHealth((float) targetHealth);
                }
            }
        }
    }

    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent.Pre event) {
        DamageSource source = event.getSource();
        Entity attacker = source.getEntity();
        Entity directAttacker = source.getDirectEntity();
        
        // An absent entity yields an empty id, which fails every equals and contains test below,
        // so damage with no entity source is never capped here.
        String attackerId = attacker != null ? BuiltInRegistries.ENTITY_TYPE.getKey(attacker.getType()).toString() : "";
        String directId = directAttacker != null ? BuiltInRegistries.ENTITY_TYPE.getKey(directAttacker.getType()).toString() : "";

        // The caps read damage already adjusted by earlier listeners, and each branch only lowers
        // it when it is above the limit. Example: a cloud shark hit of 20 becomes 16, while a hit
        // of 10 stays 10.
        float damage = event.getNewDamage();

        // REQUIN CÉLESTE : Max 16 Dégâts (8 Cœurs)
        if (attackerId.equals("antarchy:cloud_shark") && damage > 16.0f) {
            event.setNewDamage(16.0f);
        }
        // CAUCHEMAR DES ABYSSES: Max 14 Dégâts (7 Cœurs)
        else if (attackerId.equals("antarchy:nightmare") && damage > 14.0f) {
            event.setNewDamage(14.0f);
        }
        // KRAKEN ET TENTACULES : Max 18 Dégâts (9 Cœurs)
        else if ((attackerId.equals("antarchy:kraken") || attackerId.contains("tentacle")) && damage > 18.0f) {
            event.setNewDamage(18.0f);
        }
        // BOMBES DU KRAKEN (projectile direct)
        else if ((directId.contains("bomb") || directId.contains("kraken")) && directAttacker != attacker && damage > 12.0f) {
            event.setNewDamage(12.0f); // TNT du Kraken limitée à 6 cœurs
        }
        // PAPILLONS / MITES
        else if ((attackerId.contains("moth") || directId.contains("moth")) && damage > 12.0f) {
            event.setNewDamage(12.0f); // Max 6 coeurs de dégâts bruts par mite/papillon
        }
        // PHOENIX & BABY WIND PHOENIX
        else if ((attackerId.contains("phoenix") || directId.contains("phoenix") || directId.contains("windy")) && damage > 15.0f) {
            event.setNewDamage(15.0f); // Max 7,5 coeurs
        }
    }

    @SubscribeEvent
    public void onExplosionStart(ExplosionEvent.Start event) {
        Explosion explosion = event.getExplosion();
        LivingEntity sourceEntity = explosion.getIndirectSourceEntity();
        
        String sourceId = sourceEntity != null ? BuiltInRegistries.ENTITY_TYPE.getKey(sourceEntity.getType()).toString() : "";

        // BOMBES DU KRAKEN : le rayon n'est pas modifié
        if (!sourceId.contains("kraken") && !sourceId.contains("bomb") && !sourceId.contains("octopus") || explosion.radius() > 2.5f) {}
    }

    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();

        // For the three listed ids the default drops are cleared and replaced; every other entity
        // keeps its normal drops.
        if (id.equals("antarchy:cloud_shark")) {
            event.getDrops().clear();
            addDrop(event, Items.LEATHER, 2);
            addDrop(event, Items.PRISMARINE_SHARD, 1);
            addStackDrop(event, PhysicalCoinHelper.createSilverCoin(2));
        } else if (id.equals("antarchy:nightmare")) {
            event.getDrops().clear();
            // Butin du Cauchemar : membranes, obsidienne et pièces d'argent
            addDrop(event, Items.PHANTOM_MEMBRANE, 3);
            addDrop(event, Items.OBSIDIAN, 2);
            addStackDrop(event, PhysicalCoinHelper.createSilverCoin(5));
        } else if (id.equals("antarchy:kraken")) {
            event.getDrops().clear();
            
            // Loot épique à la mort du Kraken
            // Pièce d'Or Physique
            addStackDrop(event, PhysicalCoinHelper.createGoldCoin(5));
            
            // Matériaux Create
            addModDrop(event, "create:brass_casing", 4);
            addModDrop(event, "create:propeller", 1);
            addModDrop(event, "create:brass_ingot", 8);
            
            // getServer is null outside a server world; the loot is still replaced in that case,
            // but no broadcast is sent.
            MinecraftServer server = entity.getServer();
            if (server != null) {
                // The announcement goes to every player as three system messages: a translated
                // line placed between two identical literal lines.
                server.getPlayerList().broadcastSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"), false);
                server.getPlayerList().broadcastSystemMessage(Component.translatable("poh.shipyard.celestial_feat_a_valiant"), false);
                server.getPlayerList().broadcastSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"), false);
            }
        }
    }

    private static void addStackDrop(LivingDropsEvent event, net.minecraft.world.item.ItemStack stack) {
        // An empty stack adds no item entity.
        if (stack.isEmpty()) return;
        LivingEntity entity = event.getEntity();
        // The item entity is placed at the dying entity's position and tagged poh_sky_loot, so the
        // loot physics listener treats it as sky loot.
        net.minecraft.world.entity.item.ItemEntity ie = new net.minecraft.world.entity.item.ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(), stack);
        ie.addTag("poh_sky_loot");
        event.getDrops().add(ie);
    }

    private static void addDrop(LivingDropsEvent event, net.minecraft.world.item.Item item, int count) {
        addStackDrop(event, new net.minecraft.world.item.ItemStack(item, count));
    }

    private static void addModDrop(LivingDropsEvent event, String idStr, int count) {
        // An id absent from the item registry resolves to air, and such a drop is skipped instead
        // of dropping air.
        net.minecraft.world.item.Item item = BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(idStr));
        if (item != net.minecraft.world.item.Items.AIR) {
            addStackDrop(event, new net.minecraft.world.item.ItemStack(item, count));
        }
    }
}
