/*
 * Registers admin chat commands that paste a schematic file at the caller's position, cancel a
 * paste in progress, or list the files available. The command tree is built once, when the
 * command-registration event fires: a /poh root with three subcommands plus four top-level
 * aliases. Every root requires permission level 2, and all of them feed into the same three static
 * handlers. The paste handler resolves a name to a file in the schematics folder and has
 * SafeSchematicReader load it at the player's block position. It then hands the result to
 * AsyncIslandPaster, which also receives cancel requests for the same player.
 */
package dev.jalrevan.island;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Commandes admin pour paste des schematics PoH.
 *
 *   /poh paste <nom>       — paste un schematic .schem (sans l'extension)
 *   /poh cancel_paste      — annule le paste en cours du joueur
 *   /poh list_islands      — liste les fichiers .schem dispo
 *
 * Les mêmes commandes sont aussi exposées en alias top-level :
 *   /poh_paste <nom>       ↔ /poh paste <nom>
 *   /paste_island <nom>
 *   /cancel_paste
 *   /list_islands
 *
 * Le fichier .schem est lu depuis le dossier WorldEdit standard :
 *   config/worldedit/schematics/<nom>.schem
 */
public class SchematicCommands {

    /**
     * Used only to log paste load failures together with their stack trace.
     */
    private static final Logger LOGGER = LogManager.getLogger("SchematicCommands");
    /**
     * Relative path, so it resolves against the server's working directory; the paste and list
     * handlers both read from it and neither creates it.
     */
    private static final File SCHEMATICS_DIR = new File("config/worldedit/schematics");

    /**
     * Non-static, so the event bus calls it only when an instance of this class is registered, not
     * the class itself.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The greedyString argument used below takes the rest of the input, so schematic names may
        // contain spaces.
        var dispatcher = event.getDispatcher();

        // /poh paste <schematic>  +  /poh cancel_paste + /poh list_islands (sous-commandes)
        dispatcher.register(
            Commands.literal("poh").requires(s -> s.hasPermission(2))
                .then(Commands.literal("paste")
                    .then(Commands.argument("schematic", StringArgumentType.greedyString())
                        .executes(ctx -> executePaste(ctx.getSource(),
                            StringArgumentType.getString(ctx, "schematic")))))
                .then(Commands.literal("cancel_paste")
                    .executes(ctx -> executeCancel(ctx.getSource())))
                .then(Commands.literal("list_islands")
                    .executes(ctx -> executeList(ctx.getSource()))));

        // Aliases top-level — même comportement, syntaxe simplifiée.
        dispatcher.register(
            Commands.literal("poh_paste").requires(s -> s.hasPermission(2))
                .then(Commands.argument("schematic", StringArgumentType.greedyString())
                    .executes(ctx -> executePaste(ctx.getSource(),
                        StringArgumentType.getString(ctx, "schematic")))));

        // A third route into executePaste, behaving exactly like /poh paste and /poh_paste.
        dispatcher.register(
            Commands.literal("paste_island").requires(s -> s.hasPermission(2))
                .then(Commands.argument("schematic", StringArgumentType.greedyString())
                    .executes(ctx -> executePaste(ctx.getSource(),
                        StringArgumentType.getString(ctx, "schematic")))));

        // Alias rapides :
        dispatcher.register(
            Commands.literal("cancel_paste").requires(s -> s.hasPermission(2))
                .executes(ctx -> executeCancel(ctx.getSource())));

        // Like every root here, it requires permission level 2, so the alias gives no wider access
        // than /poh list_islands.
        dispatcher.register(
            Commands.literal("list_islands").requires(s -> s.hasPermission(2))
                .executes(ctx -> executeList(ctx.getSource())));
    }

    // ── Handlers ────────────────────────────────────────────────────────

    private static int executePaste(CommandSourceStack src, String name) {
        // Null when the command comes from the console or a command block; the paste needs a
        // player because it is anchored to the player's position.
        ServerPlayer player = src.getPlayer();
        if (player == null) {
            src.sendFailure(Component.literal("Cette commande doit être exécutée par un joueur."));
            return 0;
        }
        // Trimming, then appending the extension only when it is absent, lets both forms work: '
        // island ' becomes 'island.schem', and 'island.schem' stays as it is.
        String fileName = name.trim();
        if (!fileName.endsWith(".schem")) fileName += ".schem";
        File file = new File(SCHEMATICS_DIR, fileName);
        if (!file.exists()) {
            player.sendSystemMessage(Component.literal("§c[PoH] Fichier introuvable : §e" + fileName));
            player.sendSystemMessage(Component.literal("§7Tape §f/poh list_islands §7pour voir tous les fichiers disponibles."));
            return 0;
        }
        // Any exception from loading or starting the paste lands in the catch below, so a bad file
        // gives a chat error and a logged stack trace rather than escaping the command.
        try {
            // The block the player stands on becomes the paste origin passed to the reader.
            int x = player.getBlockX();
            int y = player.getBlockY();
            int z = player.getBlockZ();
            // The command returns 1 only when AsyncIslandPaster accepts the job; if the start is
            // refused, it returns 0.
            return AsyncIslandPaster.startPaste(player,
                SafeSchematicReader.loadSchematic(file, player.serverLevel(), x, y, z)) ? 1 : 0;
        } catch (Exception e) {
            LOGGER.error("[SchematicCommands] Failed to load schematic '{}'", fileName, e);
            player.sendSystemMessage(Component.literal("§c[PoH] Erreur lors du chargement du fichier : " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Returns 1 for any player, whether or not a paste was running; a non-player source gets 0 and
     * no message.
     */
    private static int executeCancel(CommandSourceStack src) {
        ServerPlayer player = src.getPlayer();
        if (player == null) return 0;
        AsyncIslandPaster.cancelPaste(player);
        return 1;
    }

    /**
     * Works for the console and for players alike, because every message goes through the source
     * rather than a player.
     */
    private static int executeList(CommandSourceStack src) {
        src.getPlayer();
        // Plain messages: the server forces sendCommandFeedback off, which would hide success messages.
        // Reports a missing folder and does not create it.
        if (!SCHEMATICS_DIR.exists() || !SCHEMATICS_DIR.isDirectory()) {
            src.sendSystemMessage(Component.literal("§c[PoH] Le dossier des schematics n'existe pas encore."));
            return 0;
        }
        // The filter keeps only names ending in .schem; listFiles can still return null on an I/O
        // error, and the next check treats that like an empty folder.
        File[] files = SCHEMATICS_DIR.listFiles((dir, name) -> name.endsWith(".schem"));
        if (files == null || files.length == 0) {
            src.sendSystemMessage(Component.literal("§7[PoH] Aucun fichier .schem trouvé dans " + SCHEMATICS_DIR.getPath()));
            // An empty folder counts as success (1), unlike a missing one, which returns 0.
            return 1;
        }
        src.sendSystemMessage(Component.literal("§6═════════ Îles Schematics disponibles (" + files.length + ") ═════════"));
        // Affichage compact : une ligne envoyée dès qu'elle dépasse 200 caractères, pour pas saturer le chat
        StringBuilder line = new StringBuilder();
        // Names are packed into lines, and a line is sent as soon as its length, colour codes
        // included, passes 200 characters; whatever remains after the loop is sent by the check
        // below.
        for (int i = 0; i < files.length; i++) {
            String n = files[i].getName();
            // replace removes every occurrence of .schem, leaving the bare name that users type
            // after /poh paste.
            line.append("§e").append(n.replace(".schem", ""));
            // The separator is added before the length check, so a sent line ends with a comma and
            // the next line starts with the following name.
            if (i < files.length - 1) line.append("§7, ");
            if (line.length() > 200) {
                final String out = line.toString();
                src.sendSystemMessage(Component.literal(out));
                line = new StringBuilder();
            }
        }
        // Sends the last partial line; it is empty only when the final name triggered a send
        // inside the loop.
        if (line.length() > 0) {
            final String out = line.toString();
            src.sendSystemMessage(Component.literal(out));
        }
        src.sendSystemMessage(Component.literal("§7Pour coller : §b/poh paste <nom>"));
        return 1;
    }
}
