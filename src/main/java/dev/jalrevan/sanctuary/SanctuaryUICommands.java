/*
 * Registers the server chat commands behind the island vault, ship capsule trade and market menu.
 * The two transfer commands move items between a player's 36 main inventory slots and a vault list
 * kept by IslandVaultManager: each fetches the list, edits its entries in place, hands it back
 * with setPlayerVault, then pushes the inventory and market state to the client. The other
 * commands delegate to manager or shipyard methods and add sound and chat feedback. Every executor
 * resolves the caller with getPlayerOrException, so a source that is not a player is rejected
 * before any work is done.
 */
package dev.jalrevan.sanctuary;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.jalrevan.shipyard.ShipCapsuleRecycler;
import dev.jalrevan.shipyard.ShipyardHdvAssembler;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Holds no state, so an instance is only needed as an event bus subscriber.
 */
public class SanctuaryUICommands {

    /**
     * Instance method, so the instance itself (not the class) has to be registered on the event
     * bus for the commands to exist.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Arguments are positional: inventory slot 0..35, vault target slot (-1 picks a slot
        // automatically), and a count capped at 64.
        dispatcher.register(Commands.literal("invtovault")
            .then(Commands.argument("invSlot", IntegerArgumentType.integer(0, 35))
            .then(Commands.argument("targetVaultSlot", IntegerArgumentType.integer(-1, 449))
            .then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                int invSlot = IntegerArgumentType.getInteger(ctx, "invSlot");
                int targetVaultSlot = IntegerArgumentType.getInteger(ctx, "targetVaultSlot");
                int count = IntegerArgumentType.getInteger(ctx, "count");

                ItemStack invItem = player.getInventory().getItem(invSlot);
                // Empty source slot returns 0 without touching the vault or sending any sync.
                if (invItem.isEmpty()) return 0;

                // Asking for more than the stack holds is clamped, e.g. count 64 on a stack of 20
                // gives moved = 20.
                int moved = Math.min(count, invItem.getCount());
                String uuid = player.getStringUUID();
                List<IslandVaultManager.VaultItem> vault = IslandVaultManager.getPlayerVault(uuid);
                String itemId = BuiltInRegistries.ITEM.getKey(invItem.getItem()).toString();
                String itemName = invItem.getHoverName().getString();
                int damage = invItem.getDamageValue();
                // The snapshot carries the full item, and its count is overwritten with moved; a
                // null snapshot aborts before anything changes.
                IslandVaultManager.VaultItem snapshot = IslandVaultManager.fromItemStack(invItem, player.registryAccess());
                if (snapshot == null) return 0;
                snapshot.count = moved;

                // An explicit slot beyond the current vault size falls through to automatic
                // placement, the same as -1.
                if (targetVaultSlot >= 0 && targetVaultSlot < vault.size()) {
                    IslandVaultManager.VaultItem existing = vault.get(targetVaultSlot);
                    // Entries with count 0 or less are treated as free, not only null ones.
                    if (existing == null || existing.count <= 0) {
                        // Espace vide -> Placement direct dans le coffre.
                        vault.set(targetVaultSlot, snapshot);
                        invItem.shrink(moved);
                    } else if (snapshot.snbt != null || existing.snbt != null || !existing.id.equals(itemId) || existing.damage != damage) {
                        // Collision -> échange complet (et seulement complet).
                        if (moved == invItem.getCount()) {
                            // Only reached when the whole inventory stack is being moved; a
                            // partial count on an occupied, mismatched slot changes nothing yet
                            // still returns 1 and syncs.
                            ItemStack returnedStack = IslandVaultManager.toItemStack(existing, player.registryAccess());
                            vault.set(targetVaultSlot, snapshot);
                            player.getInventory().setItem(invSlot, returnedStack);
                        }
                    } else {
                        // Fusion de pile dans un item vanilla simple.
                        int toFill = Math.max(0, Math.min(invItem.getMaxStackSize() - existing.count, moved));
                        // Capped by the inventory stack's max size, e.g. max 64, existing 50,
                        // moved 20: toFill 14, vault 64, 6 stay in the inventory.
                        existing.count += toFill;
                        invItem.shrink(toFill);
                    }
                } else {
                    // Tracks what is still unplaced; whatever is left at the end stays in the
                    // inventory.
                    int remaining = moved;
                    // Entries with component data never merge, so they skip straight to the
                    // empty-slot pass.
                    if (snapshot.snbt == null) {
                        for (int i = 0; i < vault.size() && remaining > 0; i++) {
                            IslandVaultManager.VaultItem it = vault.get(i);
                            // Merging needs a plain entry with the same id and damage that still
                            // has room below the max stack size.
                            if (it != null && it.snbt == null && it.id.equals(itemId) && it.damage == damage && it.count < invItem.getMaxStackSize()) {
                                int canAdd = Math.min(invItem.getMaxStackSize() - it.count, remaining);
                                it.count += canAdd;
                                remaining -= canAdd;
                            }
                        }
                    }
                    // Second pass puts the rest into free slots in order, e.g. 20 moved, 4 merged
                    // into a 60 stack, 16 go into the first empty slot.
                    for (int i = 0; i < vault.size() && remaining > 0; i++) {
                        if (vault.get(i) == null || vault.get(i).count <= 0) {
                            // Items with component data are placed as a single item, and the break
                            // stops after that first slot, so at most one such item leaves the
                            // inventory per call.
                            int stackCount = snapshot.snbt != null ? 1 : Math.min(invItem.getMaxStackSize(), remaining);
                            vault.set(i, new IslandVaultManager.VaultItem(snapshot.id, snapshot.name, stackCount, snapshot.damage, snapshot.snbt));
                            remaining -= stackCount;
                            if (snapshot.snbt != null) break;
                        }
                    }
                    // Removes only what was placed, so a full vault leaves the unplaced remainder
                    // in the slot.
                    invItem.shrink(moved - remaining);
                }

                // Replaces a stack that ended at zero with the shared empty stack.
                if (invItem.isEmpty() || invItem.getCount() <= 0) {
                    player.getInventory().setItem(invSlot, ItemStack.EMPTY);
                }
                // The edited list goes back to the manager before any sync packet is sent.
                IslandVaultManager.setPlayerVault(uuid, vault);
                // Marks the inventory dirty and resends the whole menu so the client sees the new
                // slot contents immediately.
                player.getInventory().setChanged();
                player.inventoryMenu.broadcastChanges();
                player.inventoryMenu.sendAllDataToRemote();
                SanctuaryMenuNetworkSync.sendMarketSyncData(player);
                return 1;
            })))));

        // Mirror of invtovault: vault slot 0..449, inventory target slot (-1 adds wherever there
        // is room) and count 1..64.
        dispatcher.register(Commands.literal("vaulttoinv")
            .then(Commands.argument("vaultSlot", IntegerArgumentType.integer(0, 449))
            .then(Commands.argument("targetInvSlot", IntegerArgumentType.integer(-1, 35))
            .then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                int vaultSlot = IntegerArgumentType.getInteger(ctx, "vaultSlot");
                int targetInvSlot = IntegerArgumentType.getInteger(ctx, "targetInvSlot");
                int count = IntegerArgumentType.getInteger(ctx, "count");

                String uuid = player.getStringUUID();
                List<IslandVaultManager.VaultItem> vault = IslandVaultManager.getPlayerVault(uuid);
                // A slot past the end of the stored list means nothing is there, so 0 is returned
                // with no sync.
                if (vaultSlot >= vault.size()) return 0;

                IslandVaultManager.VaultItem item = vault.get(vaultSlot);
                // Empty or malformed entries, including count 0, are rejected up front.
                if (item == null || item.id == null || item.count <= 0) return 0;

                ItemStack invStack = IslandVaultManager.toItemStack(item, player.registryAccess());
                if (invStack.isEmpty()) return 0;
                // Limited by request, by vault count and by the item's max stack, e.g. 200 stored,
                // max 64, request 64 gives 64.
                int moved = Math.min(count, Math.min(item.count, invStack.getMaxStackSize()));
                invStack.setCount(moved);

                // The argument range already stops values above 35, so this mainly separates -1
                // from a real slot.
                if (targetInvSlot >= 0 && targetInvSlot < 36) {
                    ItemStack current = player.getInventory().getItem(targetInvSlot);
                    if (current.isEmpty()) {
                        player.getInventory().setItem(targetInvSlot, invStack);
                        item.count -= moved;
                        if (item.count <= 0) vault.set(vaultSlot, null);
                    } else if (item.snbt == null && ItemStack.isSameItemSameComponents(current, invStack) && current.getCount() + moved <= current.getMaxStackSize()) {
                        // Merges only when the whole moved amount fits, e.g. 60 held plus 10 moved
                        // exceeds 64, so it falls to the swap check instead.
                        current.grow(moved);
                        item.count -= moved;
                        if (item.count <= 0) vault.set(vaultSlot, null);
                    } else if (item.count == moved) {
                        // Swaps only when the entire vault entry fits in this one stack; the
                        // displaced inventory stack is snapshotted into the vault slot.
                        vault.set(vaultSlot, IslandVaultManager.fromItemStack(current, player.registryAccess()));
                        player.getInventory().setItem(targetInvSlot, invStack);
                    }
                } else {
                    // If the inventory can't take the stack it is dropped at the player, so the
                    // vault count is reduced by moved either way.
                    if (!player.getInventory().add(invStack)) {
                        player.drop(invStack, false);
                    }
                    item.count -= moved;
                    if (item.count <= 0) vault.set(vaultSlot, null);
                }

                IslandVaultManager.setPlayerVault(uuid, vault);
                player.getInventory().setChanged();
                player.inventoryMenu.broadcastChanges();
                player.inventoryMenu.sendAllDataToRemote();
                SanctuaryMenuNetworkSync.sendMarketSyncData(player);
                return 1;
            })))));

        // Bulk deposit handled by the manager; its return value is the item total shown to the
        // player.
        dispatcher.register(Commands.literal("vaultdepositall")
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                int moved = IslandVaultManager.depositPlayerInventory(player);
                player.getInventory().setChanged();
                player.inventoryMenu.broadcastChanges();
                player.inventoryMenu.sendAllDataToRemote();
                // Sound and success message only when something moved; otherwise a translated
                // notice is sent and the command still returns 1.
                if (moved > 0) {
                    player.playNotifySound(SoundEvents.CHEST_CLOSE, SoundSource.PLAYERS, 1.0F, 1.1F);
                    player.sendSystemMessage(Component.literal("§a✔ " + moved + " items transferred to your Island Vault!"));
                } else {
                    player.sendSystemMessage(Component.translatable("poh.sanctuary.no_transferable_items_in"));
                }
                SanctuaryMenuNetworkSync.sendMarketSyncData(player);
                return 1;
            }));

            dispatcher.register(Commands.literal("vaultcompact")
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                // The returned number is shown to the player as the count of fusions.
                int result = IslandVaultManager.compactVault(player.getStringUUID());
                player.playNotifySound(SoundEvents.BUNDLE_INSERT, SoundSource.PLAYERS, 1.0F, 1.2F);
                player.sendSystemMessage(Component.literal("§a✔ Stacks compacted (" + result + " fusions)."));
                SanctuaryMenuNetworkSync.sendMarketSyncData(player);
                return 1;
            }));

        // Sorting happens inside the manager for this player's UUID; the command only adds
        // feedback and a market resync.
        dispatcher.register(Commands.literal("vaultsort")
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                IslandVaultManager.sortVault(player.getStringUUID());
                player.playNotifySound(SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.2F);
                player.sendSystemMessage(Component.translatable("poh.sanctuary.island_vault_sorted_methodically"));
                SanctuaryMenuNetworkSync.sendMarketSyncData(player);
                return 1;
            }));

        // string() accepts a single word or a quoted string, so names with spaces must be quoted.
        dispatcher.register(Commands.literal("buyshipcapsule")
            .then(Commands.argument("ship", StringArgumentType.string())
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                // Any Throwable from the purchase becomes a chat error and a printed stack trace,
                // and the command still reports success.
                try {
                    ShipyardHdvAssembler.buyShip(player, StringArgumentType.getString(ctx, "ship"));
                } catch (Throwable t) {
                    player.sendSystemMessage(Component.translatable("poh.sanctuary.error_while_purchasing_capsule"));
                    t.printStackTrace();
                }
                return 1;
            })));

        // Three aliases registered with the same executor, which does no market resync of its own.
        for (String name : List.of("sellcapsule", "sellemptycapsule", "vendrecapsule")) {
            dispatcher.register(Commands.literal(name)
                .executes(ctx -> {
                    ShipyardHdvAssembler.sellEmptyCapsule(ctx.getSource().getPlayerOrException());
                    return 1;
                }));
        }

        // Each alias has a bare form that recycles through recycleShipCapsule and a form taking a
        // source word plus a non-negative slot.
        for (String name : List.of("recyclecapsule", "recycler", "recycle", "demanteler", "dismantle")) {
            dispatcher.register(Commands.literal(name)
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    ShipCapsuleRecycler.recycleShipCapsule(player);
                    SanctuaryMenuNetworkSync.sendMarketSyncData(player);
                    return 1;
                })
                .then(Commands.argument("source", StringArgumentType.word())
                    .then(Commands.argument("slot", IntegerArgumentType.integer(0))
                        .executes(ctx -> {
                            // The slot has a lower bound of 0 but no upper bound, so range checks
                            // are left to recycleShipCapsuleFromSlot.
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            ShipCapsuleRecycler.recycleShipCapsuleFromSlot(
                                player,
                                StringArgumentType.getString(ctx, "source"),
                                IntegerArgumentType.getInteger(ctx, "slot")
                            );
                            SanctuaryMenuNetworkSync.sendMarketSyncData(player);
                            return 1;
                        }))));
        }

        // Resends market data on demand, with no other effect.
        dispatcher.register(Commands.literal("marketsync")
            .executes(ctx -> {
                SanctuaryMenuNetworkSync.sendMarketSyncData(ctx.getSource().getPlayerOrException());
                return 1;
            }));

        // Commande pour ouvrir le menu d'Hôtel des Ventes (Sanctuaire)
        Command<CommandSourceStack> openMarketCommand = ctx -> {
            // One executor shared by every menu alias registered below.
            ServerPlayer player = ctx.getSource().getPlayerOrException();

            // Any dimension whose path contains "lobby" is refused before the sanctuary permission
            // check runs.
            if (player.level().dimension().location().getPath().contains("lobby")) {
                player.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 0.8F, 1.0F);
                player.sendSystemMessage(Component.translatable("poh.sanctuary.menu_is_unavailable_in"));
                return 1;
            }

            // Market data is sent before the open packet, so on the same connection the client
            // receives it first.
            if (SanctuaryMenuNetworkSync.canOpenSanctuaryMenu(player)) {
                SanctuaryMenuNetworkSync.sendMarketSyncData(player);
                SanctuaryMenuNetworkSync.sendOpenMarketPacket(player);
                player.playNotifySound(SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.8F, 1.2F);
            } else {
                player.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 0.8F, 1.0F);
                player.sendSystemMessage(Component.translatable("poh.sanctuary.sanctuary_menu_is_only"));
            }
            return 1;
        };

        // Six aliases all open the same menu through openMarketCommand.
        for (String trigger : List.of("menu", "sanctuaire", "sanctuary", "hdv", "market", "bourse")) {
            dispatcher.register(Commands.literal(trigger).executes(openMarketCommand));
        }
    }
}
