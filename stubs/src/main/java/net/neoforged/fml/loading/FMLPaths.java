// Stand-in for FML's FMLPaths: the game directory (the working directory) and its config/ and mods/ folders.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config"), MODSDIR("mods");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() {
        Path game = Path.of("").toAbsolutePath();
        return relative.isEmpty() ? game : game.resolve(relative);
    }
}
