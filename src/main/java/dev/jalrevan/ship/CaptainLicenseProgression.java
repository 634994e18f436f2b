/*
 * Maps a player's experience level to a captain rank from a fixed table in ascending order, and
 * uses that rank to cap the ship tier they may use. checkCaptainLicense turns a level and a
 * requested tier into an allow or deny result with a message. The rank and license commands print
 * the caller's current rank, their tier permission and how many levels remain to the next rank.
 */
package dev.jalrevan.ship;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class CaptainLicenseProgression {

    public record CaptainRank(int level, String title, int maxShipTier, int requiredXP) {}

    /**
     * Ordered by ascending level; both getRankForLevel and the next-rank search in reportRank
     * depend on this order.
     */
    public static final List<CaptainRank> RANKS = List.of(
        new CaptainRank(1, "Mist Cabin Boy", 1, 0),
        new CaptainRank(10, "Wind Corsair", 2, 1000),
        new CaptainRank(25, "Frigate Captain", 3, 5000),
        new CaptainRank(50, "Admiral of the Sky Fleet", 4, 20000)
    );

    public record LicenseResult(boolean allowed, String rankTitle, int maxShipTier, String message) {}

    /**
     * Walks every rank and keeps the last one whose level the player has reached. Level 30 passes
     * 1, 10 and 25 but not 50, giving Frigate Captain; any level below 1, such as 0, falls back to
     * the first rank.
     */
    public static CaptainRank getRankForLevel(int level) {
        CaptainRank active = RANKS.get(0);
        for (CaptainRank r : RANKS) {
            if (level >= r.level()) active = r;
        }
        return active;
    }

    public static LicenseResult checkCaptainLicense(int playerLevel, int requestedShipTier) {
        CaptainRank rank = getRankForLevel(playerLevel);
        // A tier equal to the rank's cap is allowed. At level 12 (Wind Corsair, cap 2), tier 2 is
        // authorized and tier 3 is denied.
        if (requestedShipTier > rank.maxShipTier()) {
            String denyMsg = "Access Denied: Your rank (" + rank.title() + ") restricts your vessels to Tier " 
                    + rank.maxShipTier() + ". Required Tier: " + requestedShipTier + ".";
            return new LicenseResult(false, rank.title(), rank.maxShipTier(), denyMsg);
        }
        return new LicenseResult(true, rank.title(), rank.maxShipTier(), "Authorized");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    /**
     * Both commands run the same handler and have no requirement attached, so any command source
     * can execute them.
     */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("rank").executes(ctx -> reportRank(ctx.getSource())));
        dispatcher.register(Commands.literal("license").executes(ctx -> reportRank(ctx.getSource())));
    }

    private static int reportRank(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            // The rank comes from the vanilla experience level, not from the requiredXP field of
            // the table.
            int playerLevel = player.experienceLevel;
            CaptainRank currentRank = getRankForLevel(playerLevel);

            player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
            player.sendSystemMessage(Component.literal("§e⭐ [CAPTAIN'S LOG & FLIGHT LICENSE]"));
            player.sendSystemMessage(Component.literal("§fCurrent Rank : §a" + currentRank.title() + " §7(Level " + playerLevel + ")"));
            player.sendSystemMessage(Component.literal("§fVessel Permission : §bTier " + currentRank.maxShipTier() + " Airships"));

            // Calculate next rank
            CaptainRank nextRank = null;
            // Picks the first rank above the current one. At level 30 that is Admiral of the Sky
            // Fleet at level 50, so remaining is 20; at the top rank nothing is found and the
            // maximum message is shown instead.
            for (CaptainRank r : RANKS) {
                if (r.level() > currentRank.level()) {
                    nextRank = r;
                    break;
                }
            }

            if (nextRank != null) {
                int remaining = nextRank.level() - playerLevel;
                player.sendSystemMessage(Component.literal("§7Next Rank : §e" + nextRank.title() + " §7(Unlocks Tier " + nextRank.maxShipTier() + " in " + remaining + " levels)"));
            } else {
                player.sendSystemMessage(Component.literal("§a★ Master of the Skies : Maximum Naval License achieved!"));
            }
            player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
            return 1;
        }
        // Sources without a player entity get a plain reply; the command returns 1 either way.
        source.sendSuccess(() -> Component.literal("Only players can check captain rank."), false);
        return 1;
    }
}
