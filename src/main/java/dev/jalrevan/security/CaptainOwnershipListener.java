/*
 * On right clicks with a pocket sphere holding a vessel, enforces a captain claim stored in the
 * stack's custom data. A stack with no owner UUID is claimed by the clicking player through
 * stampCaptain. A stack owned by someone else is blocked for non-operators with a message and a
 * sound. The owner, operators and an empty stored owner pass through. Stacks without a vessel are
 * left untouched.
 */
package dev.jalrevan.security;

import dev.create.pocketspheres.item.PocketSphereItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class CaptainOwnershipListener {

    /**
     * Keys in the stack's CUSTOM_DATA compound; public so other code can read the same entries.
     */
    public static final String TAG_OWNER_UUID = "owner_uuid";
    public static final String TAG_OWNER_NAME = "owner_name";

    @SubscribeEvent
    public void onPlayerRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) return;

        if (!(stack.getItem() instanceof PocketSphereItem)) return;

        // If it is a sealed capsule, check ownership
        if (PocketSphereItem.hasVessel(stack)) {
            CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
            if (customData != null) {
                // copyTag returns a copy, so reading here never changes the stack.
                CompoundTag tag = customData.copyTag();
                if (tag.contains(TAG_OWNER_UUID)) {
                    String ownerUUID = tag.getString(TAG_OWNER_UUID);
                    String playerUUID = player.getStringUUID();
                    
                    // Owner and player are compared as UUID strings. An empty stored UUID does not
                    // block, and it also does not trigger a new stamp.
                    if (!ownerUUID.isEmpty() && !ownerUUID.equals(playerUUID) && !player.hasPermissions(2)) {
                        String ownerName = tag.contains(TAG_OWNER_NAME) ? tag.getString(TAG_OWNER_NAME) : "another Captain";
                        
                        // Cancelling the event stops the item's use action.
                        event.setCanceled(true);
                        player.displayClientMessage(Component.literal("§c⛔ This airship is sealed under Captain §e" 
                                + ownerName + " §c!"), true);
                        player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0f, 1.0f);
                        return;
                    }
                } else {
                    // No owner yet: stamp the current player as Captain
                    stampCaptain(stack, player);
                }
            } else {
                 // A stack with no custom data at all is treated like one with no owner and is
                 // claimed.
                 stampCaptain(stack, player);
            }
        }
    }

    /**
     * Stamps the player's UUID and name onto an ItemStack and marks it soulbound.
     */
    public static void stampCaptain(ItemStack stack, ServerPlayer player) {
        // Copies the existing custom data, or an empty one, adds owner UUID, name and a soulbound
        // flag, then stores a new CustomData so other keys already in the tag are kept. Writing
        // back with set is required because the copied tag is detached from the stack.
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        
        tag.putString(TAG_OWNER_UUID, player.getStringUUID());
        tag.putString(TAG_OWNER_NAME, player.getName().getString());
        tag.putBoolean("soulbound", true);
        
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
