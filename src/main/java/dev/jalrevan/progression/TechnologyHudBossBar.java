/*
 * Sorts each player's position into a named threat zone and keeps a per-player boss bar that shows
 * progress through the current technology level. Once per second the tick handler passes any rise
 * in the player's vanilla total XP to the leveling engine. It then refreshes the bar from
 * "pilot_xp" in persistent data and sends an action-bar message when the zone name changes. Bars
 * live in a shared UUID map, are created on the first visible update and are discarded at logout.
 * /whereami (also /lieu) reports the zone and rank, and /levelbar toggles a stored flag that the
 * update honours.
 */
package dev.jalrevan.progression;

import com.mojang.brigadier.CommandDispatcher;

import dev.jalrevan.sanctuary.SanctuaryRegistry;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class TechnologyHudBossBar {
    /**
     * Holds one bar per online player; each bar is added only to its own player.
     */
    private static final Map<UUID, ServerBossEvent> BOSS_BARS = new ConcurrentHashMap<>();

    /**
     * The name doubles as the key for zone-change detection, so branches that return the same name
     * count as one zone.
     */
    public record LocationDetails(String name, String colorCode, String status, int level) {}

    // Normals of the three faction border lines
    private static final double[][] SEPARATORS = {
            {0.0, 1.0},
            {-0.86602540378, -0.5},
            {0.86602540378, -0.5}
    };

    public static LocationDetails getPlayerLocation(ServerPlayer p) {
        if (p == null) return new LocationDetails("Celestial Sea", "a", "Exploration [Lvl. 1]", 1);

        String dim = p.level().dimension().location().toString();
        // Dimension ids are tested by substring in this order and the first match wins; ids
        // matching none fall through to the coordinate checks.
        if (dim.contains("lobby")) {
            return new LocationDetails("Temple of the Three Arches", "b", "Sanctuary (Protected)", 0);
        }
        if (dim.contains("aether")) {
            return new LocationDetails("Aether Realm", "b", "Celestial World", 0);
        }
        if (dim.contains("nether")) {
            return new LocationDetails("Nether Abyss", "c", "High Danger [Lvl. 4]", 4);
        }
        if (dim.contains("end")) {
            return new LocationDetails("The End Void", "5", "Extreme Peril [Lvl. 4]", 4);
        }

        double px = p.getX();
        double py = p.getY();
        double pz = p.getZ();

        // Check for Fleet Docks (Capitals or Private Islands)
        double distCapB = Math.hypot(px - 0.0, pz - (-3500.0));
        // Each capital is a cylinder of radius 130 around a fixed (x, z), reaching 60 blocks
        // either side of y=230; a player at (0, 240, -3400) is 100 away horizontally and 10
        // vertically, so inside this one.
        if (distCapB <= 130.0 && Math.abs(py - 230.0) <= 60.0) {
            return new LocationDetails("Brotherhood of the Tides (Capital)", "b", "Sanctuary (Protected)", 0);
        }
        double distCapI = Math.hypot(px - (-3030.0), pz - 1750.0);
        if (distCapI <= 130.0 && Math.abs(py - 230.0) <= 60.0) {
            return new LocationDetails("Iron Barony (Capital)", "c", "Sanctuary (Protected)", 0);
        }
        double distCapG = Math.hypot(px - 3030.0, pz - 1750.0);
        if (distCapG <= 130.0 && Math.abs(py - 230.0) <= 60.0) {
            return new LocationDetails("Golden Alliance (Capital)", "6", "Sanctuary (Protected)", 0);
        }

        CompoundTag ptag = p.getPersistentData();
        // getInt yields 0 for a missing key, so an island at (0, 0) is read as no island and the
        // private dock check is skipped.
        int ix = ptag.getInt("island_x");
        int iz = ptag.getInt("island_z");
        int iy = ptag.contains("island_y") ? ptag.getInt("island_y") : SanctuaryRegistry.DEFAULT_ALTITUDE;
        boolean inPrivateFleetDock = false;
        if (ix != 0 || iz != 0) {
            if (Math.hypot(px - ix, pz - iz) <= 48.0 && Math.abs(py - iy) <= 48.0) {
                inPrivateFleetDock = true;
            }
        }
        if (inPrivateFleetDock) {
            return new LocationDetails("Private Sanctuary", "a", "Protected Dome [Zone 0]", 0);
        }

        // 1. Check Sanctuaries (Domes / Docks / Nexus Areas)
        if (SanctuaryRegistry.isInsideAnySanctuary(px, py, pz)) {
            return new LocationDetails("Private Sanctuary", "a", "Protected Dome [Zone 0]", 0);
        }

        // 2. Dynamic Zone coordinate polar threat calculations
        double polarDist = Math.hypot(px, pz);
        if (polarDist <= 900.0) {
            return new LocationDetails("Cœur Ancien", "c", "Extreme Peril [Zone 4]", 4);
        }

        double minBorderDist = 999999.0;
        for (double[] n : SEPARATORS) {
            // Each row acts as the unit direction of a ray from the origin. If the point lies
            // ahead along it, d is the perpendicular distance to that line (the size of the 2D
            // cross product); otherwise d is the distance back to the origin. At (2000, 0) the
            // first two rows give 2000 and the third gives |2000 × -0.5| = 1000.
            double dot = px * n[0] + pz * n[1];
            double d;
            if (dot > 0.0) {
                d = Math.abs(px * n[1] - pz * n[0]);
            } else {
                d = polarDist;
            }
            if (d < minBorderDist) {
                minBorderDist = d;
            }
        }

        // Either test is enough: (2000, 0) has polarDist 2000 but lies 1000 from a ray, so it is
        // Zone 3, not Zone 2.
        if (polarDist <= 1800.0 || minBorderDist <= 1000.0) {
            return new LocationDetails("Front de Guerre", "6", "Front Tri-Faction [Zone 3]", 3);
        }

        if (polarDist <= 2600.0 || minBorderDist <= 1600.0) {
            return new LocationDetails("Corsair Skies", "e", "Navigation Hostile [Zone 2]", 2);
        }

        // Altitude counts only outside both outer bands.
        if (py >= 190.0) {
            return new LocationDetails("Sanctuary Skies", "a", "Protected Sanctuary [Zone 0]", 0);
        }

        return new LocationDetails("Emerald Sea", "2", "Mer Paisible [Zone 1]", 1);
    }

    public static void updatePlayerBossBar(ServerPlayer p) {
        if (p == null) return;
        UUID uuid = p.getUUID();
        CompoundTag ptag = p.getPersistentData();

        // Check custom preference flag to hide the bar
        boolean hideBar = ptag.getBoolean("hide_level_bossbar");
        ServerBossEvent bar = BOSS_BARS.get(uuid);

        // Hiding returns before a bar is created, so a player who starts hidden has no bar until
        // they unhide.
        if (hideBar) {
            if (bar != null) {
                bar.setVisible(false);
            }
            return;
        }

        int totalXP = ptag.getInt("pilot_xp");
        int currentLevel = TechnologyLevelRegistry.getLevelFromXP(totalXP);
        int levelStartXP = (currentLevel == 1) ? 0 : TechnologyLevelRegistry.getXPForLevel(currentLevel);
        // Level 1 starts at 0; from level 50 the span is a fixed 1000 points past that level's
        // threshold, and below it the span ends at the next level's threshold.
        int levelEndXP = (currentLevel >= 50) ? levelStartXP + 1000 : TechnologyLevelRegistry.getXPForLevel(currentLevel + 1);

        // The span is at least 1, so the division never divides by zero. Progress is clamped into
        // the span, so the fraction stays between 0 and 1; a level running from 100 to 250 with
        // 175 XP shows 75/150 and progress 0.5.
        int levelTotalXP = Math.max(1, levelEndXP - levelStartXP);
        int currentLevelProgressXP = Math.max(0, Math.min(levelTotalXP, totalXP - levelStartXP));
        float progress = (float) currentLevelProgressXP / levelTotalXP;

        if (bar == null) {
            // Create the bar on first update, styled like the vanilla XP bar
            bar = new ServerBossEvent(Component.literal("⭐ Level " + currentLevel + "  •  " + currentLevelProgressXP + "/" + levelTotalXP + " XP"), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10);
            bar.addPlayer(p);
            BOSS_BARS.put(uuid, bar);
        }

        String levelText = "§6⭐ Level " + currentLevel + "  §e•  " + currentLevelProgressXP + "/" + levelTotalXP + " XP";
        bar.setName(Component.literal(levelText));
        bar.setProgress(progress);
        bar.setVisible(true);
    }

    private static void checkPlayerZoneTransition(ServerPlayer p) {
        if (p == null) return;

        LocationDetails details = getPlayerLocation(p);
        CompoundTag ptag = p.getPersistentData();
        // A missing key reads as a value that matches no zone name, so a player with no stored
        // zone is always notified.
        String lastLogged = ptag.getString("last_notified_zone");

        // Trigger transit notification if the player's zone location has changed
        if (!lastLogged.equals(details.name())) {
            ptag.putString("last_notified_zone", details.name());

            // Show the zone notification in the action bar
            String msg = "§6📍 §" + details.colorCode() + "§l" + details.name() + "  §7•  §o" + details.status();
            p.displayClientMessage(Component.literal(msg), true);
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Update boss bars once every second (20 ticks)
        if (server.getTickCount() % 20 != 0) return;

        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            CompoundTag ptag = p.getPersistentData();

            // Convert vanilla totalExperience gains into Tech Level progression
            int vanillaTotalXP = p.totalExperience;
            // The first time a player is seen, nothing is converted; the current total only
            // becomes the baseline.
            if (ptag.contains("last_vanilla_total_xp")) {
                int lastSavedXP = ptag.getInt("last_vanilla_total_xp");
                // A drop in the vanilla total converts nothing and just lowers the baseline.
                // Points granted by the group and guild sharing listener raise this total, so they
                // are converted too.
                if (vanillaTotalXP > lastSavedXP) {
                    // All gains since the last pass go in one call; a rise from 120 to 135 passes
                    // 15.
                    int diff = vanillaTotalXP - lastSavedXP;
                    TechnologyLevelingEngine.addPlayerTechXP(p, diff, "Experience gained");
                }
            }
            // Synchronize current baseline
            ptag.putInt("last_vanilla_total_xp", vanillaTotalXP);

            updatePlayerBossBar(p);
            checkPlayerZoneTransition(p);
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            CompoundTag ptag = p.getPersistentData();
            ptag.remove("last_bossbar_state"); // Reset state tracker
            updatePlayerBossBar(p);
            checkPlayerZoneTransition(p);
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // Removing the entry means the next login builds a fresh bar for the new player
            // object.
            ServerBossEvent bar = BOSS_BARS.remove(p.getUUID());
            if (bar != null) {
                bar.removePlayer(p);
            }
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Command: /whereami
        com.mojang.brigadier.builder.LiteralArgumentBuilder<CommandSourceStack> whereamiBuilder =
                Commands.literal("whereami")
                        .executes(ctx -> {
                            // Throws for non-player sources, so the console gets a command error.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            LocationDetails details = getPlayerLocation(p);

                            CompoundTag ptag = p.getPersistentData();
                            int currentXP = ptag.getInt("pilot_xp");
                            int currentLevel = TechnologyLevelRegistry.getLevelFromXP(currentXP);

                            p.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
                            p.sendSystemMessage(Component.literal("§e📍 Current Zone: §a" + details.name()));
                            p.sendSystemMessage(Component.literal("\u00a7e\ud83d\udee1\ufe0f Threat Status: \u00a7b" + details.status()));
                            p.sendSystemMessage(Component.literal("§e🧭 Coordinates: §7X=" + (int)p.getX() + ", Y=" + (int)p.getY() + ", Z=" + (int)p.getZ()));
                            p.sendSystemMessage(Component.literal("§e⭐ Engineer Rank: §6Level " + currentLevel + " (" + currentXP + " XP)"));
                            p.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
                            return 1;
                        });

        dispatcher.register(whereamiBuilder);
        // /lieu reuses the built executor, so both names run identical code.
        dispatcher.register(Commands.literal("lieu").executes(whereamiBuilder.getCommand()));

        // Command: /levelbar
        dispatcher.register(Commands.literal("levelbar")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    CompoundTag ptag = p.getPersistentData();
                    boolean currentlyHidden = ptag.getBoolean("hide_level_bossbar");

                    boolean toggledHidden = !currentlyHidden;
                    ptag.putBoolean("hide_level_bossbar", toggledHidden);

                    ServerBossEvent bar = BOSS_BARS.get(p.getUUID());
                    // Hiding only hides an existing bar; showing goes through the normal update,
                    // which creates the bar if it is missing.
                    if (toggledHidden) {
                        if (bar != null) {
                            bar.setVisible(false);
                        }
                        p.sendSystemMessage(Component.literal("§eLevel bar (top): §7[Hidden]"));
                    } else {
                        updatePlayerBossBar(p);
                        p.sendSystemMessage(Component.literal("§aLevel bar (top): §2[Visible]"));
                    }
                    return 1;
                })
        );
    }
}
