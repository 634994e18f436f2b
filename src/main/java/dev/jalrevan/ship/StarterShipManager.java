package dev.jalrevan.ship;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class StarterShipManager {

    /**
     * Stored in the capsule's custom data under "pirate_ship_capsule", so anything matching
     * capsules by this key must use the same string.
     */
    public static final String STARTER_SHIP_KEY = "ship1v925";
    public static final String STARTER_SHIP_NAME = "Starter Airship Mk.I";

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("givestartership")
                .requires(source -> source.hasPermission(2))
                .executes(context -> {
                    // There is no player when the command runs from the console or a command
                    // block, so it returns 0 and gives nothing.
                    ServerPlayer player = context.getSource().getPlayer();
                    if (player == null) return 0;
                    // Clearing the flag lets an operator bypass the once-only rule. The
                    // full-capsule check in deliverStarterShip still applies, and success is
                    // reported only when that call delivers the capsule.
                    player.getPersistentData().putBoolean("starter_capsule_delivered", false);
                    if (!deliverStarterShip(player)) return 0;
                    context.getSource().sendSuccess(() -> Component.literal("§a[StarterShip] Starter airship given to " + player.getName().getString()), true);
                    return 1;
                })
                .then(Commands.argument("target", EntityArgument.player())
                        .executes(context -> {
                            ServerPlayer player = EntityArgument.getPlayer(context, "target");
                            if (player == null) return 0;
                            // Same reset as the no-argument form, applied to the named target.
                            player.getPersistentData().putBoolean("starter_capsule_delivered", false);
                            if (!deliverStarterShip(player)) return 0;
                            context.getSource().sendSuccess(() -> Component.literal("§a[StarterShip] Starter airship given to " + player.getName().getString()), true);
                            return 1;
                        })));
    }

    /**
     * Devolve true se a cápsula foi entregue.
     * Devolve false se o jogador já recebeu uma ou já possui uma cápsula de navio cheia.
     */
    public static boolean deliverStarterShip(ServerPlayer player) {
        if (player == null) return false;

        net.minecraft.nbt.CompoundTag persistent = player.getPersistentData();

        // Jamais repetir entrega - mantemos apenas a Flag de despacho como Verdadeira
        if (persistent.getBoolean("starter_capsule_delivered")) {
            return false;
        }

        // Se o jogador já possui qualquer outra cápsula de navio full, não emitimos a cápsula grátis
        boolean hasActiveShip = hasAnyShipCapsule(player);
        if (hasActiveShip) {
            // This player will never get the free ship, so the flag is set now and later calls
            // return early without rescanning the inventory.
            persistent.putBoolean("starter_capsule_delivered", true); // auto-deliver flag pra travar lógica de novo no despacho
            return false;
        }

        // Marca como concluída IMEDIATAMENTE para bloquear quaisquer re-entregas
        persistent.putBoolean("starter_capsule_delivered", true);

        // 1. Cria a cápsula personalizada do starter ship
        ItemStack starterCapsule = createStarterCapsule(player);

        // 2. Adiciona à mochila (preferência) ou dropa no chão
        if (!player.getInventory().add(starterCapsule)) {
            // A single-item stack goes wholly into the inventory or not at all, so a full
            // inventory drops the whole capsule at the player's feet.
            player.drop(starterCapsule, false);
        }

        // 3. Som e títulos para marcar a primeira entrega
        player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0F, 1.2F);
        player.connection.send(new ClientboundSetTitleTextPacket(Component.translatable("poh.shipyard.starter_airship_in_hand")));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("poh.shipyard.aim_towards_the_sky")));

        // 4. Instruções no chat para o jogador
        player.displayClientMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550") , false);
        player.displayClientMessage(Component.translatable("poh.shipyard.celestial_fleet_welcome_to"), false);
        player.displayClientMessage(Component.translatable("poh.shipyard.your_first_airship_was"), false);
        player.displayClientMessage(Component.translatable("poh.shipyard.1_aim_towards_sky"), false);
        player.displayClientMessage(Component.translatable("poh.shipyard.2_rightclick_to_project"), false);
        player.displayClientMessage(Component.translatable("poh.shipyard.3_rightclick_again_to"), false);
        player.displayClientMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550") , false);

        return true;
    }

    /**
     * Varre a mochila inteira do jogador procurando ao menos um item marcado como cápsula de navio cheia
     */
    private static boolean hasAnyShipCapsule(ServerPlayer player) {
        net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
        // This covers every slot the Inventory exposes, not just the hotbar.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (!item.isEmpty() && ShipDeploymentListener.isCapsuleFull(item)) {
                return true;
            }
        }
        return false;
    }

    private static ItemStack createStarterCapsule(ServerPlayer player) {
        Item capsuleItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse("pocketspheres:pocket_sphere"));
        // An unregistered id gives AIR; an ender eye then carries the same starter data instead.
        ItemStack stack = new ItemStack(capsuleItem != Items.AIR ? capsuleItem : Items.ENDER_EYE, 1);

        stack.set(DataComponents.CUSTOM_NAME, Component.literal("§6§l🔮 PocketSphere : Starter Airship"));
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);

        CompoundTag nbt = new CompoundTag();
        // Each fact is written under two key names with the same value, so a change to one must be
        // made to the other.
        nbt.putBoolean("HasPhysicsAssembly", true);
        nbt.putBoolean("has_assembly", true);
        nbt.putString("VesselName", STARTER_SHIP_NAME);
        nbt.putString("assembly_name", STARTER_SHIP_NAME);
        nbt.putString("pirate_ship_capsule", STARTER_SHIP_KEY);
        nbt.putString("pirate_ship_state", "stored");
        nbt.putBoolean("is_starter", true);
        nbt.putString("pirate_ship_tier", "tier_0_free");
        // The owner UUID and name are taken once, at creation. A later rename does not update this
        // tag or the lore line.
        nbt.putString("owner_uuid", player.getUUID().toString());
        nbt.putString("owner_name", player.getName().getString());
        nbt.putBoolean("soulbound", true);

        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));

        List<Component> lore = List.of(
            Component.literal("§8---------------------------------"),
            Component.translatable("poh.shipyard.sealed_naval_pocketsphere_containing"),
            Component.translatable("poh.common.1st_rightclick_project_3d"),
            Component.translatable("poh.shipyard.2nd_rightclick_deploy_airship"),
            Component.literal("§6⚓ Bound to Captain: §e" + player.getName().getString()),
            Component.literal("§8---------------------------------")
        );
        stack.set(DataComponents.LORE, new ItemLore(lore));
        return stack;
    }
}
