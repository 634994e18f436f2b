/*
 * Every 200 ticks, tries to add at most one pigeon near each overworld player who stands between
 * block y 50 and 250 in a terrestrial zone numbered below 3. Players who already have three or
 * more pigeons around them are skipped. For the rest, up to six random points are probed for a
 * grass or dirt block with air above it. Nothing happens when the envelope:pigeon entity type is
 * not registered.
 */
package dev.jalrevan.sanctuary;

import dev.jalrevan.island.TerrestrialZoneSpawner;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Spawns pigeons on grass or dirt close to players on the lower terrestrial
 * zones, capped per area.
 */
public class SanctuaryPigeonEcosystem {
    private static final int CHECK_INTERVAL = 200;
    private static final int MAX_PIGEONS_NEARBY = 3;
    private static final int SPAWN_RADIUS = 26;
    private static final Random RANDOM = new Random();

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null || server.getTickCount() % CHECK_INTERVAL != 0) return;

        ServerLevel level = server.getLevel(Level.OVERWORLD);
        if (level == null) return;

        ResourceLocation pigeonId = ResourceLocation.fromNamespaceAndPath("envelope", "pigeon");
        var optionalPigeon = BuiltInRegistries.ENTITY_TYPE.getOptional(pigeonId);
        if (optionalPigeon.isEmpty()) return;
        EntityType<?> pigeonType = optionalPigeon.get();

        for (ServerPlayer player : level.players()) {
            BlockPos pos = player.blockPosition();
            if (pos.getY() < 50 || pos.getY() > 250) continue;
            if (TerrestrialZoneSpawner.resolveZone(player.getX(), player.getZ(), player.getY()) >= 3) continue;

            // The count box spans 26 blocks each way horizontally and 12 vertically. A candidate
            // point is at most 26 blocks off on each axis and at most 7 blocks above the player,
            // so a new pigeon lands inside this box and counts toward the cap on the next check.
            int nearby = level.getEntities(pigeonType, new AABB(
                pos.getX() - SPAWN_RADIUS, pos.getY() - 12, pos.getZ() - SPAWN_RADIUS,
                pos.getX() + SPAWN_RADIUS, pos.getY() + 12, pos.getZ() + SPAWN_RADIUS
            ), entity -> true).size();
            if (nearby >= MAX_PIGEONS_NEARBY) continue;

            boolean spawned = false;
            for (int attempt = 0; attempt < 6; attempt++) {
                double angle = RANDOM.nextDouble() * Math.PI * 2.0;
                // The distance falls between 10 and 26 blocks. For example, an angle of 0 and a
                // draw of 0.5 place the point 18 blocks in the positive x direction from the
                // player.
                double dist = 10.0 + RANDOM.nextDouble() * 16.0;
                int x = (int)Math.floor(pos.getX() + Math.cos(angle) * dist);
                int z = (int)Math.floor(pos.getZ() + Math.sin(angle) * dist);
                // Scans 15 heights top down, from 6 above to 8 below the player. It uses the
                // highest grass or dirt block that has air above it.
                for (int y = player.getBlockY() + 6; y >= player.getBlockY() - 8; y--) {
                    BlockPos surface = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(surface);
                    if (!state.is(Blocks.GRASS_BLOCK) && !state.is(Blocks.DIRT)) continue;
                    BlockPos spawnPos = surface.above();
                    if (!level.getBlockState(spawnPos).isAir()) continue;
                    Entity pigeon = pigeonType.create(level);
                    // A failed create moves on to the next height rather than to the next attempt.
                    if (pigeon == null) continue;
                    pigeon.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
                    level.addFreshEntity(pigeon);
                    spawned = true;
                    break;
                }
                if (spawned) break;
            }
        }
    }
}
