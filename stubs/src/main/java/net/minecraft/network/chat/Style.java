// Stand-in for Minecraft's Style: an immutable colour plus click and hover events of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Objects;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null);

    private final TextColor color;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(TextColor color, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public TextColor getColor() { return color; }

    public Style withColor(TextColor color) { return new Style(color, clickEvent, hoverEvent); }
    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }
    public Style withColor(ChatFormatting format) { return withColor(TextColor.fromLegacyFormat(format)); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, event, hoverEvent); }
    public Style withHoverEvent(HoverEvent event) { return new Style(color, clickEvent, event); }

    /**
     * Any non-colour format gives EMPTY, dropping this style's colour and events; in Minecraft
     * only RESET does that, while BOLD and the like set a flag and keep the rest.
     */
    public Style applyFormat(ChatFormatting format) { return format.isColor() ? withColor(format) : EMPTY; }

    /** This style's set parts over the given style. */
    public Style applyTo(Style base) {
        return new Style(color != null ? color : base.color,
                clickEvent != null ? clickEvent : base.clickEvent,
                hoverEvent != null ? hoverEvent : base.hoverEvent);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color)
                && Objects.equals(s.clickEvent, clickEvent) && Objects.equals(s.hoverEvent, hoverEvent);
    }
    @Override public int hashCode() { return Objects.hash(color, clickEvent, hoverEvent); }
}
