/*
 * Rewards the first server-side right-click on a chest or barrel in open territory with zone-based
 * loot, armed guardian mobs, tech XP and chat feedback. The right-click handler first rejects
 * client calls, blocks that are not containers, positions already marked, spots within 400 blocks
 * of a capital and sanctuary interiors. It then marks the position in the shared set before
 * rolling loot, so any later click returns early. The zone is picked once from horizontal distance
 * to the world origin, and it selects the loot table, the XP amount, the chat label and the
 * guardian type. The placement handler adds to the same set, so containers that players build
 * never pay out.
 */
package dev.jalrevan.island;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class IslandLootAndGuardians {
    /**
     * Chest and barrel positions whose loot has already been rolled. A position is added once and
     * never removed, so it rewards only on its first qualifying click. Capital and sanctuary
     * chests are rejected before being added, so they are never marked. A chest or barrel that a
     * player places is marked at once, so it never rewards.
     */
    private static final java.util.Set<BlockPos> LOOTED_CHESTS = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * A single generator shared by loot rolls, stack counts and guardian offsets.
     */
    private static final Random RANDOM = new Random();

    /**
     * One independent roll: with probability chance, a stack of min to max items (both inclusive)
     * of the registry id is made. min must not exceed max, or Random.nextInt in the handler throws
     * IllegalArgumentException.
     */
    public record LootItem(String id, int min, int max, double chance) {}

    /**
     * Table for chests more than 750 blocks from the origin. Every entry is rolled separately, so
     * a chest can receive anywhere from none to all nine stacks.
     */
    private static final List<LootItem> LOOT_OUTER = List.of(
        new LootItem("minecraft:iron_ingot", 2, 6, 0.8),
        new LootItem("minecraft:copper_ingot", 4, 10, 0.8),
        new LootItem("minecraft:coal", 4, 12, 0.9),
        new LootItem("create:andesite_alloy", 2, 5, 0.6),
        new LootItem("create:shaft", 2, 6, 0.5),
        new LootItem("create:cogwheel", 1, 4, 0.5),
        new LootItem("minecraft:bread", 3, 8, 0.9),
        new LootItem("create:zinc_ingot", 1, 3, 0.15),
        new LootItem("minecraft:gold_ingot", 1, 2, 0.08)
    );

    /**
     * Table for chests more than 350 and up to 750 blocks from the origin.
     */
    private static final List<LootItem> LOOT_MID = List.of(
        new LootItem("minecraft:iron_ingot", 2, 6, 0.7),
        new LootItem("minecraft:coal", 4, 10, 0.7),
        new LootItem("create:zinc_ingot", 2, 6, 0.7),
        new LootItem("create:brass_ingot", 1, 3, 0.5),
        new LootItem("minecraft:gold_ingot", 2, 5, 0.6),
        new LootItem("minecraft:gunpowder", 3, 8, 0.7),
        new LootItem("create:electron_tube", 1, 2, 0.35),
        new LootItem("create:belt_connector", 2, 4, 0.5),
        new LootItem("minecraft:golden_apple", 1, 1, 0.15)
    );

    /**
     * Table for chests within 350 blocks of the origin, which is also the zone that spawns three
     * pillagers.
     */
    private static final List<LootItem> LOOT_CENTER = List.of(
        new LootItem("minecraft:iron_ingot", 3, 8, 0.7),
        new LootItem("minecraft:coal", 6, 16, 0.7),
        new LootItem("minecraft:bread", 4, 10, 0.8),
        new LootItem("create:zinc_ingot", 3, 8, 0.6),
        new LootItem("create:brass_ingot", 2, 5, 0.5),
        new LootItem("minecraft:diamond", 1, 3, 0.4),
        new LootItem("create:precision_mechanism", 1, 1, 0.25),
        new LootItem("minecraft:obsidian", 2, 6, 0.6),
        new LootItem("minecraft:blaze_rod", 1, 3, 0.4),
        new LootItem("minecraft:tnt", 2, 5, 0.5),
        new LootItem("minecraft:ender_pearl", 1, 2, 0.35)
    );

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        BlockState state = event.getPlacedBlock();
        // Only placements by a server player are marked. A container placed by anything else stays
        // unmarked and can still pay out when clicked.
        if (event.getEntity() instanceof ServerPlayer && (state.is(Blocks.CHEST) || state.is(Blocks.BARREL))) LOOTED_CHESTS.add(event.getPos());
    }

    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos pos = event.getPos();
        BlockState state = event.getLevel().getBlockState(pos);
        // The block is read from the level at the clicked position, not taken from the held item.
        if (!state.is(Blocks.CHEST) && !state.is(Blocks.BARREL)) return;

        if (LOOTED_CHESTS.contains(pos)) return; // Already looted

        int cx = pos.getX();
        int cz = pos.getZ();

        // Exclude capital area (radius 400 blocks around capitals)
        if (isNearCapital(cx, cz)) return;

        // Exclude Sanctuaries
        int cy = pos.getY();
        if (dev.jalrevan.sanctuary.SanctuaryRegistry.isInsideAnySanctuary(cx, cy, cz)) return;

        // Marking happens only after both exclusion checks pass and before any reward is given, so
        // the check above stops a repeat click even if a later step fails.
        LOOTED_CHESTS.add(pos);
        // The cast relies on the client-side return at the top, since on the server the level is a
        // ServerLevel.
        ServerLevel level = (ServerLevel) event.getLevel();
        // Horizontal distance from the world origin, with doubles so squaring cannot overflow int.
        // Example: a chest at x=300, z=200 gives sqrt(130000) ≈ 360.6, just past 350, so the zone
        // is MID.
        double radial = Math.sqrt((double) cx * cx + (double) cz * cz);

        String zone;
        if (radial <= 350) zone = "CENTER";
        else if (radial <= 750) zone = "MID";
        else zone = "OUTER";

        String zoneName = zone.equals("CENTER") ? "§c§lCelestial Core (Hazard Zone)" : (zone.equals("MID") ? "§6§lAerial Frontiers" : "§a§lCelestial Periphery");
        // Center pays 200, mid 100 and outer 50. The same value is shown in chat and passed to the
        // XP engine.
        int xpReward = zone.equals("CENTER") ? 200 : (zone.equals("MID") ? 100 : 50);

        // 1. Generate Loot
        if (level.getBlockEntity(pos) instanceof net.minecraft.world.Container inventory) {
            List<LootItem> lootTable = zone.equals("CENTER") ? LOOT_CENTER : (zone.equals("MID") ? LOOT_MID : LOOT_OUTER);
            for (LootItem loot : lootTable) {
                // nextDouble is in [0, 1), so a chance of 0.8 passes about 80% of the time and 1.0
                // would always pass.
                if (RANDOM.nextDouble() <= loot.chance()) {
                    // nextInt(max - min + 1) yields 0 to max - min, so the count spans min..max
                    // inclusive. For outer iron, 2 + nextInt(5) gives 2 to 6.
                    int count = loot.min() + RANDOM.nextInt(loot.max() - loot.min() + 1);
                    var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(loot.id()));
                    if (item != null) {
                        ItemStack stack = new ItemStack(item, count);
                        // Find empty slot
                        for (int i = 0; i < inventory.getContainerSize(); i++) {
                            if (inventory.getItem(i).isEmpty()) {
                                inventory.setItem(i, stack);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // 2. Spawn Guardian mobs
        spawnGuardians(level, pos, zone);

        // 3. Award XP
        player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        player.sendSystemMessage(Component.literal("§e🎁 Treasure discovered in zone: " + zoneName));
        player.sendSystemMessage(Component.literal("§a⭐ +" + xpReward + " XP de progression"));
        player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));

        // Called after the chat lines, with the same amount and the source label "Treasure".
        dev.jalrevan.progression.TechnologyLevelingEngine.addPlayerTechXP(player, xpReward, "Treasure");

        // A null player sends the sound to everyone in range, the clicking player included.
        level.playSound(null, pos, net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP,
            net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    private static boolean isNearCapital(int cx, int cz) {
        // Capital centres as {x, z}. The test ignores height.
        int[][] capitals = {{0, -3500}, {-3030, 1750}, {3030, 1750}};
        for (int[] cap : capitals) {
            // The squares are computed in long because a coordinate difference of tens of millions
            // would overflow int when squared.
            long dist2 = (long) (cx - cap[0]) * (cx - cap[0]) + (long) (cz - cap[1]) * (cz - cap[1]);
            // The squared radius is compared so no square root is needed. A chest at (0, -3200) is
            // 300 blocks from the first capital, and 90000 ≤ 160000, so it is excluded.
            if (dist2 <= 400 * 400) return true;
        }
        return false;
    }

    private static void spawnGuardians(ServerLevel level, BlockPos pos, String zone) {
        String mobId;
        int count;
        // Center gets three pillagers, mid two skeletons, and any other zone, outer included, two
        // zombies.
        if (zone.equals("CENTER")) {
            mobId = "minecraft:pillager";
            count = 3;
        } else if (zone.equals("MID")) {
            mobId = "minecraft:skeleton";
            count = 2;
        } else {
            mobId = "minecraft:zombie";
            count = 2;
        }

        for (int i = 0; i < count; i++) {
            // Each guardian lands at a uniform offset in [-3, 3) on X and Z around the chest, at
            // the chest's own Y, with no check that the spot is free.
            double offsetX = pos.getX() + (RANDOM.nextDouble() * 6 - 3);
            double offsetZ = pos.getZ() + (RANDOM.nextDouble() * 6 - 3);
            // The same armor NBT is applied to every guardian type. Skeletons hold a bow and the
            // others a crossbow.
            String handId = mobId.equals("minecraft:skeleton") ? "minecraft:bow" : "minecraft:crossbow";
            // The armor list follows the feet, legs, chest, head order, so the third and fourth
            // entries put the chestplate and helmet in place. The second hand entry is left empty.
            String cmd = "summon " + mobId + " " + offsetX + " " + pos.getY() + " " + offsetZ + " {HandItems:[{id:\"" + handId + "\",Count:1b},{}],ArmorItems:[{},{},{id:\"minecraft:iron_chestplate\",Count:1b},{id:\"minecraft:iron_helmet\",Count:1b}]}";
            // Runs through the server's own command source in the chest's level, so it does not
            // depend on the player's permission level.
            level.getServer().getCommands().performPrefixedCommand(
                level.getServer().createCommandSourceStack().withLevel(level), cmd);
        }
    }
}
