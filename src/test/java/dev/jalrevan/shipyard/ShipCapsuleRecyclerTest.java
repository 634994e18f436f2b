/*
 * Checks that recycling dismantles a filled ship capsule into the island vault. It works on a
 * capsule in the inventory through /recycleship, and on one stored in a vault slot through
 * /dismantle vault. The hearthstone in hand and an already emptied sphere are never taken. Each
 * ship1v925 capsule yields 18 spruce stairs, so the total goes from 18 to 36 across the two
 * capsules, while the refused empty-sphere attempt leaves it at 18.
 */
package dev.jalrevan.shipyard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Objects;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import dev.jalrevan.sanctuary.IslandVaultManager;
import dev.jalrevan.ship.ShipDeploymentListener;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

class ShipCapsuleRecyclerTest {

    /**
     * Sums counts over every vault entry with that id and skips null slots, so split stacks add
     * up.
     */
    static int stored(ServerPlayer p, String id) {
        return IslandVaultManager.getPlayerVault(p.getStringUUID()).stream().filter(Objects::nonNull)
                .filter(v -> v.id.equals(id)).mapToInt(v -> v.count).sum();
    }

    @Test
    void aFullCapsuleIsDismantledIntoTheVaultButNeitherTheHearthstoneNorAnEmptySphere() {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("/faction choose blue"); // out of the lobby
        host.handle("/givemoney 200000");
        host.handle("/buyship ship1v925");
        int capsuleSlot = alice.getInventory().items.indexOf(alice.getInventory().items.stream().filter(ShipDeploymentListener::isCapsuleFull).findFirst().get());

        host.handle("/recycleship"); // the hearthstone is in hand: the capsule further on is taken
        // The echo shard in slot 0 stays untouched.
        assertTrue(alice.getInventory().getItem(0).is(Items.ECHO_SHARD));
        assertFalse(ShipDeploymentListener.isCapsuleFull(alice.getInventory().getItem(capsuleSlot)));
        // One ship1v925 capsule gives 18 spruce stairs.
        assertEquals(18, stored(alice, "minecraft:spruce_stairs"));
        assertTrue(alice.received.contains("[Alice] §e✔ 55 blocks and mechanisms salvaged and moved to your Island Vault!")); // the other mods' parts are absent

        // Moves one item from inventory slot capsuleSlot into vault slot 300.
        host.handle("/invtovault " + capsuleSlot + " 300 1"); // the emptied sphere, kept in the vault
        host.handle("/recycle vault 300");
        assertEquals("[Alice] §c❌ [Shipyard] The chest slot 300 ne contient pas de capsule.", alice.received.get(alice.received.size() - 1));
        // The refusal changed nothing in the vault.
        assertEquals(18, stored(alice, "minecraft:spruce_stairs"));

        host.handle("/buyship ship1v925");
        capsuleSlot = alice.getInventory().items.indexOf(alice.getInventory().items.stream().filter(ShipDeploymentListener::isCapsuleFull).findFirst().get());
        host.handle("/invtovault " + capsuleSlot + " 301 1");
        // A second full capsule, placed in vault slot 301, is dismantled there: 18 plus 18 gives
        // 36.
        host.handle("/dismantle vault 301");
        assertEquals(36, stored(alice, "minecraft:spruce_stairs"));
        List<IslandVaultManager.VaultItem> vault = IslandVaultManager.getPlayerVault(alice.getStringUUID());
        // The capsule's vault slot keeps the emptied sphere.
        assertEquals("PocketSphere (Vide)", vault.get(301).name);
    }
}
