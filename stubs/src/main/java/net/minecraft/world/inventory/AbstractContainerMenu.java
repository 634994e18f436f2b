// Stand-in for Minecraft's AbstractContainerMenu: slots over containers, the carried stack and plain click handling.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainerMenu {
    /** Slot id of a click outside the menu (drops the carried stack). */
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }


    public ItemStack getCarried() { return carried; }

    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);

    /**
     * Both do nothing; Minecraft compares slots and sends the changes to the client here.
     */
    public void broadcastChanges() {}
    public void sendAllDataToRemote() {}

    /** Closing: the carried stack goes back to the player's inventory, or is dropped if it does not fit. */
    public void removed(Player player) {
        // Acts for any player; Minecraft does this only for a server player, dropping the stack
        // when that player is dead or disconnected.
        if (carried.isEmpty()) return;
        ItemStack back = carried;
        carried = ItemStack.EMPTY;
        if (!player.getInventory().add(back) && !back.isEmpty()) player.drop(back, false);
    }

    /** Whether a double-click gathering the carried stack may draw from this slot. */
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    /** A click: PICKUP (button 0 whole stack, 1 half or one), QUICK_MOVE (shift), SWAP (button = hotbar 0-8 or 40), THROW, PICKUP_ALL. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.getInventory();
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if ((clickType == ClickType.PICKUP || clickType == ClickType.THROW) && !carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) carried = ItemStack.EMPTY;
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        switch (clickType) {
            case PICKUP -> pickup(slot, button, player);
            case QUICK_MOVE -> {
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            case SWAP -> {
                if (button < 0 || button >= inventory.getContainerSize()) return;
                ItemStack other = inventory.getItem(button);
                ItemStack here = slot.getItem();
                if (!slot.mayPickup(player) || (!other.isEmpty() && !slot.mayPlace(other))) return;
                inventory.setItem(button, here);
                slot.set(other);
            }
            case THROW -> {
                if (!carried.isEmpty() || !slot.hasItem() || !slot.mayPickup(player)) return;
                player.drop(slot.remove(button == 0 ? 1 : slot.getItem().getCount()), true);
            }
            case PICKUP_ALL -> {
                if (carried.isEmpty()) return;
                // One pass in slot order whatever the button; Minecraft makes two passes, partial
                // stacks before full ones, walking backwards unless the button is 0.
                for (Slot s : slots) {
                    if (carried.getCount() >= carried.getMaxStackSize()) break;
                    if (s.hasItem() && s.mayPickup(player) && ItemStack.isSameItemSameComponents(s.getItem(), carried) && canTakeItemForPickAll(carried, s)) {
                        carried.grow(s.remove(carried.getMaxStackSize() - carried.getCount()).getCount());
                    }
                }
            }
            // Drag (QUICK_CRAFT) and CLONE clicks do nothing here; Minecraft spreads a dragged
            // stack over slots and, in creative, clones a full stack.
            default -> { }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack here = slot.getItem();
        if (carried.isEmpty()) {
            if (here.isEmpty() || !slot.mayPickup(player)) return;
            int n = button == 0 ? here.getCount() : (here.getCount() + 1) / 2;
            carried = slot.remove(n);
        } else if (here.isEmpty()) {
            if (!slot.mayPlace(carried)) return;
            carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
        } else if (ItemStack.isSameItemSameComponents(here, carried)) {
            if (!slot.mayPlace(carried)) return;
            carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
        } else if (slot.mayPlace(carried) && slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
            ItemStack old = here;
            slot.set(carried);
            carried = old;
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    /** Moves the stack into slots [start, end): first onto matching stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack here = slot.getItem();
                if (pass == 0 && here.isEmpty() || pass == 1 && !here.isEmpty()) continue;
                if (pass == 0 && !ItemStack.isSameItemSameComponents(here, stack)) continue;
                if (!slot.mayPlace(stack)) continue;
                int room = slot.getMaxStackSize(stack) - here.getCount();
                int n = Math.min(room, stack.getCount());
                if (n <= 0) continue;
                // Keeps filling empty slots until the stack runs out; Minecraft puts into just the
                // first empty slot that accepts it.
                if (here.isEmpty()) slot.set(stack.split(n));
                else {
                    stack.shrink(n);
                    here.grow(n);
                    slot.setChanged();
                }
                moved = true;
            }
        }
        return moved;
    }
}
