/*
 * Registers the /restorevault command and carries out the restore. A per-player JSON backup file
 * is read, its item entries are turned back into stacks, the file is marked as restored, and the
 * stacks are placed into two containers beside the player's island. register builds the command
 * tree, and both branches call doRestore, whose 1 or 0 becomes the command result. The backup file
 * is the only record of a completed restore, so the migrated flag is written before any item is
 * placed. Any exception is caught, logged and reported to the player, and the command returns 0.
 */
package dev.jalrevan.sanctuary;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import dev.jalrevan.ship.ShipRecallCommand;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MigrationVaultEngine
 * 
 * Handles the /restorevault command, which restores a player's storage
 * from the KubeJS vault backup into the vault on their Sanctuary island.
 */
public class MigrationVaultEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger(MigrationVaultEngine.class);
    /**
     * Relative path, so it resolves against the server's working directory; each file is named
     * after the player's UUID plus .json.
     */
    private static final String MIGRATION_DIR = "kubejs/data/player_migration_vault";
    private static final Gson GSON = new Gson();

    /**
     * Instance listener that only forwards the dispatcher to the static register.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Registers /restorevault command.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The bare command acts on the caller. The target branch is available only to sources at
        // permission level 2 or higher and acts on the named player, and its success reply is also
        // broadcast to admins because of the true flag.
        dispatcher.register(
                Commands.literal("restorevault")
                        // Base command: Restore your own vault
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            if (src.getEntity() instanceof ServerPlayer player) {
                                return doRestore(player, src);
                            }
                            // A non-player source gets a notice, but the command still reports 1.
                            src.sendSuccess(() -> Component.literal("Only players can restore their vault."), false);
                            return 1;
                        })
                        // Subcommand: Restore for another player (Admin only)
                        .then(Commands.argument("target", EntityArgument.player())
                                .requires(src -> src.hasPermission(2))
                                .executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                    int result = doRestore(target, src);
                                    // doRestore also returns 1 for an empty backup, so the admin
                                    // confirmation appears in that case too.
                                    if (result == 1) {
                                        src.sendSuccess(() -> Component.literal("§a✔ Storage vault restored for " + target.getScoreboardName()), true);
                                    }
                                    return result;
                                }))
        );
    }

    private static int doRestore(ServerPlayer player, CommandSourceStack src) {
        String uuidString = player.getUUID().toString();
        File backupFile = new File(MIGRATION_DIR, uuidString + ".json");

        // A missing file returns 0 before anything is read.
        if (!backupFile.exists()) {
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("poh.sanctuary.no_backup_vault_found"));
            return 0;
        }

        try (FileReader reader = new FileReader(backupFile)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

            // Only a primitive true counts as already restored; a missing, false or non-primitive
            // value lets the restore proceed.
            if (root.has("migrated") && root.get("migrated").isJsonPrimitive() && root.get("migrated").getAsBoolean()) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§c❌ This storage vault has already been restored."));
                return 0;
            }

            // getAsJsonArray yields null when the key is absent and throws when the key holds a
            // non-array, which the catch below turns into an error reply.
            JsonArray snapshotItems = root.getAsJsonArray("items");

            // An empty or missing list returns 1 without writing the migrated flag, so the command
            // can be repeated on that file.
            if (snapshotItems == null || snapshotItems.isEmpty()) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("poh.sanctuary.\u2139_the_backup_vault"));
                return 1;
            }

            SanctuaryRegistry.IslandData island = SanctuaryRegistry.getPlayerIsland(player);
            if (island == null) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("poh.sanctuary.no_active_sanctuary_island"));
                return 0;
            }

            // The vault positions are looked up in the overworld, whichever level the player is
            // in.
            ServerLevel level = player.getServer().getLevel(Level.OVERWORLD);
            if (level == null) return 0;

            // Locate Vault block entity coordinates at (island.x(), island.y() + 1, island.z() - 2)
            BlockPos leftPos = new BlockPos(island.x(), island.y() + 1, island.z() - 2);
            // The second container is one block toward negative x from the first, at the same
            // height and row. Entries 0..26 go to the left container and 27..53 to the right, so
            // the right one is required only when there are more than 27 entries: 30 entries need
            // both, 20 need only the left.
            BlockPos rightPos = new BlockPos(island.x() - 1, island.y() + 1, island.z() - 2);

            BlockEntity leftBe = level.getBlockEntity(leftPos);
            BlockEntity rightBe = level.getBlockEntity(rightPos);

            if (!(leftBe instanceof Container) || (snapshotItems.size() > 27 && !(rightBe instanceof Container))) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§c❌ Storage vault not found on your island."));
                return 0;
            }

            int slotIndex = 0;
            // This pass only builds stacks; nothing is placed until the file has been rewritten.
            // Entries past the 54th are skipped, and an entry that yields nothing still uses up
            // its index, so each entry keeps its position.
            ItemStack[] stacks = new ItemStack[54];
            for (JsonElement el : snapshotItems) {
                if (slotIndex >= 54) break; // overflow safety

                JsonObject itemObj = el.getAsJsonObject();
                ItemStack recreated = ItemStack.EMPTY;

                // Dynamically re-create custom items
                if (itemObj.has("capsule")) {
                    // It is a ship capsule! Use the ShipRecallCommand helper (which is public)
                    String customName = itemObj.has("name") ? itemObj.get("name").getAsString() : "Celestial Airship";
                    // A capsule entry is rebuilt through the ship helper and bound to the
                    // restoring player's UUID and name, with Celestial Airship as the name when
                    // none is stored.
                    recreated = ShipRecallCommand.createSealedPocketSphere(
                            itemObj.get("capsule").getAsString(),
                            customName,
                            player.getUUID(),
                            player.getScoreboardName()
                    );
                } else if (itemObj.has("id")) {
                    String itemId = itemObj.get("id").getAsString();
                    int count = itemObj.has("count") ? itemObj.get("count").getAsInt() : 1;
                    // An unparsable id throws and ends the restore before the file is marked; an
                    // id missing from the item registry gives AIR and leaves the slot empty.
                    ResourceLocation loc = ResourceLocation.parse(itemId);
                    Item item = BuiltInRegistries.ITEM.get(loc);
                    if (item != Items.AIR) {
                        // The count defaults to 1 and is capped at the item's default stack size,
                        // so count 100 of a 64-stack item becomes 64; a count of 0 or less gives
                        // an empty stack, which the placement pass skips.
                        recreated = new ItemStack(item, Math.min(count, item.getDefaultMaxStackSize()));
                    }
                }

                stacks[slotIndex] = recreated;
                slotIndex++;
            }

            // Mark as migrated
            root.addProperty("migrated", true);
            // Marked only after every item is recreated and before any is placed; the whole file is
            // rewritten with an ISO-8601 UTC timestamp.
            root.addProperty("migrated_at", Instant.now().toString());

            // Writing to a sibling .tmp file and moving it over the original with ATOMIC_MOVE
            // means the backup is either the old file or the complete new one. If the move throws,
            // the catch returns 0 before any item is placed.
            File tmp = new File(backupFile.getPath() + ".tmp");
            try (FileWriter writer = new FileWriter(tmp)) {
                GSON.toJson(root, writer);
            }
            Files.move(tmp.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);

            // Index i maps to left slot i below 27 and to right slot i - 27 from 27 up: index 30
            // lands in right slot 3.
            for (slotIndex = 0; slotIndex < 54; slotIndex++) {
                ItemStack recreated = stacks[slotIndex];
                if (recreated != null && !recreated.isEmpty()) {
                    // An occupied slot keeps its item, and the restored one goes to the player.
                    if (slotIndex < 27) {
                        if (leftBe instanceof Container leftContainer) {
                            // When the target slot is taken, the stack goes to the player's
                            // inventory and is dropped at the player if add returns false.
                            if (leftContainer.getItem(slotIndex).isEmpty()) leftContainer.setItem(slotIndex, recreated);
                            else if (!player.getInventory().add(recreated)) player.drop(recreated, false);
                        }
                    } else {
                        if (rightBe instanceof Container rightContainer) {
                            if (rightContainer.getItem(slotIndex - 27).isEmpty()) rightContainer.setItem(slotIndex - 27, recreated);
                            else if (!player.getInventory().add(recreated)) player.drop(recreated, false);
                        }
                    }
                }
            }

            // The success report is three translated lines framed by two identical separator
            // lines.
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("poh.sanctuary.vault_migration_success"));
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("poh.sanctuary.all_your_previous_items"));
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("poh.sanctuary.were_transferred_to_your"));
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
            return 1;

        } catch (Exception e) {
            // Only the exception message is logged, with no stack trace, and the player is shown
            // the same message.
            LOGGER.error("[Migration Vault] Error restoring vault for {}: {}", player.getScoreboardName(), e.getMessage());
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§c❌ Error while restoring vault: " + e.getMessage()));
            return 0;
        }
    }
}
