/*
 * Checks the dome that guards an island against everyone but its owner. Alice gets flight inside
 * her own dome. Bob stands 4 blocks from her centre and tries to break, place, open her chest and
 * set off an explosion, while a zombie and two arrows are spawned nearby. Afterwards the island is
 * intact and no monster remains inside the 48-block box. The arrow 70 blocks out is the only one
 * left, and Bob has received the barrier notice and has no flight.
 */
package dev.jalrevan.sanctuary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

class SanctuaryProtectionListenerTest {

    @Test
    void theDomeGuardsItsOwnersIsland() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("/faction choose blue");
        SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(alice);
        int x = island.x(), y = island.y(), z = island.z();
        host.handle("place " + x + " " + (y + 1) + " " + (z + 3) + " minecraft:chest");
        // Five ticks give the dome time to grant flight.
        host.tick(5);
        assertTrue(alice.getAbilities().mayfly, "flight inside her own dome");

        ServerPlayer bob = host.join("Bob");
        // Bob is op, so the refusals below come from the dome, not from missing rights.
        host.handle("op");
        host.handle("tp " + (x + 4) + " " + (y + 1) + " " + z + " minecraft:overworld");
        ServerLevel overworld = host.server.overworld();
        host.handle("break " + x + " " + y + " " + z);
        host.handle("place " + x + " " + (y + 2) + " " + z + " minecraft:stone");
        host.handle("useon " + x + " " + (y + 1) + " " + (z + 3));
        // The chest refuses him with a message naming the island's captain.
        assertTrue(bob.received.get(bob.received.size() - 1).contains("This mechanism belongs to the island of Captain"));
        host.handle("explode " + x + " " + (y + 1) + " " + z);
        host.handle("spawnmob minecraft:zombie " + (x + 5) + " " + (y + 1) + " " + z);
        host.handle("/summon minecraft:arrow " + (x + 10) + " " + (y + 5) + " " + z);
        // x + 70 lies past the 48-block half-width, so this arrow is outside the dome; the one at
        // x + 10 is inside.
        host.handle("/summon minecraft:arrow " + (x + 70) + " " + (y + 5) + " " + z);
        host.tick(2);

        // The centre block survives both the break attempt and the explosion.
        assertTrue(overworld.getBlockState(new BlockPos(x, y, z)).is(Blocks.SMOOTH_STONE));
        assertTrue(overworld.getBlockState(new BlockPos(x, y + 2, z)).isAir());
        AABB dome = new AABB(x - 48, y - 48, z - 48, x + 48, y + 48, z + 48);
        assertEquals(0, overworld.getEntitiesOfClass(net.minecraft.world.entity.monster.Monster.class, dome).size());
        // Inflating by 30 widens the box to 78 blocks each way, which takes in the outer arrow; a
        // count of 1 means the inner arrow was removed.
        assertEquals(1, overworld.getEntitiesOfClass(Arrow.class, dome.inflate(30)).size(), "only the arrow outside the dome is left");
        assertTrue(bob.received.stream().anyMatch(l -> l.contains("[Celestial Barrier] Private dome of Captain")));
        assertFalse(bob.getAbilities().mayfly);
    }
}
