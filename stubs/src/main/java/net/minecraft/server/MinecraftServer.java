// Stand-in for Minecraft's MinecraftServer: the levels (vanilla three plus datapack dimensions on the class path), players, scoreboard, rules, commands and the tick with its queued tasks.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class MinecraftServer {
    private static final Pattern DIMENSION_FILE = Pattern.compile("data/([a-z0-9_.-]+)/dimension/([a-z0-9_./-]+)\\.json");
    private static final Pattern RECIPE_FILE = Pattern.compile("/data/([a-z0-9_.-]+)/recipe/([a-z0-9_./-]+)\\.json$");

    private final Path serverDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final GameRules gameRules = new GameRules();
    private final GameProfileCache profileCache;
    private final RecipeManager recipeManager = new RecipeManager();
    private final List<TickTask> pendingTasks = new ArrayList<>();
    private Commands commands;
    private int tickCount;

    /** A server working in the given directory (world data under "world/"), with its levels created. */
    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory.toAbsolutePath().normalize();
        net.neoforged.neoforge.server.ServerLifecycleHooks.handleServerAboutToStart(this);
        try {
            Files.createDirectories(getWorldPath(LevelResource.PLAYER_DATA_DIR));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create the world folder under " + this.serverDirectory, e);
        }
        scoreboard.load();
        profileCache = new GameProfileCache(this.serverDirectory.resolve("usercache.json"));
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
        // Dimensions come only from data/<ns>/dimension files on the class path; the world's own
        // datapacks folder adds none here, unlike Minecraft.
        for (ResourceLocation id : findDatapackDimensions()) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            if (!levels.containsKey(key)) levels.put(key, createDatapackLevel(key));
        }
        reloadRecipes();
    }

    // --- levels
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return Collections.unmodifiableCollection(levels.values()); }

    // --- server parts
    public PlayerList getPlayerList() { return playerList; }
    public ServerScoreboard getScoreboard() { return scoreboard; }
    public GameRules getGameRules() { return gameRules; }
    public GameProfileCache getProfileCache() { return profileCache; }
    public RecipeManager getRecipeManager() { return recipeManager; }

    /** Reads the recipes of the world's datapacks again: each world/datapacks/<pack>/data/<ns>/recipe/<path>.json, held as its JSON. */
    public void reloadRecipes() {
        List<net.minecraft.world.item.crafting.RecipeHolder<?>> recipes = new ArrayList<>();
        // Only unpacked folders under world/datapacks are read; Minecraft also reads zipped packs
        // there and loads the built-in vanilla recipes and those in mod resources.
        Path packs = serverDirectory.resolve("world/datapacks");
        if (Files.isDirectory(packs)) {
            try (Stream<Path> files = Files.walk(packs)) {
                for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                    Matcher m = RECIPE_FILE.matcher(f.toString().replace(File.separatorChar, '/'));
                    if (m.find()) recipes.add(new net.minecraft.world.item.crafting.RecipeHolder<>(
                            ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2)), JsonParser.parseString(Files.readString(f))));
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("[Server] Cannot read the datapacks: " + e.getMessage());
            }
        }
        recipeManager.replaceRecipes(recipes);
    }

    public Commands getCommands() {
        if (commands == null) commands = new Commands();
        return commands;
    }

    /** The console's command source (permission 4). */
    public CommandSourceStack createCommandSourceStack() { return CommandSourceStack.console(this); }

    /** A message to the server console. */
    public void sendSystemMessage(Component message) { System.out.println("[Server] " + message.getString()); }

    public Path getWorldPath(LevelResource resource) { return serverDirectory.resolve("world").resolve(resource.getId()).normalize(); }

    // --- ticks and tasks
    public int getTickCount() { return tickCount; }

    /** Queues the task; it runs in the tickServer() that reaches its tick. */
    public void tell(TickTask task) {
        synchronized (pendingTasks) { pendingTasks.add(task); }
    }

    /** Queues the runnable for the next tickServer(). */
    public void execute(Runnable runnable) { tell(new TickTask(tickCount, runnable)); }

    /** Host use, once per tick: counts the tick, ticks the levels (time and entities), then runs the tasks now due (in queue order). */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        // Tasks run inside tickServer, and the loop repeats, so a task queued by a running task
        // for this tick also runs before returning; Minecraft runs its queue from the server loop
        // between ticks.
        while (true) {
            List<TickTask> due = new ArrayList<>();
            synchronized (pendingTasks) {
                for (Iterator<TickTask> it = pendingTasks.iterator(); it.hasNext(); ) {
                    TickTask t = it.next();
                    if (t.getTick() <= tickCount) { due.add(t); it.remove(); }
                }
            }
            if (due.isEmpty()) return;
            for (TickTask t : due) t.run();
        }
    }

    // --- datapack dimensions
    private ServerLevel createDatapackLevel(ResourceKey<Level> key) {
        ResourceLocation id = key.location();
        JsonObject dim = readJson("data/" + id.getNamespace() + "/dimension/" + id.getPath() + ".json");
        // Missing or unreadable JSON silently keeps these defaults, where Minecraft reports an
        // error for a dimension whose files cannot be loaded.
        int minY = -64, height = 384;
        Long fixedTime = null;
        String biome = "minecraft:plains";
        if (dim != null) {
            if (dim.has("type")) {
                ResourceLocation type = ResourceLocation.parse(dim.get("type").getAsString());
                JsonObject t = readJson("data/" + type.getNamespace() + "/dimension_type/" + type.getPath() + ".json");
                if (t != null) {
                    if (t.has("min_y")) minY = t.get("min_y").getAsInt();
                    if (t.has("height")) height = t.get("height").getAsInt();
                    if (t.has("fixed_time")) fixedTime = t.get("fixed_time").getAsLong();
                }
            }
            JsonObject gen = dim.has("generator") ? dim.getAsJsonObject("generator") : new JsonObject();
            // Only a flat generator's settings.biome or a fixed biome_source's biome is read; any
            // other source, such as multi_noise, leaves plains, where Minecraft places biomes by
            // that source's own rules.
            if (gen.has("settings") && gen.get("settings").isJsonObject() && gen.getAsJsonObject("settings").has("biome"))
                biome = gen.getAsJsonObject("settings").get("biome").getAsString();
            else if (gen.has("biome_source") && gen.getAsJsonObject("biome_source").has("biome"))
                biome = gen.getAsJsonObject("biome_source").get("biome").getAsString();
        }
        return new ServerLevel(this, key, minY, height, biome, fixedTime);
    }

    private static JsonObject readJson(String resource) {
        try (InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Ids of every data/<ns>/dimension/<name>.json in the class-path directories and jars (following jar manifest Class-Path). */
    private static Set<ResourceLocation> findDatapackDimensions() {
        Set<ResourceLocation> out = new TreeSet<>();
        Deque<Path> roots = new ArrayDeque<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator))
            if (!entry.isEmpty()) roots.add(Path.of(entry).toAbsolutePath().normalize());
        Set<Path> seen = new HashSet<>();
        while (!roots.isEmpty()) {
            Path root = roots.poll();
            if (!seen.add(root)) continue;
            if (Files.isDirectory(root)) {
                Path data = root.resolve("data");
                if (!Files.isDirectory(data)) continue;
                try (Stream<Path> files = Files.walk(data)) {
                    files.forEach(p -> addDimension(out, root.relativize(p).toString().replace(File.separatorChar, '/')));
                } catch (IOException ignored) {
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    jar.stream().forEach(e -> addDimension(out, e.getName()));
                    Manifest mf = jar.getManifest();
                    String cp = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
                    if (cp != null) for (String ref : cp.trim().split("\\s+")) {
                        try {
                            roots.add(Path.of(root.getParent().toUri().resolve(ref)).normalize());
                        } catch (RuntimeException ignored) {
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        }
        return out;
    }

    private static void addDimension(Set<ResourceLocation> out, String name) {
        Matcher m = DIMENSION_FILE.matcher(name);
        if (m.matches()) out.add(ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2)));
    }
}
