// Stand-in for Minecraft's Level: one dimension's blocks (sparse map, unset = air), block entities, entities, time and border.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import java.util.*;
import java.util.function.Predicate;

/**
 * Keeps one dimension in memory, counts every position inside the build height as loaded, and
 * gives one biome for all positions. Unlike Minecraft, setBlock ignores its flags and sends no
 * neighbour or client updates, and destroyBlock never drops items. playSound does nothing. Each
 * level holds its own GameRules, where Minecraft shares the server's. clip tests whole block cells
 * and ignores fluids rather than using shapes. getNearestPlayer also counts spectators and
 * creative players, which Minecraft's skips.
 */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    private static final HolderLookup.Provider REGISTRY_ACCESS = new HolderLookup.Provider() {};

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final GameRules ownRules = new GameRules();
    private final Scoreboard ownScoreboard = new Scoreboard();
    private final DamageSources damageSources = new DamageSources();
    private final Holder<Biome> biome;
    private final int minBuildHeight, height;
    private final Long fixedTime;
    private long gameTime, dayTime;
    private boolean thundering;
    private final BlockPos sharedSpawn = new BlockPos(0, 64, 0);

    /** A level of the given dimension: build heights -64..320 for the overworld, 0..256 elsewhere, one biome. */
    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this(dimension, clientSide, dimension.equals(OVERWORLD) ? -64 : 0, dimension.equals(OVERWORLD) ? 384 : 256,
                dimension.equals(NETHER) ? "nether_wastes" : dimension.equals(END) ? "the_end" : "plains", null);
    }

    /** @param biomeId biome id ("plains" or "ns:path"); @param fixedTime time of day this level always shows, or null */
    protected Level(ResourceKey<Level> dimension, boolean clientSide, int minBuildHeight, int height, String biomeId, Long fixedTime) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
        this.fixedTime = fixedTime;
        this.biome = new Holder.Reference<>(ResourceKey.create(Registries.BIOME, ResourceLocation.parse(biomeId)), new Biome());
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public MinecraftServer getServer() { return null; }
    public RandomSource getRandom() { return random; }
    public GameRules getGameRules() { return ownRules; }
    public Scoreboard getScoreboard() { return ownScoreboard; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public HolderLookup.Provider registryAccess() { return REGISTRY_ACCESS; }
    public DamageSources damageSources() { return damageSources; }
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    /** Lookup over the built-in registry the key names (block, item, entity_type); empty for any other. */
    @SuppressWarnings("unchecked")
    public <T> HolderLookup.RegistryLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        Registry<?> registry = switch (registryKey.location().toString()) {
            case "minecraft:block" -> BuiltInRegistries.BLOCK;
            case "minecraft:item" -> BuiltInRegistries.ITEM;
            case "minecraft:entity_type" -> BuiltInRegistries.ENTITY_TYPE;
            default -> null;
        };
        return registry == null ? key -> Optional.empty() : HolderLookup.of((Registry<T>) registry);
    }
    public BlockPos getSharedSpawnPos() { return sharedSpawn; }

    public int getMaxBuildHeight() { return minBuildHeight + height; }
    public int getHeight() { return height; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < minBuildHeight || pos.getY() >= getMaxBuildHeight(); }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    public boolean hasChunkAt(BlockPos pos) { return isLoaded(pos); }
    public LevelChunk getChunk(int chunkX, int chunkZ) { return new LevelChunk(this, chunkX, chunkZ); }

    // --- blocks
    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    /** Sets the block; a block entity follows the block (created for chests and barrels, dropped when the block changes). */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(key);
        else blocks.put(key, state);
        BlockEntity be = blockEntities.get(key);
        if (be != null && old.getBlock() != state.getBlock()) {
            be.setRemoved();
            blockEntities.remove(key);
            be = null;
        }
        if (be != null) be.setBlockState(state);
        else {
            BlockEntity created = state.getBlock().newBlockEntity(key, state);
            if (created != null) setBlockEntity(created);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    /** Sets air; no drops are made here. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        return !getBlockState(pos).isAir() && setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        blockEntities.put(be.getBlockPos(), be);
    }

    /** Host/stand-in use: all block entities of this level by position (read only). */
    public Map<BlockPos, BlockEntity> blockEntitiesView() { return Collections.unmodifiableMap(blockEntities); }

    /** Walks the ray block by block and answers the first face of a block in the way (blocks without collision are passed). */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - from.x : from.x - x) * tdx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - from.y : from.y - y) * tdy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - from.z : from.z - z) * tdz;
        double t = 0;
        Direction face = Direction.UP;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            boolean hits = ctx.block() == ClipContext.Block.COLLIDER ? state.blocksMotion() : !state.isAir();
            if (hits) {
                return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), face, pos, false);
            }
            if (tx <= ty && tx <= tz) { t = tx; x += sx; tx += tdx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { t = ty; y += sy; ty += tdy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; z += sz; tz += tdz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        Direction missFace = Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.WEST : Direction.EAST)
                : Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? Direction.DOWN : Direction.UP) : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to.x, to.y, to.z));
    }

    // --- entities (queries skip removed entities)
    /** Adds the entity to this level after posting EntityJoinLevelEvent (a cancelled event keeps it out, answering false). */
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return true;
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    /** Host use: plain removal (a player changing level). */
    public void removeEntity(Entity entity) { if (entities.remove(entity)) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this)); }

    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved()) out.add(e);
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities())
            if (e != except && e.getBoundingBox().intersects(box) && predicate.test(e)) out.add(e);
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(EntityType<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities())
            if (e.getType() == type && e.getBoundingBox().intersects(box) && predicate.test((T) e)) out.add((T) e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities())
            if (cls.isInstance(e) && e.getBoundingBox().intersects(box) && predicate.test(cls.cast(e))) out.add(cls.cast(e));
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) { return getEntitiesOfClass(cls, box, e -> true); }

    public List<? extends Player> players() { return getEntitiesOfClass(Player.class, AABB.INFINITE); }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public Entity getEntity(int id) {
        for (Entity e : getAllEntities()) if (e.getId() == id) return e;
        return null;
    }

    /** The nearest player within maxDistance (negative = any distance), or null. */
    public Player getNearestPlayer(Entity from, double maxDistance) {
        Player best = null;
        double bestSq = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player p : players()) {
            double d = p.position().distanceToSqr(from.position());
            if (d <= bestSq) { best = p; bestSq = d; }
        }
        return best;
    }

    // --- time and weather
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return fixedTime != null ? fixedTime : dayTime; }
    public boolean isDay() { return getDayTime() % 24000L < 12000L; }
    public boolean isThundering() { return thundering; }

    /** Host use, once per server tick: advances game time and time of day, ticks each entity (players too), forgets removed ones. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved() || e.level() != this || isClientSide()) continue;
            // NeoForge's entity tick events around each entity's tick; a cancelled Pre skips it.
            var pre = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Pre(e));
            if (pre.isCanceled()) continue;
            e.tick();
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Post(e));
        }
        for (Entity e : new ArrayList<>(entities)) if (e.isRemoved()) removeEntity(e);
    }

    // --- sound: no-ops
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.location() + "]"; }
}
