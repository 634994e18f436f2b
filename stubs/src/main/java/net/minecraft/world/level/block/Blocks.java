// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered under their ids (AIR first).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Registers a subset of vanilla blocks with simplified traits. Blocks without a strength call keep
 * the 1.5 default, so dirt, sand, glass, leaves, wool, ores, deepslate and metal blocks have
 * destroy times other than Minecraft's, and TNT is not broken instantly. Ancient debris gets 50
 * where Minecraft uses 30. Short grass is not replaceable here, unlike Minecraft's. Several blocks
 * lack vanilla state properties: leaves have no distance or persistence, stairs have no half or
 * shape, walls, fences and gates have no connection or open states, and the lectern has no book
 * state.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Block.Properties.of().noCollission().replaceable().strength(0.0F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Block.Properties.of()));
    public static final Block DEEPSLATE = register("deepslate", new Block(Block.Properties.of()));
    public static final Block STONE = register("stone", new Block(Block.Properties.of()));
    public static final Block TUFF = register("tuff", new Block(Block.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(Block.Properties.of()));
    public static final Block CHEST = register("chest", new ChestBlock(Block.Properties.of().notSolid().strength(2.5F)));
    public static final Block ANDESITE = register("andesite", new Block(Block.Properties.of()));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(Block.Properties.of()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block POPPY = register("poppy", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(Block.Properties.of()));
    public static final Block PINK_PETALS = register("pink_petals", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block OXEYE_DAISY = register("oxeye_daisy", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block OAK_LOG = register("oak_log", new Block(Block.Properties.of().strength(2.0F), BlockStateProperties.AXIS), BlockStateProperties.AXIS, Direction.Axis.Y);
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Block.Properties.of().notSolid()));
    public static final Block MOSS_CARPET = register("moss_carpet", new Block(Block.Properties.of().notSolid()));
    public static final Block LECTERN = register("lectern", new Block(Block.Properties.of().notSolid().strength(2.5F), BlockStateProperties.HORIZONTAL_FACING));
    public static final Block LAPIS_BLOCK = register("lapis_block", new Block(Block.Properties.of()));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(Block.Properties.of()));
    public static final Block LANTERN = register("lantern", new LanternBlock(Block.Properties.of().notSolid().strength(3.5F)));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Block.Properties.of()));
    public static final Block GRANITE = register("granite", new Block(Block.Properties.of()));
    public static final Block GOLD_ORE = register("gold_ore", new Block(Block.Properties.of()));
    public static final Block FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", new Block(Block.Properties.of().notSolid()));
    public static final Block DIORITE = register("diorite", new Block(Block.Properties.of()));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(Block.Properties.of()));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(Block.Properties.of()));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(Block.Properties.of()));
    public static final Block DANDELION = register("dandelion", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block CORNFLOWER = register("cornflower", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block CHERRY_LOG = register("cherry_log", new Block(Block.Properties.of().strength(2.0F), BlockStateProperties.AXIS), BlockStateProperties.AXIS, Direction.Axis.Y);
    public static final Block CHERRY_LEAVES = register("cherry_leaves", new Block(Block.Properties.of().notSolid()));
    public static final Block BARRIER = register("barrier", new Block(Block.Properties.of().strength(-1.0F)));
    public static final Block BARREL = register("barrel", new BarrelBlock(Block.Properties.of().strength(2.5F)));
    public static final Block AZURE_BLUET = register("azure_bluet", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(Block.Properties.of().strength(50.0F)));
    public static final Block BEACON = register("beacon", new Block(Block.Properties.of().notSolid()));
    public static final Block BLACKSTONE_WALL = register("blackstone_wall", new Block(Block.Properties.of()));
    public static final Block BLUE_CONCRETE = register("blue_concrete", new Block(Block.Properties.of()));
    public static final Block BLUE_STAINED_GLASS = register("blue_stained_glass", new Block(Block.Properties.of().notSolid()));
    public static final Block CAMPFIRE = register("campfire", new Block(Block.Properties.of().notSolid()));
    public static final Block FIRE = register("fire", new Block(Block.Properties.of().noCollission().replaceable().strength(0.0F)));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(Block.Properties.of().noCollission().replaceable().strength(0.0F)));
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", new Block(Block.Properties.of()));
    public static final Block CHISELED_SANDSTONE = register("chiseled_sandstone", new Block(Block.Properties.of()));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Block.Properties.of().strength(50.0F)));
    public static final Block CUT_COPPER = register("cut_copper", new Block(Block.Properties.of()));
    public static final Block CUT_SANDSTONE = register("cut_sandstone", new Block(Block.Properties.of()));
    public static final Block CYAN_CARPET = register("cyan_carpet", new Block(Block.Properties.of().notSolid()));
    public static final Block DARK_PRISMARINE = register("dark_prismarine", new Block(Block.Properties.of()));
    public static final Block DEEPSLATE_TILE_WALL = register("deepslate_tile_wall", new Block(Block.Properties.of()));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(Block.Properties.of()));
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(Block.Properties.of()));
    public static final Block GLOWSTONE = register("glowstone", new Block(Block.Properties.of()));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(Block.Properties.of()));
    public static final Block HEAVY_WEIGHTED_PRESSURE_PLATE = register("heavy_weighted_pressure_plate", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block IRON_BARS = register("iron_bars", new Block(Block.Properties.of().notSolid()));
    public static final Block LIGHT_BLUE_STAINED_GLASS = register("light_blue_stained_glass", new Block(Block.Properties.of().notSolid()));
    public static final Block LODESTONE = register("lodestone", new Block(Block.Properties.of()));
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block(Block.Properties.of()));
    public static final Block NETHERITE_BLOCK = register("netherite_block", new Block(Block.Properties.of().strength(50.0F)));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(Block.Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(Block.Properties.of()));
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", new Block(Block.Properties.of()));
    public static final Block RED_CARPET = register("red_carpet", new Block(Block.Properties.of().notSolid()));
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", new Block(Block.Properties.of()));
    public static final Block RED_STAINED_GLASS = register("red_stained_glass", new Block(Block.Properties.of().notSolid()));
    public static final Block SANDSTONE_WALL = register("sandstone_wall", new Block(Block.Properties.of()));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Block.Properties.of()));
    public static final Block SHROOMLIGHT = register("shroomlight", new Block(Block.Properties.of()));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", new Block(Block.Properties.of()));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(Block.Properties.of()));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new Block(Block.Properties.of()));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(Block.Properties.of()));
    public static final Block YELLOW_CARPET = register("yellow_carpet", new Block(Block.Properties.of().notSolid()));
    public static final Block YELLOW_STAINED_GLASS = register("yellow_stained_glass", new Block(Block.Properties.of().notSolid()));
    public static final Block ACACIA_LOG = register("acacia_log", new Block(Block.Properties.of().strength(2.0F), BlockStateProperties.AXIS), BlockStateProperties.AXIS, Direction.Axis.Y);
    public static final Block ALLIUM = register("allium", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block BIRCH_LOG = register("birch_log", new Block(Block.Properties.of().strength(2.0F), BlockStateProperties.AXIS), BlockStateProperties.AXIS, Direction.Axis.Y);
    public static final Block BLACKSTONE = register("blackstone", new Block(Block.Properties.of()));
    public static final Block BLUE_ORCHID = register("blue_orchid", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block CLAY = register("clay", new Block(Block.Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Block.Properties.of()));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new Block(Block.Properties.of().strength(2.0F), BlockStateProperties.AXIS), BlockStateProperties.AXIS, Direction.Axis.Y);
    public static final Block GLASS = register("glass", new Block(Block.Properties.of().notSolid()));
    public static final Block GRAVEL = register("gravel", new Block(Block.Properties.of()));
    public static final Block JUNGLE_LOG = register("jungle_log", new Block(Block.Properties.of().strength(2.0F), BlockStateProperties.AXIS), BlockStateProperties.AXIS, Direction.Axis.Y);
    public static final Block LEVER = register("lever", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block LILY_OF_THE_VALLEY = register("lily_of_the_valley", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block MANGROVE_LOG = register("mangrove_log", new Block(Block.Properties.of().strength(2.0F), BlockStateProperties.AXIS), BlockStateProperties.AXIS, Direction.Axis.Y);
    public static final Block OAK_FENCE = register("oak_fence", new Block(Block.Properties.of()));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new Block(Block.Properties.of()));
    public static final Block OAK_STAIRS = register("oak_stairs", new Block(Block.Properties.of().strength(2.0F), BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.WATERLOGGED));
    public static final Block OAK_WOOD = register("oak_wood", new Block(Block.Properties.of().strength(2.0F), BlockStateProperties.AXIS), BlockStateProperties.AXIS, Direction.Axis.Y);
    public static final Block OBSIDIAN = register("obsidian", new Block(Block.Properties.of().strength(50.0F)));
    public static final Block ORANGE_TULIP = register("orange_tulip", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block PINK_TULIP = register("pink_tulip", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block RED_TULIP = register("red_tulip", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block SAND = register("sand", new Block(Block.Properties.of()));
    public static final Block SPRUCE_FENCE_GATE = register("spruce_fence_gate", new Block(Block.Properties.of()));
    public static final Block SPRUCE_LOG = register("spruce_log", new Block(Block.Properties.of().strength(2.0F), BlockStateProperties.AXIS), BlockStateProperties.AXIS, Direction.Axis.Y);
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", new Block(Block.Properties.of().strength(2.0F), BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.WATERLOGGED));
    public static final Block SUGAR_CANE = register("sugar_cane", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block SUNFLOWER = register("sunflower", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block TNT = register("tnt", new Block(Block.Properties.of()));
    public static final Block TORCH = register("torch", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block TRAPPED_CHEST = register("trapped_chest", new ChestBlock(Block.Properties.of().notSolid().strength(2.5F)));
    public static final Block WHITE_TULIP = register("white_tulip", new Block(Block.Properties.of().noCollission().strength(0.0F)));
    public static final Block WHITE_WOOL = register("white_wool", new Block(Block.Properties.of()));

    private Blocks() {}

    private static Block register(String id, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), block);
    }

    private static <T extends Comparable<T>> Block register(String id, Block block, Property<T> property, T defaultValue) {
        block.registerDefaultState(block.defaultBlockState().setValue(property, defaultValue));
        return register(id, block);
    }
}
