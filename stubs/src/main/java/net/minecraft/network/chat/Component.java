// Stand-in for Minecraft's Component: a chat text whose plain form is getString().
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(new MutableComponent.Literal(text));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new MutableComponent.Translatable(key, args));
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** This component's own text followed by its siblings' text, with no style. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();
}
