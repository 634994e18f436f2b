package dev.jalrevan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;

class PlayerExpressionsPackHandlerTest {

    /** The pack is activated once, after the base pack (the pack finder and the zip are checked in CelestialMarketModTest). */
    @Test
    void theExpressionsPackJoinsTheActivePacksAfterTheBasePack() throws IOException {
        Path options = Path.of("options.txt");
        Files.writeString(options, "version:3955\nresourcePacks:[\"vanilla\",\"file/FA+Player-v1.1.zip\"]\nlang:en_us\n");
        try {
            TestHost.start("--client"); // deploys at construction and again at client setup
            assertEquals(List.of("version:3955", "resourcePacks:[\"vanilla\",\"file/FA+Player-v1.1.zip\",\"file/FA+Player_Expressions-v1.2.zip\"]",
                    "lang:en_us"), Files.readAllLines(options));
        } finally {
            Files.delete(options);
        }
    }
}
