/*
 * Client-side entry point of the mod: it hooks command registration, the B key, a HUD hint and a
 * per-tick window-close check onto the NeoForge event bus, and keeps static state about the
 * player's island and sanctuary zone. Every path to the market or fleet screen first rejects lobby
 * dimensions and then asks isInsideAllowedZone. That check tries the capital islands, then the
 * stored island coordinates, then the sanctuary flag. The tech screen opens without these checks.
 * Two watchdog threads halt the JVM if it lingers during shutdown or after the window is closed.
 */
package com.zaldetia.market;

import net.minecraft.client.KeyMapping;
import net.minecraft.commands.Commands;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public class CelestialMarketMod {
    public static final String MODID = "celestial_market";
    public static KeyMapping openKey;

    /** Zone sanctuaire signal\u00e9e ; utilis\u00e9e en dernier recours si les coordonn\u00e9es de l'\u00eele sont absentes */
    public static boolean inSanctuaryZone = false;

    /** Flag global : true uniquement pendant l'extinction/fermeture du client */
    private static volatile boolean isStopping = false;
    /**
     * Set by both init and the constructor, so init does nothing once the mod has been built
     * through either path.
     */
    private static boolean initialized = false;

    /**
     * Point d'entr\u00e9e idempotent : ne cr\u00e9e l'instance qu'une seule fois.
     */
    public static synchronized void init() {
        if (initialized) {
            return; // d\u00e9j\u00e0 initialis\u00e9
        }
        initialized = true;
        new CelestialMarketMod();
    }

    public CelestialMarketMod() {
        initialized = true;
        // Each listener's event type is taken from the parameter type of the referenced method.
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
        NeoForge.EVENT_BUS.addListener(this::onKeyInput);
        NeoForge.EVENT_BUS.addListener(this::onRenderGui);
        NeoForge.EVENT_BUS.addListener(this::onClientTick);

        try {
            // The hook starts a daemon thread that halts the JVM with status 0 after 3 seconds and
            // waits up to 3.5 seconds for it. A shutdown still running after 3 seconds is cut off,
            // and halt skips any shutdown hooks that have not finished.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    Thread t = new Thread(() -> {
                        try { Thread.sleep(3000); } catch (InterruptedException ignored) {}
                        Runtime.getRuntime().halt(0); // force l'arr\u00eat de la JVM si elle reste bloqu\u00e9e
                    }, "CelestialMarket-Shutdown-Watchdog");
                    t.setDaemon(true);
                    t.start();
                    t.join(3500);
                } catch (Throwable ignored) {}
            }, "CelestialMarket-Shutdown-Hook"));
        } catch (Throwable ignored) {}
    }

    /**
     * The bus argument is not used; this only delegates to the no-argument constructor.
     */
    public CelestialMarketMod(IEventBus bus) {
        this();
    }

    /** Coordonn\u00e9es de l'\u00eele du joueur */
    public static int islandX = 0, islandY = 250, islandZ = 0;
    public static boolean hasIslandCoords = false;

    public static void setInSanctuaryZone(boolean value) {
        inSanctuaryZone = value;
    }

    /**
     * Coordinates count as known only when x or z is non-zero, and y is ignored: (0, 120, 0)
     * leaves hasIslandCoords false, while (0, 120, 5) sets it.
     */
    public static void setIslandCoords(int x, int y, int z) {
        islandX = x; islandY = y; islandZ = z;
        hasIslandCoords = (x != 0 || z != 0);
    }

    /**
     * V\u00e9rifie si le joueur est assez proche de son \u00eele ou d'une capitale.
     * - Si les coordonn\u00e9es de l'\u00eele sont connues : v\u00e9rifie la proximit\u00e9 pr\u00e9cise (48 blocs).
     * - Sinon : retourne inSanctuaryZone.
     * - Dans le Lobby : toujours false.
     */
    public static boolean isInsideAllowedZone() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc == null || mc.player == null || mc.level == null) return false;

        // Toujours bloqu\u00e9 dans le Lobby
        String dimPath = mc.level.dimension().location().getPath();
        // Any dimension whose path contains "lobby" anywhere is rejected, before any distance
        // check.
        if (dimPath.contains("lobby")) {
            return false;
        }

        double px = mc.player.getX();
        double py = mc.player.getY();
        double pz = mc.player.getZ();

        // V\u00e9rification des capitales (rayon horizontal 180 blocs, Y >= 150)
        double[][] capitalIslands = {{0.0, -3500.0}, {-3030.0, 1750.0}, {3030.0, 1750.0}};
        // The capital test uses horizontal distance only, plus a height floor: a player at (100,
        // 160, -3400) is hypot(100, 100) ≈ 141 from the first centre and above 150, so this
        // returns true.
        for (double[] c : capitalIslands) {
            double dX = px - c[0];
            double dZ = pz - c[1];
            if (Math.hypot(dX, dZ) <= 180 && py >= 150) return true;
        }

        // V\u00e9rification pr\u00e9cise de l'\u00eele du joueur (rayon 48 blocs = 2304)
        if (hasIslandCoords) {
            // The island test uses full 3D squared distance, so height counts: island (1000, 250,
            // 0) and player (1030, 260, 30) give 900 + 100 + 900 = 1900 ≤ 2304, which is inside.
            double d2 = (px - islandX) * (px - islandX) + (py - islandY) * (py - islandY) + (pz - islandZ) * (pz - islandZ);
            return d2 <= 48 * 48;
        }

        // Fallback : sans coordonn\u00e9es d'\u00eele, on s'en remet \u00e0 inSanctuaryZone
        return inSanctuaryZone;
    }

    public static void openScreen() {
        openMainScreen();
    }

    public static void openMainScreen() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // With no player or level this does nothing and shows no message; the messages go to the
        // action bar because of the true argument.
        if (mc != null && mc.player != null && mc.level != null) {
            String dimPath = mc.level.dimension().location().getPath();
            if (dimPath.contains("lobby")) {
                mc.player.displayClientMessage(net.minecraft.network.chat.Component.literal("\u00a7c\u274c Sanctuary menu is unavailable in the Lobby Temple! Choose your faction first."), true);
                return;
            }
            if (!isInsideAllowedZone()) {
                mc.player.displayClientMessage(net.minecraft.network.chat.Component.literal("\u00a7c\u274c Sanctuary menu is only accessible on your island or in a Faction Capital!"), true);
                return;
            }
            mc.setScreen(new CelestialMarketScreen());
        }
    }

    public static void openFleetScreen() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc != null && mc.player != null && mc.level != null) {
            String dimPath = mc.level.dimension().location().getPath();
            if (dimPath.contains("lobby")) {
                mc.player.displayClientMessage(net.minecraft.network.chat.Component.literal("\u00a7c\u274c Fleet interface is unavailable in the Lobby Temple!"), true);
                return;
            }
            if (!isInsideAllowedZone()) {
                mc.player.displayClientMessage(net.minecraft.network.chat.Component.literal("\u00a7c\u274c Fleet terminal is only accessible at your base dock or in a Capital!"), true);
                return;
            }
            mc.setScreen(new CelestialFleetScreen());
        }
    }

    /**
     * Unlike the market and fleet screens, this opens without lobby or zone checks, as long as a
     * player exists.
     */
    public static void openTechScreen() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc != null && mc.player != null) {
            mc.setScreen(new CelestialTechScreen());
        }
    }

    public static void setPilotData(int faction, int rank) {
        TechDataService.setPilotData(faction, rank);
    }

    public static void openScreen(String title) {
        // Matching ignores case; a null or unknown title falls through to the main screen.
        if ("NAVIGATION".equalsIgnoreCase(title) || "FLOTTE".equalsIgnoreCase(title) || "FLEET".equalsIgnoreCase(title) || "DOCK".equalsIgnoreCase(title)) {
            openFleetScreen();
        } else if ("TECH".equalsIgnoreCase(title) || "CODEX".equalsIgnoreCase(title) || "PROGRESSION".equalsIgnoreCase(title)) {
            openTechScreen();
        } else {
            openMainScreen();
        }
    }

    private void onKeyInput(InputEvent.Key event) {
        // The raw B key is checked whatever the key bindings are, and action 1 is the GLFW press
        // event, so repeats and releases are ignored.
        if (event.getKey() == org.lwjgl.glfw.GLFW.GLFW_KEY_B && event.getAction() == 1) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // Requiring no open screen keeps B from reopening the menu while typing in chat or in
            // another screen.
            if (mc != null && mc.screen == null && mc.player != null && mc.level != null) {
                String dimPath = mc.level.dimension().location().getPath();
                if (dimPath.contains("lobby")) {
                    mc.player.displayClientMessage(net.minecraft.network.chat.Component.literal("\u00a7c\u274c Le menu n'est pas accessible dans le Temple du Lobby !"), true);
                    return;
                }
                if (!isInsideAllowedZone()) {
                    mc.player.displayClientMessage(net.minecraft.network.chat.Component.literal("\u00a7e\u2726 Sanctuaire accessible uniquement sur votre \u00eele ou en Capitale ! \u00a78(Touche B)"), true);
                    return;
                }
                mc.setScreen(new CelestialMarketScreen());
                // Consomme toutes les pressions en attente pour neutraliser la touche B
                if (mc.options != null && mc.options.keyMappings != null) {
                    for (net.minecraft.client.KeyMapping km : mc.options.keyMappings) {
                        if (km != null && km.matches(org.lwjgl.glfw.GLFW.GLFW_KEY_B, event.getScanCode())) {
                            while (km.consumeClick()) {}
                            km.setDown(false);
                        }
                    }
                }
            }
        }
    }

    private void onRenderGui(RenderGuiEvent.Post event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // The hint is drawn only when the B key would actually open the menu, using the same lobby
        // and zone checks.
        if (mc == null || mc.player == null || mc.level == null || mc.screen != null) return;
        // Masque le hint si le HUD vanilla est d\u00e9sactiv\u00e9
        if (mc.options.hideGui) return;
        // Cache le hint dans le Lobby et en dehors des zones sanctuaires autoris\u00e9es
        String dimPath = mc.level.dimension().location().getPath();
        if (dimPath.contains("lobby")) return;
        if (!isInsideAllowedZone()) return;
        net.minecraft.client.gui.GuiGraphics g = event.getGuiGraphics();
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        String text = "\u00a76\u2726 Menu \u00a78| \u00a7f/menu \u00a78ou touche \u00a7e[B]";
        int tw = mc.font.width(text);
        // The text is right-aligned 8 pixels from the screen edge and 16 pixels above the bottom.
        // The background and outline share one rectangle that is 4 pixels wider on each side and
        // 12 pixels tall.
        int lx = sw - tw - 8;
        int ly = sh - 16;
        g.fill(lx - 4, ly - 2, lx + tw + 4, ly + 10, 0x88000000);
        g.renderOutline(lx - 4, ly - 2, tw + 8, 12, 0x44D4AF37);
        g.drawString(mc.font, text, lx, ly, 0xFFFFFF, false);
    }

    private void registerCommands(RegisterClientCommandsEvent event) {
        var dispatcher = event.getDispatcher();

        // /menu et alias \u2192 ouvre l'interface principale
        dispatcher.register(Commands.literal("menu").executes(ctx -> { openMainScreen(); return 1; }));
        dispatcher.register(Commands.literal("sanctuaire").executes(ctx -> { openMainScreen(); return 1; }));
        dispatcher.register(Commands.literal("sanctuary").executes(ctx -> { openMainScreen(); return 1; }));
        dispatcher.register(Commands.literal("hdv").executes(ctx -> { openMainScreen(); return 1; }));
        dispatcher.register(Commands.literal("market").executes(ctx -> { openMainScreen(); return 1; }));
        dispatcher.register(Commands.literal("bourse").executes(ctx -> { openMainScreen(); return 1; }));
        dispatcher.register(Commands.literal("ah").executes(ctx -> { openMainScreen(); return 1; }));
        dispatcher.register(Commands.literal("coffre").executes(ctx -> { openMainScreen(); return 1; }));
        dispatcher.register(Commands.literal("vault").executes(ctx -> { openMainScreen(); return 1; }));
        dispatcher.register(Commands.literal("kiosk").executes(ctx -> { openMainScreen(); return 1; }));
        dispatcher.register(Commands.literal("shipyard").executes(ctx -> { openMainScreen(); return 1; })); // Redirige vers l'interface principale

        // /flotte et alias \u2192 ouvre l'interface de la flotte
        dispatcher.register(Commands.literal("flotte").executes(ctx -> { openFleetScreen(); return 1; }));
        dispatcher.register(Commands.literal("dock").executes(ctx -> { openFleetScreen(); return 1; }));
        dispatcher.register(Commands.literal("fleet").executes(ctx -> { openFleetScreen(); return 1; }));
        dispatcher.register(Commands.literal("vaisseaux").executes(ctx -> { openFleetScreen(); return 1; }));
    }

    private void onClientTick(ClientTickEvent.Post event) {
        // The volatile flag is set once, so only the first tick that sees the close request starts
        // a watchdog.
        if (isStopping) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc == null || mc.getWindow() == null) return;
        long windowId = mc.getWindow().getWindow();
        // A window handle of 0 is skipped before glfwWindowShouldClose is queried.
        if (windowId != 0L && org.lwjgl.glfw.GLFW.glfwWindowShouldClose(windowId)) {
            isStopping = true;
            try {
                // The tick thread does not wait, so the normal shutdown runs and saves. The halt
                // after 4 s ends a process that is still alive then.
                Thread t = new Thread(() -> {
                    try { Thread.sleep(4000); } catch (InterruptedException ignored) {}
                    Runtime.getRuntime().halt(0);
                }, "CelestialMarket-WindowClose-Watchdog");
                t.setDaemon(true);
                t.start();
            } catch (Throwable ignored) {}
        }
    }
}
