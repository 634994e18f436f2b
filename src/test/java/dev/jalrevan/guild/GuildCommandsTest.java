package dev.jalrevan.guild;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;

class GuildCommandsTest {

    @Test
    void guildCreateAnswersAndSavesTheGuild() throws Exception {
        Launcher host = TestHost.start();
        ServerPlayer alice = host.join("Alice");

        host.handle("/guild create Test");

        assertEquals("[Alice] Guild Test created.", alice.received.get(alice.received.size() - 1));
        String saved = Files.readString(Path.of("config/jalrevan/guilds.json"));
        assertTrue(saved.contains("\"name\": \"Test\"") && saved.contains(alice.getUUID().toString()), saved);
    }
}
