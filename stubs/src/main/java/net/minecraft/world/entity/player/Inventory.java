// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 hotbar), 4 armour (36-39) and the offhand (40).
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import java.util.Collections;
import java.util.List;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final List<ItemStack> items = fixed(INVENTORY_SIZE);
    /** Feet, legs, chest, head. */
    public final List<ItemStack> armor = fixed(4);
    public final List<ItemStack> offhand = fixed(1);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> fixed(int n) {
        return java.util.Arrays.asList(Collections.nCopies(n, ItemStack.EMPTY).toArray(new ItemStack[0]));
    }

    private List<ItemStack> listOf(int slot) {
        return slot < 36 ? items : slot < 40 ? armor : offhand;
    }

    private static int indexIn(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    @Override public int getContainerSize() { return 41; }

    @Override public boolean isEmpty() {
        for (int i = 0; i < 41; i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    @Override public ItemStack getItem(int slot) {
        return slot < 0 || slot >= 41 ? ItemStack.EMPTY : listOf(slot).get(indexIn(slot));
    }

    @Override public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < 41) listOf(slot).set(indexIn(slot), stack == null ? ItemStack.EMPTY : stack);
    }

    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack here = getItem(slot);
        if (here.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = here.split(count);
        if (here.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack here = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return here;
    }




    /**
     * Puts the stack into the main slots: first on matching stacks, then into empty slots. The stack's
     * count drops by what went in; true when all of it went in.
     */
    public boolean add(ItemStack stack) {
        // Only the main slots take part, in index order. Minecraft first tops up the selected and
        // offhand stacks, puts damaged items only into an empty slot, and in creative mode empties
        // the stack of what does not fit.
        if (stack.isEmpty()) return false;
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int n = Math.min(stack.getCount(), Math.min(getMaxStackSize(), here.getMaxStackSize()) - here.getCount());
                if (n > 0) {
                    here.grow(n);
                    stack.shrink(n);
                }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) items.set(i, stack.split(Math.min(getMaxStackSize(), stack.getMaxStackSize())));
        }
        return stack.isEmpty();
    }

    public boolean contains(ItemStack stack) {
        for (int i = 0; i < 41; i++) {
            ItemStack here = getItem(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) return true;
        }
        return false;
    }

    /**
     * Does nothing; Minecraft's inventory counts each change here.
     */
    @Override public void setChanged() {}
    /**
     * Always true; Minecraft returns false for a removed owner or one out of reach.
     */
    @Override public boolean stillValid(Player player) { return true; }

    @Override public void clearContent() {
        Collections.fill(items, ItemStack.EMPTY);
        Collections.fill(armor, ItemStack.EMPTY);
        Collections.fill(offhand, ItemStack.EMPTY);
    }

    /** Writes every non-empty stack as {Slot:b, id, count, components}: main 0-35, armour 100-103, offhand 150. */
    public ListTag save(ListTag list) {
        for (int i = 0; i < 41; i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty()) continue;
            CompoundTag tag = new CompoundTag();
            tag.putByte("Slot", (byte) (i < 36 ? i : i < 40 ? 100 + i - 36 : 150));
            list.add(stack.save(player == null ? null : player.registryAccess(), tag));
        }
        return list;
    }

    /** Replaces the contents with the stacks of a list written by save. */
    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            int index = slot < 36 ? slot : slot >= 100 && slot < 104 ? slot - 100 + 36 : slot == 150 ? 40 : -1;
            if (index >= 0) setItem(index, ItemStack.parse(player == null ? null : player.registryAccess(), tag).orElse(ItemStack.EMPTY));
        }
    }
}
