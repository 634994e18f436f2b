/*
 * Checks that breaking diamond ore set by command near the centre drops diamonds and gives 80
 * pilot XP, while ore the player placed drops one item and no XP.
 */
package dev.jalrevan.island;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

class RadialOreVeinEngineTest {

    @Test
    void naturalCentreOreDropsBonusAndPlacedOreDoesNot() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("op");
        host.handle("tp 100 101 100 minecraft:overworld");
        host.handle("/setblock 100 100 100 minecraft:diamond_ore");
        host.handle("break 100 100 100");
        // Collects item entities inside the broken block's own cell.
        var drops = host.server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(100, 100, 100, 101, 101, 101));
        assertTrue(drops.stream().anyMatch(d -> d.getItem().is(Items.DIAMOND)), drops.toString());
        assertEquals(80, alice.getPersistentData().getInt("pilot_xp"));

        host.handle("place 102 100 100 minecraft:diamond_ore");
        host.handle("break 102 100 100");
        // The placed ore leaves a single item entity, with no bonus.
        assertEquals(1, host.server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(102, 100, 100, 103, 101, 101)).size());
        // Pilot XP stays at 80, so placed ore gives none.
        assertEquals(80, alice.getPersistentData().getInt("pilot_xp"));
    }
}
