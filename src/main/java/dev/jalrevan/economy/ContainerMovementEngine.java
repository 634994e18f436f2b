/*
 * Moves items between slots of a player's vault list and between slots of the player's inventory,
 * driven by the /invmove and /vaultmove commands registered in onRegisterCommands. Both move
 * methods follow the same path. They check the bounds, pick how many items to move, then place
 * them into an empty slot, merge them into a matching stack or swap whole stacks, and finally push
 * the new state out. Every move involving the SAS is refused, and its commands have no effect
 * beyond one chat notice.
 */
package dev.jalrevan.economy;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * MoveEngine - Les joueurs peuvent déplacer les items de leur inventaire et de leur coffre-fort.
 * SAS: aucun déplacement possible.
 * Vault/Inventory: Déplacement libre par le joueur.
 */
public class ContainerMovementEngine {

	/**
	 * Edits the list returned by getPlayerVault in place and then writes it back. Both indices
	 * must lie in 0 to 449 and also inside the list, and the source slot must hold an item with an
	 * id and a positive count.
	 */
	public static boolean moveVault(ServerPlayer player, int from, int to, int amount) {
		if (player == null || from < 0 || from >= 450 || to < 0 || to >= 450 || from == to) return false;
		String pUUID = player.getStringUUID();
		java.util.List<dev.jalrevan.sanctuary.IslandVaultManager.VaultItem> items = dev.jalrevan.sanctuary.IslandVaultManager.getPlayerVault(pUUID);
		if (from >= items.size() || to >= items.size()) return false;
		var src = items.get(from); if (src == null || src.id == null || src.count <= 0) return false;
		// An amount that is zero, negative, or at least the stack size moves the whole stack: with
		// 10 items, amount 3 moves 3 and amount 15 moves all 10.
		int actualMove = (amount > 0 && amount < src.count) ? amount : src.count;
		var dst = items.get(to);
		if (dst == null) {
			// A whole stack moved into an empty slot is the same object relocated. A partial move
			// creates a new VaultItem copying id, name, damage and snbt, so moving 3 out of 10
			// leaves 7 behind.
			if (actualMove == src.count) { items.set(to, src); items.set(from, null); }
			else { items.set(to, new dev.jalrevan.sanctuary.IslandVaultManager.VaultItem(src.id, src.name, actualMove, src.damage, src.snbt)); src.count -= actualMove; }
		} else if (dst.id.equals(src.id) && dst.damage == src.damage && java.util.Objects.equals(dst.snbt, src.snbt) && java.util.Objects.equals(dst.name, src.name)) {
			// Merging needs equal id, damage, snbt and name and is capped at 64 per slot: moving
			// 10 onto 60 transfers 4 and leaves 6. A full destination transfers nothing, yet the
			// method still reaches the save below and returns true.
			int cap = 64 - dst.count; int m = Math.min(actualMove, cap);
			if (m > 0) { dst.count += m; src.count -= m; if (src.count <= 0) items.set(from, null); }
		} else {
			// Different items swap places only when the whole stack moves; a partial move onto
			// another item is refused.
			if (actualMove == src.count) { items.set(from, dst); items.set(to, src); }
			else return false;
		}
		// Reached only on success, so a rejected move leaves the stored vault and the client view
		// as they were.
		dev.jalrevan.sanctuary.IslandVaultManager.setPlayerVault(pUUID, items);
		dev.jalrevan.sanctuary.IslandVaultManager.syncWithPhysicalChest(player);
		dev.jalrevan.sanctuary.SanctuaryMenuNetworkSync.sendMarketSyncData(player);
		return true;
	}

	public static boolean moveInv(ServerPlayer player, int from, int to, int amount) {
		// Slots 0 to 35 are the hotbar and main inventory, so armor and offhand slots can never be
		// chosen.
		if (player == null || from < 0 || from > 35 || to < 0 || to > 35 || from == to) return false;
		var inv = player.getInventory();
		var src = inv.getItem(from); if (src.isEmpty()) return false;
		int actualMove = (amount > 0 && amount < src.getCount()) ? amount : src.getCount();
		var dst = inv.getItem(to);
		if (dst.isEmpty()) {
			// Same three cases as moveVault, except that matching compares item and components and
			// the merge cap is the item's own max stack size.
			if (actualMove == src.getCount()) { inv.setItem(to, src.copy()); inv.setItem(from, ItemStack.EMPTY); }
			else { ItemStack split = src.copy(); split.setCount(actualMove); inv.setItem(to, split); src.shrink(actualMove); }
		} else if (ItemStack.isSameItemSameComponents(dst, src)) {
			int cap = dst.getMaxStackSize() - dst.getCount(); int m = Math.min(actualMove, cap);
			if (m > 0) { dst.grow(m); src.shrink(m); if (src.getCount() <= 0) inv.setItem(from, ItemStack.EMPTY); }
		} else {
			if (actualMove == src.getCount()) { var tmp = src.copy(); inv.setItem(from, dst.copy()); inv.setItem(to, tmp); }
			else return false;
		}
		// Marks the inventory changed and sends the menu contents to the client, so the moved
		// stacks show up at once.
		player.getInventory().setChanged();
		player.inventoryMenu.broadcastChanges();
		player.inventoryMenu.sendAllDataToRemote();
		dev.jalrevan.sanctuary.SanctuaryMenuNetworkSync.sendMarketSyncData(player);
		return true;
	}

	public static boolean moveSas(ServerPlayer player, int from, int to, int amount) {
		// Le joueur ne peut PAS déplacer les items du SAS
		return false;
	}

	/** Retrait partiel SAS→Inv — désactivé (vente instantanée) */
	public static boolean withdrawPartial(ServerPlayer player, int sasSlot, int invSlot, int count) {
		// Only a notice is sent; nothing moves.
		if (player != null) player.sendSystemMessage(Component.translatable("poh.market.sales_are_now_instant"));
		return false;
	}

	/** Dépôt partiel SAS→Vault — désactivé (vente instantanée) */
	public static boolean sasToVaultPartial(ServerPlayer player, int sasSlot, int vaultSlot, int count) {
		return false;
	}

	/**
	 * Being an instance method, it runs only if an instance of this class is registered on the
	 * event bus. The argument ranges below match the bounds checked by the move methods.
	 */
	@SubscribeEvent
	public void onRegisterCommands(RegisterCommandsEvent event) {
		var dispatcher = event.getDispatcher();

		// Count is at least 1, so the amount passed is always positive, though a count at or above
		// the stack size still moves the whole stack. The command returns 1 when the move succeeds
		// and 0 otherwise.
		dispatcher.register(Commands.literal("invmove")
			.then(Commands.argument("from", IntegerArgumentType.integer(0, 35))
			.then(Commands.argument("to", IntegerArgumentType.integer(0, 35))
			.then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
			.executes(ctx -> moveInv(ctx.getSource().getPlayerOrException(),
				IntegerArgumentType.getInteger(ctx, "from"),
				IntegerArgumentType.getInteger(ctx, "to"),
				IntegerArgumentType.getInteger(ctx, "count")) ? 1 : 0)))));

		dispatcher.register(Commands.literal("vaultmove")
			.then(Commands.argument("from", IntegerArgumentType.integer(0, 449))
			.then(Commands.argument("to", IntegerArgumentType.integer(0, 449))
			.then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
			.executes(ctx -> moveVault(ctx.getSource().getPlayerOrException(),
				IntegerArgumentType.getInteger(ctx, "from"),
				IntegerArgumentType.getInteger(ctx, "to"),
				IntegerArgumentType.getInteger(ctx, "count")) ? 1 : 0)))));

		// Parses its arguments but returns 0 without calling moveSas.
		dispatcher.register(Commands.literal("sasmove")
			.then(Commands.argument("from", IntegerArgumentType.integer(0, 19))
			.then(Commands.argument("to", IntegerArgumentType.integer(0, 19))
			.then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
			.executes(ctx -> 0)))));

		dispatcher.register(Commands.literal("saswithdrawcount")
			.then(Commands.argument("sasSlot", IntegerArgumentType.integer(0, 19))
			.then(Commands.argument("invSlot", IntegerArgumentType.integer(0, 35))
			.then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
			.executes(ctx -> {
				// The parsed slots and count go unused. withdrawPartial only sends its notice, and
				// the command reports 1 regardless.
				ServerPlayer p = ctx.getSource().getPlayerOrException();
				withdrawPartial(p, 0, 0, 0);
				return 1;
			})))));

		// Like sasmove, this parses its arguments and returns 0 with no effect.
		dispatcher.register(Commands.literal("sastovaultcount")
			.then(Commands.argument("sasSlot", IntegerArgumentType.integer(0, 19))
			.then(Commands.argument("vaultSlot", IntegerArgumentType.integer(0, 449))
			.then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
			.executes(ctx -> 0)))));
	}
}
