// Stand-in for Minecraft's ClickEvent: what clicking a chat text does (an action and its value).
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action { OPEN_URL, RUN_COMMAND }

    public Action getAction() { return action; }
    public String getValue() { return value; }
}
