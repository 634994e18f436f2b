// Stand-in for Minecraft's Options: the settings the mod reads and the key mappings.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    public boolean hideGui;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    public final KeyMapping keyChat = new KeyMapping("key.chat", GLFW.GLFW_KEY_T, "key.categories.multiplayer");
    public final KeyMapping keyCommand = new KeyMapping("key.command", GLFW.GLFW_KEY_SLASH, "key.categories.multiplayer");
    public KeyMapping[] keyMappings = {keyInventory, keyChat, keyCommand};
}
