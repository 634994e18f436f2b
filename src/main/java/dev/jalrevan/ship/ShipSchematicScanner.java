package dev.jalrevan.ship;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * At server start, looks for the schematic of every ShipModelRegistry model in the folders that
 * ShipSchematicConverter searches, and logs which are present and which are missing.
 */
public class ShipSchematicScanner {
    private static final Logger LOGGER = LogManager.getLogger("jalrevan-schematics");
    private static final String[] SEARCH_DIRS = {"schematics/", "JalreVan/server_core/schematics/", "kubejs/data/sable/schematics/"};

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Several model keys share one file, so each file is checked once.
        Set<String> files = new TreeSet<>();
        for (ShipModelRegistry.ShipModel model : ShipModelRegistry.getAll()) {
            files.add(model.schematicFile() + ".nbt");
        }
        Set<String> missing = new TreeSet<>();
        for (String file : files) {
            File found = findSchematic(file);
            if (found != null) {
                LOGGER.info("[PoH Schematics] Ship schematic {} found at {}", file, found.getPath());
            } else {
                missing.add(file);
            }
        }
        if (!missing.isEmpty()) {
            LOGGER.warn("[PoH Schematics] Missing ship schematics {} (searched {})", missing, String.join(", ", SEARCH_DIRS));
        }
    }

    static File findSchematic(String fileName) {
        for (String dir : SEARCH_DIRS) {
            File f = new File(dir + fileName);
            if (f.exists()) return f;
        }
        return null;
    }
}
