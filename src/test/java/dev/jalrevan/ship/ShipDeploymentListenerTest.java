/*
 * Holds the setup shared by the ship tests and checks the pocket sphere deploy cycle. The helpers
 * write a small ship schematic and make Alice an operator with a faction and a starter sphere.
 * They also select hotbar items by registry id and perform the two-click deploy with a pause
 * between clicks. The tests cover several paths: a first click that shows a preview, and a second
 * that spawns an owned ship recorded in her persistent data. An eternal sphere recalls the ship
 * and stores its model name. Three further paths deploy nothing.
 */
package dev.jalrevan.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import dev.create.pocketspheres.item.PocketSphereItem;
import dev.jalrevan.TestHost;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import host.Launcher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

class ShipDeploymentListenerTest {

    /** The operator's ship schematic, made small (a 7x9 deck with a mast), in the first folder the converter searches. */
    static void writeShipSchematic() throws IOException {
        StringBuilder blocks = new StringBuilder();
        // 7 by 9 gives 63 deck blocks at y 0, each using palette index 0, the spruce planks.
        for (int x = 0; x < 7; x++) for (int z = 0; z < 9; z++) blocks.append("{pos:[" + x + ",0," + z + "],state:0},");
        // Seven log blocks at x 3, z 4, the middle of the deck, form the mast from y 1 to y 7,
        // which fits the size height of 8.
        for (int y = 1; y < 8; y++) blocks.append("{pos:[3," + y + ",4],state:1},");
        Files.createDirectories(Path.of("schematics"));
        // substring drops the trailing comma before the list is closed. The file name ship1v925 is
        // the model key the other tests expect back.
        NbtIo.writeCompressed(TagParser.parseTag("{size:[7,8,9],palette:[{Name:\"minecraft:spruce_planks\"},{Name:\"minecraft:oak_log\"}],blocks:["
                + blocks.substring(0, blocks.length() - 1) + "]}"), Path.of("schematics/ship1v925.nbt"));
    }

    /** Alice, an operator with her island, standing at its anchor with the starter sphere in hand. */
    static ServerPlayer captainAtDock(Launcher host) throws IOException {
        // The schematic is written before the sphere is used, since the second test shows that
        // deploying fails once the file is gone.
        writeShipSchematic();
        ServerPlayer p = host.join("Alice");
        host.handle("op Alice");
        host.handle("/faction choose blue");
        host.handle("/givestartership");
        select(host, p, "pocketspheres:pocket_sphere");
        return p;
    }

    static void select(Launcher host, ServerPlayer p, String item) {
        // Scans the hotbar from slot 8 down to 0 and sends select for each match, so with
        // duplicates the lowest matching slot is selected last.
        for (int i = 8; i >= 0; i--) {
            if (BuiltInRegistries.ITEM.getKey(p.getInventory().getItem(i).getItem()).toString().equals(item)) host.handle("select " + i);
        }
    }

    /** The two right-clicks, apart by more than the 250 ms debounce: the outline, then the ship. */
    static void rightClickTwice(Launcher host) throws InterruptedException {
        host.handle("use");
        // 300 ms clears the 250 ms debounce between the two clicks.
        Thread.sleep(300);
        host.handle("use");
    }

    /**
     * Tests index this list in spawn order, so the deployed ship is at index 0.
     */
    static List<ServerSubLevel> ships(ServerPlayer p) {
        return SubLevelContainer.getContainer(p.serverLevel()).getAllSubLevels();
    }

    /**
     * The last line the player received, chat or action bar; the get fails if the player has
     * received nothing.
     */
    static String last(ServerPlayer p) {
        return p.received.get(p.received.size() - 1);
    }

    @Test
    void theSphereProjectsThenDeploysAnOwnedShipThatAnEternalSphereRecalls() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = captainAtDock(host);

        host.handle("use");
        // The first use only makes a preview; no sub-level exists yet.
        assertNotNull(ShipHologramEngine.getPreview(alice));
        assertEquals(0, ships(alice).size());
        assertEquals("[Alice] (action bar) 3 rightclick again to...", last(alice));
        Thread.sleep(300);
        host.handle("use");

        ServerSubLevel ship = ships(alice).get(0);
        String key = ship.getUniqueId().toString();
        assertEquals("[Alice] Deploy success.", last(alice));
        // The starter sphere is used up by the deploy.
        assertTrue(alice.getMainHandItem().isEmpty());
        assertEquals(alice.getStringUUID(), ShipInstanceRegistry.getShip(key).ownerUuid());
        assertTrue(alice.getPersistentData().getBoolean("ship_active"));
        assertEquals(key, alice.getPersistentData().getString("active_ship_sublevel_key"));
        double z = ship.logicalPose().position().z();
        host.tick(20);
        // After 20 ticks the ship's z is unchanged.
        assertEquals(z, ship.logicalPose().position().z()); // her own ship is not pushed off her island

        host.handle("give pocketspheres:eternal_pocket_sphere");
        select(host, alice, "pocketspheres:eternal_pocket_sphere");
        Thread.sleep(300);
        host.handle("use");
        assertEquals("[Alice] Ship recalled.", last(alice));
        assertTrue(ship.isRemoved());
        // The eternal sphere now holds the model key under pirate_ship_capsule.
        assertEquals("ship1v925", alice.getMainHandItem().get(DataComponents.CUSTOM_DATA).copyTag().getString("pirate_ship_capsule"));
        assertFalse(alice.getPersistentData().getBoolean("ship_active"));
    }

    @Test
    void anEmptyEternalSphereAwayFromAShipOrASphereWithoutItsSchematicDeploysNothing() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = captainAtDock(host);
        // Deleting the schematic after setup makes the starter sphere's deploy fail.
        Files.delete(Path.of("schematics/ship1v925.nbt"));

        rightClickTwice(host);
        assertEquals("[Alice] (action bar) Deploy failed.", last(alice));
        // A failed deploy leaves the sphere in hand.
        assertTrue(alice.getMainHandItem().getItem() instanceof PocketSphereItem);
        assertFalse(alice.getPersistentData().getBoolean("ship_active"));

        host.handle("give pocketspheres:eternal_pocket_sphere");
        select(host, alice, "pocketspheres:eternal_pocket_sphere");
        Thread.sleep(300);
        host.handle("use");
        // With no ship deployed, the empty eternal sphere has nothing to recall and creates
        // nothing.
        assertEquals("[Alice] (action bar) No ship in sight.", last(alice));
        assertEquals(0, ships(alice).size());
    }

    @Test
    void anEmptySphereRenamedAsAShipDeploysNothing() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = captainAtDock(host);
        // The starter sphere is removed and a fresh one given, so the renamed sphere carries only
        // a custom name.
        alice.getMainHandItem().shrink(1);
        host.handle("give pocketspheres:pocket_sphere");
        select(host, alice, "pocketspheres:pocket_sphere");
        alice.getMainHandItem().set(DataComponents.CUSTOM_NAME, Component.literal("Mon navire"));

        rightClickTwice(host);
        // A custom name alone does not make a sphere deploy a ship.
        assertEquals(0, ships(alice).size());
    }
}
