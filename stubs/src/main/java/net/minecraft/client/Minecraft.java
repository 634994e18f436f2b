// Stand-in for Minecraft's client: the local player, level, open screen, font, window, options, key state and task queue as plain state.
package net.minecraft.client;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final File gameDirectory = new File(".");
    /** The HUD layers in drawing order: the vanilla ones (drawing nothing here), and those RegisterGuiLayersEvent inserts. */
    public final LinkedHashMap<ResourceLocation, LayeredDraw.Layer> guiLayers = new LinkedHashMap<>();
    private final Window window = new Window(640, 360);
    private final Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Set<Integer> keysDown = ConcurrentHashMap.newKeySet();
    private ClientPacketListener connection;

    private Minecraft() {
        guiLayers.put(VanillaGuiLayers.HOTBAR, (g, delta) -> {});
    }

    /** The client; the first call (on the thread that becomes the client thread) creates it. */
    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Host use: forget the client (a new game in the same JVM). */
    public static synchronized void reset() {
        instance = null;
    }

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Host use: the connection to the (integrated) server; null while not connected. */
    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Closes the open screen (removed()) and opens the new one at the window's GUI size. */
    public void setScreen(Screen newScreen) {
        Screen old = this.screen;
        if (old != null && old != newScreen) old.removed();
        this.screen = newScreen;
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Runs the task now on the client thread, else queues it for the client thread. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread) task.run();
        else tasks.add(task);
    }

    /** Queues the task for the client thread's next task run. */
    public void tell(Runnable task) {
        tasks.add(task);
    }

    /** Host use (client thread, once per client tick): runs the queued tasks; returns how many ran. */
    public int runTasks() {
        int n = 0;
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
            n++;
        }
        return n;
    }

    public boolean isKeyDown(int glfwKey) {
        return keysDown.contains(glfwKey);
    }

    /**
     * Host use: a physical key goes down or up. With no screen open, the key mappings bound to it follow
     * (a press counts as a click); a release always reaches them. The screen itself gets keyPressed from the host.
     */
    public void setKeyDown(int glfwKey, boolean down) {
        if (down) keysDown.add(glfwKey);
        else keysDown.remove(glfwKey);
        if (screen == null || !down) KeyMapping.set(glfwKey, down);
        if (screen == null && down) KeyMapping.click(glfwKey);
    }

    /**
     * Host use: the world part of a frame as the game does it: the camera goes to the player's eyes, posts
     * ViewportEvent.ComputeCameraAngles (the camera keeps the result), then RenderLevelStageEvent for each stage.
     */
    public void renderLevel() {
        if (player == null || level == null) return;
        Camera camera = gameRenderer.getMainCamera();
        camera.setPosition(player.getEyePosition());
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(
                new ViewportEvent.ComputeCameraAngles(camera, 0.0, player.getYRot(), player.getXRot(), 0.0F));
        camera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, new PoseStack()));
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack()));
    }

    /** Host use: draws the open screen as the game does each frame; the returned graphics holds the texts. */
    public GuiGraphics renderScreen(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics();
        if (screen != null) screen.render(g, mouseX, mouseY, 0.0F);
        return g;
    }

    /** Host use: draws the HUD as the game does each frame: every layer in order, then posts RenderGuiEvent.Post. */
    public GuiGraphics renderGui() {
        GuiGraphics g = new GuiGraphics();
        for (LayeredDraw.Layer layer : guiLayers.values()) layer.render(g, DeltaTracker.ZERO);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, DeltaTracker.ZERO));
        return g;
    }
}
