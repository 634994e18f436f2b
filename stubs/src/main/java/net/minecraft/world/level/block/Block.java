// Stand-in for Minecraft's Block: a block type with its properties, default state and a few plain traits.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every block here has newBlockEntity, which returns null by default, whereas Minecraft gives that
 * method only to blocks implementing EntityBlock. Properties keeps just four plain traits.
 */
public class Block implements ItemLike {
    private final Properties properties;
    private final StateDefinition stateDefinition;
    private BlockState defaultState;

    public Block(Properties properties, Property<?>... stateProperties) {
        this.properties = properties;
        this.stateDefinition = new StateDefinition(List.of(stateProperties));
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : stateProperties) values.put(p, p.getPossibleValues().iterator().next());
        this.defaultState = new BlockState(this, values);
    }

    protected final void registerDefaultState(BlockState state) { this.defaultState = state; }
    public BlockState defaultBlockState() { return defaultState; }
    public StateDefinition getStateDefinition() { return stateDefinition; }
    public boolean hasCollision() { return properties.collision; }
    public boolean isSolid() { return properties.solid; }
    public boolean isReplaceable() { return properties.replaceable; }
    public float defaultDestroyTime() { return properties.destroyTime; }

    /** The block entity this block keeps at a position, or null for blocks without one. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    @Override public Item asItem() { return BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this)); }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }

    /** Plain traits: collision (blocksMotion), solid, replaceable (canBeReplaced), destroy time (-1 = unbreakable). */
    public static final class Properties {
        boolean collision = true, solid = true, replaceable;
        float destroyTime = 1.5F;

        public static Properties of() { return new Properties(); }

        public Properties noCollission() { collision = false; solid = false; return this; }
        public Properties notSolid() { solid = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties strength(float destroyTime) { this.destroyTime = destroyTime; return this; }
    }
}
