package dev.jalrevan.sanctuary;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import java.lang.ref.WeakReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CapitalSanctuaryBuilder {
    private static final Logger LOGGER = LogManager.getLogger("CapitalSanctuaryBuilder");

    public static final BlockPos BLUE_CAPITAL = new BlockPos(0, 230, -3500);
    public static final BlockPos RED_CAPITAL = new BlockPos(-3030, 230, 1750);
    public static final BlockPos GOLD_CAPITAL = new BlockPos(3030, 230, 1750);

    /**
     * Volatile so that a value written on one thread is seen by others. It stays false after the
     * early returns for a null server or overworld, so the next call checks again.
     */
    private static volatile boolean checkedAndBuilt = false;

    /** The server that checkedAndBuilt refers to. */
    private static volatile WeakReference<MinecraftServer> builtFor = new WeakReference<>(null);

    /**
     * Checks if capitals are built, and builds them if missing.
     * Forces chunks to generate before building.
     */
    public static void ensureCapitalsBuilt(MinecraftServer server) {
        ensureCapitalsBuilt(server, false);
    }

    /**
     * Checks if capitals are built, and builds them if missing or if forced.
     */
    public static void ensureCapitalsBuilt(MinecraftServer server, boolean force) {
        if (server == null) {
            return;
        }

        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) {
            return;
        }

        // This shortcut applies only without force; a forced call re-checks and rebuilds all three
        // capitals.
        if (checkedAndBuilt && builtFor.get() == server && !force) {
            return;
        }

        // Check key anchor points
        boolean redExists = isCapitalPlatformPresent(overworld, RED_CAPITAL);
        boolean blueExists = isCapitalPlatformPresent(overworld, BLUE_CAPITAL);
        boolean goldExists = isCapitalPlatformPresent(overworld, GOLD_CAPITAL);

        // If all three are present and force is off, the flag is set without issuing any command.
        if (redExists && blueExists && goldExists && !force) {
            builtFor = new WeakReference<>(server);
            checkedAndBuilt = true;
            return;
        }

        LOGGER.info("[CapitalSanctuaryBuilder] Building or repairing missing Faction Capitals...");
        // The server's own source carries full command permission. Each command also pins the
        // overworld with execute in, so the result does not depend on who triggered the call.
        CommandSourceStack src = server.createCommandSourceStack();

        // 1. Ensure Blue Capital exists at y=230
        if (!blueExists || force) {
            // Chunks must be ready before the build commands run; calling the build first would
            // make its fills fail on unloaded areas.
            prepareAndForceChunks(overworld, BLUE_CAPITAL);
            buildBlueCapital(server, src);
        }

        // 2. Ensure Red Capital exists at y=230
        if (!redExists || force) {
            prepareAndForceChunks(overworld, RED_CAPITAL);
            buildRedCapital(server, src);
        }

        // 3. Ensure Gold Capital exists at y=230
        if (!goldExists || force) {
            prepareAndForceChunks(overworld, GOLD_CAPITAL);
            buildGoldCapital(server, src);
        }

        // Set after a forced rebuild as well, so later unforced calls stop at the check above.
        builtFor = new WeakReference<>(server);
        checkedAndBuilt = true;
        LOGGER.info("[CapitalSanctuaryBuilder] All 3 Faction Capitals verified and operational.");
    }

    /**
     * Only the anchor at y=230 and the block below it at y=229 are looked at. Any two non-air
     * blocks there count as a built capital, so a damaged platform whose centre survives is
     * rebuilt only when force is set. Each anchor falls on the glowing inner square of its floor,
     * for example (0,230,-3500) inside the sea lantern square.
     */
    private static boolean isCapitalPlatformPresent(ServerLevel level, BlockPos pos) {
        // Both the anchor block and the block below it must be non-air
        return !level.getBlockState(pos).isAir() && !level.getBlockState(pos.below()).isAir();
    }

    /**
     * Fills fail on chunks that are not loaded, so each capital's chunks are forced and generated
     * before its commands run. The shift floors toward negative infinity: -3030 >> 4 is -190 and
     * -3500 >> 4 is -219, where integer division would give -189 and -218.
     */
    private static void prepareAndForceChunks(ServerLevel level, BlockPos pos) {
        int cx = pos.getX() >> 4;
        int cz = pos.getZ() >> 4;
        // Force all 49 chunks within a radius of 3 to generate and stay loaded
        for (int dx = -3; dx <= 3; dx++) {
            // A radius of 3 chunks reaches at least 48 blocks past the anchor on every side. Every
            // edit here stays within 25 blocks east or west and 35 blocks south of the anchor.
            for (int dz = -3; dz <= 3; dz++) {
                level.setChunkForced(cx + dx, cz + dz, true);
                // With create set to true this generates the chunk up to FULL status on the
                // calling thread and blocks until it is done. The first run near an ungenerated
                // capital can therefore hold up the server tick.
                level.getChunkSource().getChunk(cx + dx, cz + dz, ChunkStatus.FULL, true);
            }
        }
    }

    /**
     * Most coordinates are literals equal to BLUE_CAPITAL plus fixed offsets, for example -25..25
     * and -3525..-3475 are ±25 around (0,-3500). Only the corner pillars are computed from bx and
     * bz, so moving the constant means editing every literal.
     */
    private static void buildBlueCapital(MinecraftServer server, CommandSourceStack src) {
        var commands = server.getCommands();
        int bx = BLUE_CAPITAL.getX();
        int by = BLUE_CAPITAL.getY();
        int bz = BLUE_CAPITAL.getZ();

        // Clean air pocket above platform, from y=231 to y=260
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -25 231 -3525 25 240 -3475 minecraft:air replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -25 241 -3525 25 250 -3475 minecraft:air replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -25 251 -3525 25 260 -3475 minecraft:air replace");
        // The main pocket stops at z=-3475, so this second pocket clears the strip south of it
        // where the walkway runs out to z=-3468.
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -5 231 -3475 5 245 -3465 minecraft:air replace");

        // Platform base at y=230 (41x41 area, centered at 0,-3500)
        // Floor: 41x8x41 deepslate tiles base, y=222-229
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -20 222 -3520 20 229 -3480 minecraft:deepslate_tiles replace");

        // Top Floor: y=230, 41x1x41 block footprints (x=-20 to 20, z=-3520 to -3480)
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -20 230 -3520 20 230 -3480 minecraft:polished_deepslate replace");
        // Inner decorative floor with a glowing center
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -12 230 -3512 12 230 -3488 minecraft:dark_prismarine replace");
        // Fills run outer to inner, and each one in replace mode overwrites the last. The 9x9
        // light square ends up over the 25x25 prismarine, which sits on the 41x41 floor; reversing
        // the order would bury the inner squares.
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -4 230 -3504 4 230 -3496 minecraft:sea_lantern replace");

        // Perimeter deepslate tile walls at y=231
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -20 231 -3520 20 231 -3520 minecraft:deepslate_tile_wall replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -20 231 -3480 20 231 -3480 minecraft:deepslate_tile_wall replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -20 231 -3520 -20 231 -3480 minecraft:deepslate_tile_wall replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 20 231 -3520 20 231 -3480 minecraft:deepslate_tile_wall replace");

        // Marble Pillars at the 4 corners, from y=231 to y=239, topped with Sea Lanterns at y=240 and Blue Stained Glass lanterns at y=241
        for (int[] c : new int[][]{{-16, -16}, {16, -16}, {-16, 16}, {16, 16}}) {
            // Offsets of ±16 with a 3x3 footprint put each pillar 15 to 17 blocks from the centre.
            // That is outside the inner square, whose edge is 12 out, and inside the wall ring at
            // 20.
            int px = bx + c[0];
            int pz = bz + c[1];
            // Pillar
            commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill " + (px - 1) + " 231 " + (pz - 1) + " " + (px + 1) + " 239 " + (pz + 1) + " minecraft:smooth_quartz replace");
            // Sea Lantern cap
            commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill " + (px - 1) + " 240 " + (pz - 1) + " " + (px + 1) + " 240 " + (pz + 1) + " minecraft:sea_lantern replace");
            // Decorative glass acting as a lantern base
            commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock " + px + " 241 " + pz + " minecraft:blue_stained_glass replace");
        }

        // Structure: Diamond Statue/Pillar & Glowing Beacon at the center
        // Diamond Statue spanning y=231 to y=233
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -2 231 -3502 2 232 -3498 minecraft:diamond_block replace");
        // The 3x3 layer at y=233 directly under the beacon and the 5x5 layer at y=232 form a
        // two-tier beacon base. The 5x5 layer at y=231 is not a full tier. The stained glass above
        // the beacon tints the beam, and the column up to the build limit at y=319 is cleared so
        // the beam reaches the sky.
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -1 233 -3501 1 233 -3499 minecraft:diamond_block replace");

        // Beacon at y=234 (center)
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock 0 234 -3500 minecraft:beacon replace");
        // Light blue stained glass topper on beacon
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock 0 235 -3500 minecraft:light_blue_stained_glass replace");
        // Clear beam shaft up to sky limit
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 0 236 -3500 0 319 -3500 minecraft:air replace");

        // South entrance walkway
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3 230 -3480 3 230 -3468 minecraft:spruce_planks replace");
        // Side railings of walkway
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3 231 -3480 -3 231 -3468 minecraft:spruce_fence replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3 231 -3480 3 231 -3468 minecraft:spruce_fence replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -2 231 -3480 2 231 -3480 minecraft:air replace");

        // Crying obsidian topped with a pressure plate
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock -3 230 -3498 minecraft:crying_obsidian replace");
        // The plate rests on the obsidian set just before it. (-3,-3498) lies inside the 9x9
        // lantern square, so the obsidian replaces one lantern tile.
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock -3 231 -3498 minecraft:heavy_weighted_pressure_plate replace");
    }

    /**
     * The literals are RED_CAPITAL plus the same offsets as the blue build, for example
     * -3055..-3005 is ±25 around x=-3030.
     */
    private static void buildRedCapital(MinecraftServer server, CommandSourceStack src) {
        var commands = server.getCommands();
        int rx = RED_CAPITAL.getX();
        int ry = RED_CAPITAL.getY();
        int rz = RED_CAPITAL.getZ();

        // Clean air pocket above (y=231 to y=260)
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3055 231 1725 -3005 240 1775 minecraft:air replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3055 241 1725 -3005 250 1775 minecraft:air replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3055 251 1725 -3005 260 1775 minecraft:air replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3035 231 1775 -3025 245 1785 minecraft:air replace");

        // Platform base at y=230 (41x41 area, centered at -3030, 1750)
        // Floor: 41x8x41 blackstone base, y=222-229
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3050 222 1730 -3010 229 1770 minecraft:polished_blackstone_bricks replace");

        // Top Floor: y=230, 41x1x41 block footprints (x=-3050 to -3010, z=1730 to 1770)
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3050 230 1730 -3010 230 1770 minecraft:polished_blackstone replace");
        // Inner floor with nether brick and shroomlight accents
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3042 230 1738 -3018 230 1762 minecraft:nether_bricks replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3034 230 1746 -3026 230 1754 minecraft:shroomlight replace");

        // Blackstone perimeter walls
        // North & South walls (y=231)
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3050 231 1730 -3010 231 1730 minecraft:blackstone_wall replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3050 231 1770 -3010 231 1770 minecraft:blackstone_wall replace");
        // East & West walls (y=231)
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3050 231 1730 -3050 231 1770 minecraft:blackstone_wall replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3010 231 1730 -3010 231 1770 minecraft:blackstone_wall replace");

        // Blackstone Pillars at the 4 corners, from y=231 to y=239, topped with Shroomlights at y=240, Red Stained Glass at y=241 and a campfire at y=242
        for (int[] c : new int[][]{{-16, -16}, {16, -16}, {-16, 16}, {16, 16}}) {
            int px = rx + c[0];
            int pz = rz + c[1];
            // Pillar
            commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill " + (px - 1) + " 231 " + (pz - 1) + " " + (px + 1) + " 239 " + (pz + 1) + " minecraft:polished_blackstone_bricks replace");
            // Shroomlight cap
            commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill " + (px - 1) + " 240 " + (pz - 1) + " " + (px + 1) + " 240 " + (pz + 1) + " minecraft:shroomlight replace");
            // Stained glass acting as a red lantern base
            commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock " + px + " 241 " + pz + " minecraft:red_stained_glass replace");
            // The campfire sits on the glass at y=241, so red pillars rise one block higher than
            // blue and gold, to y=242.
            commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock " + px + " 242 " + pz + " minecraft:campfire replace");
        }

        // Center Keep: Iron / Netherite pillar & Glowing Beacon
        // Central pillar spanning y=231 to y=233
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3032 231 1748 -3028 232 1752 minecraft:iron_block replace");
        // Iron and netherite are both beacon base blocks and may be mixed, so 3x3 netherite at
        // y=233 over 5x5 iron at y=232 still gives two tiers.
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3031 233 1749 -3029 233 1751 minecraft:netherite_block replace");

        // Beacon at y=234 (center)
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock -3030 234 1750 minecraft:beacon replace");
        // Red stained glass beacon topper
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock -3030 235 1750 minecraft:red_stained_glass replace");
        // Clear the beam column up to y=319
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3030 236 1750 -3030 319 1750 minecraft:air replace");

        // South walkway of iron blocks lined with iron bars
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3033 230 1770 -3027 230 1782 minecraft:iron_block replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3033 231 1770 -3033 231 1782 minecraft:iron_bars replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3027 231 1770 -3027 231 1782 minecraft:iron_bars replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill -3032 231 1770 -3028 231 1770 minecraft:air replace");

        // Crying obsidian topped with a pressure plate
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock -3033 230 1752 minecraft:crying_obsidian replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock -3033 231 1752 minecraft:heavy_weighted_pressure_plate replace");
    }

    /**
     * The literals are GOLD_CAPITAL plus the same offsets as the blue build, for example
     * 3005..3055 is ±25 around x=3030.
     */
    private static void buildGoldCapital(MinecraftServer server, CommandSourceStack src) {
        var commands = server.getCommands();
        int gx = GOLD_CAPITAL.getX();
        int gy = GOLD_CAPITAL.getY();
        int gz = GOLD_CAPITAL.getZ();

        // Clean air pocket above (y=231 to y=260)
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3005 231 1725 3055 240 1775 minecraft:air replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3005 241 1725 3055 250 1775 minecraft:air replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3005 251 1725 3055 260 1775 minecraft:air replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3025 231 1775 3035 245 1785 minecraft:air replace");

        // Platform base at y=230 (41x41 area, centered at 3030, 1750)
        // Floor: 41x8x41 sandstone base, y=222-229
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3010 222 1730 3050 229 1770 minecraft:cut_sandstone replace");

        // Top Floor: y=230, 41x1x41 block footprints (x=3010 to 3050, z=1730 to 1770)
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3010 230 1730 3050 230 1770 minecraft:smooth_sandstone replace");
        // Inner floor with quartz and glowstone accents
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3018 230 1738 3042 230 1762 minecraft:smooth_quartz replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3026 230 1746 3034 230 1754 minecraft:glowstone replace");

        // Sandstone perimeter walls
        // North & South walls (y=231)
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3010 231 1730 3050 231 1730 minecraft:sandstone_wall replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3010 231 1770 3050 231 1770 minecraft:sandstone_wall replace");
        // East & West walls (y=231)
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3010 231 1730 3010 231 1770 minecraft:sandstone_wall replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3050 231 1730 3050 231 1770 minecraft:sandstone_wall replace");

        // Sandstone Pillars at the 4 corners, from y=231 to y=239, topped with Glowstone Base at y=240 and Yellow Stained Glass lanterns at y=241
        for (int[] c : new int[][]{{-16, -16}, {16, -16}, {-16, 16}, {16, 16}}) {
            int px = gx + c[0];
            int pz = gz + c[1];
            // Pillar
            commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill " + (px - 1) + " 231 " + (pz - 1) + " " + (px + 1) + " 239 " + (pz + 1) + " minecraft:chiseled_sandstone replace");
            // Glowstone cap
            commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill " + (px - 1) + " 240 " + (pz - 1) + " " + (px + 1) + " 240 " + (pz + 1) + " minecraft:glowstone replace");
            // Stained glass acting as a yellow lantern base
            commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock " + px + " 241 " + pz + " minecraft:yellow_stained_glass replace");
        }

        // Central Keep Pillar: Gold statue spanning y=231 to y=233
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3028 231 1748 3032 232 1752 minecraft:gold_block replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3029 233 1749 3031 233 1751 minecraft:gold_block replace");

        // Beacon at y=234 (center)
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock 3030 234 1750 minecraft:beacon replace");
        // Yellow stained glass topper
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock 3030 235 1750 minecraft:yellow_stained_glass replace");
        // Clear the beam column up to y=319
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3030 236 1750 3030 319 1750 minecraft:air replace");

        // South walkway of smooth quartz lined with sandstone walls
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3027 230 1770 3033 230 1782 minecraft:smooth_quartz replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3027 231 1770 3027 231 1782 minecraft:sandstone_wall replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3033 231 1770 3033 231 1782 minecraft:sandstone_wall replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run fill 3028 231 1770 3032 231 1770 minecraft:air replace");

        // Crying obsidian topped with a pressure plate
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock 3027 230 1752 minecraft:crying_obsidian replace");
        commands.performPrefixedCommand(src, "execute in minecraft:overworld run setblock 3027 231 1752 minecraft:heavy_weighted_pressure_plate replace");
    }
}
