// Stand-in for Minecraft's Entity: position, rotation, motion, tags, persistent data and flags kept as plain state.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData = new CompoundTag();
    private Component customName;
    private boolean customNameVisible, noGravity, invulnerable, glowing, shiftKeyDown, onGround;
    private boolean removed;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    public int tickCount;
    public float fallDistance;
    public float yRotO, xRotO;
    /** Motion changed from outside: the game sends it to clients (no effect here). */
    public boolean hurtMarked, hasImpulse;
    /** Client rendering hint. */
    public boolean noCulling;
    private int remainingFireTicks, ticksFrozen;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    /** Host use: changes the level field only. */
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }

    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public HolderLookup.Provider registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }

    // --- position and motion
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    /**
     * Only the fields change; the game's setPos also moves the bounding box and chunk tracking.
     */
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }
    public void moveTo(Vec3 pos) { setPos(pos); }
    /**
     * Same as setPos here; the game's teleportTo also carries passengers along.
     */
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }
    /**
     * Always false here, as nothing sets the flag; the game sets it from collisions while moving.
     */
    public boolean onGround() { return onGround; }

    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public AABB getBoundingBox() {
        double hw = getBbWidth() / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + getBbHeight(), z + hw);
    }
    /**
     * A fixed 0.85 of the type's height, so a 1.8-tall player gets 1.53; the game takes eye height
     * from each type's dimensions, 1.62 for a standing player.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    /**
     * partialTick is ignored here; the game interpolates between the last and the current tick.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public Vec3 getLookAngle() { return getViewVector(1.0F); }
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }
    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    /**
     * Empty here; the size stays fixed by the type, while the game recomputes it for the current
     * pose.
     */
    public void refreshDimensions() {}
    public void resetFallDistance() { fallDistance = 0; }

    // --- tags, data, names
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public Set<String> getTags() { return tags; }
    public CompoundTag getPersistentData() { return persistentData; }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }
    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { this.customName = name; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public String getScoreboardName() { return getStringUUID(); }
    public Scoreboard getScoreboard() { return level.getScoreboard(); }
    public PlayerTeam getTeam() { return getScoreboard().getPlayersTeam(getScoreboardName()); }

    // --- flags
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    /**
     * Reads the shift key here; the game answers from the crouching pose.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean keyDown) { this.shiftKeyDown = keyDown; }
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public void clearFire() { remainingFireTicks = 0; }
    public int getTicksFrozen() { return ticksFrozen; }
    public boolean isSpectator() { return false; }

    // --- life
    /** One game tick of this entity (the level's tick calls it). */
    public void tick() { tickCount++; }
    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public void discard() { removed = true; stopRiding(); ejectPassengers(); }
    public void kill() { discard(); }
    public boolean hurt(DamageSource source, float amount) { return false; }

    // --- riding
    public Entity getVehicle() { return vehicle; }
    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }
    public void ejectPassengers() {
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
    }

    /** Entities other than server players ignore messages. */
    public void sendSystemMessage(Component message) {}

    // --- sound (no-op)
    public void playSound(SoundEvent sound, float volume, float pitch) {}

    // --- saved data
    /** Reads saved entity data (a summon command's NBT, a player data file): position, UUID, tags, NeoForge data, flags. */
    public void load(CompoundTag tag) {
        // Motion, rotation, fire, fall distance, custom name and other keys the game reads are
        // skipped, so those fields keep their values.
        if (tag.contains("Pos", Tag.TAG_LIST)) {
            ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
            setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        }
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("Tags", Tag.TAG_LIST)) {
            tags.clear();
            ListTag tagList = tag.getList("Tags", Tag.TAG_STRING);
            for (int i = 0; i < tagList.size(); i++) tags.add(tagList.getString(i));
        }
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND)) persistentData = tag.getCompound("NeoForgeData").copy();
        if (tag.contains("NoGravity")) noGravity = tag.getBoolean("NoGravity");
        if (tag.contains("Invulnerable")) invulnerable = tag.getBoolean("Invulnerable");
        if (tag.contains("Glowing")) glowing = tag.getBoolean("Glowing");
    }

    /** Writes what load reads: position, UUID, tags, NeoForge data, flags. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        for (double d : new double[] {x, y, z}) pos.add(net.minecraft.nbt.DoubleTag.valueOf(d));
        tag.put("Pos", pos);
        tag.putUUID("UUID", uuid);
        ListTag tagList = new ListTag();
        for (String t : tags) tagList.add(net.minecraft.nbt.StringTag.valueOf(t));
        tag.put("Tags", tagList);
        tag.put("NeoForgeData", persistentData.copy());
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putBoolean("Glowing", glowing);
        return tag;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", " + BuiltInRegistries.ENTITY_TYPE.getKey(type)
                + " x=" + String.format(Locale.ROOT, "%.2f", x) + ", y=" + String.format(Locale.ROOT, "%.2f", y)
                + ", z=" + String.format(Locale.ROOT, "%.2f", z) + "]";
    }
}
