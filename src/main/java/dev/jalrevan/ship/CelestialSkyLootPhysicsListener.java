/*
 * Gives non-player death drops a slowed fall that ends with the item hovering in place. Drops are
 * tagged at lowest priority; then, on each tick of a tagged item entity, its motion is damped
 * until it is frozen with gravity off. A per-item counter in persistent data carries the fall's
 * progress from one tick to the next.
 */
package dev.jalrevan.ship;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class CelestialSkyLootPhysicsListener {
    public static final String SKY_LOOT_TAG = "poh_sky_loot";
    private static final String AIR_TICKS_TAG = "poh_sky_air_ticks";
    private static final int DECELERATION_TICKS = 25;

    // Lowest priority: the drops other listeners replace (lockdown rewrites) are the ones tagged.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingDrops(LivingDropsEvent event) {
        if (event.getEntity() instanceof Player) return;
        
        for (ItemEntity itemEntity : event.getDrops()) {
            itemEntity.addTag(SKY_LOOT_TAG);
            itemEntity.setInvulnerable(true);
        }
    }

    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ItemEntity itemEntity)) return;
        if (!itemEntity.getTags().contains(SKY_LOOT_TAG)) return;

        // Once an item is floating, its motion is zeroed on every tick so nothing makes it drift.
        if (itemEntity.isNoGravity()) {
            itemEntity.setDeltaMovement(Vec3.ZERO);
            return;
        }

        if (itemEntity.onGround()) {
            return;
        }

        CompoundTag data = itemEntity.getPersistentData();
        // The counter is not reset on landing, so airborne ticks add up across separate falls.
        int airTicks = data.getInt(AIR_TICKS_TAG);
        airTicks++;
        data.putInt(AIR_TICKS_TAG, airTicks);

        Vec3 vel = itemEntity.getDeltaMovement();

        if (airTicks < DECELERATION_TICKS) {
            // Smooth deceleration/damping in free fall
            double dampingFactor = Math.max(0.05, 1.0 - ((double) airTicks / DECELERATION_TICKS));
            itemEntity.setDeltaMovement(vel.x * 0.85, vel.y * dampingFactor * 0.85, vel.z * 0.85);
        } else {
            // Force velocity to zero and activate NoGravity for floating state
            itemEntity.setDeltaMovement(Vec3.ZERO);
            itemEntity.setNoGravity(true);
            data.putBoolean("poh_sky_floating", true);
        }
    }
}
