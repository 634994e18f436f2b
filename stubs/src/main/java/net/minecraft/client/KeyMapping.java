// Stand-in for Minecraft's KeyMapping: a named binding to a key with its pressed state and pending clicks.
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name;
    private final String category;
    private int key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
        this.category = category;
        ALL.add(this);
    }

    public String getName() {
        return name;
    }


    public int getKey() {
        return key;
    }


    public boolean matches(int keysym, int scancode) {
        return keysym != -1 && keysym == key;
    }


    public void setDown(boolean down) {
        this.isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Every mapping bound to the key follows its pressed state. */
    public static void set(int keyCode, boolean down) {
        for (KeyMapping m : ALL) if (m.key == keyCode) m.setDown(down);
    }

    /** Every mapping bound to the key gets one pending click. */
    public static void click(int keyCode) {
        for (KeyMapping m : ALL) if (m.key == keyCode) m.clickCount++;
    }
}
