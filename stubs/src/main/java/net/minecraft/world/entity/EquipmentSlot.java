// Stand-in for Minecraft's EquipmentSlot: hands and armour slots, with their index in the player inventory.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(-1), OFFHAND(40), FEET(36), LEGS(37), CHEST(38), HEAD(39);

    private final int inventorySlot;

    EquipmentSlot(int inventorySlot) {
        this.inventorySlot = inventorySlot;
    }

    /** Slot index in the player Inventory (-1: the selected hotbar slot). */
    public int getInventorySlot() { return inventorySlot; }
}
