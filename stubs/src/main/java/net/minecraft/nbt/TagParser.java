// Stand-in for Minecraft's TagParser: parses SNBT text into tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class TagParser {
    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    public static CompoundTag parseTag(String text) {
        TagParser p = new TagParser(text);
        p.skipWs();
        // Parse errors come out as IllegalArgumentException in this stub, while Minecraft's
        // TagParser throws CommandSyntaxException.
        if (p.peek() != '{') throw p.error("Expected '{'");
        CompoundTag tag = p.readCompound();
        p.skipWs();
        if (p.pos < p.s.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private IllegalArgumentException error(String msg) {
        return new IllegalArgumentException(msg + " at position " + pos + ": " + s.substring(Math.max(0, pos - 10), Math.min(s.length(), pos + 10)));
    }

    private void skipWs() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }
    private char peek() { return pos < s.length() ? s.charAt(pos) : '\0'; }

    private void expect(char c) {
        skipWs();
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private static boolean unquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readKey() {
        skipWs();
        char c = peek();
        if (c == '"' || c == '\'') return readQuoted();
        int start = pos;
        while (pos < s.length() && unquotedChar(s.charAt(pos))) pos++;
        if (start == pos) throw error("Expected key");
        return s.substring(start, pos);
    }

    private String readQuoted() {
        char q = s.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            // Any character after a backslash is kept as is here, while Minecraft's reader rejects
            // every escape other than a backslash or the closing quote.
            if (c == '\\' && pos < s.length()) b.append(s.charAt(pos++));
            else if (c == q) return b.toString();
            else b.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private CompoundTag readCompound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWs();
        if (peek() == '}') { pos++; return tag; }
        while (true) {
            String key = readKey();
            expect(':');
            tag.put(key, readValue());
            skipWs();
            char c = peek();
            pos++;
            if (c == '}') return tag;
            if (c != ',') { pos--; throw error("Expected ',' or '}'"); }
        }
    }

    private Tag readValue() {
        skipWs();
        char c = peek();
        if (c == '{') return readCompound();
        if (c == '[') return readListOrArray();
        if (c == '"' || c == '\'') return StringTag.valueOf(readQuoted());
        int start = pos;
        while (pos < s.length() && unquotedChar(s.charAt(pos))) pos++;
        if (start == pos) throw error("Expected value");
        return typed(s.substring(start, pos));
    }

    private static Tag typed(String v) {
        try {
            if (v.matches("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[dD]")) return DoubleTag.valueOf(Double.parseDouble(v.substring(0, v.length() - 1)));
            if (v.matches("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[fF]")) return FloatTag.valueOf(Float.parseFloat(v.substring(0, v.length() - 1)));
            if (v.matches("[-+]?(?:0|[1-9][0-9]*)[bB]")) return ByteTag.valueOf(Byte.parseByte(v.substring(0, v.length() - 1)));
            if (v.matches("[-+]?(?:0|[1-9][0-9]*)[sS]")) return ShortTag.valueOf(Short.parseShort(v.substring(0, v.length() - 1)));
            if (v.matches("[-+]?(?:0|[1-9][0-9]*)[lL]")) return LongTag.valueOf(Long.parseLong(v.substring(0, v.length() - 1)));
            if (v.matches("[-+]?(?:0|[1-9][0-9]*)")) return IntTag.valueOf(Integer.parseInt(v));
            if (v.matches("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?")) return DoubleTag.valueOf(Double.parseDouble(v));
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string, as the game does
        }
        if (v.equalsIgnoreCase("true")) return ByteTag.ONE;
        if (v.equalsIgnoreCase("false")) return ByteTag.ZERO;
        return StringTag.valueOf(v);
    }

    private Tag readListOrArray() {
        expect('[');
        skipWs();
        if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "BIL".indexOf(peek()) >= 0) {
            char kind = s.charAt(pos);
            pos += 2;
            List<Tag> items = readItems();
            switch (kind) {
                case 'B': {
                    byte[] a = new byte[items.size()];
                    for (int i = 0; i < a.length; i++) a[i] = ((NumericTag) items.get(i)).getAsByte();
                    return new ByteArrayTag(a);
                }
                case 'I': {
                    int[] a = new int[items.size()];
                    for (int i = 0; i < a.length; i++) a[i] = ((NumericTag) items.get(i)).getAsInt();
                    return new IntArrayTag(a);
                }
                default: {
                    long[] a = new long[items.size()];
                    for (int i = 0; i < a.length; i++) a[i] = ((NumericTag) items.get(i)).getAsLong();
                    return new LongArrayTag(a);
                }
            }
        }
        ListTag list = new ListTag();
        for (Tag t : readItems()) {
            try {
                list.add(t);
            } catch (UnsupportedOperationException e) {
                throw error("Can't insert " + t.getId() + " into list of " + list.getElementType());
            }
        }
        return list;
    }

    private List<Tag> readItems() {
        List<Tag> items = new ArrayList<>();
        skipWs();
        if (peek() == ']') { pos++; return items; }
        while (true) {
            Tag t = readValue();
            items.add(t);
            skipWs();
            char c = peek();
            pos++;
            if (c == ']') return items;
            if (c != ',') { pos--; throw error("Expected ',' or ']'"); }
        }
    }
}
