/*
 * Checks that a moth's own projectile is replaced by a vanilla arrow when it is added to the
 * level. The arrow keeps the moth as its owner and flies toward Alice, and the original projectile
 * is never added. The test registers the projectile type itself and creates the shot directly,
 * because the host has no verb that makes a mob shoot.
 */
package dev.jalrevan.ship;

import static dev.jalrevan.ship.CelestialSkyBeastsListenerTest.all;
import static dev.jalrevan.ship.CelestialSkyBeastsListenerTest.quietSpot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;

class CorsairMothEngineTest {

    @Test
    void aMothsShotBecomesAnArrowAimedAtItsTarget() {
        Launcher host = TestHost.start("--ids", "luminous_beasts:luminous_moth");
        // The moth's projectile, a projectile kind the launcher's plain ids do not give.
        EntityType<Arrow> shotType = BuiltInRegistries.ENTITY_TYPE.register(
                ResourceLocation.parse("luminous_beasts:moth_projectile"), new EntityType<>(Arrow::new));
        ServerPlayer alice = quietSpot(host);
        host.handle("/target moth"); // 8 blocks ahead, aiming at Alice
        Entity moth = all(alice, "luminous_beasts:luminous_moth").get(0);

        // Owner and position are set before the add, so the handler can find the moth and aim from
        // its spot.
        Projectile shot = shotType.create(alice.serverLevel()); // the moth shoots: no verb gives a mob's shot
        shot.setOwner(moth);
        shot.setPos(moth.getX(), moth.getY(), moth.getZ());
        // The add returns false: the moth's projectile is refused and an arrow appears in its
        // place.
        assertFalse(alice.serverLevel().addFreshEntity(shot));

        Arrow arrow = (Arrow) all(alice, "minecraft:arrow").get(0);
        assertEquals(moth, arrow.getOwner());
        // A positive dot product between the arrow's velocity and the vector from the moth to
        // Alice means the arrow heads toward her.
        assertTrue(arrow.getDeltaMovement().dot(alice.position().subtract(moth.position())) > 0);
        assertEquals(0, all(alice, "luminous_beasts:moth_projectile").size());
    }
}
