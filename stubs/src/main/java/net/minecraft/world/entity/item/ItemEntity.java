// Stand-in for Minecraft's ItemEntity: an item stack lying in the level, with a pickup delay and an age.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

import java.util.UUID;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private UUID target;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = stack;
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }
    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { this.pickupDelay = 10; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    /** The only player who may take the item, or null for anyone. */
    public UUID getTarget() { return target; }

    /**
     * A player touches the item (the host's pick-up): ItemEntityPickupEvent.Pre may deny or force it; otherwise it is
     * taken once the pickup delay is over, into the inventory as far as it fits, then Post is posted.
     */
    public void playerTouch(Player player) {
        if (level().isClientSide() || isRemoved()) return;
        TriState canPickup = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this)).canPickup();
        if (canPickup.isFalse() || isRemoved()) return;
        ItemStack stack = getItem();
        int count = stack.getCount();
        if (canPickup.isTrue() || pickupDelay == 0 && player.getInventory().add(stack)) {
            if (canPickup.isTrue()) player.getInventory().add(stack);
            player.take(this, count - stack.getCount());
            if (stack.isEmpty()) discard();
            NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, this));
        }
    }

    /** Counts the pickup delay down; the item despawns after five minutes, or once its stack is empty. */
    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (age != -32768) age++;
        if (item.isEmpty() || age >= LIFETIME) discard();
    }
}
