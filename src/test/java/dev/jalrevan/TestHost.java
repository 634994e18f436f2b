package dev.jalrevan;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import host.Launcher;

/**
 * Starts the mod in the stand-in host, as the README start command does, in a working directory emptied first.
 * Surefire gives each test class its own JVM; a class that starts several hosts gets a new game each time.
 */
public final class TestHost {
    private TestHost() {}

    public static Launcher start(String... args) {
        clean();
        return startAgain(args);
    }

    /** Stops the host (every player saved) and starts a new game on the same working directory, as after a restart. */
    public static Launcher restart(Launcher host, String... args) {
        host.stop();
        return startAgain(args);
    }

    private static Launcher startAgain(String... args) {
        // A second host in the same JVM starts a new game: fresh buses, payload table and client.
        net.neoforged.neoforge.common.NeoForge.reset();
        net.neoforged.neoforge.network.registration.NetworkRegistry.clear();
        net.neoforged.neoforge.network.LocalClient.disconnect();
        net.minecraft.client.Minecraft.reset();
        return Launcher.start(args);
    }

    /** Empties the files a run leaves in the working directory. */
    public static void clean() {
        for (String dir : List.of("config", "kubejs", "world", "schematics", "resourcepacks", "server_core", "usercache.json")) {
            deleteTree(Path.of(dir));
        }
    }

    private static void deleteTree(Path root) {
        if (!Files.exists(root)) return;
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
