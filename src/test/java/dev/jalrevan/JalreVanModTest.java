/*
 * Checks what a server start does with a prepared working directory: a guilds file written before
 * the start is loaded and found by name, the lobby level and the overworld capital hold expected
 * blocks at fixed positions, and command feedback and admin command logging read false afterwards.
 * The directory is emptied and the file written before the launcher starts, so the test sees
 * existing data being read rather than created.
 */
package dev.jalrevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import dev.jalrevan.guild.GuildManager;
import dev.jalrevan.sanctuary.LobbySanctuaryBuilder;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.GameRules;

class JalreVanModTest {

    @Test
    void serverStartLoadsDataBuildsLobbyAndCapitalsAndForcesGameRules() throws Exception {
        TestHost.clean();
        Files.createDirectories(Path.of("config/jalrevan"));
        Files.writeString(Path.of("config/jalrevan/guilds.json"), "[{\"id\":\"0b9f4a2e-3c1d-4f5e-8a7b-6c5d4e3f2a1b\","
                + "\"name\":\"Veterans\",\"leaderUuid\":\"1c2d3e4f-5a6b-4c7d-8e9f-0a1b2c3d4e5f\",\"faction\":\"red\","
                + "\"members\":[\"1c2d3e4f-5a6b-4c7d-8e9f-0a1b2c3d4e5f\"],\"createdAt\":1}]");

        // Launcher.start is called directly, not TestHost.start, because TestHost.start empties
        // the working directory first and would delete the guilds file just written.
        Launcher host = Launcher.start();

        assertNotNull(GuildManager.getGuildByName("Veterans"));
        var lobby = host.server.getLevel(LobbySanctuaryBuilder.LOBBY_KEY);
        assertEquals("minecraft:deepslate_tiles", id(lobby.getBlockState(new BlockPos(0, 115, 3500)).getBlock()));
        assertEquals("minecraft:beacon", id(host.server.overworld().getBlockState(new BlockPos(0, 234, -3500)).getBlock()));
        assertFalse(host.server.getGameRules().getBoolean(GameRules.RULE_SENDCOMMANDFEEDBACK));
        assertFalse(host.server.getGameRules().getBoolean(GameRules.RULE_LOGADMINCOMMANDS));
    }

    private static String id(net.minecraft.world.level.block.Block block) {
        return BuiltInRegistries.BLOCK.getKey(block).toString();
    }
}
