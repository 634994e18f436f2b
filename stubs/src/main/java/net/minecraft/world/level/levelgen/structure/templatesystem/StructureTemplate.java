// Stand-in for Minecraft's StructureTemplate: a block palette and positioned blocks read from structure NBT, placed into a level.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() { return size; }
    public List<StructureBlockInfo> blocks() { return blocks; }

    /** Reads the vanilla structure layout: "size" [x,y,z], "palette" [{Name, Properties}], "blocks" [{pos:[x,y,z], state, nbt}]. */
    public void load(CompoundTag tag) {
        blocks.clear();
        ListTag sizeList = tag.getList("size", Tag.TAG_INT);
        // Only "palette" is read here, not the "palettes" list or the "entities" that Minecraft's
        // template also loads.
        size = new Vec3i(sizeList.getInt(0), sizeList.getInt(1), sizeList.getInt(2));
        ListTag paletteList = tag.getList("palette", Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteList.size(); i++) palette.add(readState(paletteList.getCompound(i)));
        ListTag blockList = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag b = blockList.getCompound(i);
            ListTag pos = b.getList("pos", Tag.TAG_INT);
            int state = b.getInt("state");
            if (state < 0 || state >= palette.size()) continue;
            blocks.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), palette.get(state),
                    b.contains("nbt") ? b.getCompound("nbt") : null));
        }
    }

    /** Sets every block of the template at offset + its relative position; answers false for an empty template. */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        // Pivot, settings and random are ignored and each block's nbt is dropped, unlike
        // Minecraft, which rotates, mirrors, runs processors and loads block entity data.
        for (StructureBlockInfo info : blocks) level.setBlock(info.pos().offset(offset), info.state(), flags);
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState readState(CompoundTag entry) {
        ResourceLocation id = ResourceLocation.tryParse(entry.getString("Name"));
        Block block = BuiltInRegistries.BLOCK.get(id);
        BlockState state = block.defaultBlockState();
        CompoundTag props = entry.getCompound("Properties");
        for (String name : props.getAllKeys()) {
            Property property = block.getStateDefinition().getProperty(name);
            if (property == null) continue;
            Optional<Comparable> value = property.getValue(props.getString(name));
            if (value.isPresent()) state = state.setValue(property, value.get());
        }
        return state;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {}
}
