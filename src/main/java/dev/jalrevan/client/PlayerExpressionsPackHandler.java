package dev.jalrevan.client;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Integration of the Player Expressions resource pack.
 *
 * Features:
 *  - Registers the pack as a built-in client resource pack.
 *  - Extracts the bundled pack to gamedir/resourcepacks/
 *  - Adds it to the active resource packs in options.txt.
 */
public class PlayerExpressionsPackHandler {

    private static final Logger LOGGER = LogManager.getLogger("jalrevan-expressions");
    private static final String PACK_ID = "player_expressions";
    /**
     * Must match the file name written literally in the options.txt checks below.
     */
    private static final String ZIP_NAME = "FA+Player_Expressions-v1.2.zip";

    /**
     * Registers the built-in pack so it appears in the resource pack list.
     */
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // Only client resource packs are handled. The event also fires for server data packs,
        // which are ignored.
        if (event.getPackType() == PackType.CLIENT_RESOURCES) {
            try {
                // Failures are only logged, so loading continues without the pack.
                event.addPackFinders(
                        ResourceLocation.fromNamespaceAndPath("jalrevan", PACK_ID),
                        PackType.CLIENT_RESOURCES,
                        Component.literal("PoH Player Expressions (FA CEM)"),
                        PackSource.BUILT_IN,
                        true, // always active
                        Pack.Position.TOP // Overlay priority at the top!
                );
                LOGGER.info("[PoH Expressions] Registered built-in Player Expressions pack at TOP priority.");
            } catch (Exception e) {
                LOGGER.warn("[PoH Expressions] Could not register built-in pack: " + e.getMessage());
            }
        }
    }

    /**
     * Idempotent runtime helper to:
     *  1. Extract ZIP from bundled assets to resourcepacks folder.
     *  2. Update options.txt to include the expressions ZIP next to FA+Player-v1.1.zip.
     */
    public static void ensureResourcePackDeployed() {
        // Every failure below is caught and logged, so nothing here stops the game.
        try {
            Path gameDir = FMLPaths.GAMEDIR.get();
            if (gameDir == null) return;

            Path resourcePacksDir = gameDir.resolve("resourcepacks");
            Files.createDirectories(resourcePacksDir);

            Path targetZip = resourcePacksDir.resolve(ZIP_NAME);

            // 1. Extract if not present
            if (!Files.exists(targetZip)) {
                // An existing file is never overwritten, even if it differs from the bundled one.
                // If the bundled ZIP is absent, nothing is written.
                try (InputStream is = PlayerExpressionsPackHandler.class.getResourceAsStream("/assets/jalrevan/resourcepacks/" + ZIP_NAME)) {
                    if (is != null) {
                        Files.copy(is, targetZip, StandardCopyOption.REPLACE_EXISTING);
                        LOGGER.info("[PoH Expressions] Extracted " + ZIP_NAME + " to " + targetZip);
                    }
                }
            }

            // 2. Inject into options.txt if it exists
            Path optionsFile = gameDir.resolve("options.txt");
            if (Files.exists(optionsFile)) {
                // The file is rewritten only when a line actually changed.
                List<String> lines = Files.readAllLines(optionsFile);
                List<String> replacedLines = new ArrayList<>();
                boolean updated = false;

                for (String line : lines) {
                    if (line.startsWith("resourcePacks:")) {
                        // Check if "FA+Player_Expressions-v1.2.zip" is missing from the active list
                        if (!line.contains("FA+Player_Expressions-v1.2.zip")) {
                            // If "FA+Player-v1.1.zip" is found, inject ours alongside it!
                            if (line.contains("file/FA+Player-v1.1.zip")) {
                                // The other pack's entry must end with a closing quote. Ours is
                                // inserted right after it, keeping the list order. If that pack is
                                // not listed, nothing is added.
                                String newLine = line.replace("file/FA+Player-v1.1.zip\"", "file/FA+Player-v1.1.zip\",\"file/FA+Player_Expressions-v1.2.zip\"");
                                replacedLines.add(newLine);
                                updated = true;
                                continue;
                            }
                        }
                    }
                    replacedLines.add(line);
                }

                if (updated) {
                    // The whole file is rewritten in place, and no backup is kept.
                    Files.write(optionsFile, replacedLines);
                    LOGGER.info("[PoH Expressions] Updated options.txt to activate " + ZIP_NAME);
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[PoH Expressions] Non-fatal error deploying expressions pack: " + e.getMessage());
        }
    }
}
