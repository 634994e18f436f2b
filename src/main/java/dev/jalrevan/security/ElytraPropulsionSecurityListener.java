/*
 * Stops players from boosting themselves while gliding. While a player is fall flying, use of a
 * propulsion item is cancelled at right-click on air or on a block, at use start, and when a
 * rocket entity they own tries to join the level. Spin-attack velocity is also halved on every
 * tick. isPropulsionItem is the shared test, and notifyBlocked gives the feedback.
 */
package dev.jalrevan.security;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.FireworkRocketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ElytraPropulsionSecurityListener {

    private static final String MSG_KEY = "poh.security.elytra_propulsion_forbidden";

    /**
     * Propulsion means any firework rocket item, any item whose full id contains rocket, firework
     * or wind_charge, or a trident, but only when its spin attack strength for this player is
     * above zero.
     */
    private boolean isPropulsionItem(ItemStack stack, Player player) {
        if (stack == null || stack.isEmpty()) return false;
        Item item = stack.getItem();
        if (item instanceof FireworkRocketItem) return true;
        String id = BuiltInRegistries.ITEM.getKey(item).toString();
        if (id.contains("rocket") || id.contains("firework") || id.contains("wind_charge")) return true;
        if (item instanceof TridentItem) {
            return EnchantmentHelper.getTridentSpinAttackStrength(stack, player) > 0.0F;
        }
        return false;
    }

    private void notifyBlocked(Player player) {
        // Client-side calls return early, so the message and sound are sent only from the server.
        if (player.level().isClientSide) return;
        // The true flag sends the translated message to the action bar instead of chat.
        player.displayClientMessage(Component.translatable(MSG_KEY), true);
        player.playNotifySound(SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.8F, 1.2F);
    }

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player == null) return;
        if (player.isFallFlying() && isPropulsionItem(event.getItemStack(), player)) {
            event.setCanceled(true);
            // FAIL is the interaction result reported for the cancelled use.
            event.setCancellationResult(InteractionResult.FAIL);
            notifyBlocked(player);
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (player == null) return;
        if (player.isFallFlying() && isPropulsionItem(event.getItemStack(), player)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            notifyBlocked(player);
        }
    }

    @SubscribeEvent
    public void onUseItemStart(LivingEntityUseItemEvent.Start event) {
        if (event.getEntity() instanceof Player player && player.isFallFlying() && isPropulsionItem(event.getItem(), player)) {
                        event.setCanceled(true);
            notifyBlocked(player);
        }
    }

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof FireworkRocketEntity rocket) {
            // Catches rockets however they were launched, once they spawn. Only rockets owned by a
            // gliding player are cancelled and discarded; rockets with no player owner pass.
            if (rocket.getOwner() instanceof Player player && player.isFallFlying()) {
                event.setCanceled(true);
                rocket.discard();
                notifyBlocked(player);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player == null || !player.isFallFlying()) return;
        if (player.isAutoSpinAttack()) {
            Vec3 vel = player.getDeltaMovement();
                        // Runs after each tick while the spin attack lasts, and the halving
                        // repeats every tick: for example, (1.6, 0.4, 0) becomes (0.8, 0.2, 0).
                        player.setDeltaMovement(vel.scale(0.5));
        }
    }
}
