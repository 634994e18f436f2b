/*
 * Turns a filled PocketSphere plus one blank paper or empty schematic into a Create schematic item
 * through /convertcapsule and two aliases. convertCapsule first finds the capsule, then the paper,
 * each either in the player's island vault or in an inventory slot named by the arguments, falling
 * back to a search of hands and inventory. The capsule's ship key is mapped through CATALOG to a
 * schematic file, which is copied into a per-player folder under schematics/uploaded. Afterwards
 * one paper is used, the schematic is given, and the capsule is replaced in place by an empty
 * sphere. The vault list from IslandVaultManager is changed in place and saved back with
 * setPlayerVault after each vault edit, and inventory and market data are resent to the client at
 * the end.
 */
package dev.jalrevan.ship;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.simibubi.create.content.schematics.SchematicItem;

import dev.create.pocketspheres.item.PocketSphereItem;
import dev.jalrevan.sanctuary.IslandVaultManager;
import dev.jalrevan.sanctuary.SanctuaryMenuNetworkSync;
import dev.jalrevan.shipyard.ShipCapsuleRecycler;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class ShipSchematicConverter {

    /**
     * Pairs the schematic file name searched for on disk with the name shown in the item title and
     * chat.
     */
    public record ShipSchematic(String file, String name) {}

    /**
     * Several keys point to the same file so older ship keys still resolve; any key not listed
     * falls back to the "ship1v925" entry in convertCapsule.
     */
    private static final Map<String, ShipSchematic> CATALOG = Map.of(
            "ship1v925", new ShipSchematic("ship1v925.nbt", "Starter Airship Mk.I"),
            "premiervaisseau", new ShipSchematic("ship1v925.nbt", "Starter Airship Mk.I"),
            "startership920", new ShipSchematic("ship1v925.nbt", "Starter Airship Mk.I"),
            "ship2", new ShipSchematic("ship2v924.nbt", "Celestial Airship Mk.II"),
            "ship2v924", new ShipSchematic("ship2v924.nbt", "Celestial Airship Mk.II"),
            "easy_heli_v2", new ShipSchematic("easy_heli_v2.nbt", "Scout Gyrocopter"),
            "mini_skiff", new ShipSchematic("mini_skiff.nbt", "Mist Sky Skiff"),
            "smallest_blimp_1_0", new ShipSchematic("smallest_blimp_1_0.nbt", "Zephyr Airship"),
            "rosemary", new ShipSchematic("rosemary.nbt", "Corsair Frigate Rosemary")
    );

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Three forms: no arguments (full automatic search), a capsule source and slot, or both
        // capsule and paper source and slot. The source word "vault" (any case) selects the vault,
        // and any other word means the player inventory. Slots 0 to 449 pass the parser, but
        // inventory lookups only use 0 to 35.
        var cmd = Commands.literal("convertcapsule")
                .executes(ctx -> convertCapsule(ctx.getSource().getPlayerOrException(), null, -1, null, -1))
                .then(Commands.argument("capSource", StringArgumentType.word())
                        .then(Commands.argument("capSlot", IntegerArgumentType.integer(0, 449))
                                .executes(ctx -> convertCapsule(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "capSource"), IntegerArgumentType.getInteger(ctx, "capSlot"), null, -1))
                                .then(Commands.argument("paperSource", StringArgumentType.word())
                                        .then(Commands.argument("paperSlot", IntegerArgumentType.integer(0, 449))
                                                .executes(ctx -> convertCapsule(ctx.getSource().getPlayerOrException(), 
                                                        StringArgumentType.getString(ctx, "capSource"), IntegerArgumentType.getInteger(ctx, "capSlot"),
                                                        StringArgumentType.getString(ctx, "paperSource"), IntegerArgumentType.getInteger(ctx, "paperSlot")))
                                        )
                                )
                        )
                );

        dispatcher.register(cmd);
        
        // Alias direct
        dispatcher.register(Commands.literal("capsuletoschematic").executes(cmd.getCommand()));
        // Both aliases reuse the no-argument executor, so they accept no slot arguments and always
        // rely on the automatic search.
        dispatcher.register(Commands.literal("capsuletoblueprint").executes(cmd.getCommand()));
    }

    /**
     * Accepts create:empty_schematic and minecraft:paper by id and rejects any id starting with
     * create:schematic. Other items pass only if they have no custom name and their default
     * display name contains one of the listed words, so renaming an item "paper" does not qualify
     * it. Null or empty stacks return false.
     */
    public static boolean isPaperOrEmptySchematic(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        net.minecraft.resources.ResourceLocation regId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (regId != null) {
            String key = regId.toString();
            if (key.equals("create:empty_schematic") || key.equals("minecraft:paper")) {
                return true;
            }
            if (key.startsWith("create:schematic")) return false;
        }
        if (stack.has(net.minecraft.core.component.DataComponents.CUSTOM_NAME)) return false;
        String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
        return name.contains("schématique") || name.contains("schematic") || name.contains("papier") || name.contains("paper") || name.contains("vierge");
    }

    /**
     * Convenience overload with every source unset, which forces the automatic search.
     */
    public static int convertCapsule(ServerPlayer player) {
        return convertCapsule(player, null, -1, null, -1);
    }

    /**
     * Returns 1 after a blueprint is produced and 0 when no player, no filled capsule, no paper or
     * no schematic file is found.
     */
    public static int convertCapsule(ServerPlayer player, String capSource, int capSlot, String paperSource, int paperSlot) {
        if (player == null) return 0;

        String playerUuid = player.getStringUUID();
        // The vault list may be null; each vault branch checks for that and falls back to the
        // inventory.
        List<IslandVaultManager.VaultItem> vault = IslandVaultManager.getPlayerVault(playerUuid);

        ItemStack capsule = ItemStack.EMPTY;

        // A vault source whose slot is out of the vault's range falls through to the inventory
        // test, e.g. "vault 10" with a 5-entry vault reads inventory slot 10.
        boolean capFromVault = "vault".equalsIgnoreCase(capSource);
        if (capFromVault && vault != null && capSlot >= 0 && capSlot < vault.size()) {
            net.minecraft.world.item.ItemStack existingStack = vault.get(capSlot) != null ? IslandVaultManager.toItemStack(vault.get(capSlot), player.registryAccess()) : ItemStack.EMPTY;
            capsule = existingStack;
        } else if (capSlot >= 0 && capSlot < 36) {
            capsule = player.getInventory().getItem(capSlot);
            capFromVault = false;
        }

        // Repli : capsule en main principale, en main secondaire, puis dans l'inventaire
        if (capsule.isEmpty() || !ShipDeploymentListener.isCapsuleFull(capsule)) {
            capFromVault = false;
            if (ShipDeploymentListener.isCapsuleFull(player.getMainHandItem())) {
                capsule = player.getMainHandItem();
                // The selected hotbar index is also the main-hand item's inventory index, so the
                // later setItem targets the same stack.
                capSlot = player.getInventory().selected;
            } else if (ShipDeploymentListener.isCapsuleFull(player.getOffhandItem())) {
                capsule = player.getOffhandItem();
                // The off-hand index lies outside 0 to 35, which sends the later replacement
                // through setItemInHand instead of setItem.
                capSlot = Inventory.SLOT_OFFHAND;
            } else {
                for (int i = 0; i < 36; i++) {
                    ItemStack s = player.getInventory().getItem(i);
                    if (ShipDeploymentListener.isCapsuleFull(s)) {
                        capsule = s;
                        capSlot = i;
                        break;
                    }
                }
            }
        }

        if (capsule.isEmpty() || !ShipDeploymentListener.isCapsuleFull(capsule)) {
            player.playNotifySound(SoundEvents.ANVIL_HIT, SoundSource.PLAYERS, 0.8f, 0.5f);
            player.sendSystemMessage(Component.translatable("poh.shipyard.shipyard_no_filled_airship_1"));
            player.sendSystemMessage(Component.translatable("poh.shipyard.hold_your_filled_capsule"));
            return 0;
        }

        // --- Recherche du papier ---
        ItemStack paperStack = ItemStack.EMPTY;

        boolean papFromVault = "vault".equalsIgnoreCase(paperSource);
        if (papFromVault && vault != null && paperSlot >= 0 && paperSlot < vault.size()) {
            net.minecraft.world.item.ItemStack pStack = vault.get(paperSlot) != null ? IslandVaultManager.toItemStack(vault.get(paperSlot), player.registryAccess()) : ItemStack.EMPTY;
            paperStack = pStack;
        } else if (paperSlot >= 0 && paperSlot < 36) {
            paperStack = player.getInventory().getItem(paperSlot);
            papFromVault = false;
        }

        if (paperStack.isEmpty() || !isPaperOrEmptySchematic(paperStack)) {
            papFromVault = false;
            for (int i = 0; i < 36; i++) {
                // Skips the capsule's own inventory slot; when the capsule came from the vault,
                // every slot is searched.
                if (capFromVault || i != capSlot) { // Se souvenir de ne pas cibler le slot de la capsule si elle est en inventaire
                    ItemStack s = player.getInventory().getItem(i);
                    if (isPaperOrEmptySchematic(s)) {
                        paperStack = s;
                        paperSlot = i;
                        break;
                    }
                }
            }
        }

        if (paperStack.isEmpty() || !isPaperOrEmptySchematic(paperStack)) {
            player.playNotifySound(SoundEvents.ANVIL_HIT, SoundSource.PLAYERS, 0.8f, 0.5f);
            player.sendSystemMessage(Component.translatable("poh.shipyard.shipyard_empty_schematic_missing"));
            player.sendSystemMessage(Component.translatable("poh.shipyard.insert_an_empty_schematic"));
            return 0;
        }

        // --- Copie du fichier schematic serveur ---
        String schemaKey = ShipCapsuleRecycler.resolveShipKey(capsule, player);
        // An unknown or unresolved key uses the starter ship file, so the lookup itself never
        // returns null.
        ShipSchematic schemaInfo = CATALOG.getOrDefault(schemaKey, CATALOG.get("ship1v925"));
        String fileName = schemaInfo.file();
        String shipName = schemaInfo.name();

        String scoreboardName = player.getScoreboardName();

        // The path is relative to the server's working directory and uses one folder per
        // scoreboard name; mkdirs is not checked.
        File uploadedDir = new File("schematics/uploaded/" + scoreboardName);
        if (!uploadedDir.exists()) uploadedDir.mkdirs();

        File capsuleSourceFile = null;
        // The first existing path in this order wins; only the file name is taken from the
        // catalog.
        File[] searchPaths = {
                new File("schematics/" + fileName),
                new File("JalreVan/server_core/schematics/" + fileName),
                new File("kubejs/data/sable/schematics/" + fileName)
        };
        for (File f : searchPaths) {
            if (f.exists()) {
                capsuleSourceFile = f;
                break;
            }
        }

        if (capsuleSourceFile == null) {
            player.playNotifySound(SoundEvents.ANVIL_HIT, SoundSource.PLAYERS, 0.8f, 0.5f);
            player.sendSystemMessage(Component.literal("§cSchematic file not found: " + fileName));
            return 0;
        }

        if (capsuleSourceFile != null) {
            File targetBlueprintFile = new File(uploadedDir, fileName);
            try {
                // Overwrites any earlier copy with the same name; copy errors are ignored and the
                // conversion goes on.
                java.nio.file.Files.copy(
                        capsuleSourceFile.toPath(),
                        targetBlueprintFile.toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING
                );
            } catch (Exception ignored) {}
        }

        // --- Consommation du papier vierge ---
        if (papFromVault && vault != null) {
            // A vault paper loses one from its count, and the slot becomes null when the count
            // reaches zero, e.g. 1 becomes 0 and empties it.
            IslandVaultManager.VaultItem pItem = vault.get(paperSlot);
            if (pItem != null) {
                pItem.count--;
                if (pItem.count <= 0) {
                    vault.set(paperSlot, null);
                }
                IslandVaultManager.setPlayerVault(playerUuid, vault);
            }
        } else {
            // Inventory paper is shrunk in place, and a slot that reaches zero is explicitly reset
            // to empty.
            paperStack.shrink(1);
            if (paperStack.getCount() <= 0 && paperSlot >= 0 && paperSlot < 36) {
                player.getInventory().setItem(paperSlot, ItemStack.EMPTY);
            }
        }

        // --- Création de l'objet SchematicItem ---
        ItemStack schematicItem = null;
        try {
            // Any error from Create's factory is ignored; the fallback below builds a plain
            // create:schematic carrying the file, owner and deployed flag in custom data.
            schematicItem = SchematicItem.create(player.level(), fileName, scoreboardName);
        } catch (Throwable ignored) {}

        if (schematicItem == null || schematicItem.isEmpty()) {
            schematicItem = new ItemStack(BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("create:schematic")), 1);
            CompoundTag nbt = new CompoundTag();
            nbt.putBoolean("create:schematic_deployed", false);
            nbt.putString("create:schematic_file", fileName);
            nbt.putString("create:schematic_owner", scoreboardName);
            schematicItem.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(nbt));
        }

        // The title is set on either path, replacing any name the factory gave.
        schematicItem.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, Component.literal("§b📜 Plan Naval : " + shipName));

        // --- Donne le Blueprint au joueur ---
        if (!player.getInventory().add(schematicItem)) {
            // When the inventory cannot take the blueprint, it is dropped at the player.
            player.drop(schematicItem, false);
        }

        // --- Réinitialisation de la PocketSphere pour le prochain vol ! ---
        boolean isEternal = capsule.getItem() instanceof PocketSphereItem ps && ps.isReusable() || 
                            BuiltInRegistries.ITEM.getKey(capsule.getItem()).toString().contains("eternal_pocket_sphere");
        // The sphere counts as eternal if it is a reusable PocketSphereItem or its id contains
        // "eternal_pocket_sphere"; && binds tighter than ||, so the two tests are alternatives.
        ItemStack emptySphere = ShipCapsuleRecycler.createEmptyPocketSphere(isEternal);

        if (capFromVault && vault != null) {
            // A vault slot stores an id, a title and a count rather than a stack, so the empty
            // sphere is written as a one-count VaultItem and the vault is saved.
            String emptyName = isEternal ? "pocketspheres:eternal_pocket_sphere" : "pocketspheres:pocket_sphere";
            String emptyTitle = isEternal ? "PocketSphere Éternelle (Vide)" : "PocketSphere (Vide)";
            vault.set(capSlot, new IslandVaultManager.VaultItem(emptyName, emptyTitle, 1, 0));
            IslandVaultManager.setPlayerVault(playerUuid, vault);
        } else {
            // The empty sphere goes back where the capsule was found: the off hand, the same
            // inventory slot, or else the main hand.
            if (capSlot == Inventory.SLOT_OFFHAND) {
                player.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, emptySphere);
            } else if (capSlot >= 0 && capSlot < 36) {
                player.getInventory().setItem(capSlot, emptySphere);
            } else {
                // En dernier recours sur la main
                player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, emptySphere);
            }
        }

        // --- Feedback ---
        ServerLevel level = player.serverLevel();
        double sx = player.getX(), sy = player.getY(), sz = player.getZ();
        // A null player makes both sounds audible to everyone nearby, including this player.
        level.playSound(null, sx, sy, sz, SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0f, 1.0f);
        level.playSound(null, sx, sy, sz, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.8f, 1.4f);
        // Fifty enchant particles are spread up to one block on each axis around a point one block
        // above the player's feet.
        level.sendParticles(ParticleTypes.ENCHANT, sx, sy + 1.0, sz, 50, 1.0, 1.0, 1.0, 0.5);

        // A gold framing line, matched by the closing one after the instructions.
        player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        player.sendSystemMessage(Component.literal("§a📜 [AIRSHIP BLUEPRINT PRINTED]: §b" + shipName));
        player.sendSystemMessage(Component.translatable("poh.shipyard.create_blueprint_successfully_written"));
        player.sendSystemMessage(Component.translatable("poh.shipyard.1_hold_blueprint_rightclick"));
        player.sendSystemMessage(Component.translatable("poh.shipyard.2_confirm_then_insert"));
        player.sendSystemMessage(Component.translatable("poh.shipyard.1_empty_schematic_consumed"));
        player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));

        // Forcer l'actualisation de l'interface
        player.getInventory().setChanged();
        // Pushes the changed slots to the client, since the capsule, paper and blueprint may all
        // have changed outside a menu action.
        player.inventoryMenu.broadcastChanges();
        player.inventoryMenu.sendAllDataToRemote();
        // Also resends the sanctuary market data, which keeps vault-based views current after
        // vault edits.
        SanctuaryMenuNetworkSync.sendMarketSyncData(player);

        return 1;
    }
}
