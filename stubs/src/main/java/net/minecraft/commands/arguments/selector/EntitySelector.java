// Stand-in for Minecraft's EntitySelector: a parsed player name, UUID or @-selector (@s @p @a @e @r @n with tag, distance, type, name, limit, sort) and its resolution.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.*;
import java.util.function.Predicate;

public class EntitySelector {
    private static SimpleCommandExceptionType simple(String text) { return new SimpleCommandExceptionType(new LiteralMessage(text)); }
    private static DynamicCommandExceptionType dynamic(String format) { return new DynamicCommandExceptionType(a -> new LiteralMessage(String.format(format, a))); }

    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID = simple("Invalid name or UUID");
    public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE = simple("Missing selector type");
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE = dynamic("Unknown selector type '%s'");
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION = dynamic("Unknown option '%s'");
    public static final DynamicCommandExceptionType ERROR_EXPECTED_OPTION_VALUE = dynamic("Expected value for option '%s'");
    public static final SimpleCommandExceptionType ERROR_EXPECTED_END_OF_OPTIONS = simple("Expected end of options");
    public static final SimpleCommandExceptionType ERROR_RANGE_EMPTY = simple("Expected value or range of values");
    public static final SimpleCommandExceptionType ERROR_RANGE_SWAPPED = simple("Min cannot be bigger than max");
    public static final SimpleCommandExceptionType ERROR_DISTANCE_NEGATIVE = simple("Distance cannot be negative");
    public static final SimpleCommandExceptionType ERROR_LIMIT_TOO_SMALL = simple("Limit must be at least 1");
    public static final DynamicCommandExceptionType ERROR_SORTING_UNKNOWN = dynamic("Invalid or unknown sort type '%s'");
    public static final DynamicCommandExceptionType ERROR_ENTITY_TYPE_INVALID = dynamic("Invalid or unknown entity type '%s'");
    public static final SimpleCommandExceptionType ERROR_SELECTORS_NOT_ALLOWED = simple("Selector not allowed");

    private enum Order { ARBITRARY, NEAREST, FURTHEST, RANDOM }

    private int maxResults = 1;
    private boolean includesEntities = true;
    private boolean worldLimited;
    private boolean currentEntity;
    private boolean usesSelector;
    private String playerName;
    private UUID entityUUID;
    private Order order = Order.ARBITRARY;
    private Predicate<Entity> predicate = e -> true;
    private double minDistance = -1, maxDistance = -1;

    public int getMaxResults() { return maxResults; }
    public boolean includesEntities() { return includesEntities; }
    public boolean isSelfSelector() { return currentEntity; }

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        EntitySelector s = new EntitySelector();
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            s.usesSelector = true;
            if (!reader.canRead()) throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
            char type = reader.read();
            switch (type) {
                case 'p' -> { s.includesEntities = false; s.order = Order.NEAREST; }
                case 'a' -> { s.includesEntities = false; s.maxResults = Integer.MAX_VALUE; }
                case 'r' -> { s.includesEntities = false; s.order = Order.RANDOM; }
                case 's' -> s.currentEntity = true;
                case 'e' -> s.maxResults = Integer.MAX_VALUE;
                case 'n' -> s.order = Order.NEAREST;
                default -> {
                    reader.setCursor(start);
                    throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + type);
                }
            }
            if (!s.includesEntities) s.predicate = e -> e instanceof ServerPlayer;
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                s.parseOptions(reader);
            }
        } else {
            String name = reader.readString();
            try {
                s.entityUUID = UUID.fromString(name);
            } catch (IllegalArgumentException e) {
                if (name.isEmpty() || name.length() > 16) {
                    reader.setCursor(start);
                    throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
                }
                s.includesEntities = false;
                s.playerName = name;
            }
        }
        return s;
    }

    private void parseOptions(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            reader.skipWhitespace();
            int start = reader.getCursor();
            String key = reader.readString();
            reader.skipWhitespace();
            if (!reader.canRead() || reader.peek() != '=') {
                reader.setCursor(start);
                throw ERROR_EXPECTED_OPTION_VALUE.createWithContext(reader, key);
            }
            reader.skip();
            reader.skipWhitespace();
            parseOption(reader, key, start);
            reader.skipWhitespace();
            if (reader.canRead()) {
                if (reader.peek() == ',') reader.skip();
                else if (reader.peek() != ']') throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
            }
        }
        if (!reader.canRead()) throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
        reader.skip();
    }

    private static boolean negation(StringReader reader) {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == '!') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private void parseOption(StringReader reader, String key, int keyStart) throws CommandSyntaxException {
        switch (key) {
            case "tag" -> {
                boolean not = negation(reader);
                String tag = reader.readUnquotedString();
                and(e -> (tag.isEmpty() ? e.getTags().isEmpty() : e.getTags().contains(tag)) != not);
            }
            case "name" -> {
                boolean not = negation(reader);
                String name = reader.readString();
                and(e -> e.getName().getString().equals(name) != not);
            }
            case "type" -> {
                int start = reader.getCursor();
                boolean not = negation(reader);
                // Entity type tags written as #name are not read as tags here, though Minecraft
                // accepts them for type.
                ResourceLocation id = ResourceLocationArgument.read(reader);
                if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                    reader.setCursor(start);
                    throw ERROR_ENTITY_TYPE_INVALID.createWithContext(reader, id.toString());
                }
                if (!not && id.equals(ResourceLocation.withDefaultNamespace("player"))) includesEntities = false;
                and(e -> id.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())) != not);
            }
            case "distance" -> {
                int start = reader.getCursor();
                double[] range = readRange(reader);
                if (range[0] < 0 && range[0] != Double.NEGATIVE_INFINITY || range[1] < 0) {
                    reader.setCursor(start);
                    throw ERROR_DISTANCE_NEGATIVE.createWithContext(reader);
                }
                minDistance = range[0];
                maxDistance = range[1];
                worldLimited = true;
            }
            case "limit" -> {
                int start = reader.getCursor();
                int limit = reader.readInt();
                if (limit < 1) {
                    reader.setCursor(start);
                    throw ERROR_LIMIT_TOO_SMALL.createWithContext(reader);
                }
                // Here a second limit, sort or distance simply replaces the first, and limit and
                // sort are taken even with @s. Minecraft refuses such an option as not applicable.
                maxResults = limit;
            }
            case "sort" -> {
                int start = reader.getCursor();
                String sort = reader.readUnquotedString();
                try {
                    order = Order.valueOf(sort.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    reader.setCursor(start);
                    throw ERROR_SORTING_UNKNOWN.createWithContext(reader, sort);
                }
            }
            // Only tag, name, type, distance, limit and sort are known here, and every other key
            // is refused as unknown, whereas Minecraft also accepts options such as x, y, z, dx,
            // gamemode, team, scores, level and nbt.
            default -> {
                reader.setCursor(keyStart);
                throw ERROR_UNKNOWN_OPTION.createWithContext(reader, key);
            }
        }
    }

    private void and(Predicate<Entity> p) { predicate = predicate.and(p); }

    /** "a", "a..", "..b" or "a..b"; a missing bound is infinite. */
    private static double[] readRange(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Double min = readRangeNumber(reader), max = min;
        if (reader.canRead(2) && reader.peek() == '.' && reader.peek(1) == '.') {
            reader.skip();
            reader.skip();
            max = readRangeNumber(reader);
            if (min == null && max == null) {
                reader.setCursor(start);
                throw ERROR_RANGE_EMPTY.createWithContext(reader);
            }
        } else if (min == null) {
            throw ERROR_RANGE_EMPTY.createWithContext(reader);
        }
        if (min != null && max != null && min > max) {
            reader.setCursor(start);
            throw ERROR_RANGE_SWAPPED.createWithContext(reader);
        }
        return new double[]{min == null ? Double.NEGATIVE_INFINITY : min, max == null ? Double.POSITIVE_INFINITY : max};
    }

    private static Double readRangeNumber(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.isDigit(reader.peek()) || reader.peek() == '-'
                || reader.peek() == '.' && !(reader.canRead(2) && reader.peek(1) == '.'))) reader.skip();
        String number = reader.getString().substring(start, reader.getCursor());
        if (number.isEmpty()) return null;
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw com.mojang.brigadier.exceptions.BuiltInExceptions.READER_INVALID_DOUBLE.createWithContext(reader, number);
        }
    }

    private boolean matches(Entity e, Vec3 origin) {
        if (e.isRemoved() || !predicate.test(e)) return false;
        if (minDistance < 0 && maxDistance < 0) return true;
        double d2 = e.position().distanceToSqr(origin);
        return (minDistance < 0 || d2 >= minDistance * minDistance) && d2 <= maxDistance * maxDistance;
    }

    private void checkPermissions(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector && !source.hasPermission(2)) throw ERROR_SELECTORS_NOT_ALLOWED.create();
    }

    private <T extends Entity> List<T> sortAndLimit(Vec3 origin, List<T> found) {
        switch (order) {
            case NEAREST -> found.sort(Comparator.comparingDouble(e -> e.position().distanceToSqr(origin)));
            case FURTHEST -> found.sort(Comparator.comparingDouble(e -> -e.position().distanceToSqr(origin)));
            case RANDOM -> Collections.shuffle(found);
            default -> {}
        }
        return found.size() > maxResults ? new ArrayList<>(found.subList(0, maxResults)) : found;
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        if (!includesEntities) return findPlayers(source);
        MinecraftServer server = source.getServer();
        List<Entity> found = new ArrayList<>();
        if (entityUUID != null) {
            for (ServerLevel level : server.getAllLevels()) {
                Entity e = level.getEntity(entityUUID);
                if (e != null && !e.isRemoved()) return List.of(e);
            }
            return found;
        }
        Vec3 origin = source.getPosition();
        if (currentEntity) {
            Entity self = source.getEntity();
            if (self != null && matches(self, origin)) found.add(self);
            return found;
        }
        for (ServerLevel level : worldLimited ? List.of(source.getLevel()) : server.getAllLevels()) {
            for (Entity e : level.getAllEntities()) if (matches(e, origin)) found.add(e);
        }
        return sortAndLimit(origin, found);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        MinecraftServer server = source.getServer();
        List<ServerPlayer> found = new ArrayList<>();
        if (playerName != null || entityUUID != null) {
            ServerPlayer p = playerName != null ? server.getPlayerList().getPlayerByName(playerName) : server.getPlayerList().getPlayer(entityUUID);
            if (p != null) found.add(p);
            return found;
        }
        Vec3 origin = source.getPosition();
        if (currentEntity) {
            if (source.getEntity() instanceof ServerPlayer p && matches(p, origin)) found.add(p);
            return found;
        }
        for (ServerPlayer p : worldLimited ? source.getLevel().players() : server.getPlayerList().getPlayers()) {
            if (matches(p, origin)) found.add(p);
        }
        return sortAndLimit(origin, found);
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = findEntities(source);
        if (found.isEmpty()) throw EntityArgument.NO_ENTITIES_FOUND.create();
        if (found.size() > 1) throw EntityArgument.ERROR_NOT_SINGLE_ENTITY.create();
        return found.get(0);
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() != 1) throw EntityArgument.NO_PLAYERS_FOUND.create();
        return found.get(0);
    }
}
