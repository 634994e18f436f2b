/*
 * Sizes the overworld border, centered on the origin, so every registered sanctuary island fits
 * inside with a margin. calculateRequiredRadius finds the radius and updateWorldBorder applies it
 * as a diameter. At server start the size is set instantly; the operator command worldborder sync
 * instead animates a growing border over ten seconds with a broadcast and sound.
 */
package dev.jalrevan.island;

import dev.jalrevan.sanctuary.SanctuaryRegistry;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DynamicWorldBorderManager {
    private static final Logger LOGGER = LogManager.getLogger("DynamicWorldBorder");
    /**
     * Smallest radius the border ever gets; also returned when no server or overworld is
     * available.
     */
    public static final int BASE_MIN_RADIUS = 5609;
    /**
     * Blocks added beyond the farthest island's distance.
     */
    public static final int SAFETY_BUFFER = 500;
    public static final long LERP_TIME_MS = 10000L;

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("worldborder")
                        .then(Commands.literal("sync")
                                .requires(source -> source.hasPermission(2))
                                .executes(ctx -> {
                                    // Animated path, restricted to permission level 2; the reply
                                    // reports the radius even when the border did not change.
                                    int radius = updateWorldBorder(ctx.getSource().getServer(), true);
                                    ctx.getSource().sendSuccess(() -> Component.literal("§a[WorldBorder] Border synchronized to R=" + radius + "m."), true);
                                    return 1;
                                })
                        )
        );
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Startup applies the size without animation or broadcast.
        updateWorldBorder(event.getServer(), false);
    }

    /**
     * Takes the farthest island from the origin, rounds up, adds the buffer, and keeps
     * BASE_MIN_RADIUS as the floor. An island at (3000, 4000) needs 5500, so 5609 stays; one at
     * (6000, 0) raises it to 6500.
     */
    public static int calculateRequiredRadius() {
        int maxR = BASE_MIN_RADIUS;
        for (SanctuaryRegistry.IslandData island : SanctuaryRegistry.getAllIslands()) {
            if (island == null) continue;
            int localR = (int) Math.ceil(Math.hypot(island.x(), island.z()));
            int neededR = localR + SAFETY_BUFFER;
            if (neededR > maxR) maxR = neededR;
        }
        return maxR;
    }

    public static int updateWorldBorder(MinecraftServer server, boolean playAnimation) {
        if (server == null) return BASE_MIN_RADIUS;
        ServerLevel world = server.getLevel(Level.OVERWORLD);
        if (world == null) return BASE_MIN_RADIUS;

        WorldBorder border = world.getWorldBorder();
        border.setCenter(0.0, 0.0);
        int radius = calculateRequiredRadius();
        // WorldBorder sizes are full widths, so the radius is doubled.
        double targetDiameter = radius * 2.0;
        double currentDiameter = border.getSize();

        // A current width above 50 million is always replaced; otherwise differences of 10 blocks
        // or less are left alone.
        if (currentDiameter > 5.0E7 || Math.abs(targetDiameter - currentDiameter) > 10.0) {
            // Only a requested, growing change is animated; shrinking, or replacing an oversized
            // border, sets the size at once.
            if (playAnimation && currentDiameter <= 5.0E7 && targetDiameter > currentDiameter) {
                border.lerpSizeBetween(currentDiameter, targetDiameter, LERP_TIME_MS);
                LOGGER.info("[DynamicWorldBorder] Expanding world border from {}m to {}m over 10s.", currentDiameter, targetDiameter);

                server.getPlayerList().broadcastSystemMessage(Component.literal("§6═════════════════════════════════════════════════════"), false);
                server.getPlayerList().broadcastSystemMessage(Component.translatable("poh.sanctuary.celestial_world_expansion"), false);
                server.getPlayerList().broadcastSystemMessage(Component.translatable("poh.sanctuary.a_new_sanctuary_expands"), false);
                server.getPlayerList().broadcastSystemMessage(Component.literal("§7   • Nouveau rayon jouable : §a" + radius + " blocs"), false);
                server.getPlayerList().broadcastSystemMessage(Component.literal("§6═════════════════════════════════════════════════════"), false);

                // Played at x=0, y=150, z=0, above the border center.
                world.playSound(null, 0.0, 150.0, 0.0, SoundEvents.BEACON_ACTIVATE, SoundSource.AMBIENT, 1.0F, 1.0F);
            } else {
                border.setSize(targetDiameter);
                LOGGER.info("[DynamicWorldBorder] Set world border diameter to {}m (R={}m).", targetDiameter, radius);
            }
        }
        // The radius is returned whether or not the border was changed.
        return radius;
    }
}
