// Stand-in for Minecraft's SimpleContainer: a fixed number of item slots in a list.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleContainer implements Container {
    private final int size;
    private final List<ItemStack> items;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    public SimpleContainer(ItemStack... stacks) {
        this.size = stacks.length;
        this.items = new ArrayList<>(List.of(stacks));
    }

    @Override public int getContainerSize() { return size; }

    @Override public boolean isEmpty() {
        for (ItemStack s : items) if (!s.isEmpty()) return false;
        return true;
    }

    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < size ? items.get(slot) : ItemStack.EMPTY; }

    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack taken = getItem(slot).split(count);
        if (!taken.isEmpty()) setChanged();
        if (getItem(slot).isEmpty() && slot >= 0 && slot < size) items.set(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        if (slot >= 0 && slot < size) items.set(slot, ItemStack.EMPTY);
        return s;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        // Out-of-range slots are ignored and null becomes empty here; the game's SimpleContainer
        // throws for both.
        if (slot < 0 || slot >= size) return;
        if (stack == null) stack = ItemStack.EMPTY;
        items.set(slot, stack);
        if (!stack.isEmpty() && stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
    }



    /**
     * Empty here; the game's SimpleContainer notifies its added listeners on each change.
     */
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player player) { return true; }

    @Override public void clearContent() {
        Collections.fill(items, ItemStack.EMPTY);
        setChanged();
    }
}
