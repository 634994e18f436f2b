// Stand-in for NeoForge's ItemEntityPickupEvent: Pre decides whether a player may pick an item entity up, Post reports it.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.TriState;

public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;
    private final ItemEntity itemEntity;

    protected ItemEntityPickupEvent(Player player, ItemEntity itemEntity) {
        this.player = player;
        this.itemEntity = itemEntity;
    }

    public Player getPlayer() { return player; }

    public ItemEntity getItemEntity() { return itemEntity; }

    public static class Pre extends ItemEntityPickupEvent {
        private TriState canPickup = TriState.DEFAULT;

        public Pre(Player player, ItemEntity itemEntity) { super(player, itemEntity); }

        public TriState canPickup() { return canPickup; }

        public void setCanPickup(TriState canPickup) { this.canPickup = canPickup; }
    }

    /**
     * NeoForge's Post also gives the stack before and after pickup; this stub's Post holds only
     * player and item entity.
     */
    public static class Post extends ItemEntityPickupEvent {
        public Post(Player player, ItemEntity itemEntity) { super(player, itemEntity); }
    }
}
