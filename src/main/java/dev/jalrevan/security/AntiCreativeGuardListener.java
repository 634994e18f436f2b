package dev.jalrevan.security;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Anti-Creative Guard: Forces all non-OP players back to Survival gamemode
 * when they are in Creative or Spectator mode.
 *
 * OP players (permission level 2+) and one named account are exempt.
 */
public class AntiCreativeGuardListener {

    private static final Logger LOGGER = LogManager.getLogger("AntiCreativeGuard");

    /** 
     * On login: check gamemode immediately.
     */
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Checked at login so a player saved in Creative is corrected before the first timed
        // check.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        enforceSurvivalMode(player);
    }

    /**
     * On every 20 ticks (1 second): continuously enforce Survival Mode.
     */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Check once per second
        if (player.tickCount % 20 != 0) return;
        enforceSurvivalMode(player);
    }

    private void enforceSurvivalMode(ServerPlayer player) {
        if (player == null) return;
        // Skip OP players (permission level 2+) and the exempt account
        if (player.hasPermissions(2)) return;
        // Case-insensitive name exemption. Only this one name is exempt here, unlike the fly
        // command's list.
        if ("skyadmin01".equalsIgnoreCase(player.getName().getString())) return;

        GameType current = player.gameMode.getGameModeForPlayer();
        // Adventure and Survival are left alone.
        if (current == GameType.CREATIVE || current == GameType.SPECTATOR) {
            player.setGameMode(GameType.SURVIVAL);
            player.displayClientMessage(Component.translatable("poh.security.security_creative_mode_is"), true);
            LOGGER.warn("[AntiCreativeGuard] Non-OP player {} forced back to Survival mode.",
                    player.getName().getString());
        }
    }
}
