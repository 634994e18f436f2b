/*
 * Recognises, builds and hands out the hearthstone item, and works out which loaded sub-levels
 * belong to a player. An item counts as a hearthstone when its custom data carries the
 * "celestial_hearthstone" flag that createHearthstoneStack writes, or when it is an echo shard
 * whose name fits. ensurePlayerHasHearthstone uses that test to keep exactly one stone and builds
 * a new one when none is left. findNearbyOwnedShip filters the level's sub-levels through
 * isShipOwnedByPlayer, which reads ShipInstanceRegistry first and then the player's persistent
 * "active_ship_sublevel_key".
 */
package dev.jalrevan.security;

import dev.jalrevan.ship.ShipInstanceRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

import org.joml.Vector3d;

/**
 * Shared low-level helper for the Celestial Hearthstone items.
 */
public class CelestialHearthstoneHelper {

    /** Checks if an ItemStack represents a Celestial Hearthstone (support for vanilla items renamed on anvil) */
    public static boolean isHearthstone(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        // The custom-data flag is checked first; the tag from copyTag is only read here, never
        // written back.
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        if (cd != null) {
            CompoundTag tag = cd.copyTag();
            // Vérifie la balise du foyer
            if (tag.getBoolean("celestial_hearthstone")) return true;
        }
        // Vieux support compatibilité : si le tag a été perdu mais que l'objet est un ECHO_SHARD nommé
        if (stack.is(Items.ECHO_SHARD)) {
            // An echo shard without the flag still counts if its display name contains either
            // word, so a shard renamed on an anvil passes this test too.
            String name = stack.getHoverName().getString();
            if (name.contains("Hearthstone") || name.contains("Foyer")) {
                return true;
            }
        }
        return false;
    }

    /** Creates a fresh Celestial Hearthstone ItemStack with full lore and soulbound tags. */
    public static ItemStack createHearthstoneStack() {
        ItemStack stack = new ItemStack(Items.ECHO_SHARD, 1);
        // A stack size of 1 keeps every hearthstone in its own slot, which the per-slot duplicate
        // count in ensurePlayerHasHearthstone relies on.
        stack.set(DataComponents.MAX_STACK_SIZE, 1);
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable("poh.sanctuary.celestial_hearthstone"));
        // Lore lines show in list order, with the first and last literal lines acting as
        // separators around the translated text.
        List<Component> lore = List.of(
                Component.literal("\u00A78\u00A7m---------------------------------\u00A7r"),
                Component.translatable("poh.sanctuary.ancient_crystal_bound_to"),
                Component.translatable("poh.sanctuary.rightclick_channel_7s_to"),
                Component.translatable("poh.sanctuary.if_your_airship_is"),
                Component.translatable("poh.sanctuary.soulbound_cannot_be_dropped"),
                Component.literal("\u00A73\u23F3 Temps de recharge : 15 minutes"),
                Component.literal("\u00A78\u00A7m---------------------------------\u00A7r")
        );
        stack.set(DataComponents.LORE, new ItemLore(lore));
        // The "celestial_hearthstone" flag is what isHearthstone looks for first; "soulbound" is
        // stored alongside it in the same custom data.
        CompoundTag customTag = new CompoundTag();
        customTag.putBoolean("celestial_hearthstone", true);
        customTag.putBoolean("soulbound", true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(customTag));
        return stack;
    }

    /** Checks if any inventory slot of the player contains a Celestial Hearthstone. */
    public static boolean hasHearthstone(ServerPlayer player) {
        if (player == null) return false;
        var inv = player.getInventory();
        // The scan covers every slot index the inventory reports, not only the main grid.
        int size = inv.getContainerSize();
        for (int i = 0; i < size; i++) {
            if (isHearthstone(inv.getItem(i))) return true;
        }
        return false;
    }

    /** Replaces or adds a hearthstone if missing. Cleans duplicates. */
    public static void ensurePlayerHasHearthstone(ServerPlayer player) {
        // Only the server side changes the inventory; calls on the client side return at once.
        if (player == null || player.level().isClientSide()) return;

        var inv = player.getInventory();
        int size = inv.getContainerSize();

        // Nettoyage des doublons
        List<Integer> emptyStackSlots = new ArrayList<>();
        // Despite its name, the list collects the slots that hold a hearthstone, in ascending slot
        // order.
        for (int i = 0; i < size; i++) {
            if (isHearthstone(inv.getItem(i))) {
                emptyStackSlots.add(i);
            }
        }
        // When any stone is found, the lowest-index one is kept and the rest are cleared. For
        // example, stones in slots 3, 12 and 40 leave slot 3 and empty 12 and 40. No new stone is
        // made in either case.
        if (!emptyStackSlots.isEmpty()) {
            if (emptyStackSlots.size() > 1) {
                for (int i = 1; i < emptyStackSlots.size(); i++) {
                    inv.setItem(emptyStackSlots.get(i), ItemStack.EMPTY);
                }
                // Changes are pushed to the client only when a duplicate was actually removed.
                player.containerMenu.broadcastChanges();
            }
            return;
        }

        // This point is reached only when no slot held a hearthstone.
        ItemStack stoneStack = createHearthstoneStack();
        boolean added = false;
        // Slots 0 to 35 are tried first, and the stone goes into the first empty one.
        for (int i = 0; i < 36; i++) {
            if (inv.getItem(i).isEmpty()) {
                inv.setItem(i, stoneStack);
                added = true;
                break;
            }
        }
        // The offhand is the next choice, and only when every slot from 0 to 35 was taken.
        if (!added && inv.getItem(Inventory.SLOT_OFFHAND).isEmpty()) {
            inv.setItem(Inventory.SLOT_OFFHAND, stoneStack);
            added = true;
        }
        if (!added) {
            // As a last step, Inventory.add chooses where the stack goes.
            player.getInventory().add(stoneStack);
        }
        // The sync, message and level-up sound follow each grant made on this path.
        player.containerMenu.broadcastChanges();
        player.displayClientMessage(Component.translatable("poh.sanctuary.hearthstone_your_celestial_hearthstone"), false);
        player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    /**
     * Checks whether a Sable sub-level is owned by the given player by checking the ShipInstanceRegistry.
     * Ships without a registry record fall back to the player's active ship key and the ship name.
     */
    public static boolean isShipOwnedByPlayer(dev.ryanhcode.sable.sublevel.ServerSubLevel ssl, ServerPlayer player) {
        if (ssl == null || player == null) return false;
        // Both ids are compared as strings, because the registry and persistent data store them
        // that way.
        String subId = ssl.getUniqueId().toString();
        String playerUuidStr = player.getUUID().toString();
        String playerName = player.getName().getString();

        // A registry record decides the result alone, with no fallback tried. A match needs the
        // player's UUID (case ignored), or the owner name only when the record has no UUID.
        ShipInstanceRegistry.ShipRecord record = ShipInstanceRegistry.getShip(subId);
        if (record != null) {
            return playerUuidStr.equalsIgnoreCase(record.ownerUuid())
                    || (record.ownerUuid() == null && playerName.equalsIgnoreCase(record.ownerName()));
        }

        // Fallback: match the player's active ship key
        String activeKey = player.getPersistentData().getString("active_ship_sublevel_key");
        // This is a substring test, so any stored key that contains the sub-level id matches.
        if (!activeKey.isEmpty() && activeKey.contains(subId)) {
            return true;
        }

        // Name-based fallback
        String shipName = ssl.getName();
        if (shipName != null && !shipName.isEmpty()) {
            // For example, a player named Kai owns a ship named "kai's ship", because case is
            // ignored.
            if (shipName.equalsIgnoreCase(playerName + "'s Ship")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the closest loaded ServerSubLevel within the given radius that is owned by the player.
     */
    public static dev.ryanhcode.sable.sublevel.ServerSubLevel findNearbyOwnedShip(ServerPlayer player, double radius) {
        try {
            dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer container =
                    dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(player.serverLevel());
            // A level without a sub-level container yields no ship.
            if (container == null) return null;
            dev.ryanhcode.sable.sublevel.ServerSubLevel bestShip = null;
            // Starting the best distance at the radius means a ship farther than the radius is
            // never chosen. Because the test is "<=", a ship exactly at the radius can be chosen,
            // and among equal distances the one seen last wins.
            double minDist = radius;
            for (dev.ryanhcode.sable.sublevel.ServerSubLevel ssl
                    : (List<dev.ryanhcode.sable.sublevel.ServerSubLevel>) (List) container.getAllSubLevels()) {
                if (ssl == null || ssl.isRemoved()) continue;
                if (isShipOwnedByPlayer(ssl, player)) {
                    Vector3d pos = ssl.logicalPose().position();
                    // The distance is measured from the player to the sub-level's logical pose
                    // position, in blocks.
                    double d = Math.sqrt(player.distanceToSqr(pos.x(), pos.y(), pos.z()));
                    if (d <= minDist) {
                        minDist = d;
                        bestShip = ssl;
                    }
                }
            }
            return bestShip;
        } catch (Exception e) {
            // Any exception during the search is treated the same as finding no ship.
            return null;
        }
    }
}
