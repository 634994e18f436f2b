// Stand-in for Minecraft's Font: every glyph is 6 px wide and a line is 9 px high; format codes take no room.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    /** Host and GuiGraphics use: the text without its section-sign format codes. */
    public static String strip(String text) {
        return text == null ? "" : text.replaceAll("\u00a7.", "");
    }

    public int width(String text) {
        String plain = strip(text);
        return plain.codePointCount(0, plain.length()) * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text (format codes kept) whose plain width fits maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (cp == '\u00a7' && i + 1 < text.length()) {
                i += 2;
                continue;
            }
            if (width + GLYPH_WIDTH > maxWidth) break;
            width += GLYPH_WIDTH;
            i += Character.charCount(cp);
        }
        return text.substring(0, i);
    }
}
