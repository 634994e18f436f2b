/*
 * Turns a filled airship capsule into salvaged building items and gives back an empty pocket
 * sphere. Two public entry points find a capsule and pass it on. One looks at the held hands, then
 * the first 36 inventory slots. The other takes a given inventory slot or island vault entry. Each
 * works out a ship key with resolveShipKey and calls processDismantle, which reads the ship's
 * parts from ShipComponentCatalog and deposits them into the vault. The capsule is replaced only
 * when the dismantle succeeds, and the eternal sphere is used when the source capsule was reusable
 * or eternal. Failures play an anvil sound, may message the player, and return false.
 */
package dev.jalrevan.shipyard;

import dev.create.pocketspheres.item.PocketSphereItem;
import dev.jalrevan.sanctuary.IslandVaultManager;
import dev.jalrevan.ship.ShipDeploymentListener;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class ShipCapsuleRecycler {

    /**
     * Shorthand for the ordinary, non-eternal sphere.
     */
    public static ItemStack createEmptyPocketSphere() {
        return createEmptyPocketSphere(false);
    }

    /**
     * Looks up the sphere item by registry id at call time. The recycle paths pass purityResistant
     * so that a reusable capsule comes back as the eternal variant.
     */
    public static ItemStack createEmptyPocketSphere(boolean purityResistant) {
        ResourceLocation res = ResourceLocation.parse(purityResistant ? "pocketspheres:eternal_pocket_sphere" : "pocketspheres:pocket_sphere");
        Item item = BuiltInRegistries.ITEM.get(res);
        return new ItemStack(item, 1);
    }

    /**
     * Resolves which catalog entry a capsule stands for. A non-blank original_ship_key in the
     * stack's custom data wins, then a non-blank pirate_ship_capsule; otherwise the default
     * ship1v925 stays. A null or empty stack returns ship1v925 without any further checks.
     */
    public static String resolveShipKey(ItemStack stack, ServerPlayer player) {
        String shipKey = "ship1v925";

        if (stack != null && !stack.isEmpty()) {
            CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
            if (customData != null) {
                CompoundTag tag = customData.copyTag();
                if (tag.contains("original_ship_key") && !tag.getString("original_ship_key").isBlank()) {
                    shipKey = tag.getString("original_ship_key");
                } else if (tag.contains("pirate_ship_capsule") && !tag.getString("pirate_ship_capsule").isBlank()) {
                    shipKey = tag.getString("pirate_ship_capsule");
                }
            }

            // Only a key read from the tag can be generic here, since the default ship1v925 is
            // not. An untagged capsule therefore skips the player and name fallbacks and stays
            // ship1v925.
            boolean isGeneric = "saved_custom".equalsIgnoreCase(shipKey)
                    || shipKey.isBlank()
                    || "empty".equalsIgnoreCase(shipKey);

            if (isGeneric) {
                if (player != null) {
                    CompoundTag playerData = player.getPersistentData();
                    String activeShip = playerData.getString("active_ship");
                    // The player's active_ship is used only if it is not generic itself. A missing
                    // entry reads as an empty string and falls through to the name test.
                    if (activeShip != null && !activeShip.isBlank() && !activeShip.equalsIgnoreCase("saved_custom") && !activeShip.equalsIgnoreCase("empty")) {
                        return activeShip;
                    }
                }

                // Name matching is case-insensitive. Example: a capsule tagged saved_custom, named
                // "Celestial Skiff", held by a player with no active_ship, resolves to ship2.
                String itemName = stack.getHoverName().getString().toLowerCase();
                if (itemName.contains("mk.ii") || itemName.contains("mk2") || itemName.contains("celestial") || itemName.contains("ship2")) {
                    return "ship2";
                }
                return "ship1v925";
            }
        }
        return shipKey;
    }

    /**
     * Builds the salvage list for shipKey, splitting each requirement into stacks no larger than
     * the item's default max stack size. Example: 67 white envelopes with a max of 64 become
     * stacks of 64 and 3. totalSalvaged counts items, not stacks. Ids that resolve to air are
     * skipped and not counted.
     */
    private static boolean processDismantle(ServerPlayer player, String shipName, String shipKey) {
        List<ShipComponentCatalog.ComponentRequirement> components = ShipComponentCatalog.getComponents(shipKey);
        List<ItemStack> salvagedItems = new ArrayList<>();
        int totalSalvaged = 0;

        for (ShipComponentCatalog.ComponentRequirement req : components) {
            ResourceLocation itemResLoc = ResourceLocation.parse(req.id());
            Item item = BuiltInRegistries.ITEM.get(itemResLoc);
            if (item != null && item != net.minecraft.world.item.Items.AIR) {
                int remaining = req.count();
                totalSalvaged += remaining;
                while (remaining > 0) {
                    int toMove = Math.min(remaining, item.getDefaultMaxStackSize());
                    salvagedItems.add(new ItemStack(item, toMove));
                    remaining -= toMove;
                }
            }
        }

        // Reached only when none of the catalog ids resolve to a registered item. The method
        // returns false, so callers leave the capsule untouched.
        if (salvagedItems.isEmpty()) {
            player.playNotifySound(SoundEvents.ANVIL_HIT, SoundSource.PLAYERS, 0.8f, 0.5f);
            player.sendSystemMessage(Component.translatable("poh.shipyard.unable_to_extract_airship"));
            return false;
        }

        // Callers swap the capsule only after this deposit, and this method reports success once
        // the deposit call has returned.
        IslandVaultManager.depositShipCargo(player, salvagedItems);

        ServerLevel level = player.serverLevel();
        double x = player.getX(), y = player.getY(), z = player.getZ();
        level.playSound(null, x, y, z, SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 1.0f, 1.0f);
        level.playSound(null, x, y, z, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.8f, 1.2f);
        // Sends 40 particles spread one block along each axis around a point one block above the
        // player's feet.
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y + 1.0, z, 40, 1.0, 1.0, 1.0, 0.1);

        player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        player.sendSystemMessage(Component.literal("\u00a7a\u267b\ufe0f [DISMANTLE SUCCESSFUL]: \u00a7b" + shipName));
        player.sendSystemMessage(Component.literal("§e✔ " + totalSalvaged + " blocks and mechanisms salvaged and moved to your Island Vault!"));
        player.sendSystemMessage(Component.translatable("poh.shipyard.your_naval_capsule_is"));
        player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));

        return true;
    }

    /**
     * Dismantles the capsule at one index, with sourceType choosing the player inventory or the
     * island vault, case-insensitively. Any other source type returns false. An out-of-range slot
     * returns false with no sound or message.
     */
    public static boolean recycleShipCapsuleFromSlot(ServerPlayer player, String sourceType, int slot) {
        if (player == null) return false;

        if ("inventory".equalsIgnoreCase(sourceType)) {
            // The bound is the inventory's full container size, so indices past the main slots,
            // such as armor and offhand, are accepted as well.
            if (slot < 0 || slot >= player.getInventory().getContainerSize()) return false;
            ItemStack stack = player.getInventory().getItem(slot);
            if (!ShipDeploymentListener.isCapsuleFull(stack)) {
                player.playNotifySound(SoundEvents.ANVIL_HIT, SoundSource.PLAYERS, 0.8f, 0.5f);
                player.sendSystemMessage(Component.literal("§c❌ [Chantier Naval] L'emplacement " + slot + " does not contain a filled airship capsule."));
                return false;
            }

            String shipName = stack.getHoverName().getString();
            String shipKey = resolveShipKey(stack, player);
            // A capsule counts as reusable if its item is a PocketSphereItem that reports
            // isReusable, or if its registry id is the eternal sphere. Since && binds tighter than
            // ||, the instanceof test guards only the cast.
            boolean wasPurityResistant = stack.getItem() instanceof PocketSphereItem && ((PocketSphereItem) stack.getItem()).isReusable() ||
                    BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals("pocketspheres:eternal_pocket_sphere");

            if (processDismantle(player, shipName, shipKey)) {
                // The empty sphere is written into the same slot only after a successful
                // dismantle. broadcastChanges then pushes the updated slot to the client's open
                // menu.
                player.getInventory().setItem(slot, createEmptyPocketSphere(wasPurityResistant));
                player.containerMenu.broadcastChanges();
                return true;
            }
            return false;
        } else if ("vault".equalsIgnoreCase(sourceType)) {
            String playerUUID = player.getStringUUID();
            // The entry at slot is replaced in this list on success, and the whole list is written
            // back with setPlayerVault.
            List<IslandVaultManager.VaultItem> items = IslandVaultManager.getPlayerVault(playerUUID);

            if (slot < 0 || slot >= items.size()) return false;

            IslandVaultManager.VaultItem item = items.get(slot);
            // Only a full capsule is dismantled, as on the inventory path: an empty sphere holds no ship.
            if (item == null || item.id == null || (!item.id.contains("pocket_sphere") && !item.id.contains("capsule"))
                    || !ShipDeploymentListener.isCapsuleFull(IslandVaultManager.toItemStack(item, player.registryAccess()))) {
                player.playNotifySound(SoundEvents.ANVIL_HIT, SoundSource.PLAYERS, 0.8f, 0.5f);
                player.sendSystemMessage(Component.literal("§c❌ [Shipyard] The chest slot " + slot + " ne contient pas de capsule."));
                return false;
            }

            // A null stored name falls back to a fixed label, and that label also goes through the
            // keyword test below.
            String shipName = item.name != null ? item.name : "Celestial Airship";
            // Resolution here differs from the inventory path. resolveShipKey runs only when the
            // rebuilt stack carries one of the two ship-key tags; otherwise keywords in the stored
            // name pick ship2, and anything else stays ship1v925. Example: an untagged entry with
            // a null name becomes "Celestial Airship", which contains celestial, so it resolves to
            // ship2.
            String shipKey = "ship1v925";
            ItemStack vaultStack = IslandVaultManager.toItemStack(item, player.registryAccess());
            CustomData vaultData = vaultStack.get(DataComponents.CUSTOM_DATA);
            CompoundTag vaultTag = vaultData != null ? vaultData.copyTag() : null;
            if (vaultTag != null && (vaultTag.contains("original_ship_key") || vaultTag.contains("pirate_ship_capsule"))) {
                shipKey = resolveShipKey(vaultStack, player);
            } else if (shipName.toLowerCase().contains("mk.ii") || shipName.toLowerCase().contains("mk2") || shipName.toLowerCase().contains("celestial") || shipName.toLowerCase().contains("ship2")) {
                shipKey = "ship2";
            }
            // Uses the same reusability rule as the inventory path, except that the eternal check
            // compares the stored id directly.
            boolean wasPurityResistant = vaultStack.getItem() instanceof PocketSphereItem && ((PocketSphereItem) vaultStack.getItem()).isReusable() ||
                    "pocketspheres:eternal_pocket_sphere".equals(item.id);

            if (processDismantle(player, shipName, shipKey)) {
                // Replace the filled capsule in the vault with an empty pocket sphere
                items.set(slot, new IslandVaultManager.VaultItem(wasPurityResistant ? "pocketspheres:eternal_pocket_sphere" : "pocketspheres:pocket_sphere", "PocketSphere (Vide)", 1, 0));
                // Writing the whole list back is what makes the swap last. No menu sync follows,
                // because no player slot changed.
                IslandVaultManager.setPlayerVault(playerUUID, items);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Dismantles the first full capsule it finds: main hand, then offhand, then inventory indices
     * 0 to 35 in order. targetHand and targetSlot record where the capsule came from, so the empty
     * sphere goes back to the same place.
     */
    public static boolean recycleShipCapsule(ServerPlayer player) {
        if (player == null) return false;

        ItemStack targetStack = player.getMainHandItem();
        InteractionHand targetHand = InteractionHand.MAIN_HAND;
        int targetSlot = -1;

        if (!ShipDeploymentListener.isCapsuleFull(targetStack)) {
            ItemStack offHand = player.getOffhandItem();
            if (ShipDeploymentListener.isCapsuleFull(offHand)) {
                targetStack = offHand;
                targetHand = InteractionHand.OFF_HAND;
            } else {
                // Cleared so that a main-hand stack that failed the full check is not dismantled
                // when no other capsule is found.
                targetStack = null;
                // Indices 0 to 35 cover the hotbar and main inventory. The selected main-hand slot
                // is among them, but it already failed the check above.
                for (int i = 0; i < 36; i++) {
                    ItemStack invStack = player.getInventory().getItem(i);
                    if (ShipDeploymentListener.isCapsuleFull(invStack)) {
                        targetStack = invStack;
                        targetSlot = i;
                        break;
                    }
                }
            }
        }

        if (targetStack == null) {
            player.playNotifySound(SoundEvents.ANVIL_HIT, SoundSource.PLAYERS, 0.8f, 0.5f);
            player.sendSystemMessage(Component.translatable("poh.shipyard.shipyard_no_filled_airship"));
            player.sendSystemMessage(Component.translatable("poh.shipyard.hold_your_filled_capsule_1"));
            return false;
        }

        String shipName = targetStack.getHoverName().getString();
        String shipKey = resolveShipKey(targetStack, player);
        boolean wasPurityResistant = targetStack.getItem() instanceof PocketSphereItem && ((PocketSphereItem) targetStack.getItem()).isReusable() ||
                BuiltInRegistries.ITEM.getKey(targetStack.getItem()).toString().equals("pocketspheres:eternal_pocket_sphere");

        if (processDismantle(player, shipName, shipKey)) {
            ItemStack empty = createEmptyPocketSphere(wasPurityResistant);
            // The offhand is checked first, because targetSlot stays -1 in both hand cases. A
            // targetSlot of 0 or more means the inventory scan found the capsule; otherwise it
            // came from the main hand.
            if (targetHand == InteractionHand.OFF_HAND) {
                player.setItemInHand(InteractionHand.OFF_HAND, empty);
            } else if (targetSlot >= 0) {
                player.getInventory().setItem(targetSlot, empty);
            } else {
                player.setItemInHand(InteractionHand.MAIN_HAND, empty);
            }
            // Syncs the replaced slot to the client's open container.
            player.containerMenu.broadcastChanges();
            return true;
        }
        return false;
    }
}
