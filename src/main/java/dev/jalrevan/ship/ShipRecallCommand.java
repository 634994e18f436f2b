/*
 * Registers three commands (/rappel, /ship recall and /ship pack) that all run one routine. That
 * routine finds the nearest live Sable sublevel within RECALL_RADIUS of the calling player and
 * passes it to ShipKinematicsManager.executeSafeShipRecall. Only when that call reports success
 * are the player's ship flags in persistent data cleared and a sealed PocketSphere handed over.
 * The capsule is built by createSealedPocketSphere from the player's "active_ship" key and is
 * placed in the inventory or dropped at the player's feet. Every failure ends with return 0, with
 * a chat message where a player exists.
 */
package dev.jalrevan.ship;

import com.mojang.brigadier.CommandDispatcher;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.joml.Vector3d;

public class ShipRecallCommand {

    // Définition du rayon de recherche : On ne rappelle que les vaisseaux situés à moins de 50 blocs.
    public static final double RECALL_RADIUS = 50.0;

    /**
     * An instance listener, so the commands exist only if an instance of this class is registered
     * on the event bus; all three routes call the same handler, so "pack" behaves exactly like
     * "recall".
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // 1. Commande principale globale : /rappel
        dispatcher.register(Commands.literal("rappel")
                .executes(context -> recallNearbyShip(context.getSource()))
        );

        // 2. Sous-commandes structurées : /ship recall ou /ship pack
        dispatcher.register(Commands.literal("ship")
                .then(Commands.literal("recall")
                        .executes(context -> recallNearbyShip(context.getSource()))
                )
                .then(Commands.literal("pack")
                        .executes(context -> recallNearbyShip(context.getSource()))
                )
        );
    }

    /**
     * Returns the Brigadier result, 1 on a stored ship and 0 otherwise; the player is dismounted
     * before the store attempt, so a failed store still leaves them unmounted.
     */
    private static int recallNearbyShip(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        // No player means a console or command-block source; it returns 0 without any message.
        if (player == null) return 0;

        ServerLevel level = player.serverLevel();
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        // A level without a sublevel container ends silently with 0.
        if (container == null) return 0;

        // Recherche du vaisseau le plus proche dans le moteur Sable
        ServerSubLevel targetShip = null;
        // Starting at the radius instead of infinity makes one pass both filter by range and pick
        // the nearest.
        double minDistance = RECALL_RADIUS;

        // The cast through a raw List only retypes the elements and is unchecked; null and removed
        // entries are skipped.
        for (ServerSubLevel subLevel : (List<ServerSubLevel>) (List) container.getAllSubLevels()) {
            if (subLevel == null || subLevel.isRemoved()) continue;

            // Récupération de la position actuelle du vaisseau dans le monde logique
            Vector3d shipPos = subLevel.logicalPose().position();
            // Straight-line distance from the ship's logical position to the player's position,
            // e.g. an offset of (30, 0, 40) gives sqrt(900 + 1600) = 50, which passes the <= test
            // below.
            double distance = Math.sqrt(
                    Math.pow(shipPos.x() - player.getX(), 2) +
                    Math.pow(shipPos.y() - player.getY(), 2) +
                    Math.pow(shipPos.z() - player.getZ(), 2)
            );

            // With <=, a later ship at exactly the same distance replaces an earlier one, so ties
            // go to the last one iterated.
            if (distance <= minDistance) {
                minDistance = distance;
                targetShip = subLevel;
            }
        }

        // Si aucun vaisseau n'est trouvé à portée du joueur
        if (targetShip == null) {
            player.displayClientMessage(Component.translatable("poh.shipyard.recall_no_airship_detected"), false);
            return 0;
        }

        // 1. Si le joueur chevauche quelque chose, on le fait descendre
        if (player.getVehicle() != null) {
            player.stopRiding();
        }

        // 2. Nom du vaisseau affiché sur la capsule
        String subLevelName = targetShip.getName() != null ? targetShip.getName() : "Celestial Airship";
        
        // Rangement sécurisé du vaisseau
        boolean success = ShipKinematicsManager.executeSafeShipRecall(targetShip, player);
        
        // Only "has_expedition_ship", "ship_active" and "active_ship_sublevel_key" are reset;
        // "active_ship" is kept, and deliverSealedCapsule reads it next to choose the capsule's
        // ship key.
        if (success) {
            // Réinitialisation de l'état du vaisseau dans les données du joueur
            net.minecraft.nbt.CompoundTag persistentData = player.getPersistentData();
            persistentData.putBoolean("has_expedition_ship", false);
            persistentData.putBoolean("ship_active", false);
            persistentData.remove("active_ship_sublevel_key");
            
            // Distribuer une PocketSphere fermée au joueur !
            deliverSealedCapsule(player, subLevelName);
            
            // Effet sonore
            player.playNotifySound(SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0f, 1.4f);
            player.displayClientMessage(
                    Component.literal("§6⚓ [Recall Complete] Your airship §e" + subLevelName + " §6was safely stored in its PocketSphere!"),
                    false
            );
            return 1;
        } else {
            // On failure no capsule is given and the persistent data stays untouched.
            player.displayClientMessage(Component.translatable("poh.shipyard.error_unable_to_store"), false);
            return 0;
        }
    }

    /**
     * Crée une PocketSphere fermée (capsule) contenant un vaisseau sauvegardé prêt à déployer.
     */
    public static net.minecraft.world.item.ItemStack createSealedPocketSphere(String shipKey, String shipName, java.util.UUID ownerUuid, String ownerName) {
        // The default item registry returns air for an unknown id, so the check below yields an
        // empty stack when no pocket_sphere item is registered, and the caller then gives nothing.
        net.minecraft.world.item.Item pocketItem = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("pocketspheres:pocket_sphere"));
        if (pocketItem == net.minecraft.world.item.Items.AIR) return net.minecraft.world.item.ItemStack.EMPTY;
        
        net.minecraft.world.item.ItemStack capsuleStack = new net.minecraft.world.item.ItemStack(pocketItem, 1);
        capsuleStack.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, Component.literal("§b🔮 PocketSphere: " + shipName));
        
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        // The capsule state lives in a CUSTOM_DATA tag, and "pirate_ship_state" is set to "stored"
        // even when no ship key is written.
        tag.putBoolean("HasPhysicsAssembly", true);
        tag.putBoolean("soulbound", true);
        if (ownerUuid != null) tag.putString("owner_uuid", ownerUuid.toString());
        if (ownerName != null) tag.putString("owner_name", ownerName);
        
        // On marque la capsule comme fermée et rangée
        tag.putString("pirate_ship_state", "stored");
        // A null or empty key leaves out both key entries; otherwise the same key is written under
        // two names.
        if (shipKey != null && !shipKey.isEmpty()) {
            tag.putString("pirate_ship_capsule", shipKey);
            tag.putString("original_ship_key", shipKey);
        }
        capsuleStack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(tag));
        
        java.util.List<Component> lore = java.util.List.of(
                Component.literal("§8---------------------------------"),
                Component.translatable("poh.shipyard.sealed_pocketsphere_containing_your"),
                Component.translatable("poh.shipyard.rightclick_deploy_airship_to"),
                Component.literal("§6⚓ Bound to Captain: §e" + (ownerName != null ? ownerName : "Inconnu")),
                Component.literal("§8---------------------------------")
        );
        capsuleStack.set(net.minecraft.core.component.DataComponents.LORE, new net.minecraft.world.item.component.ItemLore(lore));
        return capsuleStack;
    }

    /**
     * Génère la capsule et l'ajoute dans l'inventaire du joueur, ou la jette au sol si l'inventaire est plein.
     */
    public static void deliverSealedCapsule(ServerPlayer player, String shipName) {
        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        // getString gives an empty string for a missing key, so a missing, blank, "saved_custom"
        // or "empty" value all fall back to "ship1v925", the same key ShipSchematicConverter uses
        // as its catalog default.
        String shipKey = data.getString("active_ship");
        if (shipKey == null || shipKey.isBlank() || shipKey.equalsIgnoreCase("saved_custom") || shipKey.equalsIgnoreCase("empty")) {
            shipKey = "ship1v925";
        }
        net.minecraft.world.item.ItemStack capsule = createSealedPocketSphere(shipKey, shipName, player.getUUID(), player.getName().getString());
        if (!capsule.isEmpty()) {
            // add returns false when the stack cannot be fully placed, and the capsule is then
            // dropped in the world instead.
            boolean isFull = !player.getInventory().add(capsule);
            if (isFull) {
                player.drop(capsule, false);
            }
        }
    }
}
