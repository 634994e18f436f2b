/*
 * Checks that content from purged namespaces is kept out of a running server, with one launcher
 * per test. The first test writes recipe files into the world's datapack folder, once before start
 * and again before a reload, then compares the sorted recipe ids the server's recipe manager
 * holds. The second starts with a fixed id list, drives spawns, block placement, item use and a
 * kill through host commands, and reads back entities, blocks and chat lines.
 */
package dev.jalrevan.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

class ContentLockdownEngineTest {

    /** A recipe of the modpack's datapack, world/datapacks/modpack/data/<ns>/recipe/<path>.json. */
    private static void recipe(String ns, String path) throws Exception {
        // Builds world/datapacks/modpack/data/<ns>/recipe/<path>.json; a path with a slash, such
        // as splashing/gravel, ends up in a subfolder.
        Path file = Path.of("world/datapacks/modpack/data", ns, "recipe", path + ".json");
        // Creates the namespace folder and any nested folders first, because Files.writeString
        // fails when the parent directory does not exist.
        Files.createDirectories(file.getParent());
        // The body is only a shapeless type; the assertions compare recipe ids, which come from
        // the file's namespace and path.
        Files.writeString(file, "{\"type\":\"minecraft:crafting_shapeless\"}");
    }

    /**
     * Every entity in the player's level whose registry id equals id exactly; the list is empty
     * when there are none.
     */
    private static List<Entity> all(ServerPlayer p, String id) {
        return p.serverLevel().getAllEntities().stream()
                .filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().equals(id)).toList();
    }

    private static String id(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * Ids of all loaded recipes, sorted so the assertions do not depend on the manager's order.
     */
    private static List<String> recipes(Launcher host) {
        return host.server.getRecipeManager().getRecipes().stream().map(r -> r.id().toString()).sorted().toList();
    }

    @Test
    void purgedRecipesAreStrippedAtStartAndAfterAReload() throws Exception {
        TestHost.clean();
        recipe("aether", "holystone_pickaxe");
        recipe("create", "splashing/gravel");
        recipe("minecraft", "stick");
        // Starts the server only after the three recipe files exist, so the start-up load reads
        // them.
        Launcher host = Launcher.start();
        // Of the three, only the minecraft namespace survives; the aether and create recipes are
        // stripped at start.
        assertEquals(List.of("minecraft:stick"), recipes(host));

        recipe("antarchy", "nest");
        recipe("create", "crushing/cobblestone_to_gravel");
        recipe("minecraft", "torch");
        // The reload reads the datapack again, and the two new purged recipes must be stripped
        // like the first ones while minecraft:torch joins minecraft:stick.
        host.handle("reload");
        assertEquals(List.of("minecraft:stick", "minecraft:torch"), recipes(host));
    }

    @Test
    void purgedModsContentIsKeptOutOfTheWorld() {
        // Every id the test later spawns, places or gives appears in this --ids list.
        Launcher host = TestHost.start("--ids", "antarchy:apple_cow,antarchy:cloud_shark,aquamirae:eel,aquamirae:maw,aether:holystone,"
                + "antarchy:nest,irons_spellbooks:upgrade_orb,irons_spellbooks:fire_staff,aether:aerwhale");
        ServerPlayer alice = host.join("Alice");
        host.handle("op Alice");
        host.handle("tp 500 60 500 minecraft:overworld");
        for (String mob : List.of("antarchy:apple_cow", "antarchy:cloud_shark", "aquamirae:eel", "aquamirae:maw", "aether:aerwhale")) {
            host.handle("spawnmob " + mob + " 500 60 505");
        }
        // Counts follow the order of the list: apple_cow and maw are gone, while cloud_shark and
        // eel remain once each; the aerwhale is checked later by killing it.
        assertEquals(List.of(0, 1, 1, 0), List.of(all(alice, "antarchy:apple_cow").size(), all(alice, "antarchy:cloud_shark").size(),
                all(alice, "aquamirae:eel").size(), all(alice, "aquamirae:maw").size()));

        host.handle("place 501 59 500 aether:holystone");
        assertTrue(alice.serverLevel().getBlockState(new BlockPos(501, 59, 500)).isAir());
        // The nest goes in through the setblock command rather than place, and after the break it
        // must still be there.
        host.handle("/setblock 502 59 500 antarchy:nest");
        host.handle("break 502 59 500");
        assertEquals("antarchy:nest", BuiltInRegistries.BLOCK.getKey(alice.serverLevel().getBlockState(new BlockPos(502, 59, 500)).getBlock()).toString());

        // Lines already received are skipped, so only lines from the two uses below are compared.
        int told = alice.received.size();
        for (String item : List.of("irons_spellbooks:upgrade_orb", "irons_spellbooks:fire_staff")) {
            host.handle("give " + item);
            // Scans the nine hotbar slots for the given item and selects it, so that use acts on
            // that item.
            for (int slot = 0; slot < 9; slot++) {
                if (id(alice.getInventory().getItem(slot)).equals(item)) host.handle("select " + slot);
            }
            host.handle("use");
        }
        // Both uses together must add exactly this one line.
        assertEquals(List.of("[Alice] §c⛔ [Pirates of Heaven] This item is disabled."), alice.received.subList(told, alice.received.size()));

        // A single 1000-point attack on the aerwhale; the first item entity in the level is then
        // taken as its drop, which must be two white wool.
        host.handle("attack " + all(alice, "aether:aerwhale").get(0).getUUID() + " 1000");
        ItemEntity wool = (ItemEntity) all(alice, "minecraft:item").get(0);
        assertEquals("2 minecraft:white_wool", wool.getItem().getCount() + " " + id(wool.getItem()));
    }
}
