package dev.jalrevan.sanctuary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Système de Régénération Naturelle Globale des îles.
 * Intercepte la destruction, l'explosion et le placement de blocs (hors capitales et sanctuaires).
 * Régénère naturellement les blocs de la carte automatiquement au bout d'un délai aléatoire
 * de 2 à 4 jours IRL. Les blocs posés par les joueurs ne sont jamais régénérés.
 */
public class IslandNaturalRegeneration {

    private static final Logger LOGGER = LoggerFactory.getLogger(IslandNaturalRegeneration.class);

    /**
     * Saves always go to this file. load() also falls back to the older paths when it is missing.
     */
    private static final File DATA_FILE = new File("config/jalrevan/island_regeneration_data.json");
    private static final File OLD_DATA_FILE = new File("kubejs/data/island_regeneration_data.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static class BlockRestoreEntry {
        public int x;
        public int y;
        public int z;
        public String id;
        public long restoreAt;

        public BlockRestoreEntry() {}
        public BlockRestoreEntry(int x, int y, int z, String id, long restoreAt) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.id = id;
            this.restoreAt = restoreAt;
        }
    }

    public static class RegenContainer {
        /**
         * This container mirrors the JSON file layout. Its keys use the same "x,y,z" form as the
         * live maps.
         */
        public Map<String, BlockRestoreEntry> restores = new HashMap<>();
        public Map<String, Boolean> playerPlaced = new HashMap<>();
    }

    // Clé: "X,Y,Z", Valeur: bloc à restaurer et date de régénération (timeMillis)
    private static final Map<String, BlockRestoreEntry> RESTORES = new ConcurrentHashMap<>();
    // Clé: "X,Y,Z", Liste des emplacements où des blocs ont été posés par les joueurs
    private static final Map<String, Boolean> PLAYER_PLACED = new ConcurrentHashMap<>();

    /**
     * This flag is set whenever either map changes. save() returns without writing while it is
     * false.
     */
    private static boolean isDirty = false;

    // Rayons de sécurité autour des 3 capitales
    private static final int CAPITAL_RADIUS = 130;
    private record CapitalCoord(int x, int y, int z) {}
    private static final List<CapitalCoord> CAPITALS = List.of(
            new CapitalCoord(0, 230, -3500),
            new CapitalCoord(-3030, 230, 1750),
            new CapitalCoord(3030, 230, 1750)
    );

    public static void load() {
        // Paths are tried in order: current, then kubejs, then server_core, then the
        // JalreVan root. The last existing file found wins.
        File loadFile = DATA_FILE.exists() ? DATA_FILE : OLD_DATA_FILE;
        if (!loadFile.exists()) {
            File legacy = new File("server_core/kubejs/data/island_regeneration_data.json");
            if (legacy.exists()) loadFile = legacy;
        }
         if (!loadFile.exists()) {
            File legacyRoot = new File("JalreVan/server_core/kubejs/data/island_regeneration_data.json");
            if (legacyRoot.exists()) loadFile = legacyRoot;
        }

        if (loadFile.exists()) {
            try (FileReader reader = new FileReader(loadFile)) {
                RegenContainer cont = GSON.fromJson(reader, RegenContainer.class);
                if (cont != null) {
                    // Loaded entries are merged into whatever the maps already hold. A file that
                    // fails to parse adds nothing.
                    if (cont.restores != null) RESTORES.putAll(cont.restores);
                    if (cont.playerPlaced != null) PLAYER_PLACED.putAll(cont.playerPlaced);
                }
            } catch (Exception e) {
                LOGGER.error("Failed to load island regen data: {}", e.getMessage());
            }
        }
        LOGGER.info("[JalreVan] World Regeneration data loaded: {} map blocks pending restore, {} player blocks in air.", RESTORES.size(), PLAYER_PLACED.size());
    }

    public static void save() {
        if (!isDirty) return;
        try {
            DATA_FILE.getParentFile().mkdirs();
            File tmp = new File(DATA_FILE.getPath() + ".tmp");
            try (FileWriter writer = new FileWriter(tmp)) {
                RegenContainer cont = new RegenContainer();
                cont.restores.putAll(RESTORES);
                cont.playerPlaced.putAll(PLAYER_PLACED);
                GSON.toJson(cont, writer);
            }
            Files.move(tmp.toPath(), DATA_FILE.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            // The flag is cleared only after a complete write. On an exception it stays set, so the
            // next minute's tick tries again.
            isDirty = false;
        } catch (Exception e) {
            LOGGER.error("Failed to save island regen data: {}", e.getMessage());
        }
    }

    /**
     * Vérifie si une coordonnée se trouve dans une zone protégée (capitale ou sanctuaire)
     */
    public static boolean isProtectedArea(int x, int y, int z) {
        for (CapitalCoord c : CAPITALS) {
            double dx = x - c.x;
            double dz = z - c.z;
            // The protected zone is a vertical cylinder of radius 130 spanning Y 170 to 290 around
            // each capital. For example, (100, 230, -3420) gives 100² + 80² = 16400, which is
            // within 16900, so it is protected.
            if (dx * dx + dz * dz <= (CAPITAL_RADIUS * CAPITAL_RADIUS)) {
                if (Math.abs(y - c.y) <= 60) return true;
            }
        }
        return SanctuaryRegistry.isInsideAnySanctuary(x, y, z);
    }

    private static long getRandomRegenDelayMs() {
        // Entre 2 et 4 jours en millisecondes
        double days = 2.0 + (new Random().nextDouble() * 2.0);
        return (long) (days * 24.0 * 60.0 * 60.0 * 1000.0);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        load();
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().isClientSide()) return;
        // Only overworld blocks are recorded, and the tick restores only into the overworld.
        if (((Level) event.getLevel()).dimension() != Level.OVERWORLD) return;

        BlockPos pos = event.getPos();
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();

        // 1. Ignore sanctuary zones or capital zones
        if (isProtectedArea(x, y, z)) return;

        String key = x + "," + y + "," + z;

        // 2. If the block was player placed, remove from player tracker
        if (PLAYER_PLACED.remove(key) != null) {
            isDirty = true;
            return;
        }

        // 3. It is a map block! Register for natural regeneration
        BlockState state = event.getState();
        String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();

        // Exclude air and volatiles
        if (state.isAir() || state.getBlock() == Blocks.FIRE || state.getBlock() == Blocks.SOUL_FIRE) return;

        // putIfAbsent keeps an earlier pending entry with its original block and time.
        RESTORES.putIfAbsent(key, new BlockRestoreEntry(x, y, z, blockId, System.currentTimeMillis() + getRandomRegenDelayMs()));
        isDirty = true;
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (((Level) event.getLevel()).dimension() != Level.OVERWORLD) return;
        // Only placements by players are tracked. Blocks placed by other entities are not.
        if (!(event.getEntity() instanceof ServerPlayer)) return;

        BlockPos pos = event.getPos();
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();

        // 1. Ignore sanctuary zones or capital zones
        if (isProtectedArea(x, y, z)) return;

        String key = x + "," + y + "," + z;

        // 2. If a broken map block is pending restoration here, keep it tracked as is
        if (RESTORES.containsKey(key)) return;

        // 3. Register as player placed block so it won't be regenerated
        PLAYER_PLACED.put(key, true);
        isDirty = true;
    }

    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (event.getLevel().isClientSide()) return;
        Level level = event.getLevel();
        // Only overworld explosions are recorded, and the tick restores only into the overworld.
        if (level.dimension() != Level.OVERWORLD) return;

        // All blocks from one explosion share a single restore time.
        long restoreTime = System.currentTimeMillis() + getRandomRegenDelayMs();

        for (BlockPos pos : event.getAffectedBlocks()) {
            int x = pos.getX();
            int y = pos.getY();
            int z = pos.getZ();

            if (isProtectedArea(x, y, z)) continue;

            String key = x + "," + y + "," + z;

            if (PLAYER_PLACED.remove(key) != null) {
                isDirty = true;
                continue;
            }

            // The block is read while the explosion is detonating, before its affected blocks are
            // removed.
            BlockState state = level.getBlockState(pos);
            String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();

            if (state.isAir() || state.getBlock() == Blocks.FIRE || state.getBlock() == Blocks.SOUL_FIRE) continue;

            // putIfAbsent keeps an earlier pending entry with its original block and time.
            RESTORES.putIfAbsent(key, new BlockRestoreEntry(x, y, z, blockId, restoreTime));
            isDirty = true;
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // On s'assure que le tick s'exécute à peu près toutes les minutes (1200 ticks = 60s)
        int tickCount = server.getTickCount();
        // The restore pass runs once every 1200 ticks, roughly every minute at 20 ticks per
        // second.
        if (tickCount % 1200 != 0) return;

        long now = System.currentTimeMillis();
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) return;

        // On limite le nombre de restauration par tick pour éviter de saturer le serveur
        int restoredCount = 0;
        Iterator<Map.Entry<String, BlockRestoreEntry>> it = RESTORES.entrySet().iterator();
        
        // At most 20 blocks are restored per pass. Entries not yet due, in unloaded chunks, or whose
        // spot is occupied, are skipped without counting and stay queued.
        while (it.hasNext() && restoredCount < 20) {
            BlockRestoreEntry entry = it.next().getValue();
            if (now >= entry.restoreAt) {
                // Temps écoulé, on restaure le bloc original vanille/map !
                BlockPos pos = new BlockPos(entry.x, entry.y, entry.z);
                
                if (overworld.isLoaded(pos)) {
                    if (!overworld.getBlockState(pos).canBeReplaced()) continue;
                    // The block registry defaults to air for an unknown id, so such an entry is
                    // dropped without placing anything.
                    Block targetBlock = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(entry.id));
                    if (targetBlock != null && targetBlock != Blocks.AIR) {
                        // Only the default state is placed, so properties such as facing are not
                        // restored.
                        overworld.setBlockAndUpdate(pos, targetBlock.defaultBlockState());
                    }
                    it.remove();
                    isDirty = true;
                    restoredCount++;
                }
            }
        }

        // The file is written at most once per pass, and only when something changed.
        if (isDirty) {
            save();
        }
    }
}
