// Stand-in for Minecraft's BlockTags: the block tags the mod tests, with the vanilla blocks each holds.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class BlockTags {
    private static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"};

    public static final TagKey<Block> LOGS = create("logs", Stream.of(WOODS)
            .flatMap(w -> Stream.of(w + "_log", w + "_wood", "stripped_" + w + "_log", "stripped_" + w + "_wood")));
    public static final TagKey<Block> LEAVES = create("leaves", Stream.concat(Stream.of(WOODS).map(w -> w + "_leaves"),
            Stream.of("azalea_leaves", "flowering_azalea_leaves")));
    public static final TagKey<Block> DIRT = create("dirt", Stream.of("dirt", "grass_block", "podzol", "coarse_dirt",
            "mycelium", "rooted_dirt", "moss_block", "mud", "muddy_mangrove_roots"));

    private BlockTags() {}

    /**
     * Members are fixed here in code; in the game a tag key holds only its name, and data packs
     * fill in the members.
     */
    private static TagKey<Block> create(String name, Stream<String> blockIds) {
        return new TagKey<>(ResourceLocation.withDefaultNamespace(name),
                blockIds.map(ResourceLocation::withDefaultNamespace).collect(Collectors.toSet()));
    }
}
