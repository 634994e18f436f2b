// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permission, and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

public class CommandSourceStack {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));
    private final CommandSource source;
    private final Vec3 position;
    private final float xRot, yRot;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 position, float xRot, float yRot, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.position = position;
        this.xRot = xRot;
        this.yRot = yRot;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** The server console: permission 4, in the overworld at its spawn point, feedback printed as "[Server] text". */
    public static CommandSourceStack console(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        BlockPos spawn = overworld == null ? BlockPos.ZERO : overworld.getSharedSpawnPos();
        return new CommandSourceStack(server::sendSystemMessage, new Vec3(spawn.getX(), spawn.getY(), spawn.getZ()),
                0, 0, overworld, 4, "Server", Component.literal("Server"), server, null, false);
    }

    /** A player: at the player's place and rotation, permission 4 for an operator else 0, feedback sent to the player. */
    public static CommandSourceStack player(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        // Any operator gets 4 here, whereas Minecraft uses that operator entry's own level.
        int permission = server.getPlayerList().isOp(player.getGameProfile()) ? 4 : 0;
        return new CommandSourceStack(player::sendSystemMessage, player.position(), player.getXRot(), player.getYRot(), player.serverLevel(),
                permission, player.getName().getString(), player.getDisplayName(), server, player, false);
    }

    private CommandSourceStack with(Vec3 position, float xRot, float yRot, ServerLevel level, int permission, Entity entity, boolean silent) {
        return new CommandSourceStack(source, position, xRot, yRot, level, permission, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withSuppressedOutput() { return with(position, xRot, yRot, level, permissionLevel, entity, true); }
    public CommandSourceStack withPermission(int permission) { return with(position, xRot, yRot, level, permission, entity, silent); }
    public CommandSourceStack withPosition(Vec3 pos) { return with(pos, xRot, yRot, level, permissionLevel, entity, silent); }
    public CommandSourceStack withRotation(float xRot, float yRot) { return with(position, xRot, yRot, level, permissionLevel, entity, silent); }
    public CommandSourceStack withLevel(ServerLevel level) { return with(position, xRot, yRot, level, permissionLevel, entity, silent); }

    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(source, position, xRot, yRot, level, permissionLevel, entity.getName().getString(),
                entity.getDisplayName(), server, entity, silent);
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public Entity getEntity() { return entity; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Component getDisplayName() { return displayName; }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw ERROR_NOT_ENTITY.create();
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    /** Sent unless the output is suppressed or the game rule sendCommandFeedback of this source's level is off. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored here; in Minecraft, true also relays the message to other
        // operators and to the server log.
        if (!silent && (level == null || level.getGameRules().getBoolean(GameRules.RULE_SENDCOMMANDFEEDBACK))) source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        // Sent as given, whereas Minecraft colours failure messages red.
        if (!silent) source.sendSystemMessage(message);
    }

    public void sendSystemMessage(Component message) {
        if (!silent) source.sendSystemMessage(message);
    }
}
