// Stand-in for Minecraft's Pack: a resource or data pack found by a pack finder.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;

public class Pack {
    private final String id;
    private final Component title;
    private final PackType type;
    private final PackSource source;
    private final boolean required;
    private final Position position;

    public Pack(String id, Component title, PackType type, PackSource source, boolean required, Position position) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.source = source;
        this.required = required;
        this.position = position;
    }

    public String getId() { return id; }
    public Component getTitle() { return title; }
    public PackType getType() { return type; }
    public PackSource getPackSource() { return source; }
    public boolean isRequired() { return required; }
    public Position getDefaultPosition() { return position; }

    public enum Position { TOP, BOTTOM }
}
