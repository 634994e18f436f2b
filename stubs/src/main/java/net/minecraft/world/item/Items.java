// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under their ids (AIR first),
// plus a block item for every other registered block, as each block has an item of the same id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    /**
     * AIR is a BlockItem here, so an instanceof BlockItem check is true for it; in Minecraft,
     * air's item is not a BlockItem.
     */
    public static final Item AIR = block("air");
    public static final Item ANCIENT_DEBRIS = block("ancient_debris");
    public static final Item ANVIL = block("anvil");
    public static final Item BARRIER = block("barrier");
    public static final Item BEETROOT = register("beetroot", new Item(new Item.Properties()));
    public static final Item BLACK_STAINED_GLASS_PANE = block("black_stained_glass_pane");
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item BLUE_STAINED_GLASS_PANE = block("blue_stained_glass_pane");
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item BREAD = register("bread", new Item(new Item.Properties()));
    /**
     * CARROT and POTATO are plain items here; in Minecraft, both are BlockItems that plant their
     * crop block.
     */
    public static final Item CARROT = register("carrot", new Item(new Item.Properties()));
    public static final Item CHEST = block("chest");
    public static final Item CLOCK = register("clock", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item COMPARATOR = block("comparator");
    public static final Item COMPASS = register("compass", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item ECHO_SHARD = register("echo_shard", new Item(new Item.Properties()));
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties().durability(432)));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item ENDER_EYE = register("ender_eye", new Item(new Item.Properties()));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item(new Item.Properties()));
    public static final Item FEATHER = register("feather", new Item(new Item.Properties()));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new FireworkRocketItem(new Item.Properties()));
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Item(new Item.Properties()));
    public static final Item GOLD_BLOCK = block("gold_block");
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item GRAY_DYE = register("gray_dye", new Item(new Item.Properties()));
    public static final Item GRAY_STAINED_GLASS_PANE = block("gray_stained_glass_pane");
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", new Item(new Item.Properties()));
    public static final Item HOPPER = block("hopper");
    public static final Item IRON_BLOCK = block("iron_block");
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item LEATHER = register("leather", new Item(new Item.Properties()));
    public static final Item LIME_CONCRETE = block("lime_concrete");
    public static final Item LIME_DYE = register("lime_dye", new Item(new Item.Properties()));
    public static final Item LIME_STAINED_GLASS_PANE = block("lime_stained_glass_pane");
    public static final Item LIME_WOOL = block("lime_wool");
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item(new Item.Properties()));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties()));
    public static final Item OBSIDIAN = block("obsidian");
    public static final Item ORANGE_STAINED_GLASS_PANE = block("orange_stained_glass_pane");
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane", new Item(new Item.Properties()));
    public static final Item PLAYER_HEAD = block("player_head");
    public static final Item POTATO = register("potato", new Item(new Item.Properties()));
    public static final Item PRISMARINE_SHARD = register("prismarine_shard", new Item(new Item.Properties()));
    public static final Item RAW_COPPER = register("raw_copper", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item RECOVERY_COMPASS = register("recovery_compass", new Item(new Item.Properties()));
    public static final Item RED_CONCRETE = block("red_concrete");
    public static final Item RED_STAINED_GLASS_PANE = block("red_stained_glass_pane");
    public static final Item RED_WOOL = block("red_wool");
    public static final Item SLIME_BALL = register("slime_ball", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item SUNFLOWER = block("sunflower");
    public static final Item TRIDENT = register("trident", new TridentItem(new Item.Properties().durability(250)));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item WRITABLE_BOOK = register("writable_book", new Item(new Item.Properties().stacksTo(1)));

    static {
        try {
            Class.forName("net.minecraft.world.level.block.Blocks", true, Items.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Vanilla items the mod names only by their id (market seeds, pigeon offers, blueprint paper).
        for (String path : java.util.List.of("cooked_beef", "golden_apple", "gunpowder", "lapis_lazuli", "paper", "redstone", "string")) {
            // These are plain 64-stack items here; in Minecraft, redstone and string are
            // BlockItems that place wire and tripwire, and golden apples are food.
            register(path, new Item(new Item.Properties()));
        }
        for (ResourceLocation id : java.util.List.copyOf(BuiltInRegistries.BLOCK.keySet())) {
            // Every block without a listed item gets a plain BlockItem that stacks to 64; in
            // Minecraft, some block items are special kinds with their own limits, such as beds at
            // 1 and signs at 16.
            if (!BuiltInRegistries.ITEM.containsKey(id)) BuiltInRegistries.ITEM.register(id, new BlockItem(new Item.Properties()));
        }
    }

    private Items() {}

    private static Item block(String path) {
        return register(path, new BlockItem(new Item.Properties()));
    }

    private static Item register(String path, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(path), item);
    }
}
