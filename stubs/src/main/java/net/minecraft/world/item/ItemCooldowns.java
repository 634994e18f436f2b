// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns in ticks, counted down by tick().
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> remaining = new HashMap<>();

    public void addCooldown(Item item, int ticks) { remaining.put(item, ticks); }

    /** One game tick passes (the player's tick calls this). */
    public void tick() {
        remaining.replaceAll((item, t) -> t - 1);
        remaining.values().removeIf(t -> t <= 0);
    }
}
