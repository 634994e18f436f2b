/*
 * Builds a fixed temple structure in the lobby dimension the first time it is asked to for a given
 * server, by issuing a fixed sequence of vanilla fill and setblock commands through the server's
 * own command dispatcher. ensureLobbyBuilt is the only entry point: it records the server in a
 * weak reference, generates and force-loads the surrounding chunks, then runs the commands in an
 * order where later commands deliberately overwrite parts of earlier ones. The public coordinate
 * constants match block centres of the built layout: each gate constant sits on the centre of that
 * gate's pressure plate, and the origin sits above the lodestone.
 */
package dev.jalrevan.sanctuary;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import java.lang.ref.WeakReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the lobby temple once per server by running vanilla fill and setblock commands in the
 * lobby dimension.
 */
public class LobbySanctuaryBuilder {
    private static final Logger LOGGER = LogManager.getLogger("LobbySanctuaryBuilder");
    /**
     * Resource key for the jalrevan:lobby dimension; ensureLobbyBuilt does nothing while the
     * server has no level under this key, and every command string names the same id in its
     * execute in prefix.
     */
    public static final ResourceKey<Level> LOBBY_KEY = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("jalrevan:lobby"));

    /**
     * Centre of the lodestone column (block 0, 3500) at 121.2, just above the top face of the
     * lodestone placed at y 120.
     */
    public static final double ORIGIN_X = 0.5;
    public static final double ORIGIN_Y = 121.2;
    public static final double ORIGIN_Z = 3500.5;

    /**
     * Centre of the blue pressure plate at block 0 121 3486; Y 121 is the plate's own layer.
     */
    public static final double BLUE_GATE_X = 0.5;
    public static final double BLUE_GATE_Y = 121.0;
    public static final double BLUE_GATE_Z = 3486.5;

    /**
     * Centre of the red pressure plate at block -12 121 3510: block -12 spans x -12 to -11, so its
     * centre is -11.5.
     */
    public static final double RED_GATE_X = -11.5;
    public static final double RED_GATE_Y = 121.0;
    public static final double RED_GATE_Z = 3510.5;

    /**
     * Mirrors the red gate across x = 0: block 12 121 3510 has centre 12.5, 3510.5.
     */
    public static final double GOLD_GATE_X = 12.5;
    public static final double GOLD_GATE_Y = 121.0;
    public static final double GOLD_GATE_Z = 3510.5;

    /**
     * The server the temple was built for; it is set before any command runs, so a build that
     * stops partway is not retried on that server.
     */
    private static volatile WeakReference<MinecraftServer> builtFor = new WeakReference<>(null);

    /**
     * Returns early, without recording anything, when the server is null or has no lobby level, so
     * a later call after the dimension exists still builds. The check is by identity: a second
     * call with the same server instance skips, while a new instance, or one whose weak reference
     * has been cleared, triggers a full rebuild.
     */
    public static void ensureLobbyBuilt(MinecraftServer server) {
        if (server == null) return;
        ServerLevel level = server.getLevel(LOBBY_KEY);
        if (level == null) return;
        if (builtFor.get() == server) return;
        builtFor = new WeakReference<>(server);

        LOGGER.info("[LobbySanctuaryBuilder] Ensuring Temple of the Three Arches at (0, 120, 3500)...");

        // Force-load and generate the chunks around the temple so the fills run on a loaded level
        for (int cx = -2; cx <= 2; cx++) {
            // Chunk x -2..2 covers blocks -32..47 and chunk z 216..221 covers 3456..3551, so the
            // whole temple box x -20..20, z 3480..3520 lies inside; nothing in this method
            // releases the forced chunks afterwards.
            for (int cz = 216; cz <= 221; cz++) {
                level.setChunkForced(cx, cz, true);
                // Requesting FULL status with load set to true generates each chunk before the
                // fills run, since fill and setblock fail on positions that are not loaded.
                level.getChunkSource().getChunk(cx, cz, ChunkStatus.FULL, true);
            }
        }

        CommandSourceStack lobbyCommandSource = server.createCommandSourceStack();
        // The server command source sits in the overworld, so every command is wrapped in "execute
        // in jalrevan:lobby". The forceload range -32..32, 3456..3536 maps to the same
        // chunks as the loop.
        Commands commands = server.getCommands();

        // Forceload the block range x[-32..32], z[3456..3536]
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run forceload add -32 3456 32 3536");

        // Clear space
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -20 121 3480 20 135 3520 minecraft:air replace");

        // Foundation (Y=115-119) and floor (Y=120)
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -20 115 3480 20 119 3520 minecraft:deepslate_tiles replace");
        // The air clear starts at y 121 so it leaves the floor layer alone; the floor at y 120 is
        // laid in full first, then the quartz, dais, gold and lodestone fills overwrite its
        // middle, each inside the previous one. The air box of 41 by 15 by 41 (25,215 blocks)
        // spans y 121 to 135, above the highest block the gates place at y 129.
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -20 120 3480 20 120 3520 minecraft:polished_deepslate replace");

        // Main hall center floor
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -14 120 3486 14 120 3514 minecraft:smooth_quartz replace");

        // Central dais under Lodestone
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -4 120 3496 4 120 3504 minecraft:chiseled_quartz_block replace");
        // The 3 by 3 of gold around x 0, z 3500 is the centre of the 9 by 9 chiseled dais; the
        // lodestone then replaces its middle block.
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -1 120 3499 1 120 3501 minecraft:gold_block replace");
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run setblock 0 120 3500 minecraft:lodestone replace");

        // Main walls Y=121 to 122
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -20 121 3480 20 122 3480 minecraft:deepslate_tile_wall replace");
        // The four walls trace the outer edge of the 41 by 41 footprint at x = ±20 and z = 3480 or
        // 3520, two blocks high; corners are placed twice, with no effect.
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -20 121 3520 20 122 3520 minecraft:deepslate_tile_wall replace");
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -20 121 3480 -20 122 3520 minecraft:deepslate_tile_wall replace");
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill 20 121 3480 20 122 3520 minecraft:deepslate_tile_wall replace");

        // ===========================================
        // 1. CENTRAL BLUE PORTAL GATE
        // ===========================================
        // Left Pillar
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -3 121 3486 -3 127 3486 minecraft:prismarine_bricks replace");
        // Right Pillar
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill 3 121 3486 3 127 3486 minecraft:prismarine_bricks replace");
        // Header
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -2 127 3486 2 128 3486 minecraft:dark_prismarine replace");
        // These lanterns sit on the pillar tops at y 128, and the next one sits above the header
        // centre at y 129, the highest point of this gate.
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run setblock -3 128 3486 minecraft:sea_lantern replace");
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run setblock 3 128 3486 minecraft:sea_lantern replace");
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run setblock 0 129 3486 minecraft:sea_lantern replace");
        // Clear arch interior
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -2 121 3486 2 126 3486 minecraft:air replace");
        // Dais base & path carpet
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -2 120 3485 2 120 3487 minecraft:blue_concrete replace");
        // The air clear spans only x -2..2, between the pillars at ±3, and the blue base then
        // replaces the quartz floor under the arch. The carpet starts at z 3487 and runs toward
        // the hall centre, leaving the plate's block free. The plate must come after the air
        // clear, which covers y 121 at z 3486 and would erase it.
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -1 121 3487 1 121 3492 minecraft:cyan_carpet replace");
        // Pressure Plate at Y=121
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run setblock 0 121 3486 minecraft:heavy_weighted_pressure_plate replace");

        // ===========================================
        // 2. RED FIRE PORTAL GATE
        // ===========================================
        // Blackstone Pillars + Copper Header
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -14 121 3508 -14 127 3508 minecraft:polished_blackstone_bricks replace");
        // Unlike the blue gate, this arch is diagonal: its two pillars stand at opposite corners
        // (-14, 3508) and (-10, 3512) of a 5 by 5 square centred on (-12, 3510), and the header
        // and air clear cover the inner 3 by 3.
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -10 121 3512 -10 127 3512 minecraft:polished_blackstone_bricks replace");
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -13 127 3509 -11 128 3511 minecraft:cut_copper replace");
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run setblock -14 128 3508 minecraft:shroomlight replace");
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run setblock -10 128 3512 minecraft:shroomlight replace");
        // Shroomlights top both pillars at y 128 and the square's centre at y 129.
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run setblock -12 129 3510 minecraft:shroomlight replace");
        // Clear arch space
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -13 121 3509 -11 126 3511 minecraft:air replace");
        // Base and carpet path
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -14 120 3508 -10 120 3512 minecraft:red_nether_bricks replace");
        // Fill accepts its corners in either order, so this is the box x -11..-7, z 3505..3509 on
        // layer 121, a carpet patch running from the arch toward the hall. It is laid after the
        // air clear, and the plate at -12 3510, which lies outside this box, is placed afterwards.
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill -11 121 3509 -7 121 3505 minecraft:red_carpet replace");
        // Pressure Plate at Y=121
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run setblock -12 121 3510 minecraft:heavy_weighted_pressure_plate replace");

        // ===========================================
        // 3. GOLD PORTAL GATE
        // ===========================================
        // Sandstone Columns + Header
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill 14 121 3508 14 127 3508 minecraft:smooth_sandstone replace");
        // This gate repeats the red gate's layout mirrored to positive x, with the square centred
        // on (12, 3510).
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill 10 121 3512 10 127 3512 minecraft:smooth_sandstone replace");
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill 11 127 3509 13 128 3511 minecraft:cut_sandstone replace");
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run setblock 14 128 3508 minecraft:glowstone replace");
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run setblock 10 128 3512 minecraft:glowstone replace");
        // Here the top centre block is gold rather than a light source, and the base fill below
        // also uses gold blocks.
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run setblock 12 129 3510 minecraft:gold_block replace");
        // Clear arch space
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill 11 121 3509 13 126 3511 minecraft:air replace");
        // Base and carpet path
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill 10 120 3508 14 120 3512 minecraft:gold_block replace");
        // Mirror of the red carpet: the box x 7..11, z 3505..3509, with the plate at 12 3510
        // placed afterwards outside it.
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run fill 11 121 3509 7 121 3505 minecraft:yellow_carpet replace");
        // Pressure Plate at Y=121
        commands.performPrefixedCommand(lobbyCommandSource, "execute in jalrevan:lobby run setblock 12 121 3510 minecraft:heavy_weighted_pressure_plate replace");

        // Logged after every command has been issued; the commands' own outcomes are not checked,
        // so this line appears either way.
        LOGGER.info("[LobbySanctuaryBuilder] Temple of the Three Arches successfully built!");
    }
}
