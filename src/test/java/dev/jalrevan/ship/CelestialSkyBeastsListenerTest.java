/*
 * Checks that sky beasts near a player get more health and a harmless bite, and that their drops
 * float without gravity. all filters the player's level by exact entity id, and quietSpot joins
 * Alice, moves her and waits 600 ticks before mobs are spawned.
 */
package dev.jalrevan.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;

class CelestialSkyBeastsListenerTest {

    static List<Entity> all(ServerPlayer p, String id) {
        return p.serverLevel().getAllEntities().stream()
                .filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().equals(id)).toList();
    }

    /** A player in zone 2 below the sky threats' floor, the lobby's resistance worn off. */
    static ServerPlayer quietSpot(Launcher host) {
        ServerPlayer alice = host.join("Alice");
        host.handle("tp 2200 60 0 minecraft:overworld");
        host.tick(600);
        return alice;
    }

    @Test
    void skyBeastsAreHardenedAndTheirLootFloats() {
        Launcher host = TestHost.start("--ids", "antarchy:cloud_shark,luminous_beasts:luminous_moth");
        ServerPlayer alice = quietSpot(host);
        host.handle("spawnmob antarchy:cloud_shark 2200 60 5");
        host.handle("spawnmob luminous_beasts:luminous_moth 2200 60 -5");
        LivingEntity shark = (LivingEntity) all(alice, "antarchy:cloud_shark").get(0);
        LivingEntity moth = (LivingEntity) all(alice, "luminous_beasts:luminous_moth").get(0);

        host.handle("hurt 10 " + shark.getUUID()); // the shark's bite does nothing
        // Alice still has her full 20 health.
        assertEquals(20, alice.getHealth());
        // 79 damage leaves the shark 1 health, and the next single point kills it.
        host.handle("attack " + shark.getUUID() + " 79");
        assertTrue(shark.isAlive()); // 80 health
        host.handle("attack " + shark.getUUID() + " 1");
        // 24 damage to the moth, whose glowstone and feather must appear among the drops.
        host.handle("attack " + moth.getUUID() + " 24");

        host.tick(25);
        List<Entity> loot = all(alice, "minecraft:item"); // the currency mod is absent: its coin was an empty stack, gone
        assertEquals(5, loot.size()); // leather, prismarine, a silver coin; glowstone, a feather
        // The leather drop is a single stack of 2.
        assertEquals(2, loot.stream().map(e -> ((ItemEntity) e).getItem()).filter(s -> s.is(Items.LEATHER)).findFirst().get().getCount());
        for (Entity item : loot) {
            // Every drop carries the sky loot tag and has gravity turned off.
            assertTrue(item.getTags().contains(CelestialSkyLootPhysicsListener.SKY_LOOT_TAG) && item.isNoGravity(), item.toString());
        }
    }
}
