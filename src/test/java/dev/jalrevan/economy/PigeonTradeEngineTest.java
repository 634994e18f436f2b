/*
 * Checks the /pigeon commands in two hosts run one after the other. Without the pigeon entity id
 * registered, an operator gets a merchant answer and no entity appears; with it, operators get
 * pigeons spawned in the level they stand in, and a non-operator does not get the command at all.
 * Registered ids stay for the whole JVM, so the part without the mod has to run first.
 */
package dev.jalrevan.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

class PigeonTradeEngineTest {

    /**
     * Counts envelope:pigeon entities in one level only, so a pigeon sent to another dimension is
     * not counted here.
     */
    static long pigeons(ServerLevel level) {
        return level.getAllEntities().stream().filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().equals("envelope:pigeon")).count();
    }

    @Test
    void thePigeonComesToThePlayersOwnLevelForOperatorsAndNotWithoutThePigeonMod() {
        // Without the pigeon mod (registered ids stay for the JVM, so this part comes first).
        Launcher host = TestHost.start();
        ServerPlayer carol = host.join("Carol");
        host.handle("op Carol");
        host.handle("tp 10 70 10 minecraft:the_nether");
        host.handle("/pigeon merchant");
        assertEquals("[Carol] Celestial post a merchant.", carol.received.get(carol.received.size() - 1));
        // Carol is the only entity in her nether level, so no pigeon was spawned without the id.
        assertEquals(List.of(carol), carol.serverLevel().getAllEntities());

        // A second host in the same test, now with envelope:pigeon registered.
        host = TestHost.start("--ids", "envelope:pigeon");
        ServerPlayer bob = host.join("Bob");
        // Bob is not an operator, so the command is unknown to him.
        host.handle("/pigeon call");
        assertTrue(bob.received.stream().anyMatch(m -> m.contains("Unknown or incomplete command")));
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("tp 10 70 10 minecraft:the_nether");

        host.handle("/pigeon call");
        host.handle("/pigeon test"); // no mail service here: the merchant fallback, and 5 iron ingots
        // Call and test each bring one pigeon, both into the nether where Alice stands and none
        // into the overworld.
        assertEquals(2, pigeons(alice.serverLevel()));
        assertEquals(0, pigeons(host.server.overworld()));
        assertTrue(alice.received.contains("[Alice] Celestial post a carrier 1."));
        // The fallback's payment lands in the inventory as a single stack of five iron ingots.
        assertTrue(alice.getInventory().items.stream().anyMatch(s -> s.is(Items.IRON_INGOT) && s.getCount() == 5));
    }
}
