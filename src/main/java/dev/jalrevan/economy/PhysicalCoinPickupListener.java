package dev.jalrevan.economy;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

/**
 * Turns coin pickups into bank balance instead of inventory items.
 */
public class PhysicalCoinPickupListener {

    @SubscribeEvent
    public void onPickupPre(ItemEntityPickupEvent.Pre event) {
        ItemEntity itemEntity = event.getItemEntity();
        // A removed entity may already have been collected this tick.
        if (itemEntity == null || itemEntity.isRemoved()) return;

        ItemStack stack = itemEntity.getItem();
        if (!PhysicalCoinHelper.isPhysicalCoin(stack)) return;

        Player player = event.getPlayer();
        // Server side only, so the balance is credited once.
        if (player == null || player.level().isClientSide()) return;

        // Calculate monetary value of this coin stack
        int count = stack.getCount();
        long singleVal = PhysicalCoinHelper.getCoinValue(stack);
        // For example, 12 silver coins give 12 000. The multiplication is done in long.
        long totalVal = singleVal * count;

        // Respect the pickup delay and designated target, as a normal pickup would.
        UUID target = itemEntity.getTarget();
        if (itemEntity.hasPickUpDelay() || (target != null && !target.equals(player.getUUID()))) return;

        // Zero-value coins fall through to the normal pickup.
        if (totalVal > 0) {
            // Deposit this value to the player's bank account
            CurrencyEngine.givePlayerBronze(player, totalVal);

            // Play the pickup animation for the item entity
            player.take(itemEntity, count);
            // A null player makes the sound audible to everyone nearby, the picker included.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.7f, 1.3f);

            // Action bar notification
            player.displayClientMessage(Component.literal("§6💰 +" + String.format("%,d", totalVal).replace(',', ' ') + " Bronze §7(Compte bancaire)"), true);

            // Remove the item entity from the world
            itemEntity.discard();

            // Cancel native addition to inventory
            event.setCanPickup(TriState.FALSE);
        }
    }

    /**
     * After a normal pickup, coins that reached the inventory are deposited here.
     */
    @SubscribeEvent
    public void onPickupPost(ItemEntityPickupEvent.Post event) {
        Player player = event.getPlayer();
        // Server side only, so coins are deposited once.
        if (player == null || player.level().isClientSide()) return;

        // Deposit any physical coins left in the inventory
        CurrencyEngine.autoDepositPhysicalCoins(player);
    }
}
