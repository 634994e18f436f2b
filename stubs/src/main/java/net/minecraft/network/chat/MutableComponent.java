// Stand-in for Minecraft's MutableComponent: literal or translatable contents, a style and appended siblings.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    interface Contents { String text(); }

    record Literal(String text) implements Contents {}

    record Translatable(String key, Object[] args) implements Contents {
        public String text() { return Lang.format(key, args); }
    }

    /** The en_us.json translations of every assets/<ns>/lang folder on the class path, read once. */
    static final class Lang {
        private static Map<String, String> table;

        static synchronized Map<String, String> table() {
            if (table == null) table = load();
            return table;
        }

        private static Map<String, String> load() {
            Map<String, String> map = new HashMap<>();
            Set<String> seen = new HashSet<>();
            List<Path> roots = new ArrayList<>();
            List<FileSystem> opened = new ArrayList<>();
            try {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                if (cl == null) cl = MutableComponent.class.getClassLoader();
                for (URL url : Collections.list(cl.getResources("assets"))) {
                    if (!seen.add(url.toString())) continue;
                    if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()));
                    else if (url.getProtocol().equals("jar")) {
                        String jar = url.toString().substring(4, url.toString().indexOf("!/"));
                        FileSystem fs = FileSystems.newFileSystem(Path.of(new URI(jar)));
                        opened.add(fs);
                        roots.add(fs.getPath("assets"));
                    }
                }
                for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                    if (entry.isEmpty()) continue;
                    Path p = Path.of(entry).toAbsolutePath();
                    if (Files.isDirectory(p)) {
                        if (seen.add(p.resolve("assets").toUri().toString())) roots.add(p.resolve("assets"));
                    } else if (entry.endsWith(".jar") && Files.isRegularFile(p)
                            && seen.add("jar:" + p.toUri() + "!/assets")) {
                        FileSystem fs = FileSystems.newFileSystem(p);
                        opened.add(fs);
                        roots.add(fs.getPath("assets"));
                    }
                }
                for (Path assets : roots) {
                    if (!Files.isDirectory(assets)) continue;
                    try (var namespaces = Files.list(assets)) {
                        for (Path ns : namespaces.toList()) {
                            Path file = ns.resolve("lang").resolve("en_us.json");
                            if (!Files.isRegularFile(file)) continue;
                            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                                JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
                                for (var e : obj.entrySet()) {
                                    if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("[lang] could not read translations: " + e);
            } finally {
                for (FileSystem fs : opened) {
                    try { fs.close(); } catch (IOException ignored) {}
                }
            }
            return map;
        }

        /** The translation of key (or the key itself) with %s and %n$s filled from args, %% as %. */
        static String format(String key, Object[] args) {
            String pattern = table().getOrDefault(key, key);
            StringBuilder out = new StringBuilder();
            int next = 0;
            int i = 0;
            while (i < pattern.length()) {
                char c = pattern.charAt(i);
                if (c != '%' || i + 1 >= pattern.length()) { out.append(c); i++; continue; }
                char d = pattern.charAt(i + 1);
                if (d == '%') { out.append('%'); i += 2; continue; }
                if (d == 's') { out.append(arg(args, next++)); i += 2; continue; }
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                    out.append(arg(args, Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                    i = j + 2;
                    continue;
                }
                out.append(c);
                i++;
            }
            return out.toString();
        }

        private static String arg(Object[] args, int index) {
            // A missing argument becomes empty text here, while Minecraft's translatable text
            // falls back to showing the raw untranslated pattern.
            if (args == null || index < 0 || index >= args.length) return "";
            Object a = args[index];
            return a instanceof Component c ? c.getString() : String.valueOf(a);
        }
    }

    private final Contents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(Contents contents) {
        this.contents = contents;
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder().append(contents.text());
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override public Style getStyle() { return style; }
    /**
     * This is a read-only view here, while Minecraft's MutableComponent hands back its live
     * sibling list, which callers can add to.
     */
    @Override public List<Component> getSiblings() { return Collections.unmodifiableList(siblings); }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(contents);
        c.style = style;
        for (Component sibling : siblings) c.siblings.add(sibling.copy());
        return c;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return setStyle(s);
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    /**
     * This gives the plain text here, while Minecraft's toString prints a debug form listing
     * contents, siblings and style.
     */
    @Override public String toString() { return getString(); }

    @Override public boolean equals(Object o) {
        // Compares the flattened text and the style, so "ab" equals "a" with "b" appended, while
        // Minecraft compares contents, siblings and style separately.
        return o instanceof MutableComponent m && m.getString().equals(getString()) && m.style.equals(style);
    }

    @Override public int hashCode() { return getString().hashCode(); }
}
