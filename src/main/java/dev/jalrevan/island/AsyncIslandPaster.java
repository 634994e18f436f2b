/*
 * Spreads the placement of a schematic's non-air blocks over server ticks, with at most one queued
 * task per player. startPaste registers a PasteTask in the shared concurrent map, onServerTick
 * advances every task by up to 6000 placements per tick and reports progress, and cancelPaste or
 * completion removes it. That map is the only shared state; entries may be added or removed while
 * the tick handler iterates it. onServerTick is an instance handler, so an instance must be
 * registered on the event bus for tasks to progress.
 */
package dev.jalrevan.island;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AsyncIslandPaster {
    private static final Logger LOGGER = LogManager.getLogger("AsyncIslandPaster");
    /**
     * Per-task cap: a 15000-block paste takes three ticks, reaching 6000, 12000, then 15000.
     */
    private static final int BLOCKS_PER_TICK = 6000;

    /**
     * Progress record: cursor indexes the next placement and only grows, total is fixed at
     * construction, and placements is the list passed in, so its length must not change while the
     * task runs.
     */
    public static class PasteTask {
        public final UUID playerUuid;
        public final ResourceKey<Level> dimension;
        public final String schemName;
        public final List<SafeSchematicReader.BlockPlacement> placements;
        public final int total;
        public int cursor = 0;
        /**
         * Starting at 0 makes the first tick at server tick 10 or later report at once.
         */
        public long lastNotifyTick = 0;

        public PasteTask(UUID playerUuid, ResourceKey<Level> dimension, String schemName, List<SafeSchematicReader.BlockPlacement> placements) {
            this.playerUuid = playerUuid;
            this.dimension = dimension;
            this.schemName = schemName;
            this.placements = placements;
            this.total = placements.size();
        }
    }

    /**
     * Keyed by player UUID; ConcurrentHashMap allows removal through the tick iterator while other
     * calls add or remove tasks.
     */
    private static final Map<UUID, PasteTask> ACTIVE_TASKS = new ConcurrentHashMap<>();

    /**
     * Returns false without queuing for a null player or data, an empty block list, or a player
     * who already has a task; the task targets the player's dimension at the time of this call.
     */
    public static boolean startPaste(ServerPlayer player, SafeSchematicReader.SchematicData data) {
        if (player == null || data == null || data.nonAirBlocks.isEmpty()) return false;

        UUID uuid = player.getUUID();
        if (ACTIVE_TASKS.containsKey(uuid)) {
            player.sendSystemMessage(Component.literal("§c[PoH] Un collage est déjà en cours ! Tape §e/poh cancel_paste §cpour l'annuler."));
            return false;
        }

        PasteTask task = new PasteTask(
                uuid,
                player.serverLevel().dimension(),
                data.name,
                data.nonAirBlocks
        );
        ACTIVE_TASKS.put(uuid, task);

        player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        player.sendSystemMessage(Component.literal("§a[PoH] \ud83c\udfdd\ufe0f Début du collage fluide anti-crash : §e" + data.name));
        // Shows the bounding volume (width × height × length) beside the number of blocks that
        // will actually be placed.
        player.sendSystemMessage(Component.literal("§7Volume : §f" + (data.width * data.height * data.length) + " blocs | Blocs solides : §b" + data.nonAirBlocks.size()));
        player.sendSystemMessage(Component.literal("§7Le collage s'effectue en arrière-plan sans aucun lag..."));
        player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));

        return true;
    }

    /**
     * Removes the task whatever its progress; blocks already placed stay in the world.
     */
    public static boolean cancelPaste(ServerPlayer player) {
        if (player == null) return false;
        UUID uuid = player.getUUID();
        PasteTask task = ACTIVE_TASKS.remove(uuid);

        if (task != null) {
            player.sendSystemMessage(Component.literal("§e[PoH] Collage de §f" + task.schemName + " §eannulé avec succès."));
            return true;
        } else {
            player.sendSystemMessage(Component.literal("§7[PoH] Aucun collage en cours à annuler."));
            return false;
        }
    }

    public static boolean isPasting(UUID uuid) {
        return ACTIVE_TASKS.containsKey(uuid);
    }

    /**
     * Tasks whose dimension no longer resolves are dropped without a message; tasks of offline
     * players keep placing blocks but send nothing.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE_TASKS.isEmpty()) return;

        MinecraftServer server = event.getServer();
        if (server == null) return;

        long currentTick = server.getTickCount();
        Iterator<Map.Entry<UUID, PasteTask>> it = ACTIVE_TASKS.entrySet().iterator();
        // One mutable position is reused for every placement in this tick instead of allocating a
        // BlockPos per block.
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        while (it.hasNext()) {
            Map.Entry<UUID, PasteTask> entry = it.next();
            PasteTask task = entry.getValue();

            ServerLevel level = server.getLevel(task.dimension);
            if (level == null) {
                it.remove();
                continue;
            }

            // Appliquer 6000 blocs par tick
            int batchLimit = Math.min(task.total, task.cursor + BLOCKS_PER_TICK);
            // Places entries cursor up to batchLimit exclusive; bp coordinates are used as
            // absolute world positions.
            while (task.cursor < batchLimit) {
                SafeSchematicReader.BlockPlacement bp = task.placements.get(task.cursor++);
                mutablePos.set(bp.x(), bp.y(), bp.z());
                // Placer le bloc avec le flag 2 (envoi aux clients, sans mise à jour des voisins)
                level.setBlock(mutablePos, bp.state(), 2);
            }

            // Notification de progression dans la barre d'état du joueur (actionbar)
            ServerPlayer player = server.getPlayerList().getPlayer(task.playerUuid);
            if (player != null) {
                // Updates at most every 10 ticks, but always on the finishing tick so 100% is
                // shown.
                if (currentTick - task.lastNotifyTick >= 10 || task.cursor >= task.total) {
                    task.lastNotifyTick = currentTick;
                    // Multiplying in long avoids int overflow; Math.max guards against a total of
                    // 0. Example: 6000 of 15000 gives 40.
                    int percent = (int) ((task.cursor * 100L) / Math.max(1, task.total));
                    player.displayClientMessage(
                            Component.literal("§b[PoH] \ud83c\udfdd\ufe0f Collage de §e" + task.schemName + " §b: §a" + percent + "% §7(" + task.cursor + "/" + task.total + " blocs)"),
                            true
                    );
                }
            }

            // Vérifier la fin du collage
            if (task.cursor >= task.total) {
                it.remove();
                LOGGER.info("[AsyncIslandPaster] Completed paste task for '{}' ({} blocks).", task.schemName, task.total);

                if (player != null) {
                    player.sendSystemMessage(Component.literal("\u00a7a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
                    player.sendSystemMessage(Component.literal("§a[PoH] \u2728 Collage de §e" + task.schemName + " §aterminé avec succès ! §7(" + task.total + " blocs)"));
                    player.sendSystemMessage(Component.literal("\u00a7a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
                    // The null player argument lets every nearby player hear the sound, including
                    // the paster.
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
                }
            }
        }
    }
}
