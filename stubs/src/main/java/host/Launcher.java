// Stand-in for the game and NeoForge start-up: builds the mod, starts the server (and on --client the client), then plays typed lines.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.LocalClient;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The host: what the game and NeoForge do to start the mod, then one method per console verb, each posting the
 * event the game posts. Tests drive the same object through {@link #handle(String)}.
 */
public final class Launcher {
    /** The mods that have a stand-in in stubs/; their content is registered at start. */
    private static final List<String> STOOD_IN_MODS = List.of("sable", "pocketspheres", "create", "xaerominimap");

    public final boolean client;
    public final IEventBus modBus = BusBuilder.builder().build();
    public final Object mod;
    public final MinecraftServer server;
    public final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    public ServerPlayer player;
    /** On --client, the name of the player at this machine (the first to join). */
    private String clientName;
    /** What the mod registered on the client's mod bus: built-in resource packs and entity renderers. */
    public final AddPackFindersEvent clientPacks = new AddPackFindersEvent(PackType.CLIENT_RESOURCES);
    public final EntityRenderersEvent.RegisterRenderers entityRenderers = new EntityRenderersEvent.RegisterRenderers();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();

    /** Starts with the launcher's command-line options: --client, --ids ns:id,..., --mod class.name. */
    public static Launcher start(String... args) {
        List<String> list = Arrays.asList(args);
        boolean client = list.contains("--client");
        String ids = option(list, "--ids");
        return new Launcher(client, ids == null ? List.of() : Arrays.asList(ids.split(",")), option(list, "--mod"));
    }

    private static String option(List<String> args, String name) {
        int i = args.indexOf(name);
        return i >= 0 && i + 1 < args.size() ? args.get(i + 1) : null;
    }

    private Launcher(boolean client, List<String> extraIds, String modClassName) {
        this.client = client;
        // 1. Game content: vanilla, the stood-in mods, and other mods' ids named on the command line.
        Bootstrap.bootStrap();
        dev.create.pocketspheres.PocketSpheres.bootstrap();
        com.simibubi.create.Create.bootstrap();
        for (String id : extraIds) registerExtraId(id.trim());
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        STOOD_IN_MODS.forEach(ModList.get()::addMod);
        extraIds.forEach(id -> ModList.get().addMod(ResourceLocation.parse(id.trim()).getNamespace()));

        // 2. The mod: its class found through @Mod, built with (IEventBus, ModContainer), then its subscribers.
        try {
            Class<?> modClass = modClassName != null ? Class.forName(modClassName) : findAnnotated(Mod.class).get(0);
            Constructor<?> constructor = modClass.getConstructor(IEventBus.class, ModContainer.class);
            mod = constructor.newInstance(modBus, new ModContainer(modClass.getAnnotation(Mod.class).value()));
            for (Class<?> subscriber : findAnnotated(EventBusSubscriber.class)) {
                if (Arrays.asList(subscriber.getAnnotation(EventBusSubscriber.class).value()).contains(FMLEnvironment.dist)) {
                    // Every subscriber whose dists match goes to the game bus here, unlike
                    // NeoForge, which registers a subscriber marked for the mod bus on the mod's
                    // own bus instead.
                    NeoForge.EVENT_BUS.register(subscriber);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct the mod", e);
        }

        // 3. Mod-bus events.
        modBus.post(new RegisterPayloadHandlersEvent());
        // Only these mod-bus events are posted in this stub; NeoForge also posts
        // FMLCommonSetupEvent and the registration events to the mod bus.
        if (client) {
            modBus.post(new FMLClientSetupEvent());
            modBus.post(entityRenderers);
            modBus.post(new RegisterGuiLayersEvent(Minecraft.getInstance().guiLayers));
            modBus.post(clientPacks);
            NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        }

        // 4. The server and its levels, its commands, then the start events.
        server = new MinecraftServer(Path.of("").toAbsolutePath());
        dev.ryanhcode.sable.Sable.register(server.getCommands().getDispatcher());
        ModCommands.register(server.getCommands().getDispatcher());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        // NeoForge posts ServerAboutToStartEvent before ServerStartingEvent; this launcher starts
        // the sequence at ServerStartingEvent.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** A plain entry for another mod's id: an entity type, and a block with its item, as the id may name either. */
    private static void registerExtraId(String text) {
        ResourceLocation id = ResourceLocation.parse(text);
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) BuiltInRegistries.ENTITY_TYPE.register(id, new EntityType<>(Mob::new));
        if (!BuiltInRegistries.BLOCK.containsKey(id)) BuiltInRegistries.BLOCK.register(id, new Block(Block.Properties.of()));
        if (!BuiltInRegistries.ITEM.containsKey(id)) BuiltInRegistries.ITEM.register(id, new BlockItem(new Item.Properties()));
    }

    /** Classes of the folder that holds the mod and this launcher whose class file names the annotation. */
    private static List<Class<?>> findAnnotated(Class<?> annotation) throws ClassNotFoundException {
        String descriptor = "L" + annotation.getName().replace('.', '/') + ";";
        List<Class<?>> found = new ArrayList<>();
        Path root;
        try {
            root = Path.of(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(descriptor)) continue;
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    Class<?> c = Class.forName(name, false, Launcher.class.getClassLoader());
                    if (c.isAnnotationPresent(annotation.asSubclass(java.lang.annotation.Annotation.class))) found.add(c);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the class path entry " + root, e);
            }
        }
        return found;
    }

    public static void main(String[] args) throws IOException {
        Launcher launcher = start(args);
        System.out.println("[Host] Started " + (launcher.client ? "a client with an integrated server" : "a dedicated server")
                + ". Type 'help' for the verbs.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                launcher.handle(line);
            } catch (RuntimeException e) {
                System.out.println("[Host] " + e.getMessage());
            }
        }
        launcher.stop();
        System.exit(0);
    }

    // ------------------------------------------------------------------ verbs

    /** One typed line: a /command as the current player, or a host verb. */
    public void handle(String line) {
        line = line.trim();
        if (line.isEmpty()) return;
        if (line.startsWith("/")) {
            command(line.substring(1));
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "help" -> System.out.println("[Host] verbs: join <name> | switch <name> | op [name] | tick [n] | tp <x> <y> <z> [dim]"
                    + " | give <item>[custom_data={snbt}] [count] | select <hotbar slot 0-8> | use | useon <x> <y> <z> | break <x> <y> <z> | place <x> <y> <z> <block>"
                    + " | hurt <amount> [attacker uuid] | heal <amount> | die | respawn | toss | pickup <item> [count] | chat <text> | logout"
                    + " | sneak [on|off] | glide [on|off] | interact <player|uuid> | attack <player|uuid> [amount]"
                    + " | fall <amount> | gamemode <survival|creative|adventure|spectator>"
                    + " | explode <x> <y> <z> [power] | spawnmob <entity> <x> <y> <z> | tradevillager <uuid> | breed <uuid> <uuid>"
                    + " | party <name> <name>... | entities [radius] | xp <points> | reload | menu | menuclick <slot> [button] [pickup|quick_move|swap|throw|pickup_all]"
                    + (client ? " | screen [<mouse x> <mouse y>] | click <x> <y> [button] | scroll <x> <y> <delta> | key <glfw code> | type <text> | close" : "")
                    + " | stop");
            case "join" -> join(arg(a, 1));
            case "switch" -> player = online(arg(a, 1));
            case "op" -> server.getPlayerList().op(online(a.length > 1 ? a[1] : current().getScoreboardName()).getGameProfile());
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "tp" -> {
                ServerLevel level = a.length > 4 ? level(a[4]) : current().serverLevel();
                current().teleportTo(level, num(a, 1), num(a, 2), num(a, 3), current().getYRot(), current().getXRot());
            }
            case "give" -> {
                // As the game's /give reads it: the item with its components, e.g. stone[custom_data={a:"b c"}], then the count.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("give\\s+(\\S.*?)(?:\\s+(\\d+))?").matcher(line);
                if (!m.matches()) throw new IllegalArgumentException("Missing argument 1 of 'give'");
                give(stack(m.group(1), m.group(2) == null ? 1 : Integer.parseInt(m.group(2))));
            }
            case "select" -> current().getInventory().selected = Math.clamp(Integer.parseInt(arg(a, 1)), 0, 8);
            case "use" -> use();
            case "useon" -> useOn(pos(a, 1));
            case "break" -> breakBlock(pos(a, 1));
            case "place" -> place(pos(a, 1), block(arg(a, 4)));
            case "hurt" -> current().hurt(a.length > 2 ? current().damageSources().mobAttack(living(a[2])) : current().damageSources().generic(), (float) num(a, 1));
            case "die" -> current().kill();
            case "respawn" -> respawn();
            case "toss" -> toss();
            case "pickup" -> pickup(new ItemStack(item(arg(a, 1)), a.length > 2 ? Integer.parseInt(a[2]) : 1));
            case "chat" -> chat(line.substring(4).trim());
            case "logout" -> logout();
            case "party" -> party(Arrays.asList(a).subList(1, a.length));
            case "stop" -> stop();
            case "sneak" -> current().setShiftKeyDown(a.length < 2 || a[1].equals("on"));
            case "glide" -> {
                if (a.length < 2 || a[1].equals("on")) current().startFallFlying();
                else current().stopFallFlying();
            }
            case "interact" -> interact(entity(arg(a, 1)));
            case "attack" -> attack(entity(arg(a, 1)), a.length > 2 ? (float) num(a, 2) : 1.0F);
            case "heal" -> current().heal((float) num(a, 1));
            case "fall" -> {
                // The game deals fall damage through its fall path, which posts LivingFallEvent
                // first; here the damage goes straight to hurt, so no LivingFallEvent listener
                // sees it.
                if (!current().hurt(current().damageSources().fall(), (float) num(a, 1))) System.out.println("[Host] The damage was cancelled.");
            }
            case "gamemode" -> current().setGameMode(net.minecraft.world.level.GameType.valueOf(arg(a, 1).toUpperCase(java.util.Locale.ROOT)));
            case "explode" -> explode(num(a, 1), num(a, 2), num(a, 3), a.length > 4 ? (float) num(a, 4) : 4.0F);
            case "spawnmob" -> spawnMob(arg(a, 1), num(a, 2), num(a, 3), num(a, 4));
            case "tradevillager" -> {
                if (!(entity(arg(a, 1)) instanceof net.minecraft.world.entity.npc.AbstractVillager villager)) {
                    throw new IllegalArgumentException(a[1] + " is not a villager");
                }
                post(new net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent(current(), villager));
            }
            case "breed" -> breed(mob(arg(a, 1)), mob(arg(a, 2)));
            case "entities" -> listEntities(a.length > 1 ? num(a, 1) : 32);
            case "xp" -> current().giveExperiencePoints(Integer.parseInt(arg(a, 1)));
            case "reload" -> {
                server.reloadRecipes();
                post(new net.neoforged.neoforge.event.OnDatapackSyncEvent(server.getPlayerList(), null));
            }
            case "menu" -> printMenu();
            case "menuclick" -> clickMenu(Integer.parseInt(arg(a, 1)), a.length > 2 ? Integer.parseInt(a[2]) : 0,
                    a.length > 3 ? ClickType.valueOf(a[3].toUpperCase(java.util.Locale.ROOT)) : ClickType.PICKUP);
            case "screen" -> printScreen(a.length > 2 ? (int) num(a, 1) : 0, a.length > 2 ? (int) num(a, 2) : 0);
            case "click" -> clickScreen(num(a, 1), num(a, 2), a.length > 3 ? Integer.parseInt(a[3]) : 0);
            case "scroll" -> screen().mouseScrolled(num(a, 1), num(a, 2), 0, num(a, 3));
            case "key" -> key(Integer.parseInt(arg(a, 1)));
            case "type" -> line.substring(4).trim().chars().forEach(c -> screen().charTyped((char) c, 0));
            case "close" -> screen().onClose();
            default -> System.out.println("[Host] Unknown verb '" + a[0] + "'. Type 'help'.");
        }
        if (client) syncClient();
    }

    /**
     * A player joins: a new player object, loaded from its save in world/playerdata when there is one (a new player
     * starts in the overworld at spawn), sent the datapack sync, put in its level, then logged in.
     */
    public ServerPlayer join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, server.overworld(), new GameProfile(uuid, name));
        net.minecraft.nbt.CompoundTag saved = server.getPlayerList().load(p);
        ServerLevel level = saved != null && saved.contains("Dimension") ? server.getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(saved.getString("Dimension")))) : null;
        if (level == null) {
            level = server.overworld();
            BlockPos spawn = level.getSharedSpawnPos();
            p.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        }
        p.setLevel(level);
        players.put(name, p);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.OnDatapackSyncEvent(server.getPlayerList(), p));
        server.getPlayerList().addPlayer(p);
        level.addFreshEntity(p);
        player = p;
        if (client && (clientName == null || clientName.equals(name))) {
            clientName = name;
            connectClient(p);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    /** On --client, the first player is the one at this machine: the client gets its player, level and connection. */
    private void connectClient(ServerPlayer p) {
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel(p.level().dimension());
        mc.player = new LocalPlayer(mc.level, p.getGameProfile());
        mc.player.syncFrom(p);
        mc.setConnection(new ClientPacketListener(new ClientPacketListener.ServerLink() {
            @Override public void sendCommand(String command) { runOnServer(p, command); }
            @Override public void closeContainer() { p.closeContainer(); }
            @Override public void clickContainerSlot(int slotId, int button, ClickType clickType) {
                p.containerMenu.clicked(slotId, button, clickType, p);
            }
        }));
        server.getPlayerList().getPlayers().forEach(other -> mc.getConnection().addPlayerInfo(other.getGameProfile()));
        LocalClient.connect(p, mc.player);
        // Xaero's Minimap opens its session for the world the client joins.
        xaero.hud.minimap.module.MinimapSession minimap = new xaero.hud.minimap.module.MinimapSession();
        minimap.getWorldManager().setCurrentWorld(new xaero.hud.minimap.world.MinimapWorld(mc.level.dimension()));
        xaero.hud.minimap.BuiltInHudModules.MINIMAP.setCurrentSession(minimap);
        // Its minimap, on the HUD, shows the waypoints of the current set.
        mc.guiLayers.put(ResourceLocation.fromNamespaceAndPath("xaerominimap", "minimap"), (g, delta) -> {
            int y = 4;
            for (xaero.common.minimap.waypoints.Waypoint w : minimap.getWorldManager().getCurrentWorld().getCurrentWaypointSet().getWaypoints()) {
                g.drawString(mc.font, w.toString(), 460, y += 10, 0xFFFFFFFF, false);
            }
        });
    }

    /** A command typed by the current player. On the client a client command runs locally first, as NeoForge does. */
    public void command(String command) {
        ServerPlayer p = current();
        Minecraft mc = client ? Minecraft.getInstance() : null;
        if (mc != null && mc.player != null && LocalClient.isConnected(p)) {
            syncClient();
            ParseResults<CommandSourceStack> parse = clientCommands.parse(command, p.createCommandSourceStack());
            if (!parse.getReader().canRead() && parse.getExceptions().isEmpty() && parse.getContext().getCommand() != null) {
                try {
                    clientCommands.execute(parse);
                } catch (CommandSyntaxException e) {
                    p.receive(e.getMessage());
                }
                mc.runTasks();
                return;
            }
            mc.getConnection().sendCommand(command);
            mc.runTasks();
            return;
        }
        runOnServer(p, command);
    }

    /** The client's copy of the local player, and its level, follow the server's player as the game's packets do. */
    private void syncClient() {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer p = server.getPlayerList().getPlayers().stream().filter(LocalClient::isConnected).findFirst().orElse(null);
        if (mc.player == null || p == null) return;
        if (mc.level.dimension() != p.level().dimension()) {
            mc.level = new ClientLevel(p.level().dimension());
            mc.player.setLevel(mc.level);
        }
        mc.player.syncFrom(p);
        // A chest menu the server opened for this player shows on the client, as the game's open-screen packet does.
        if (p.containerMenu instanceof net.minecraft.world.inventory.ChestMenu chest
                && !(mc.screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> s && s.getMenu() == chest)) {
            mc.setScreen(new net.minecraft.client.gui.screens.inventory.ContainerScreen(chest, mc.player.getInventory(), p.menuTitle));
        }
    }

    private void runOnServer(ServerPlayer p, String command) {
        server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
    }

    /** n game ticks: the server tick with its events, the players' tick events, and on a client the client tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
            server.tickServer();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
                // The game posts the player tick events from inside each player's own tick, during
                // the server tick; here both come after ServerTickEvent.Post, with no player tick
                // between Pre and Post.
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
            }
            if (client) {
                Minecraft mc = Minecraft.getInstance();
                mc.runTasks();
                syncClient();
                // Only ClientTickEvent.Post is posted here; the game also posts
                // ClientTickEvent.Pre before the client tick.
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                mc.renderLevel();
            }
        }
    }

    /** Puts the items in the inventory and says in which slot they are (0-8: the hotbar, for select). */
    private void give(ItemStack stack) {
        ServerPlayer p = current();
        ItemStack given = stack.copy();
        p.getInventory().add(stack);
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (ItemStack.isSameItemSameComponents(p.getInventory().getItem(i), given)) {
                System.out.println("[Host] " + p.getScoreboardName() + " has " + p.getInventory().getItem(i).getCount() + " " + given.getItem() + " in slot " + i);
                return;
            }
        }
    }

    /** The online players form one party, as PartyHUD's party command does (each leaves the party it was in). */
    private void party(List<String> names) {
        if (names.size() < 2) throw new IllegalArgumentException("A party needs two players or more");
        List<ServerPlayer> members = names.stream().map(this::online).toList();
        everydayxp.partyhud.server.PartyHudServerData.form(members);
        System.out.println("[Host] In one party: " + String.join(", ", names));
    }

    /** A right click with the held item; an item used over time (bow, trident) then starts being used. */
    private void use() {
        ServerPlayer p = current();
        if (post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND))) return;
        ItemStack held = p.getMainHandItem();
        // Unlike the game, the held item's own use method is not called after the event; an item
        // starts being used only when its use duration is above zero.
        if (held.getItem().getUseDuration(held, p) > 0 && !p.startUsingItem(InteractionHand.MAIN_HAND)) {
            System.out.println("[Host] The use was cancelled.");
        }
    }

    private void useOn(BlockPos pos) {
        ServerPlayer p = current();
        // Only the event is posted; in the game, when the event is not cancelled, the block and
        // the held item then react to the click.
        post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos));
    }

    private void breakBlock(BlockPos pos) {
        ServerPlayer p = current();
        BlockState state = p.level().getBlockState(pos);
        if (post(new BlockEvent.BreakEvent(p.level(), pos, state, p))) {
            System.out.println("[Host] The break was cancelled.");
            return;
        }
        p.level().removeBlock(pos, false);
        if (p.isCreative() || state.getBlock().asItem() == net.minecraft.world.item.Items.AIR) return;
        // The block drops its item, through BlockDropsEvent, whose listeners may add, remove or cancel drops.
        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(p.level(), pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                new ItemStack(state.getBlock().asItem()))));
        // The drop list starts with one of the block's own item, where the game rolls the block's
        // loot table (stone, for instance, gives cobblestone there).
        if (!post(new net.neoforged.neoforge.event.level.BlockDropsEvent(p.serverLevel(), pos, state, drops, p))) {
            drops.forEach(p.level()::addFreshEntity);
        }
    }

    private void place(BlockPos pos, BlockState state) {
        ServerPlayer p = current();
        BlockState before = p.level().getBlockState(pos);
        p.level().setBlock(pos, state, 3);
        if (post(new BlockEvent.EntityPlaceEvent(p.level(), pos, state, p))) {
            p.level().setBlock(pos, before, 3);
            System.out.println("[Host] The placement was cancelled.");
        }
    }

    private void respawn() {
        ServerPlayer old = current();
        if (!old.isDeadOrDying() && !old.isRemoved()) throw new IllegalStateException(old.getScoreboardName() + " is not dead");
        ServerLevel level = old.getRespawnPosition() != null && server.getLevel(old.getRespawnDimension()) != null
                ? server.getLevel(old.getRespawnDimension()) : server.overworld();
        // The respawn point is used as stored; the game first checks that a bed or respawn anchor
        // is still there and falls back to the world spawn when it is not.
        BlockPos at = old.getRespawnPosition() != null ? old.getRespawnPosition() : level.getSharedSpawnPos();
        old.level().removeEntity(old);
        server.getPlayerList().removePlayer(old);
        ServerPlayer p = new ServerPlayer(server, level, old.getGameProfile());
        p.restoreFrom(old, false);
        p.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        level.addFreshEntity(p);
        server.getPlayerList().addPlayer(p);
        players.put(p.getScoreboardName(), p);
        player = p;
        if (client && LocalClient.isConnected(old)) {
            LocalClient.connect(p, Minecraft.getInstance().player);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(p, old, true));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
    }

    private void toss() {
        ServerPlayer p = current();
        // The whole selected stack is thrown, as the game does with the drop key and control held;
        // a plain drop in the game throws one item.
        ItemStack held = p.getInventory().removeItem(p.getInventory().selected, p.getMainHandItem().getCount());
        if (held.isEmpty()) return;
        ItemEntity dropped = p.drop(held, false);
        // A cancelled toss removes the thrown item, as the game does: a listener that keeps it puts it back itself.
        if (dropped != null && post(new ItemTossEvent(dropped, p))) dropped.discard();
    }

    private void pickup(ItemStack stack) {
        ServerPlayer p = current();
        ItemEntity entity = new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), stack);
        p.level().addFreshEntity(entity);
        entity.setPickUpDelay(0);
        entity.playerTouch(p);
    }

    private void chat(String text) {
        ServerPlayer p = current();
        ServerChatEvent event = new ServerChatEvent(p, text);
        if (post(event)) return;
        // The broadcast uses the raw text, so a message a listener set on the event is not shown,
        // unlike the game, which broadcasts the event's message.
        server.getPlayerList().broadcastSystemMessage(Component.literal("<" + p.getScoreboardName() + "> ").append(event.getRawText()), false);
    }

    private void logout() {
        logout(current());
    }

    /** A player leaves: PlayerLoggedOutEvent, then its save is written and it leaves its level. */
    private void logout(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.getPlayerList().save(p);
        p.level().removeEntity(p);
        server.getPlayerList().removePlayer(p);
        if (client && LocalClient.isConnected(p)) {
            LocalClient.disconnect();
            Minecraft.getInstance().setScreen(null);
        }
        if (p == player) player = server.getPlayerList().getPlayers().isEmpty() ? null : server.getPlayerList().getPlayers().get(0);
    }

    /** The server stops: every online player leaves as at logout, so each save is written; then the teams and the names seen. */
    public void stop() {
        server.getPlayerList().getPlayers().forEach(this::logout);
        server.getScoreboard().save();
        server.getProfileCache().save();
    }

    private void interact(net.minecraft.world.entity.Entity target) {
        // Only the event is posted; in the game, when the event is not cancelled, the entity's own
        // interaction follows.
        if (post(new PlayerInteractEvent.EntityInteract(current(), InteractionHand.MAIN_HAND, target))) {
            System.out.println("[Host] The interaction was cancelled.");
        }
    }

    /** The player hits the target: damage with the player as source (knockback and death follow inside hurt). */
    private void attack(net.minecraft.world.entity.Entity target, float amount) {
        ServerPlayer p = current();
        // The game posts AttackEntityEvent, which listeners can cancel, before dealing the damage;
        // here hurt is called straight away.
        if (!target.hurt(p.damageSources().playerAttack(p), amount)) System.out.println("[Host] The attack did no damage.");
    }

    /** An explosion: Start may cancel it; Detonate lists the blocks in reach; the blocks still listed are removed. */
    private void explode(double x, double y, double z, float power) {
        ServerLevel level = current().serverLevel();
        net.minecraft.world.level.Explosion explosion = new net.minecraft.world.level.Explosion(level, null, x, y, z, power);
        if (post(new net.neoforged.neoforge.event.level.ExplosionEvent.Start(level, explosion))) {
            System.out.println("[Host] The explosion was cancelled.");
            return;
        }
        explosion.explode();
        double reach = power * 2.0;
        List<net.minecraft.world.entity.Entity> entities = level.getEntities(null, new net.minecraft.world.phys.AABB(
                x - reach, y - reach, z - reach, x + reach, y + reach, z + reach));
        post(new net.neoforged.neoforge.event.level.ExplosionEvent.Detonate(level, explosion, explosion.getToBlow()));
        explosion.finalizeExplosion();
        System.out.println("[Host] The explosion removed " + explosion.getToBlow().size() + " blocks and reached " + entities.size() + " entities.");
    }

    /** A natural spawn: MobSpawnEvent.PositionCheck first, the mob added only when it is not refused. */
    private void spawnMob(String id, double x, double y, double z) {
        ResourceLocation key = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(key)) throw new IllegalArgumentException("Unknown entity " + id);
        ServerLevel level = current().serverLevel();
        if (!(BuiltInRegistries.ENTITY_TYPE.get(key).create(level) instanceof Mob mob)) throw new IllegalArgumentException(id + " is not a mob");
        mob.moveTo(x, y, z, 0, 0);
        var check = new net.neoforged.neoforge.event.entity.living.MobSpawnEvent.PositionCheck(mob, level, x, y, z);
        post(check);
        if (check.getResult() == net.neoforged.neoforge.event.entity.living.MobSpawnEvent.PositionCheck.Result.FAIL || !level.addFreshEntity(mob)) {
            System.out.println("[Host] The spawn was refused.");
            return;
        }
        System.out.println("[Host] Spawned " + mob.getUUID());
    }

    /** Two mobs breed: BabyEntitySpawnEvent may cancel it; otherwise a baby of the first parent's kind joins the level. */
    private void breed(Mob a, Mob b) {
        if (post(new net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent(a, b))) {
            System.out.println("[Host] The breeding was cancelled.");
            return;
        }
        // In the game the event carries the child made by the parents' offspring method, and that
        // child is a baby; here a new entity of the first parent's type is created after the
        // event, and no baby state is set on it.
        net.minecraft.world.entity.Entity baby = a.getType().create(a.level());
        baby.moveTo(a.getX(), a.getY(), a.getZ(), 0, 0);
        if (a.level().addFreshEntity(baby)) System.out.println("[Host] Born " + baby.getUUID());
    }

    /** Prints the player (dimension, position, health, game mode), then the entities within the radius: type, uuid, name, tags and position. */
    private void listEntities(double radius) {
        ServerPlayer p = current();
        System.out.println("[Host] " + p.getScoreboardName() + " in " + p.level().dimension().location() + String.format(java.util.Locale.ROOT,
                " at %.1f %.1f %.1f, health %.1f, ", p.getX(), p.getY(), p.getZ(), p.getHealth()) + p.gameMode.getGameModeForPlayer().getName());
        for (net.minecraft.world.entity.Entity e : p.level().getEntities(p, p.getBoundingBox().inflate(radius))) {
            System.out.println("[Host] " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + " " + e.getUUID() + " \""
                    + e.getName().getString() + "\" tags=" + e.getTags() + String.format(java.util.Locale.ROOT, " at %.1f %.1f %.1f", e.getX(), e.getY(), e.getZ()));
        }
    }

    /** Prints the player's open menu (its inventory slots when none is open): each slot holding an item, with name and lore. */
    private void printMenu() {
        net.minecraft.world.inventory.AbstractContainerMenu menu = current().containerMenu;
        if (menu == current().inventoryMenu) {
            System.out.println("[Host] No menu open; the inventory:");
            for (int i = 0; i < current().getInventory().getContainerSize(); i++) {
                if (!current().getInventory().getItem(i).isEmpty()) System.out.println("[Host] " + i + ": " + describe(current().getInventory().getItem(i)));
            }
            return;
        }
        System.out.println("[Host] " + menu.getClass().getSimpleName() + ", " + menu.slots.size() + " slots, carried: " + describe(menu.getCarried()));
        for (net.minecraft.world.inventory.Slot slot : menu.slots) {
            if (slot.hasItem()) System.out.println("[Host] " + slot.index + ": " + describe(slot.getItem()));
        }
    }

    private static String describe(ItemStack stack) {
        if (stack.isEmpty()) return "nothing";
        net.minecraft.world.item.component.ItemLore lore = stack.get(net.minecraft.core.component.DataComponents.LORE);
        return stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " \"" + stack.getHoverName().getString() + "\""
                + (lore == null ? "" : " " + lore.lines().stream().map(Component::getString).toList());
    }

    /** A click in the open menu, as the game's server takes it from the client: only while the menu is still valid. */
    private void clickMenu(int slot, int button, ClickType type) {
        ServerPlayer p = current();
        if (!p.containerMenu.stillValid(p)) {
            System.out.println("[Host] The menu is no longer valid.");
            return;
        }
        p.containerMenu.clicked(slot, button, type, p);
        p.containerMenu.broadcastChanges();
    }

    // ------------------------------------------------------------------ client verbs

    /** The open screen (or with none, the HUD) drawn once, its texts printed in reading order. */
    public List<String> printScreen() {
        return printScreen(0, 0);
    }

    /** The same, with the mouse at x y: the screen draws the tooltip of what is hovered there. */
    public List<String> printScreen(int mouseX, int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics graphics = mc.screen == null ? mc.renderGui() : mc.renderScreen(mouseX, mouseY);
        List<String> lines = graphics.lines();
        System.out.println(mc.screen == null ? "[Screen] (HUD)"
                : "[Screen] " + mc.screen.getClass().getSimpleName() + " \"" + mc.screen.getTitle().getString() + "\"");
        lines.forEach(l -> System.out.println("[Screen] " + l));
        return lines;
    }

    /** A click, after the frame the game draws before any input (with the mouse at x y, as screen x y draws it). */
    private void clickScreen(double x, double y, int button) {
        net.minecraft.client.gui.screens.Screen screen = screen();
        Minecraft.getInstance().renderScreen((int) x, (int) y);
        if (!post(new net.neoforged.neoforge.client.event.ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button))) {
            screen.mouseClicked(x, y, button);
            // The game also posts MouseButtonPressed.Post and the release events around these
            // calls; here only MouseButtonPressed.Pre is posted.
            screen.mouseReleased(x, y, button);
        }
        Minecraft.getInstance().runTasks();
    }

    private void key(int code) {
        Minecraft mc = Minecraft.getInstance();
        mc.setKeyDown(code, true);
        if (mc.screen != null) mc.screen.keyPressed(code, 0, 0);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.InputEvent.Key(code, 0, 1, 0));
        mc.setKeyDown(code, false);
        mc.runTasks();
    }

    private net.minecraft.client.gui.screens.Screen screen() {
        if (!client) throw new IllegalStateException("Screens exist only with --client");
        net.minecraft.client.gui.screens.Screen screen = Minecraft.getInstance().screen;
        if (screen == null) throw new IllegalStateException("No screen is open");
        return screen;
    }

    // ------------------------------------------------------------------ helpers

    private boolean post(Event event) {
        NeoForge.EVENT_BUS.post(event);
        return event instanceof ICancellableEvent c && c.isCanceled();
    }

    private ServerPlayer current() {
        if (player == null) throw new IllegalStateException("No player: type 'join <name>' first");
        return player;
    }

    /** An online player by name, or an entity of any level by UUID. */
    private net.minecraft.world.entity.Entity entity(String nameOrUuid) {
        ServerPlayer named = server.getPlayerList().getPlayerByName(nameOrUuid);
        if (named != null) return named;
        UUID id;
        try {
            id = UUID.fromString(nameOrUuid);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(nameOrUuid + " is neither an online player nor an entity UUID");
        }
        for (ServerLevel level : server.getAllLevels()) {
            net.minecraft.world.entity.Entity e = level.getEntity(id);
            if (e != null) return e;
        }
        throw new IllegalArgumentException("No entity " + nameOrUuid);
    }

    private net.minecraft.world.entity.LivingEntity living(String uuid) {
        if (entity(uuid) instanceof net.minecraft.world.entity.LivingEntity living) return living;
        throw new IllegalArgumentException(uuid + " is not a living entity");
    }

    private Mob mob(String uuid) {
        if (entity(uuid) instanceof Mob mob) return mob;
        throw new IllegalArgumentException(uuid + " is not a mob");
    }

    private ServerPlayer online(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private ServerLevel level(String id) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
        if (level == null) throw new IllegalArgumentException("Unknown dimension " + id);
        return level;
    }

    private static Item item(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(key)) throw new IllegalArgumentException("Unknown item " + id);
        return BuiltInRegistries.ITEM.get(key);
    }

    /** An item as the game's /give names it: <id>, or <id>[custom_data={snbt}] (the one component the host reads). */
    private static ItemStack stack(String text, int count) {
        int open = text.indexOf('[');
        ItemStack stack = new ItemStack(item(open < 0 ? text : text.substring(0, open)), count);
        if (open < 0) return stack;
        if (!text.endsWith("]")) throw new IllegalArgumentException("Expected ']' at the end of " + text);
        String components = text.substring(open + 1, text.length() - 1).trim();
        if (components.isEmpty()) return stack;
        int eq = components.indexOf('=');
        String name = eq < 0 ? components : components.substring(0, eq).trim();
        if (!name.equals("custom_data") && !name.equals("minecraft:custom_data")) {
            throw new IllegalArgumentException("Unknown item component '" + name + "' (the host reads custom_data)");
        }
        stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.of(net.minecraft.nbt.TagParser.parseTag(components.substring(eq + 1))));
        return stack;
    }

    private static BlockState block(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        if (!BuiltInRegistries.BLOCK.containsKey(key)) throw new IllegalArgumentException("Unknown block " + id);
        return BuiltInRegistries.BLOCK.get(key).defaultBlockState();
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) throw new IllegalArgumentException("Missing argument " + i + " of '" + a[0] + "'");
        return a[i];
    }

    private static double num(String[] a, int i) {
        return Double.parseDouble(arg(a, i));
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos((int) Math.floor(num(a, i)), (int) Math.floor(num(a, i + 1)), (int) Math.floor(num(a, i + 2)));
    }

}
