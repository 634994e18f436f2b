// Stand-in for Minecraft's GuiGraphics: shapes and textures are no-ops; every text drawn is kept with its screen position.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class GuiGraphics {
    /** One text drawn, at its position on screen (after the pose), without format codes. */
    public record Text(int x, int y, String text) {}

    /** One item icon drawn, at its position on screen. */
    public record Item(int x, int y, ItemStack stack) {}

    private final PoseStack pose = new PoseStack();
    private final List<Text> texts = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<String> tooltip = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    private int[] toScreen(int x, int y) {
        Vector3f v = pose.last().transform(x, y, 0);
        return new int[]{Math.round(v.x), Math.round(v.y)};
    }

    private void keep(String text, int x, int y) {
        String plain = Font.strip(text);
        if (plain.isBlank()) return;
        int[] p = toScreen(x, y);
        texts.add(new Text(p[0], p[1], plain));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        keep(text, x, y);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }


    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}

    public void renderOutline(int x, int y, int width, int height, int color) {}

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {}

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        int[] p = toScreen(x, y);
        items.add(new Item(p[0], p[1], stack.copy()));
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    /** Draws the count (or the given text) at the slot's lower right, as the game does. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        if (stack.isEmpty()) return;
        if (stack.getCount() != 1 || text != null) {
            String s = text == null ? String.valueOf(stack.getCount()) : text;
            drawString(font, s, x + 19 - 2 - font.width(s), y + 6 + 3, 0xFFFFFF, true);
        }
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        tooltip.clear();
        for (Component line : lines) tooltip.add(Font.strip(line.getString()));
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        renderComponentTooltip(font, Screen.getTooltipFromItem(Minecraft.getInstance(), stack), mouseX, mouseY);
    }


    /** Host use: the item icons drawn, in drawing order. */
    public List<Item> items() {
        return items;
    }


    /** Host use: the texts in reading order (top to bottom, left to right) as "x,y text", then the tooltip as "> line". */
    public List<String> lines() {
        List<String> out = new ArrayList<>();
        texts.stream().sorted(Comparator.comparingInt(Text::y).thenComparingInt(Text::x))
                .forEach(t -> out.add(t.x() + "," + t.y() + " " + t.text()));
        for (String line : tooltip) out.add("> " + line);
        return out;
    }
}
