/*
 * Registers /cleanglue and removes glue-like entities near the calling player whose bounding box
 * overlaps no non-air block. The command path checks for a player and calls
 * cleanOrphanGluesAround. It then frames the count in chat and plays a break sound when anything
 * was removed. cleanOrphanGluesAround is public, works for any given player and returns how many
 * entities it discarded.
 */
package dev.jalrevan.ship;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OrphanGlueCleaner {
    private static final Logger LOGGER = LogManager.getLogger("OrphanGlueCleaner");

    @SubscribeEvent
    public void onRegisterCommands(final RegisterCommandsEvent event) {
        // Without an argument the radius is 64; Brigadier rejects values outside 16 to 128 before
        // executeCleanup runs.
        event.getDispatcher().register(
            Commands.literal("cleanglue")
                .executes(ctx -> executeCleanup(ctx.getSource(), 64))
                .then(Commands.argument("radius", IntegerArgumentType.integer(16, 128))
                    .executes(ctx -> executeCleanup(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius"))))
        );
    }

    private static int executeCleanup(CommandSourceStack source, int radius) {
        ServerPlayer player = source.getPlayer();
        // Sources without a player, such as the console, get no message and a result of 0.
        if (player == null) return 0;

        int count = cleanOrphanGluesAround(player, radius);
        player.displayClientMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"), false);
        if (count > 0) {
            player.displayClientMessage(Component.literal("§a🧹 Cleanup complete: §b" + count + " ghost glue zone(s) §acleared (radius " + radius + "m) !"), false);
            player.playNotifySound(SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 1.0F, 1.2F);
        } else {
            player.displayClientMessage(Component.literal("§e✨ No orphaned glue detected in a radius of " + radius + "m."), false);
        }
        player.displayClientMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"), false);
        // The command result equals the number of entities removed.
        return count;
    }

    public static int cleanOrphanGluesAround(ServerPlayer player, int radius) {
        // A null player clears nothing.
        if (player == null) return 0;

        ServerLevel level = player.serverLevel();
        double cx = player.getX();
        double cy = player.getY();
        double cz = player.getZ();

        // Search around the player for Create glue or diagram entities
        AABB searchBox = new AABB(cx - radius, Math.max(-64, cy - 40), cz - radius,
                                  cx + radius, Math.min(320, cy + 40), cz + radius);

        // Matches by substring anywhere in the full registry id, so every entity type from any
        // namespace whose id contains one of these words is included. Dead entities are left out.
        List<Entity> entities = level.getEntities((Entity) null, searchBox, e -> {
            if (e == null || !e.isAlive()) return false;
            String key = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
            return (key.contains("super_glue") || key.contains("honey_glue") || key.contains("contraption_diagram"));
        });

        int orphansCleared = 0;
        // One mutable position is reused for every block lookup across all entities.
        BlockPos.MutableBlockPos mutPos = new BlockPos.MutableBlockPos();

        for (Entity glue : entities) {
            // Check if the bounding box still contains at least one non-air block
            AABB box = glue.getBoundingBox();
            // floor and ceil minus one with the inclusive loops skip the layer at an integral max
            // face. A box from x 10.0 to 12.0 checks columns 10 and 11.
            int x1 = (int) Math.floor(box.minX);
            int x2 = (int) Math.ceil(box.maxX) - 1;
            int y1 = (int) Math.floor(box.minY);
            int y2 = (int) Math.ceil(box.maxY) - 1;
            int z1 = (int) Math.floor(box.minZ);
            int z2 = (int) Math.ceil(box.maxZ) - 1;

            boolean attached = false;
            // A box of zero width at an integral coordinate, such as minX = maxX = 10.0, gives x2
            // = 9. No block is then checked and the entity counts as orphaned. The loops stop at
            // the first non-air block found.
            for (int gx = x1; gx <= x2 && !attached; ++gx) {
                for (int gy = y1; gy <= y2 && !attached; ++gy) {
                    for (int gz = z1; gz <= z2 && !attached; ++gz) {
                        mutPos.set(gx, gy, gz);
                        // A glue is considered attached if it overlaps any non-air block
                        if (!level.getBlockState(mutPos).isAir()) {
                            attached = true;
                        }
                    }
                }
            }

            // Not attached to any block: it is an orphan
            if (!attached) {
                // discard removes the entity directly, without a death.
                glue.discard();
                orphansCleared++;
            }
        }

        if (orphansCleared > 0) {
            // Logged only when something was removed, with the player's name.
            LOGGER.info("[OrphanGlueCleaner] Purged {} orphaned glue entities around {}", orphansCleared, player.getName().getString());
        }
        return orphansCleared;
    }
}
