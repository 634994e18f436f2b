package dev.jalrevan.economy;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Empêche la modification modulaire de l'économie/des vendeurs par le jeu vanilla.
 */
public class CelestialVillagerPolicy {

    /**
     * Nettoie périodiquement l'IA du Villageois pour s'assurer qu'aucun métier ou aucune
     * expérience n'est acquise en cours de route.
     */
    @SubscribeEvent
    public void onLivingTick(EntityTickEvent.Post event) {
        // Runs for every entity tick, so non-villagers and client-side entities are filtered out
        // first.
        if (!(event.getEntity() instanceof Villager villager)) return;
        if (villager.level().isClientSide()) return;
        // Uses each villager's own tickCount, so checks are spread across villagers instead of all
        // landing on one tick.
        if (villager.tickCount % 20 != 0) return; // Vérification toutes les secondes

        // 1. On efface les mémoires de sites de travail pour empêcher le métier
        Brain<?> brain = villager.getBrain();
        // Erasing job site memories keeps the villager from claiming a workstation. An existing
        // profession is left untouched.
        brain.eraseMemory(MemoryModuleType.JOB_SITE);
        brain.eraseMemory(MemoryModuleType.POTENTIAL_JOB_SITE);
        brain.eraseMemory(MemoryModuleType.SECONDARY_JOB_SITE);

        // 2. On réinitialise l'XP et le niveau si jamais ils augmentent
        if (villager.getVillagerXp() > 0) {
            villager.setVillagerXp(0);
        }

        VillagerData data = villager.getVillagerData();
        if (data.getLevel() > 1) {
            // setLevel returns new data, which has to be set back on the villager.
            villager.setVillagerData(data.setLevel(1));
        }

        // 3. On purifie les échanges exotiques
        purgeForbiddenTrades(villager);
    }

    /**
     * Interdit la reproduction des villageois dans le royaume.
     */
    @SubscribeEvent
    public void onBabySpawn(BabyEntitySpawnEvent event) {
        // Cancelled if either parent is a villager.
        if (event.getParentA() instanceof Villager || event.getParentB() instanceof Villager) {
            event.setCanceled(true);
        }
    }

    /**
     * Empêche toute montée en niveau par le commerce.
     */
    @SubscribeEvent
    public void onTrade(TradeWithVillagerEvent event) {
        if (event.getAbstractVillager() instanceof Villager villager) {
            // Resets right at trade time instead of waiting up to a second for the tick check.
            villager.setVillagerXp(0);
            VillagerData data = villager.getVillagerData();
            if (data.getLevel() > 1) {
                villager.setVillagerData(data.setLevel(1));
            }
            purgeForbiddenTrades(villager);
        }
    }

    /**
     * Intercepte les clics sur les villageois : interdit la reproduction par nourriture
     * et bloque l'accès aux échanges si leurs stocks sont épuisés.
     */
    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // The event fires on both sides. Both sides cancel, but only the server sends the message
        // so it appears once.
        if (!(event.getTarget() instanceof Villager villager)) return;

        ItemStack held = event.getItemStack();
        // Holding any of these foods blocks the whole interaction, trading included.
        if (isBreedingFood(held)) {
            // Bloque le "pull" du villageois
            event.setCanceled(true);
            if (!event.getLevel().isClientSide()) {
                event.getEntity().sendSystemMessage(Component.translatable("poh.villager.cannot_breed"));
            }
            return;
        }

        // --- Vérification Emploi ou Profession Nitwit ---
        VillagerProfession profession = villager.getVillagerData().getProfession();
        // Unemployed villagers and nitwits never open a trade screen.
        if (profession == VillagerProfession.NONE || profession == VillagerProfession.NITWIT) {
            event.setCanceled(true);
            if (!event.getLevel().isClientSide()) {
                event.getEntity().sendSystemMessage(Component.translatable("poh.villager.unemployed"));
            }
            return;
        }

        // --- Vérification Stocks / Clic droit ---
        // Offers can only be read on the server, so the stock check is server-side only.
        if (event.getLevel().isClientSide()) return;
        purgeForbiddenTrades(villager); // Purge toujours avant ouverture
        // Checked after the purge, so a villager whose offers were all removed counts as out of
        // stock.
        if (areAllOffersOutOfStock(villager)) {
            event.setCanceled(true);
            if (!event.getLevel().isClientSide()) {
                event.getEntity().sendSystemMessage(Component.translatable("poh.villager.out_of_stock"));
            }
        }
    }

    /**
     * Scanne les offres d'échanges d'un villageois et supprime les éléments enchantés par Réparation
     * ou les objets en Diamant de l'inventaire de commerce.
     */
    public static void purgeForbiddenTrades(Villager villager) {
        MerchantOffers offers = villager.getOffers();
        if (offers == null || offers.isEmpty()) return;

        // Removes from the villager's own offer list, so purged offers are gone for good.
        offers.removeIf(CelestialVillagerPolicy::isForbiddenOffer);
    }

    public static boolean isForbiddenOffer(MerchantOffer offer) {
        if (offer == null) return false;
        ItemStack result = offer.getResult();
        if (result.isEmpty()) return false;

        // 1. Bannir l'achat d'objets en Diamant
        String id = BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
        // Substring match on the full namespaced id. Any item whose id contains "diamond", modded
        // ones included, is banned.
        if (id.contains("diamond")) {
            return true;
        }

        // 2. Bannir les enchantements de Réparation (Mending)
        // Livres enchantés et items enchantés stockent les sorts différemment
        ItemEnchantments stored = result.get(DataComponents.STORED_ENCHANTMENTS);
        if (stored != null) {
            for (Holder<Enchantment> holder : stored.keySet()) {
                // A holder without a key yields an empty string, which never matches.
                String enchantId = holder.unwrapKey().map(key -> key.location().toString()).orElse("");
                if (enchantId.contains("mending")) {
                    return true;
                }
            }
        }

        ItemEnchantments active = result.get(DataComponents.ENCHANTMENTS);
        if (active != null) {
            for (Holder<Enchantment> holder : active.keySet()) {
                String enchantId = holder.unwrapKey().map(key -> key.location().toString()).orElse("");
                if (enchantId.contains("mending")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Vérifie si toutes les offres commerciales du villageois sont épuisées (out of stock).
     */
    public static boolean areAllOffersOutOfStock(Villager villager) {
        MerchantOffers offers = villager.getOffers();
        // A villager with no offers counts as out of stock and is refused.
        if (offers == null || offers.isEmpty()) return true;

        for (MerchantOffer offer : offers) {
            if (!offer.isOutOfStock()) {
                return false; // Au moins une offre est encore en stock
            }
        }
        return true; // Tout est épuisé
    }

    /**
     * Vérifie si l'item passé est un aliment utilisé par les joueurs pour reproduire les villageois.
     */
    public static boolean isBreedingFood(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        return stack.is(Items.BREAD) ||
               stack.is(Items.CARROT) ||
               stack.is(Items.POTATO) ||
               stack.is(Items.BEETROOT) ||
               stack.is(Items.WHEAT);
    }
}
