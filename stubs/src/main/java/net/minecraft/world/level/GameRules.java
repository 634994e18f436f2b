// Stand-in for Minecraft's GameRules: named rule values of one server.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Holds only three boolean rules, each created with its default value on first read.
 * BooleanValue.set ignores the server, while Minecraft's calls the rule's change callback with it.
 */
public class GameRules {
    public static final Key<BooleanValue> RULE_SENDCOMMANDFEEDBACK = bool("sendCommandFeedback", true);
    public static final Key<BooleanValue> RULE_LOGADMINCOMMANDS = bool("logAdminCommands", true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = bool("keepInventory", false);

    private final Map<Key<?>, Value<?>> values = new HashMap<>();

    private static Key<BooleanValue> bool(String id, boolean def) { return new Key<>(id, () -> new BooleanValue(def)); }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) values.computeIfAbsent(key, k -> k.factory.get());
    }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Supplier<T> factory;

        private Key(String id, Supplier<T> factory) { this.id = id; this.factory = factory; }

        public String getId() { return id; }
        @Override public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) { this.value = value; }

        public boolean get() { return value; }
        public void set(boolean value, MinecraftServer server) { this.value = value; }
        @Override public String toString() { return Boolean.toString(value); }
    }
}
