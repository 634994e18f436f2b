/*
 * Checks faction rules for combat and for building aboard a ship sublevel. The first test has two
 * players of the same faction fight, then moves one of them to another faction by editing
 * persistent data. The second creates a sublevel, links it to Alice through the ship_active flag
 * and the sublevel key, and has each player try to place or break a block at its centre.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;

class FactionShipSecurityListenerTest {

    @Test
    void sameFactionPlayersCannotHurtEachOther() {
        Launcher host = TestHost.start();
        ServerPlayer bob = host.join("Bob");
        host.handle("tp 0 100 0 minecraft:overworld"); // out of the lobby, where no damage is taken
        // Removing resistance means any lost health can only come from the attack.
        bob.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        ServerPlayer alice = host.join("Alice");
        host.handle("tp 0 100 1 minecraft:overworld");

        host.handle("attack Bob 4");
        // Bob keeps his full 20 health, since both players are on the same faction.
        assertEquals(20.0F, bob.getHealth());
        assertTrue(alice.received.get(alice.received.size() - 1).contains("Friendly fire blocked"));

        // A red faction tag separates the two, so the same 4-point attack now lands: 20 - 4 = 16.
        bob.getPersistentData().putString("faction", "red");
        host.handle("attack Bob 4");
        assertEquals(16.0F, bob.getHealth());
    }

    @Test
    void onlyTheCaptainBuildsOnAnAlliedShip() {
        Launcher host = TestHost.start();
        ServerPlayer dave = host.join("Dave"); // a ship flag left without its key
        ServerPlayer bob = host.join("Bob");
        ServerPlayer alice = host.join("Alice");
        // The centre block of this deck sublevel's plot is where every player tries to build.
        ServerSubLevel ship = SubLevelContainer.getContainer(alice.serverLevel()).createSubLevel("deck", 0, 130, 3500);
        BlockPos deck = ship.getPlot().getCenterBlock();
        // The place arguments are x, y and z, followed by the block id.
        String at = deck.getX() + " " + deck.getY() + " " + deck.getZ() + " minecraft:stone";
        alice.getPersistentData().putBoolean("ship_active", true);
        alice.getPersistentData().putString("active_ship_sublevel_key", ship.getUniqueId().toString());
        dave.getPersistentData().putBoolean("ship_active", true);

        host.handle("switch Bob");
        host.handle("place " + at);
        assertTrue(alice.level().getBlockState(deck).isAir());
        // Bob, who is not in Alice's crew, is refused with the allegiance message.
        assertEquals("[Bob] (action bar) Allegiance cannot place blocks.", bob.received.get(bob.received.size() - 1));

        host.handle("switch Dave");
        host.handle("place " + at);
        // Dave's flag, which has no key, gives him no right to build either.
        assertTrue(alice.level().getBlockState(deck).isAir());

        host.handle("switch Alice");
        host.handle("place " + at);
        // The captain herself can place the stone.
        assertTrue(alice.level().getBlockState(deck).is(Blocks.STONE));

        host.handle("/invite Bob"); // the crew may build
        host.handle("switch Bob");
        host.handle("/join Alice");
        // Once Bob has joined Alice's crew, his break succeeds and the deck block is air again.
        host.handle("break " + deck.getX() + " " + deck.getY() + " " + deck.getZ());
        assertTrue(alice.level().getBlockState(deck).isAir());
    }
}
