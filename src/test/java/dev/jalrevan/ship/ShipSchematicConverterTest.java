/*
 * Checks that /convertcapsule turns a filled ship capsule plus one empty Create schematic into a
 * written schematic of that ship. Each test starts a fresh host, makes Alice an operator in the
 * blue faction and buys the ship1v925 capsule with /buyship. It then runs the conversion and reads
 * the inventory and the disk. The first test follows a success. It also checks the two refusals
 * that come before it: no filled capsule, then no empty schematic. The other tests check that
 * nothing is consumed when the server's schematic file is absent, and that an already written
 * schematic is never taken as blank paper.
 */
package dev.jalrevan.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

class ShipSchematicConverterTest {

    @Test
    void aFullCapsuleAndAnEmptySchematicBecomeABlueprintOfTheShip() throws Exception {
        Launcher host = TestHost.start();
        Files.createDirectories(Path.of("schematics"));
        // The content is arbitrary text, because the test only checks that the uploaded copy
        // matches it exactly.
        Files.writeString(Path.of("schematics/ship1v925.nbt"), "the server's ship schematic");
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("/faction choose blue");
        host.handle("/convertcapsule");
        // Before any purchase Alice holds no filled capsule, so the command stops at its first
        // requirement.
        assertEquals("[Alice] Hold your filled capsule.", alice.received.get(alice.received.size() - 1));
        host.handle("/givemoney 200000");
        host.handle("/buyship ship1v925");
        host.handle("/capsuletoblueprint");
        // With a capsule now bought but no empty schematic held, the refusal names the missing
        // paper instead.
        assertEquals("[Alice] Insert an empty schematic.", alice.received.get(alice.received.size() - 1));

        host.handle("give create:empty_schematic 2");
        // The slot is recorded before converting, because afterwards isCapsuleFull no longer finds
        // the capsule; the same slot is then expected to hold the emptied sphere.
        int capsuleSlot = alice.getInventory().items.indexOf(alice.getInventory().items.stream().filter(ShipDeploymentListener::isCapsuleFull).findFirst().get());
        host.handle("/convertcapsule");

        // The server file is copied, unchanged and under the same name, into a folder named after
        // the player.
        assertEquals("the server's ship schematic", Files.readString(Path.of("schematics/uploaded/Alice/ship1v925.nbt")));
        ItemStack blueprint = alice.getInventory().items.stream().filter(s -> id(s).equals("create:schematic")).findFirst().orElseThrow();
        assertEquals("§b📜 Plan Naval : Starter Airship Mk.I", blueprint.getHoverName().getString());
        // The custom data holds only the file name, not the uploaded path.
        assertEquals("ship1v925.nbt", blueprint.get(DataComponents.CUSTOM_DATA).copyTag().getString("create:schematic_file"));
        // Two empty schematics were given and one is used up, so a stack of exactly 1 must remain.
        assertTrue(alice.getInventory().items.stream().anyMatch(s -> id(s).equals("create:empty_schematic") && s.getCount() == 1));
        ItemStack sphere = alice.getInventory().getItem(capsuleSlot); // the capsule is an empty sphere again
        assertEquals("pocketspheres:pocket_sphere", id(sphere));
        assertFalse(ShipDeploymentListener.isCapsuleFull(sphere));
    }

    @Test
    void withoutTheShipsSchematicFileTheCapsuleAndTheEmptySchematicAreKept() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("/faction choose blue");
        host.handle("/givemoney 200000");
        host.handle("/buyship ship1v925");
        host.handle("give create:empty_schematic 2");
        // This test writes no schematics file, so the conversion must change nothing: the capsule
        // stays full, both blanks stay, and no written schematic appears.
        host.handle("/convertcapsule");

        assertTrue(alice.getInventory().items.stream().anyMatch(ShipDeploymentListener::isCapsuleFull));
        assertTrue(alice.getInventory().items.stream().anyMatch(s -> id(s).equals("create:empty_schematic") && s.getCount() == 2));
        assertFalse(alice.getInventory().items.stream().anyMatch(s -> id(s).equals("create:schematic")));
    }

    @Test
    void aWrittenSchematicHeldBeforeTheEmptyOneIsNotUsedAsPaper() throws Exception {
        Launcher host = TestHost.start();
        Files.createDirectories(Path.of("schematics"));
        Files.writeString(Path.of("schematics/ship1v925.nbt"), "the server's ship schematic");
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("/faction choose blue");
        host.handle("/givemoney 200000");
        host.handle("/buyship ship1v925");
        // The written schematic is given first, so it sits in an earlier slot than the blank,
        // which the converter must skip over.
        host.handle("give create:schematic");
        host.handle("give create:empty_schematic");
        host.handle("/convertcapsule");

        // Two written schematics: the one given plus the new blueprint; the single blank is gone.
        assertEquals(2, alice.getInventory().items.stream().filter(s -> id(s).equals("create:schematic")).count());
        assertFalse(alice.getInventory().items.stream().anyMatch(s -> id(s).equals("create:empty_schematic")));
    }

    /**
     * Compares items by registry key rendered as namespace:path text, for example
     * create:schematic.
     */
    private static String id(ItemStack s) {
        return BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
    }
}
