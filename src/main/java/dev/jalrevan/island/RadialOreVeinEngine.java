/*
 * Keeps a per-dimension record of placed ore blocks, then on each ore drop decides whether to add
 * bonus items. The placement handler writes the shared concurrent map, and the drop handler reads
 * it and removes the position, so a placed ore is passed over once and then forgotten. The drop
 * path runs only on the server for a player breaker, skips sanctuaries and the outer zone, and
 * rolls one random number for the whole break. It adds item entities through addDrop and finishes
 * by granting mining tech XP.
 */
package dev.jalrevan.island;

import dev.jalrevan.progression.TechnologyLevelingEngine;
import dev.jalrevan.sanctuary.SanctuaryRegistry;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Adds extra drops to naturally generated ores by distance zone and credits the breaking player
 * with tech XP.
 */
public class RadialOreVeinEngine {

    // Ores placed by players, per dimension; breaking them again gives no bonus drops or tech XP
    private static final Map<ResourceKey<Level>, Set<BlockPos>> PLAYER_PLACED_ORES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        BlockState placedState = event.getPlacedBlock();
        String blockId = BuiltInRegistries.BLOCK.getKey(placedState.getBlock()).toString();

        // Substring matching means deepslate and other variant ore ids are recorded too.
        if (blockId.contains("_ore") || blockId.contains("ancient_debris")) {
            // The key is the level's dimension, so only placements reported on a full Level are
            // recorded.
            if (event.getLevel() instanceof Level placedLevel) {
                PLAYER_PLACED_ORES.computeIfAbsent(placedLevel.dimension(), k -> ConcurrentHashMap.newKeySet()).add(event.getPos());
            }
        }
    }

    @SubscribeEvent
    public void onBlockDrops(BlockDropsEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getBreaker() instanceof ServerPlayer player)) return;

        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();

        // Only natural ores are boosted
        if (!blockId.contains("_ore") && !blockId.contains("ancient_debris")) return;
        Set<BlockPos> placedInLevel = PLAYER_PLACED_ORES.get(event.getLevel().dimension());
        // remove both tests and clears the mark, so a player-placed ore keeps only its normal
        // drops and earns no XP.
        if (placedInLevel != null && placedInLevel.remove(pos)) return;

        int x = pos.getX();
        int z = pos.getZ();

        if (SanctuaryRegistry.isInsideAnySanctuary(x, pos.getY(), z)) return;

        // Zone by horizontal distance from the world origin: closer is richer
        double dist = Math.sqrt(((double) x * x) + ((double) z * z));
        // Example: x=600, z=800 gives a distance of 1000, past 900 but within 1400, so zone 3;
        // beyond 2200 is zone 1, which gets nothing.
        int zone = dist <= 900 ? 4 : (dist <= 1400 ? 3 : (dist <= 2200 ? 2 : 1));
        if (zone == 1) return;

        // One roll serves every chance test for this break, so outcomes are linked: in zone 4 a
        // diamond roll below 0.1 gives the debris and, being below 0.5, also the second diamond.
        double chance = RANDOM.nextDouble();
        ServerLevel level = event.getLevel();

        boolean shouldEmitXP = false;
        // Ores matched by none of the branches below, such as redstone or lapis ids, keep this
        // default of 10 XP and get no bonus item.
        int xpAmount = 10;

        if (blockId.contains("iron_ore")) {
            if (zone == 2 && chance < 0.5) addDrop(event, level, pos, Items.RAW_IRON, 1);
            else if (zone == 3) addDrop(event, level, pos, Items.RAW_IRON, 1);
            else if (zone == 4) addDrop(event, level, pos, Items.RAW_IRON, 1 + (chance < 0.5 ? 1 : 0));
            // Iron XP is 10 in zone 2 and 15 in zone 3, and 25 rather than 20 in zone 4.
            xpAmount = zone == 4 ? 25 : zone * 5;
        }
        else if (blockId.contains("copper_ore")) {
            if (zone == 2 && chance < 0.5) addDrop(event, level, pos, Items.RAW_COPPER, 2);
            else if (zone == 3) addDrop(event, level, pos, Items.RAW_COPPER, 3);
            else if (zone == 4) addDrop(event, level, pos, Items.RAW_COPPER, 4);
            xpAmount = zone * 4;
        }
        else if (blockId.contains("coal_ore")) {
            if (zone == 2 && chance < 0.35) addDrop(event, level, pos, Items.COAL, 1);
            else if (zone == 3) addDrop(event, level, pos, Items.COAL, 1);
            else if (zone == 4) addDrop(event, level, pos, Items.COAL, 2);
            xpAmount = zone * 3;
        }
        else if (blockId.contains("zinc_ore")) {
            Item rawZinc = BuiltInRegistries.ITEM.get(ResourceLocation.parse("create:raw_zinc"));
            // An unregistered id resolves to air, so the bonus is skipped but the XP below still
            // applies.
            if (rawZinc != Items.AIR) {
                if (zone == 2 && chance < 0.5) addDrop(event, level, pos, rawZinc, 1);
                else if (zone == 3) addDrop(event, level, pos, rawZinc, 1);
                else if (zone == 4) addDrop(event, level, pos, rawZinc, 1 + (chance < 0.5 ? 1 : 0));
            }
            xpAmount = zone == 4 ? 30 : zone * 8;
            // Zinc and gold chime only in zones 3 and 4, while diamond and debris always chime.
            shouldEmitXP = (zone >= 3);
        }
        else if (blockId.contains("gold_ore")) {
            if (zone == 2 && chance < 0.4) addDrop(event, level, pos, Items.RAW_GOLD, 1);
            else if (zone == 3) addDrop(event, level, pos, Items.RAW_GOLD, 1);
            else if (zone == 4) addDrop(event, level, pos, Items.RAW_GOLD, 1 + (chance < 0.6 ? 1 : 0));
            xpAmount = zone == 4 ? 40 : zone * 10;
            shouldEmitXP = (zone >= 3);
        }
        else if (blockId.contains("diamond_ore")) {
            if (zone == 2 && chance < 0.25) addDrop(event, level, pos, Items.DIAMOND, 1);
            else if (zone == 3) addDrop(event, level, pos, Items.DIAMOND, 1);
            else if (zone == 4) {
                addDrop(event, level, pos, Items.DIAMOND, 1 + (chance < 0.5 ? 1 : 0));
                if (chance < 0.1) addDrop(event, level, pos, Items.ANCIENT_DEBRIS, 1); 
            }
            xpAmount = zone == 4 ? 80 : zone * 20;
            shouldEmitXP = true;
        }
        else if (blockId.contains("ancient_debris")) {
            // Zone 2 debris gives no scrap yet still earns the full 100 XP and the chime.
            if (zone >= 3 && chance < 0.4) addDrop(event, level, pos, Items.NETHERITE_SCRAP, 1);
            xpAmount = 100;
            shouldEmitXP = true;
        }

        if (shouldEmitXP) {
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 1.2F);
        }

        // XP is granted whether or not any bonus item was rolled.
        TechnologyLevelingEngine.addPlayerTechXP(player, xpAmount, "Mining");
    }

    private static void addDrop(BlockDropsEvent event, ServerLevel level, BlockPos pos, Item item, int count) {
        // The item entity is placed at the block's centre and appended to the event's drop list,
        // so it joins the normal drops instead of replacing them.
        event.getDrops().add(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(item, count)));
    }
}
