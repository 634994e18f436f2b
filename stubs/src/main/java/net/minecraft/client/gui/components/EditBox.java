// Stand-in for Minecraft's EditBox: a one-line text field; typing appends, backspace deletes; drawn as "[value]".
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }


    public String getValue() {
        return value;
    }

    /** Sets the text (cut to the maximum length) and tells the responder, as typing does. */
    public void setValue(String text) {
        String cut = text.length() > maxLength ? text.substring(0, maxLength) : text;
        // An unchanged value returns here without calling the responder, unlike the game's field,
        // which calls the responder on every setValue.
        if (cut.equals(value)) return;
        value = cut;
        if (responder != null) responder.accept(value);
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && active;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        if (codePoint == '\u00a7' || codePoint < ' ' || codePoint == 127) return false;
        if (value.length() < maxLength) setValue(value + codePoint);
        return true;
    }

    /** Backspace (259) deletes the last character; other keys are not the field's. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only backspace is handled, and always at the end of the text. The game's field also
        // takes delete, the cursor keys, home and end, selection and clipboard shortcuts, and
        // edits at the cursor.
        if (keyCode == 259) {
            if (!value.isEmpty()) setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        String shown = value.isEmpty() && hint != null && !isFocused() ? hint.getString() : value + (isFocused() ? "_" : "");
        guiGraphics.drawString(font, "[" + shown + "]", getX() + 4, getY() + (height - 8) / 2, 0xE0E0E0, true);
    }
}
