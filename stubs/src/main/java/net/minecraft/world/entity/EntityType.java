// Stand-in for Minecraft's EntityType: a factory with a size, registered under its id; constants for the ids the mod names.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.windcharge.BreezeWindCharge;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<EndCrystal> END_CRYSTAL = register("end_crystal", EndCrystal::new, 2.0F, 2.0F);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, 0.5F, 0.5F);
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket", FireworkRocketEntity::new, 0.25F, 0.25F);
    public static final EntityType<BreezeWindCharge> BREEZE_WIND_CHARGE = register("breeze_wind_charge", BreezeWindCharge::new, 0.3125F, 0.3125F);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, 0.5F, 1.975F);
    public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame", ItemFrame::new, 0.5F, 0.5F);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, 0.6F, 1.95F);
    public static final EntityType<Pig> PIG = register("pig", Pig::new, 0.9F, 0.9F);
    public static final EntityType<Phantom> PHANTOM = register("phantom", Phantom::new, 0.9F, 0.5F);
    public static final EntityType<Pillager> PILLAGER = register("pillager", Pillager::new, 0.6F, 1.95F);
    /** Players are built by the server with their profile: create() answers null, as in the game (summon refuses it). */
    public static final EntityType<Player> PLAYER = register("player", (type, level) -> null, 0.6F, 1.8F);

    // Hostile mobs the mod names by id.
    public static final EntityType<Monster> ZOMBIE = monster("zombie", 0.6F, 1.95F);
    public static final EntityType<Monster> SKELETON = monster("skeleton", 0.6F, 1.99F);
    public static final EntityType<Monster> SPIDER = monster("spider", 1.4F, 0.9F);
    public static final EntityType<Monster> CAVE_SPIDER = monster("cave_spider", 0.7F, 0.5F);
    public static final EntityType<Monster> BOGGED = monster("bogged", 0.6F, 1.99F);
    public static final EntityType<Monster> STRAY = monster("stray", 0.6F, 1.99F);
    public static final EntityType<Monster> HUSK = monster("husk", 0.6F, 1.95F);
    public static final EntityType<Monster> WITCH = monster("witch", 0.6F, 1.95F);
    public static final EntityType<Monster> VINDICATOR = monster("vindicator", 0.6F, 1.95F);
    public static final EntityType<Monster> EVOKER = monster("evoker", 0.6F, 1.95F);
    public static final EntityType<Monster> RAVAGER = monster("ravager", 1.95F, 2.2F);
    public static final EntityType<Monster> WITHER_SKELETON = monster("wither_skeleton", 0.7F, 2.4F);
    public static final EntityType<Monster> PIGLIN_BRUTE = monster("piglin_brute", 0.6F, 1.95F);
    public static final EntityType<Monster> WARDEN = monster("warden", 0.9F, 2.9F);
    // Passive animals the mod names by id.
    public static final EntityType<PathfinderMob> CHICKEN = animal("chicken", 0.4F, 0.7F);
    public static final EntityType<PathfinderMob> RABBIT = animal("rabbit", 0.4F, 0.5F);
    public static final EntityType<PathfinderMob> SHEEP = animal("sheep", 0.9F, 1.3F);
    public static final EntityType<PathfinderMob> COW = animal("cow", 0.9F, 1.4F);
    public static final EntityType<PathfinderMob> FOX = animal("fox", 0.6F, 0.7F);
    public static final EntityType<PathfinderMob> FROG = animal("frog", 0.5F, 0.5F);
    public static final EntityType<PathfinderMob> PARROT = animal("parrot", 0.5F, 0.9F);
    public static final EntityType<PathfinderMob> BAT = animal("bat", 0.5F, 0.9F);
    public static final EntityType<PathfinderMob> ALLAY = animal("allay", 0.35F, 0.6F);
    public static final EntityType<PathfinderMob> CAT = animal("cat", 0.6F, 0.7F);
    public static final EntityType<PathfinderMob> ARMADILLO = animal("armadillo", 0.7F, 0.65F);

    private final EntityFactory<T> factory;
    private final float width, height;
    private int clientTrackingRange = 8;
    private String descriptionId;

    /** A plain entry (another mod's entity): ordinary mob size. */
    public EntityType(EntityFactory<T> factory) {
        this(factory, 0.6F, 1.8F);
    }

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float width, float height) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(id), new EntityType<>(factory, width, height));
    }

    /**
     * Every type made here creates a plain Monster, so a zombie, skeleton or warden from this stub
     * is none of the subclasses the game builds for that id (Zombie, Skeleton and so on), and
     * instanceof checks on those classes fail.
     */
    private static EntityType<Monster> monster(String id, float width, float height) {
        return register(id, Monster::new, width, height);
    }

    /**
     * Types made here create a plain PathfinderMob, where the game builds each id's own class
     * (Chicken, Cow, Fox and so on).
     */
    private static EntityType<PathfinderMob> animal(String id, float width, float height) {
        return register(id, PathfinderMob::new, width, height);
    }

    /** A new instance in the level (not yet added to it); null only for the player type. */
    public T create(Level level) {
        return factory.create(this, level);
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
            descriptionId = id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
        }
        return descriptionId;
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "EntityType[unregistered]" : id.toString();
    }
}
