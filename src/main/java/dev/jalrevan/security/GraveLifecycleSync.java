/*
 * Records where a player died in persistent NBT, reads the death_keeper mod's gravestone snapshots
 * by reflection, and pushes grave markers to that player's client as a NavigationMarkersPayload.
 * Death, login, respawn, and right-clicking or breaking a gravestone each schedule
 * syncPlayerGraves a few ticks later, and the command aliases call it directly. Once per second
 * the tick handler expires the state 15 minutes after death or clears it once no snapshot remains.
 * All handlers share the has_active_grave, grave_death_time and grave_x/y/z keys, and
 * onPlayerClone copies them onto the respawned player.
 */
package dev.jalrevan.security;

import com.mojang.brigadier.CommandDispatcher;

import dev.jalrevan.navigation.network.NavigationMarkersPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Grave lifecycle watcher.
 * Tracks the player's gravestones and sends their positions to the client
 * map markers through PacketDistributor.
 * Supports tracking several gravestones at once.
 */
public class GraveLifecycleSync {

    private static final Logger LOGGER = LoggerFactory.getLogger(GraveLifecycleSync.class);

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }

        // Coordinates are floored to block integers and y is raised to at least -60, e.g. y =
        // -70.3 floors to -71 and is stored as -60.
        int x = (int) Math.floor(sp.getX());
        int y = (int) Math.floor(sp.getY());
        y = Math.max(-60, y);
        int z = (int) Math.floor(sp.getZ());

        CompoundTag data = sp.getPersistentData();
        data.putBoolean("has_active_grave", true);
        // Wall-clock milliseconds; every later age check compares against
        // System.currentTimeMillis, not server ticks.
        data.putLong("grave_death_time", System.currentTimeMillis());
        data.putInt("grave_x", x);
        data.putInt("grave_y", y);
        data.putInt("grave_z", z);

        if (sp.getServer() != null) {
            // The sync is queued as a TickTask 15 ticks ahead; syncPlayerGraves returns at once if
            // the player is not alive when it runs.
            sp.getServer().tell(new TickTask(sp.getServer().getTickCount() + 15, () -> syncPlayerGraves(sp)));
        }
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // Clones that are not caused by death, such as returning from the End, keep nothing here.
        if (!event.isWasDeath()) return;
        
        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = event.getEntity().getPersistentData();
        
        // Merge data tags so that the grave state survives respawn
        newData.merge(oldData);
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp.level().isClientSide) return;
        if (!sp.isAlive()) return;

        // Together with the guards above, the rest runs on the server for living players once
        // every 20 of their ticks.
        if (sp.tickCount % 20 != 0) return;

        CompoundTag data = sp.getPersistentData();
        if (!data.getBoolean("has_active_grave")) return;

        long deathTime = data.getLong("grave_death_time");
        long now = System.currentTimeMillis();

        // The first 10 seconds after death are left alone; this is the same window in which
        // syncPlayerGraves shows the recorded death point when no snapshot exists yet.
        if (now - deathTime < 10000) return;

        // Look up the player's gravestones from Death Keeper
        List<BlockPos> allPositions = queryAllDeathSnapshotPositions(sp);
        // Grave markers expire 15 minutes (900,000ms) after death.
        if (now - deathTime > 900000) {
            // Expiry clears the keys and sends the clear flags directly rather than through
            // syncPlayerGraves; a later sync that still finds snapshots sets has_active_grave back
            // to true.
            data.putBoolean("has_active_grave", false);
            data.remove("grave_x");
            data.remove("grave_y");
            data.remove("grave_z");
            CompoundTag clearData = new CompoundTag();
            clearData.putBoolean("clearDeathPoints", true);
            clearData.putBoolean("clearAllGraves", true);
            try {
                PacketDistributor.sendToPlayer(sp, new NavigationMarkersPayload(clearData));
            } catch (Exception ignored) {}
            return;
        }

        // If the player is back at the recorded death location and no snapshot remains, the grave is retrieved
        boolean retrieved = false;
        if (data.contains("grave_x")) {
            int gx = data.getInt("grave_x");
            int gy = data.getInt("grave_y");
            int gz = data.getInt("grave_z");
            // The value 25.0 is a squared distance, so being within 5 blocks of the recorded point
            // with no snapshot left counts as retrieved; the following sync then falls into its
            // clearing branch.
            if (sp.distanceToSqr(gx, gy, gz) < 25.0) {
                retrieved = allPositions.isEmpty();
            }
        }

        if (retrieved) {
            data.putBoolean("has_active_grave", false);
            data.remove("grave_x");
            data.remove("grave_y");
            data.remove("grave_z");
            syncPlayerGraves(sp);
            sp.sendSystemMessage(Component.literal("§a✔ [Tombe Céleste] Vous avez récupéré votre tombe. Balise retirée !"));
            return;
        }

        // Snapshots that vanish while the player is elsewhere clear the state the same way, only
        // without the chat message.
        if (allPositions.isEmpty()) {
            data.putBoolean("has_active_grave", false);
            data.remove("grave_x");
            data.remove("grave_y");
            data.remove("grave_z");
            syncPlayerGraves(sp);
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            if (sp.getServer() != null) {
                // Login waits 10 ticks before syncing, just like respawn below.
                sp.getServer().tell(new TickTask(sp.getServer().getTickCount() + 10, () -> syncPlayerGraves(sp)));
            }
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            if (sp.getServer() != null) {
                sp.getServer().tell(new TickTask(sp.getServer().getTickCount() + 10, () -> syncPlayerGraves(sp)));
            }
        }
    }

    @SubscribeEvent
    public void onGravestoneInteract(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        // The block id is compared exactly as returned, without lowercasing.
        String blockId = BuiltInRegistries.BLOCK.getKey(event.getLevel().getBlockState(event.getPos()).getBlock()).toString();
        if (blockId.equals("death_keeper:gravestone")) {
            // Delayed sync to check if the snapshot was retrieved!
            if (sp.getServer() != null) {
                // The 5-tick delay means the snapshot list is read after this click has been
                // handled rather than during it.
                sp.getServer().tell(new TickTask(sp.getServer().getTickCount() + 5, () -> syncPlayerGraves(sp)));
            }
        }
    }

    @SubscribeEvent
    public void onGravestoneBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().isClientSide()) return;
        Player player = event.getPlayer();
        if (!(player instanceof ServerPlayer sp)) return;

        // The id comes from the state being broken, which the event carries.
        String blockId = BuiltInRegistries.BLOCK.getKey(event.getState().getBlock()).toString();
        if (blockId.equals("death_keeper:gravestone")) {
            if (sp.getServer() != null) {
                sp.getServer().tell(new TickTask(sp.getServer().getTickCount() + 5, () -> syncPlayerGraves(sp)));
            }
        }
    }

    /**
     * Produces one of three payloads: markers for every snapshot, a single fallback marker at the
     * recorded death point, or clear flags. It also updates the player's grave keys to match, and
     * does nothing for a null or dead player.
     */
    public static void syncPlayerGraves(ServerPlayer sp) {
        if (sp == null || !sp.isAlive()) return;

        List<BlockPos> allPositions = queryAllDeathSnapshotPositions(sp);
        CompoundTag markersData = new CompoundTag();

        CompoundTag data = sp.getPersistentData();
        if (allPositions.isEmpty()) {
            // No snapshots: within 10 seconds of death, fall back to the recorded death position.
            long deathTime = data.getLong("grave_death_time");
            long now = System.currentTimeMillis();
            // Example: a sync 0.5 s after death with no snapshot yet shows the recorded point,
            // while the same call 12 s after death clears everything.
            if (now - deathTime < 10000 && data.getBoolean("has_active_grave") && data.contains("grave_x")) {
                int gx = data.getInt("grave_x");
                int gy = data.getInt("grave_y");
                int gz = data.getInt("grave_z");
                
                markersData.putInt("graveX", gx);
                markersData.putInt("graveY", gy);
                markersData.putInt("graveZ", gz);
                
                ListTag graves = new ListTag();
                CompoundTag graveTag = new CompoundTag();
                graveTag.putInt("x", gx);
                graveTag.putInt("y", gy);
                graveTag.putInt("z", gz);
                graveTag.putBoolean("isLatest", true);
                graveTag.putString("label", "☠ Last Grave");
                graves.add(graveTag);
                markersData.put("activeGraves", graves);
                
                sp.sendSystemMessage(Component.literal("§6☠ [Celestial Grave] §fYour death location: §bX: " + gx + " | Y: " + gy + " | Z: " + gz + " §e(Check your map)"));
            } else {
                // Completely empty, clear client markers
                data.putBoolean("has_active_grave", false);
                data.remove("grave_x");
                data.remove("grave_y");
                data.remove("grave_z");
                
                markersData.putBoolean("clearDeathPoints", true);
                markersData.putBoolean("clearAllGraves", true);
            }
        } else {
            // We have one or more active snapshots!
            data.putBoolean("has_active_grave", true);
            
            // Register the latest death point as the primary interactive waypoint
            BlockPos latest = allPositions.get(allPositions.size() - 1);
            int gx = latest.getX();
            int gy = Math.max(-60, latest.getY());
            int gz = latest.getZ();

            data.putInt("grave_x", gx);
            data.putInt("grave_y", gy);
            data.putInt("grave_z", gz);

            markersData.putInt("graveX", gx);
            markersData.putInt("graveY", gy);
            markersData.putInt("graveZ", gz);

            // Build and serialize the list of all active graves for the map
            ListTag allGraves = new ListTag();
            for (int i = 0; i < allPositions.size(); i++) {
                BlockPos pos = allPositions.get(i);
                CompoundTag graveTag = new CompoundTag();
                graveTag.putInt("x", pos.getX());
                graveTag.putInt("y", Math.max(-60, pos.getY()));
                graveTag.putInt("z", pos.getZ());
                
                // Only the final entry gets isLatest; the others carry a label with their X and Z.
                boolean isLatest = (i == allPositions.size() - 1);
                graveTag.putBoolean("isLatest", isLatest);
                graveTag.putString("label", isLatest ? "☠ Last Grave" : "☠ Ancienne Tombe (" + pos.getX() + ", " + pos.getZ() + ")");
                allGraves.add(graveTag);
            }
            markersData.put("activeGraves", allGraves);
            
            // Print actionable chat message
            if (allPositions.size() == 1) {
                sp.sendSystemMessage(Component.literal("§6☠ [Celestial Grave] §fYour gravestone lies at: §bX: " + gx + " | Y: " + gy + " | Z: " + gz + " §e(Check your map)"));
            } else {
                // With three snapshots this reports the latest and "2 previous grave(s)".
                sp.sendSystemMessage(Component.literal("§6☠ [Celestial Grave] §eLast grave: §bX: " + gx + " | Y: " + gy + " | Z: " + gz + " §7(" + (allPositions.size() - 1) + " previous grave(s) marked)"));
            }
        }

        try {
            // A failed send is ignored, and the NBT changes made above stay in place.
            PacketDistributor.sendToPlayer(sp, new NavigationMarkersPayload(markersData));
        } catch (Exception ignored) {}
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        
        // Register aliases: /grave, /tombe, /deathtrack
        for (String alias : List.of("grave", "tombe", "deathtrack")) {
            // Each alias is registered as its own literal running the same action; a non-player
            // source gets no effect but the command still returns 1.
            dispatcher.register(Commands.literal(alias)
                    .executes(context -> {
                        if (context.getSource().getEntity() instanceof ServerPlayer sp) {
                            syncPlayerGraves(sp);
                        }
                        return 1;
                    })
            );
        }
    }

    public static void sendGraveLocation(ServerPlayer sp) {
        // Delegates to the full sync, with the same chat message and payload.
        syncPlayerGraves(sp);
    }

    public static List<BlockPos> queryAllDeathSnapshotPositions(ServerPlayer sp) {
        List<BlockPos> list = new ArrayList<>();
        if (sp == null) return list;
        try {
            // The class and its static getSnapshots(Level) are looked up by name at run time, so
            // when they are absent the Throwable is caught and an empty list is returned; a
            // failure partway through the loop returns the positions collected so far.
            Class<?> dataClz = Class.forName("dev.lopyluna.death_keeper.DeathSnapshotData");
            java.lang.reflect.Method m = dataClz.getMethod("getSnapshots", Level.class);
            Object snapshotsObj = m.invoke(null, sp.serverLevel());
            if (!(snapshotsObj instanceof List)) return list;
            
            List<?> snapshots = (List<?>) snapshotsObj;
            java.util.UUID targetUuid = sp.getUUID();
            
            for (Object snapshot : snapshots) {
                if (snapshot == null) continue;
                // Snapshots are matched to the player by UUID; entries without a readable UUID are
                // skipped.
                Object uuidObj = getMember(snapshot, "uuid");
                if (!(uuidObj instanceof java.util.UUID huntedUuid)) continue;
                if (!huntedUuid.equals(targetUuid)) continue;
                
                // Skip snapshots whose inventory is not a list or is empty
                Object invObj = getMember(snapshot, "inv");
                // A snapshot with no inv value is kept, while one whose inv is not a list, or is
                // an empty list, is skipped.
                if (invObj != null) {
                    if (!(invObj instanceof List<?> invList) || invList.isEmpty()) {
                        continue;
                    }
                }
                
                // Only BlockPos values are added, in the order of the snapshot list.
                Object posValue = getMember(snapshot, "pos");
                if (posValue instanceof BlockPos hp) {
                    list.add(hp);
                }
            }
        } catch (Throwable ignored) {}
        return list;
    }

    /**
     * Tries a public field first, then a no-argument getter named "get" plus the capitalised field
     * name, e.g. "pos" becomes "getPos"; returns null if neither works.
     */
    private static Object getMember(Object obj, String field) {
        try { return obj.getClass().getField(field).get(obj); } catch (Exception ignored) {}
        try {
            String getter = "get" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
            return obj.getClass().getMethod(getter).invoke(obj);
        } catch (Exception ignored) {}
        return null;
    }
}
