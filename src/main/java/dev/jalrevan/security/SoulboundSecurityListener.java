package dev.jalrevan.security;

import dev.create.pocketspheres.item.PocketSphereItem;
import dev.jalrevan.ship.ShipDeploymentListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * SoulboundSecurityListener.java
 * ────────────────────────────────────────────────────────────────────────────────
 * System that transforms fully activated airship PocketSpheres (and the Celestial
 * Hearthstone) into a secure soulbound property. 
 * 
 * - Prevents dropping items on ground (ItemTossEvent).
 * - Prevents exporting/hanging in Item Frames and Armor Stands (EntityInteract).
 * - Saves items on death and restores them on respawn (PlayerRespawnEvent).
 * 
 * Uses a secondary backup in the player's persistent NBT in case the in-memory
 * copy is lost before respawn.
 */
public class SoulboundSecurityListener {

    // Thread-safe in-memory backup of protected items between death and respawn
    private static final Map<UUID, List<ItemStack>> SAVED_DEATH_STACKS = new ConcurrentHashMap<>();
    
    // Persistent data key for the NBT backup of protected items
    private static final String NBT_SAVED_CAPSULES = "po_saved_capsules_nbt";

    /**
     * Checks if a given ItemStack is a sacred, soulbound airship asset that must not
     * be damaged, dropped, or stored.
     */
    public static boolean isProtectedItem(ItemStack stack) {
        // Null and empty stacks are never protected, so callers can pass raw inventory slots and
        // drop entries without checking them first.
        if (stack == null || stack.isEmpty()) return false;
        
        // 1. Direct check for PocketSphereItem instances, or pocket sphere items of the pocketspheres namespace
        boolean isPocketSphere = stack.getItem() instanceof PocketSphereItem 
                || stack.getItem().builtInRegistryHolder().key().location().getNamespace().equals("pocketspheres") 
                   && stack.getItem().builtInRegistryHolder().key().location().getPath().contains("pocket_sphere");

        // A pocket sphere that is not full returns false here and never reaches the custom-data
        // flags below, so a "soulbound" flag on an empty sphere does not protect it.
        if (isPocketSphere) {
            // Only activated (saved/full) capsules are soulbound property
            return ShipDeploymentListener.isCapsuleFull(stack);
        }

        // 2. Check Celestial Hearthstone
        if (CelestialHearthstoneHelper.isHearthstone(stack)) {
            return true;
        }

        // 3. General custom data checks to protect any other flagged soulbound items
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        // Stacks without custom data fall through to false; the full-capsule check below is
        // reached only by non-sphere stacks that carry custom data.
        if (cd != null) {
            CompoundTag tag = cd.copyTag();
            
            // Mandatory protection if full
            if (ShipDeploymentListener.isCapsuleFull(stack)) return true;
            
            // Custom flags
            if (tag.getBoolean("soulbound") || tag.getBoolean("is_starter") || tag.getBoolean("celestial_hearthstone")) {
                return true;
            }
        }

        return false;
    }

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        // Only server-side player deaths are recorded; other living entities keep their normal
        // drops.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // With keep-inventory the items never leave the inventory, so nothing is recorded.
        if (player.serverLevel().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) return;

        // Copies keep the backup independent of the live inventory stacks that the death drops
        // then take.
        List<ItemStack> protectedStacks = new ArrayList<>();
        
        // Scan every inventory slot
        int size = player.getInventory().getContainerSize();
        for (int i = 0; i < size; i++) {
            ItemStack st = player.getInventory().getItem(i);
            if (isProtectedItem(st)) {
                protectedStacks.add(st.copy());
            }
        }

        // When no protected item is held, neither backup is written and any earlier entry is left
        // untouched.
        if (!protectedStacks.isEmpty()) {
            // Backup in memory cache
            SAVED_DEATH_STACKS.put(player.getUUID(), protectedStacks);
            
            // Backup to persistent entity data in case the memory cache is lost
            ListTag itemsList = new ListTag();
            for (ItemStack st : protectedStacks) {
                CompoundTag itemTag = new CompoundTag();
                itemsList.add(st.save(player.registryAccess(), itemTag));
            }
            // Replaces any previous list under this key; it holds one compound per saved stack, in
            // inventory-slot order.
            player.getPersistentData().put(NBT_SAVED_CAPSULES, itemsList);
        }
    }

    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer)) return;

        // During death, clean all drops of our soul-bound assets so they are NOT scattered on the ground
        Iterator<ItemEntity> it = event.getDrops().iterator();
        while (it.hasNext()) {
            ItemEntity drop = it.next();
            // This must use the same predicate as onPlayerDeath: a stack removed here but never
            // saved is lost, and one saved but still dropped is duplicated.
            if (drop != null && isProtectedItem(drop.getItem())) {
                it.remove(); // Cancel drop completely
            }
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        UUID uuid = player.getUUID();
        // remove() takes the entry out, so a second respawn event for the same player cannot
        // restore the same items again.
        List<ItemStack> toRestore = SAVED_DEATH_STACKS.remove(uuid);

        // If the in-memory copy is missing, parse the persistent NBT record
        if (toRestore == null || toRestore.isEmpty()) {
            // Fallback when the static map holds nothing for this player, for example after a
            // server restart between death and respawn.
            if (player.getPersistentData().contains(NBT_SAVED_CAPSULES, Tag.TAG_LIST)) {
                ListTag itemsList = player.getPersistentData().getList(NBT_SAVED_CAPSULES, Tag.TAG_COMPOUND);
                toRestore = new ArrayList<>();
                for (int i = 0; i < itemsList.size(); i++) {
                    CompoundTag itemTag = itemsList.getCompound(i);
                    // Stacks that fail to parse are skipped and the rest of the list is still
                    // restored.
                    ItemStack.parse(player.registryAccess(), itemTag).ifPresent(toRestore::add);
                }
                
                // Clean up the backup tag after recovery
                player.getPersistentData().remove(NBT_SAVED_CAPSULES);
            }
        } else {
            // Also clean up the backup tag when the memory copy was used
            player.getPersistentData().remove(NBT_SAVED_CAPSULES);
        }

        // Return items to player inventory upon spawning
        if (toRestore != null && !toRestore.isEmpty()) {
            // Counts non-empty stacks handed to add(), whether or not each one found room in the
            // inventory.
            int count = 0;
            for (ItemStack st : toRestore) {
                if (st != null && !st.isEmpty()) {
                    player.getInventory().add(st);
                    count++;
                }
            }
            
            // Re-sync container views to client
            player.containerMenu.broadcastChanges();
            
            // Friendly recovery message
            player.displayClientMessage(Component.literal("§6⚓ [Pirates of Heaven] §aVos " + count + " airship capsule(s) remained soulbound to you!"), false);
            player.playNotifySound(SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 1.2F);
        }
    }

    @SubscribeEvent
    public void onItemToss(ItemTossEvent event) {
        ItemEntity entity = event.getEntity();
        if (entity == null) return;
        ItemStack stack = entity.getItem();

        // Cancelling stops the item entity from existing, and a copy of the tossed stack is added
        // back to the inventory.
        if (isProtectedItem(stack)) {
            // Prevent physical world items representation
            event.setCanceled(true);

            // Restore item into player inventory
            Player player = event.getPlayer();
            if (player != null) {
                // The client adds its own copy as well; container sync, message and sound happen
                // only on the server.
                if (player.level().isClientSide()) {
                    // Client-side inventory restore
                    player.getInventory().add(stack.copy());
                } else {
                    player.getInventory().add(stack.copy());
                    if (player instanceof ServerPlayer sp) {
                        sp.containerMenu.broadcastChanges();
                    }
                    
                    // Hearthstones get their own text; every other protected stack, including
                    // custom-flagged ones, gets the PocketSphere text.
                    player.displayClientMessage(Component.literal(
                            CelestialHearthstoneHelper.isHearthstone(stack) 
                                    ? "§c🔒 The Hearthstone is soulbound and cannot be dropped!" 
                                    : "§c🔒 Airship PocketSpheres are soulbound and cannot be dropped!"
                    ), true);
                    player.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 1.0F, 1.2F);
                }
            }
        }
    }

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() == null) return;
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();

        // Prevent placing soulbound airship/hearthstone items in Item Frames and Armor Stands
        if (isProtectedItem(stack)) {
            // Only frames and armor stands are blocked; other entity interactions while holding a
            // protected item proceed.
            if (event.getTarget() instanceof ItemFrame || event.getTarget() instanceof ArmorStand) {
                event.setCanceled(true); // Halts the interaction so stand/frame is never changed
                
                if (!player.level().isClientSide()) {
                    player.displayClientMessage(Component.translatable("poh.security.this_item_is_soulbound"), true);
                    player.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 1.0F, 1.2F);
                }
            }
        }
    }
}
