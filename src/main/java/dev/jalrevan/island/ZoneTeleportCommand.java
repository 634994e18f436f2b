/*
 * Gives operators two identical commands, /zone and /tpzone, that move the calling player to fixed
 * overworld coordinates taken from a static lookup table. The destination word is lowercased,
 * trimmed and looked up in that table. A miss, including the form with no argument, prints a chat
 * listing of the valid destinations instead of teleporting. A hit moves the player to the centre
 * of the target block, keeps their facing, and applies short slow-falling and resistance effects
 * before a confirmation message.
 */
package dev.jalrevan.island;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Moderator fast-travel command (/tpzone, /zone)
 * Allows teleporting directly to major world locations by category or ID.
 */
public class ZoneTeleportCommand {

    /**
     * Block coordinates of a destination, plus the display name and description echoed to the
     * player after arrival.
     */
    public record ZoneTarget(String name, int x, int y, int z, String desc) {}

    /**
     * Keys must be lowercase because the query is lowercased before lookup; several aliases map to
     * equal targets, e.g. '0', 'safe' and 'sanctuaire' all lead to -4567, 222, 2290. Map.ofEntries
     * rejects duplicate keys at class initialisation, and the resulting map cannot be modified.
     */
    private static final Map<String, ZoneTarget> TARGETS = Map.ofEntries(
        // Sanctuary / Safe
        Map.entry("0",        new ZoneTarget("Sanctuary (Private Island)", -4567, 222, 2290,  "Zone 0 (Safe) - Protected Sanctuary, no monsters")),
        Map.entry("safe",     new ZoneTarget("Sanctuary (Private Island)", -4567, 222, 2290,  "Zone 0 (Safe) - Protected Sanctuary, no monsters")),
        Map.entry("sanctuaire", new ZoneTarget("Sanctuary (Private Island)", -4567, 222, 2290, "Zone 0 (Safe) - Protected Sanctuary, no monsters")),

        // Tier 1: Outskirts
        Map.entry("1",        new ZoneTarget("Emerald Sea (Outskirts)", 0, 120, -2800, "Zone 1 (Lvl 1) - Peaceful by day, Cockatrice & Aero-whales")),
        Map.entry("emeraude",   new ZoneTarget("Emerald Sea (Outskirts)", 0, 120, -2800, "Zone 1 (Lvl 1) - Peaceful by day, Cockatrice & Aero-whales")),

        // Tier 2: Corsair Skies
        Map.entry("2",        new ZoneTarget("Corsair Skies", 2200, 120, 0,  "Zone 2 (Lvl 2) - Brigand patrols by day, Nagas, Karve raids")),
        Map.entry("corsaires",  new ZoneTarget("Corsair Skies", 2200, 120, 0,  "Zone 2 (Lvl 2) - Brigand patrols by day, Nagas, Karve raids")),

        // Tier 3: Tri-Faction war front
        Map.entry("3",        new ZoneTarget("Front de Guerre Tri-Faction", 1350, 120, 0, "Zone 3 (Tier 3) - Arcane mages, Zephyr bombers")),
        Map.entry("front",      new ZoneTarget("Front de Guerre Tri-Faction", 1350, 120, 0, "Zone 3 (Tier 3) - Arcane mages, Zephyr bombers")),

        // Tier 4: Endgame The Hell
        Map.entry("4",        new ZoneTarget("Cœur Ancien (L'Enfer)", 0, 120, 0, "Zone 4 (Tier 4) - Mutants, Berserkers, elite Naga packs")),
        Map.entry("coeur",      new ZoneTarget("Cœur Ancien (L'Enfer)", 0, 120, 0, "Zone 4 (Tier 4) - Mutants, Berserkers, elite Naga packs"))
    );

    /**
     * A thin event hook; the static register below can also be called directly with any
     * dispatcher.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }
    /**
     * Both literals are built the same way: with no argument they pass an empty string, which
     * matches no key and so shows the listing; word() stops at the first space, so only
     * single-token destinations parse.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Register /zone [destination]
        LiteralArgumentBuilder<CommandSourceStack> zoneCmd = Commands.literal("zone")
            .requires(s -> s.hasPermission(2)) // Op level 2+
            .executes(ctx -> executeTeleport(ctx.getSource(), ""))
            .then(Commands.argument("destination", StringArgumentType.word())
                .executes(ctx -> executeTeleport(ctx.getSource(), StringArgumentType.getString(ctx, "destination"))));

        // Register /tpzone [destination]
        LiteralArgumentBuilder<CommandSourceStack> tpzoneCmd = Commands.literal("tpzone")
            .requires(s -> s.hasPermission(2))
            .executes(ctx -> executeTeleport(ctx.getSource(), ""))
            .then(Commands.argument("destination", StringArgumentType.word())
                .executes(ctx -> executeTeleport(ctx.getSource(), StringArgumentType.getString(ctx, "destination"))));

        // Registering both roots makes /zone and /tpzone full aliases, each requiring permission
        // level 2.
        dispatcher.register(zoneCmd);
        dispatcher.register(tpzoneCmd);
    }

    private static int executeTeleport(CommandSourceStack source, String destination) {
        // Non-player sources get a reply that is not broadcast to other operators (the false
        // flag), and the command still returns 1.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendSuccess(() -> Component.literal("Only players can fast travel."), false);
            return 1;
        }

        // This normalising makes lookups case-insensitive: 'Front ' becomes 'front' and resolves
        // to 1350, 120, 0.
        String query = destination.toLowerCase().trim();
        ZoneTarget target = TARGETS.get(query);

        if (target == null) {
            // Show usage/list directly to the sender
            player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
            // Zones 0 and 1 use translation keys, while zones 2 to 4 are hard-coded text repeating
            // the coordinates from TARGETS, so changing a coordinate there also means updating
            // this text.
            player.sendSystemMessage(Component.translatable("poh.sanctuary.fast_travel_syntax_zone"));
            player.sendSystemMessage(Component.translatable("poh.sanctuary.zone_0_or_zone"));
            player.sendSystemMessage(Component.translatable("poh.sanctuary.zone_1_or_zone"));
            player.sendSystemMessage(Component.literal(" §b• /zone 2 §7(ou /zone corsaires): Corsair Skies [2200, 120, 0]"));
            player.sendSystemMessage(Component.literal(" §6• /zone 3 §7(ou /zone front)    : Front de Guerre [1350, 120, 0]"));
            player.sendSystemMessage(Component.literal(" §c• /zone 4 §7(ou /zone coeur)    : Cœur Ancien [0, 120, 0]"));
            player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
            // An unknown destination still counts as success in the command result.
            return 1;
        }

        // Perform teleportation safely
        ServerLevel dest = player.getServer().getLevel(Level.OVERWORLD);
        // The target is always the overworld, whatever dimension the player is in; 0 is returned
        // only if that level is unavailable.
        if (dest == null) return 0;

        // Adding 0.5 puts the player at the block centre, e.g. zone 2 becomes 2200.5, 120, 0.5; y
        // is used unchanged and the current yaw and pitch are kept.
        player.teleportTo(dest, target.x() + 0.5, target.y(), target.z() + 0.5, player.getYRot(), player.getXRot());

        // Sur-arrivée protectrice
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 300, 1, false, false, true));
        // Together with slow falling above, both effects last 300 ticks (15 seconds at the normal
        // 20 ticks per second), with ambient and particles off but the icon shown. Amplifier 1 is
        // slow falling II, and amplifier 4 is resistance V, which under vanilla rules cancels
        // ordinary damage entirely.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 300, 4, false, false, true));

        // Message succès
        player.sendSystemMessage(Component.literal("§a✨ Teleportation successful to: §f" + target.name()));
        // The second line echoes the desc field of the chosen TARGETS entry.
        player.sendSystemMessage(Component.literal("§7\u2139\ufe0f " + target.desc()));

        return 1;
    }
}
