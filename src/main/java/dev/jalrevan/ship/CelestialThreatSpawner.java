/*
 * Every 40 server ticks, spawns flying creatures around each overworld player who is not in
 * creative or spectator mode, stands at y 65 or higher and is outside every sanctuary. The
 * player's horizontal distance from the world origin picks a band from 4 (nearest) to 1
 * (farthest). Bands 1 and 2 get ambient aerwhales, band 1 also gets a rare zephyr, and bands 2 to
 * 4 get hostile flyers whose cooldown, cap and odds grow toward the centre. Each spawner keeps its
 * own last-spawn tick in the player's persistent data and places its creature 75 to 115 blocks
 * ahead of where the player faces. All of them go through spawnEntity, which reports whether the
 * entity joined the level.
 */
package dev.jalrevan.ship;

import dev.jalrevan.sanctuary.SanctuaryRegistry;

import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class CelestialThreatSpawner {

    private static final Random RANDOM = new Random();

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // The tick counter taken modulo 40 runs the scan once every 40 ticks; every cooldown below
        // is counted in the same server ticks.
        if (server == null || server.getTickCount() % 40 != 0) return;

        ServerLevel level = server.getLevel(Level.OVERWORLD);
        if (level == null) return;

        for (ServerPlayer player : level.players()) {
            if (player.isCreative() || player.isSpectator() || player.getY() < 65.0) continue;

            int x = (int) Math.floor(player.getX());
            int y = (int) Math.floor(player.getY());
            int z = (int) Math.floor(player.getZ());

            if (SanctuaryRegistry.isInsideAnySanctuary(x, y, z)) continue;

            // Distance in the x-z plane from floored coordinates: x 1200 and z 1600 give 2000,
            // which is past 1800 but within 2600, so band 2.
            double horizontalDistance = Math.sqrt((double) x * x + (double) z * z);
            int health = horizontalDistance <= 900.0 ? 4 : (horizontalDistance <= 1800.0 ? 3 : (horizontalDistance <= 2600.0 ? 2 : 1));
            // Band 1 players at y 190 or higher get nothing this tick, neither whale nor zephyr.
            if (health == 1 && y >= 190) continue;

            if (health == 1 || health == 2) {
                spawnAmbientAerwhales(level, player);
            }
            if (health == 1) {
                spawnZone1RareZephyr(level, player);
            }
            if (health >= 2) {
                spawnAerialThreats(level, player, health);
            }
        }
    }

    private void spawnAmbientAerwhales(ServerLevel level, ServerPlayer player) {
        CompoundTag tags = player.getPersistentData();
        long lastSpawn = tags.getLong("last_fauna_spawn_tick");
        long currentTick = level.getServer().getTickCount();
        // A missing key reads as 0, so a player without the tag gets no whale in the server's
        // first 2400 ticks. A stored tick larger than the current count, which the counter
        // starting again from zero can produce, does not block.
        if (currentTick >= lastSpawn && currentTick - lastSpawn < 2400) return;

        AABB checkBox = new AABB(player.getX() - 90, player.getY() - 40, player.getZ() - 90, player.getX() + 90, player.getY() + 40, player.getZ() + 90);
        // Substring match on the full namespaced id: any type whose id contains aerwhale, within
        // 90 blocks sideways and 40 up or down, stops the spawn.
        List<Entity> existing = level.getEntities((Entity) null, checkBox, e -> {
            if (e == null) return false;
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
            return id.toString().contains("aerwhale");
        });
        if (!existing.isEmpty()) return;

        // A 40 percent roll. A failed roll leaves the cooldown untouched, so the next try comes 40
        // ticks later.
        if (RANDOM.nextDouble() > 0.40) return;

        // Stamped before the position is checked, so a blocked spot still starts the 2400-tick
        // wait.
        tags.putLong("last_fauna_spawn_tick", currentTick);

        // (-sin, cos) of the yaw is the direction the player faces, so yaw 0 puts the point
        // boxDepth blocks toward +z. The lateral step runs along the perpendicular: at yaw 0, a
        // latOffset of 10 moves x by -10.
        double rad = Math.toRadians(player.getYRot());
        double boxDepth = 85.0 + RANDOM.nextDouble() * 30.0;
        double latOffset = (RANDOM.nextDouble() - 0.5) * 30.0;

        double targetX = player.getX() - Math.sin(rad) * boxDepth;
        double targetZ = player.getZ() + Math.cos(rad) * boxDepth;

        targetX -= Math.cos(rad) * latOffset;
        targetZ -= Math.sin(rad) * latOffset;

        int spawnX = (int) Math.floor(targetX);
        int spawnZ = (int) Math.floor(targetZ);
        // nextInt(15) gives 0 to 14, so the height runs from 5 below to 9 above the player,
        // clamped to 120..235; a player at y 100 still gets 120.
        int spawnY = Math.min(235, Math.max(120, (int) player.getY() + RANDOM.nextInt(15) - 5));

        BlockPos pos = new BlockPos(spawnX, spawnY, spawnZ);
        // Needs air at the spawn block and two blocks above it; the block in between is not
        // checked.
        if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above(2)).isAir()) return;

        spawnEntity(level, "aether:aerwhale", spawnX, spawnY, spawnZ);
    }

    private void spawnAerialThreats(ServerLevel level, ServerPlayer player, int health) {
        if (health <= 1) return;

        CompoundTag tags = player.getPersistentData();
        long lastSpawn = tags.getLong("last_threat_spawn_tick");
        long currentTick = level.getServer().getTickCount();

        // The cooldown shrinks toward the centre: 1500 ticks in band 2, 400 in band 3, 300 in band
        // 4.
        long cooldown = health == 2 ? 1500L : (health == 3 ? 400L : 300L);
        if (currentTick >= lastSpawn && currentTick - lastSpawn < cooldown) return;

        AABB checkBox = new AABB(player.getX() - 80, player.getY() - 40, player.getZ() - 80, player.getX() + 80, player.getY() + 40, player.getZ() + 80);
        // Counts flyers already within 80 blocks sideways and 40 vertically, as matched by
        // isHostileFlyer; the caps are 1, 3 and 5 for bands 2, 3 and 4.
        List<Entity> aerialEnemies = level.getEntities((Entity) null, checkBox, e -> isHostileFlyer(e));
        
        int maxEnemies = health == 2 ? 1 : (health == 3 ? 3 : 5);
        if (aerialEnemies.size() >= maxEnemies) return;

        // The chance per check, once cooldown and cap allow it: 25, 65 or 75 percent.
        double chanceMultiplier = health == 2 ? 0.25 : (health == 3 ? 0.65 : 0.75);
        if (RANDOM.nextDouble() > chanceMultiplier) return;

        // Stamped only after every gate passes, and no air check follows, so each stamp goes with
        // a spawn attempt.
        tags.putLong("last_threat_spawn_tick", currentTick);

        double rad = Math.toRadians(player.getYRot());
        double boxDepth = 75.0 + RANDOM.nextDouble() * 30.0;
        double latOffset = (RANDOM.nextDouble() - 0.5) * 25.0;

        double targetX = player.getX() - Math.sin(rad) * boxDepth;
        double targetZ = player.getZ() + Math.cos(rad) * boxDepth;

        targetX -= Math.cos(rad) * latOffset;
        targetZ -= Math.sin(rad) * latOffset;

        int spawnX = (int) Math.floor(targetX);
        int spawnZ = (int) Math.floor(targetZ);
        // Height from 5 below to 9 above the player, clamped to 70..240.
        int spawnY = Math.min(240, Math.max(70, (int) player.getY() + RANDOM.nextInt(15) - 5));

        switch (health) {
            case 4 -> { // Ancient Core: Endgame Phoenix & Flying Kraken
                // One roll splits the pick: below 0.35 phoenix, below 0.65 moth, below 0.85 naga,
                // otherwise kraken, which is 35, 30, 20 and 15 percent. Phoenix and moth go 4
                // blocks above the rolled height, and only naga and kraken send a message.
                double typeChance = RANDOM.nextDouble();
                if (typeChance < 0.35) {
                    spawnEntity(level, "luminous_beasts:phoenix", spawnX, spawnY + 4, spawnZ);
                } else if (typeChance < 0.65) {
                    spawnEntity(level, "luminous_beasts:albino_luminous_moth", spawnX, spawnY + 4, spawnZ);
                } else if (typeChance < 0.85) {
                    if (spawnEntity(level, "mowziesmobs:naga", spawnX, spawnY, spawnZ))
                        player.sendSystemMessage(Component.literal("\u00a74\ud83d\udc0d [Ancient Core] A winged Naga serpent strikes from above!"));
                } else {
                    if (spawnEntity(level, "antarchy:kraken", spawnX, spawnY, spawnZ))
                        player.sendSystemMessage(Component.literal("\u00a74\ud83e\udd91 [Ancient Core] A Flying Kraken emerges from the abyss!"));
                }
            }
            case 3 -> { // War Front: High-tier flyer pack
                // Same split: storm phoenix 35, cloud sharks 30, phoenix 20 and albino moth 15
                // percent.
                double typeChance = RANDOM.nextDouble();
                if (typeChance < 0.35) {
                    if (spawnEntity(level, "luminous_beasts:wind_phoenix", spawnX, spawnY + 4, spawnZ))
                        player.sendSystemMessage(Component.literal("\u00a76\ud83c\udf2a\ufe0f [War Front] A Storm Phoenix cleaves through the mist!"));
                } else if (typeChance < 0.65) {
                        // On a coin flip a second shark goes 4 blocks over on x and z and 2 up;
                        // the message depends only on whether the first one spawned.
                        boolean spawned = spawnEntity(level, "antarchy:cloud_shark", spawnX, spawnY, spawnZ);
                        if (RANDOM.nextDouble() < 0.5) {
                            spawnEntity(level, "antarchy:cloud_shark", spawnX + 4, spawnY + 2, spawnZ + 4);
                        }
                        if (spawned) player.sendSystemMessage(Component.literal("\u00a76\ud83e\udd88 [War Front] A pack of Cloud Sharks circles your vessel!"));
                } else if (typeChance < 0.85) {
                    spawnEntity(level, "luminous_beasts:phoenix", spawnX, spawnY + 4, spawnZ);
                } else {
                    spawnEntity(level, "luminous_beasts:albino_luminous_moth", spawnX, spawnY + 4, spawnZ);
                }
            }
            case 2 -> { // Corsairs: Lower tier flyers
                // Zephyr slot 35 percent, cloud shark 30, luminous moth 20, baby wind phoenix 15.
                double typeChance = RANDOM.nextDouble();
                if (typeChance < 0.35) {
                    // Solitary Zephyr (only if none within 95 blocks)
                    if (countNearbyZephyrs(level, player, 95.0) == 0) {
                        if (spawnEntity(level, "aether:zephyr", spawnX, spawnY, spawnZ))
                            player.sendSystemMessage(Component.literal("\u00a7b\u2601\ufe0f [Corsaires] Un Z\u00e9phyr des temp\u00eates approche \u00e0 contrevent !"));
                    } else {
                        // Fallback if a Zephyr is already present
                        spawnEntity(level, "luminous_beasts:luminous_moth", spawnX, spawnY, spawnZ);
                    }
                } else if (typeChance < 0.65) {
                    if (spawnEntity(level, "antarchy:cloud_shark", spawnX, spawnY, spawnZ))
                        player.sendSystemMessage(Component.literal("\u00a7b\ud83e\udd88 [Corsaires] A solitary Cloud Shark breaches the clouds ahead!"));
                } else if (typeChance < 0.85) {
                    if (spawnEntity(level, "luminous_beasts:luminous_moth", spawnX, spawnY, spawnZ))
                        player.sendSystemMessage(Component.literal("\u00a7e\ud83e\udd8b [Corsaires] Un Papillon des Corsaires fend la brume !"));
                } else {
                    spawnEntity(level, "luminous_beasts:baby_wind_phoenix", spawnX, spawnY + 4, spawnZ);
                }
            }
            case 1 -> {
                // Handled by spawnZone1RareZephyr
            }
        }
    }

    private void spawnZone1RareZephyr(ServerLevel level, ServerPlayer player) {
        CompoundTag tags = player.getPersistentData();
        long lastSpawn = tags.getLong("last_z1_zephyr_tick");
        long currentTick = level.getServer().getTickCount();

        // Spawn cooldown of 3600 ticks
        if (currentTick >= lastSpawn && currentTick - lastSpawn < 3600L) return;

        // Ensure no Zephyr is present in the area
        if (countNearbyZephyrs(level, player, 110.0) > 0) return;

        // 20% chance per check
        if (RANDOM.nextDouble() > 0.20) return;

        // Stamped before the air check, so a failed placement still costs the full 3600 ticks.
        tags.putLong("last_z1_zephyr_tick", currentTick);

        double rad = Math.toRadians(player.getYRot());
        double boxDepth = 80.0 + RANDOM.nextDouble() * 30.0;
        double latOffset = (RANDOM.nextDouble() - 0.5) * 25.0;

        double targetX = player.getX() - Math.sin(rad) * boxDepth;
        double targetZ = player.getZ() + Math.cos(rad) * boxDepth;

        targetX -= Math.cos(rad) * latOffset;
        targetZ -= Math.sin(rad) * latOffset;

        int spawnX = (int) Math.floor(targetX);
        int spawnZ = (int) Math.floor(targetZ);
        // nextInt(10) gives 0 to 9, so the zephyr appears from level with the player to 9 above,
        // clamped to 120..185.
        int spawnY = Math.min(185, Math.max(120, (int) player.getY() + RANDOM.nextInt(10)));

        BlockPos pos = new BlockPos(spawnX, spawnY, spawnZ);
        if (level.getBlockState(pos).isAir() && spawnEntity(level, "aether:zephyr", spawnX, spawnY, spawnZ)) {
            player.sendSystemMessage(Component.literal("\u00a7b\u2601\ufe0f [Mer d'\u00c9meraude] Un Z\u00e9phyr solitaire flotte paisiblement dans la brume..."));
        }
    }

    /**
     * Counts entities whose namespaced id contains zephyr in a box that reaches radius blocks on x
     * and z and 50 up or down; radius 95 spans 190 blocks across.
     */
    private static int countNearbyZephyrs(ServerLevel level, ServerPlayer player, double radius) {
        AABB box = new AABB(player.getX() - radius, player.getY() - 50, player.getZ() - radius, player.getX() + radius, player.getY() + 50, player.getZ() + radius);
        List<Entity> zephyrs = level.getEntities((Entity) null, box, e -> {
            if (e == null) return false;
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
            return id.toString().contains("zephyr");
        });
        return zephyrs.size();
    }

    /**
     * Tests the whole namespaced id, namespace included. moth matches both luminous_moth and
     * albino_luminous_moth, and phoenix matches every phoenix variant spawned above.
     */
    private static boolean isHostileFlyer(Entity entity) {
        if (entity == null) return false;
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        String path = id.toString();
        return path.contains("cloud_shark") ||
                path.contains("nightmare") ||
                path.contains("kraken") ||
                path.contains("phoenix") ||
                path.contains("naga") ||
                path.contains("moth") ||
                path.contains("zephyr");
    }

    private static boolean spawnEntity(ServerLevel level, String entityTypeId, double x, double y, double z) {
        ResourceLocation rl = ResourceLocation.parse(entityTypeId);
        // An unregistered id spawns nothing and raises no error; the answer says whether the entity joined.
        Optional<EntityType<?>> opt = BuiltInRegistries.ENTITY_TYPE.getOptional(rl);
        if (opt.isPresent()) {
            EntityType<?> type = opt.get();
            Entity entity = type.create(level);
            if (entity != null) {
                // Callers pass whole block coordinates; adding 0.5 on x and z centres the entity
                // in its block.
                entity.setPos(x + 0.5, y, z + 0.5);
                return level.addFreshEntity(entity);
            }
        }
        return false;
    }
}
