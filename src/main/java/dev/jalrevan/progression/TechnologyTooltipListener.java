/*
 * Adds a technology section to item tooltips: it resolves the hovered item's registry ID through
 * TechnologyLevelRegistry.getRequirement. It then compares the required level with the level held
 * in TechDataService and appends either an unlocked line or a locked line with a hint. Items
 * without a requirement get nothing.
 */
package dev.jalrevan.progression;

import com.zaldetia.market.TechDataService;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public class TechnologyTooltipListener {

    @SubscribeEvent
    public void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack == null || stack.isEmpty()) return;

        // Produces namespace:path, the same form as the registry keys, which getRequirement
        // lowercases.
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        TechnologyLevelRegistry.TechInfo info = TechnologyLevelRegistry.getRequirement(itemId);

        if (info == null) return;

        int requiredLevel = info.level();
        if (requiredLevel <= 0) return;

        // Récupérer le joueur du tooltip ou le joueur client via le contexte
        Player player = event.getEntity();
        // If the client lookup throws anything, player simply stays null.
        if (player == null) {
            try {
                // Fallback pour le client SP / Inventaire si event.getEntity() est null
                player = Minecraft.getInstance().player;
            } catch (Throwable ignored) {}
        }

        // Without any player the level defaults to 1; the player object is only checked for null
        // and never read.
        int playerLevel = 1;
        if (player != null) {
            // The client holds the pilot level the server sent with the zone status.
            playerLevel = TechDataService.currentLevel;
        }

        // Ajouter une belle section stylisée
        List<Component> toolTip = event.getToolTip();
        toolTip.add(Component.literal("§8-----------------------------"));
        toolTip.add(Component.literal("§6⚙ §eTechnologie MMO : §b" + info.name()));
        
        // Meeting the level exactly counts as unlocked. Required 25 with a current level of 12
        // shows "25 / 12" and the hint.
        if (playerLevel >= requiredLevel) {
            toolTip.add(Component.literal("§a✔ Unlocked §7(Required Level: §a" + requiredLevel + "§7)"));
        } else {
            toolTip.add(Component.literal("§c🔒 Locked §7(Required: §c" + requiredLevel + "§7 / Actuel : §e" + playerLevel + "§7)"));
            toolTip.add(Component.literal("§7Earn XP by sailing or mining across islands."));
        }
        toolTip.add(Component.literal("§8-----------------------------"));
    }
}
