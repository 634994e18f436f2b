package dev.jalrevan.security;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Purges residual Recovery Compasses from player inventories that are NOT
 * physical pirate ship compasses (capsules). 
 * Requires both checking for the specific CustomData tag and the Item Type
 * to prevent deleting actual ship capsules.
 */
public class ResidualCompassCleaner {

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Runs on both login and respawn.
            purgeResidualCompasses(player);
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            purgeResidualCompasses(player);
        }
    }

    /**
     * Covers every slot of the player inventory container. Other containers such as the ender
     * chest are not scanned.
     */
    public static void purgeResidualCompasses(ServerPlayer player) {
        if (player == null) return;
        Inventory inventory = player.getInventory();
        
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            // Only recovery compasses are considered. Other items carrying these tags are
            // untouched.
            if (stack.is(Items.RECOVERY_COMPASS)) {
                // Check if it has our custom assembly tags
                CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
                boolean isValidCapsule = false;
                
                if (customData != null) {
                    CompoundTag tag = customData.copyTag();
                    // Any one of the three keys keeps the compass, whatever its value.
                    if (tag.contains("pirate_ship_capsule") || tag.contains("HasPhysicsAssembly") || tag.contains("has_assembly")) {
                        isValidCapsule = true;
                    }
                }
                
                if (!isValidCapsule) {
                    // A compass with no custom data, or none of the keys, is removed as a whole
                    // stack.
                    inventory.setItem(i, ItemStack.EMPTY);
                }
            }
        }
    }
}
