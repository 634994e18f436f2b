/*
 * Registers chat commands that spawn and remove test targets near the calling player. /shark and
 * /spawnshark summon a cloud shark, while /target and /targetspawn take an optional type and size
 * and default to a crystal of size 3. Every path ends in handleTargetSpawn, which picks a spawn
 * spot from the player's view. It then either summons the target by running a server command or
 * builds the entity directly. Spawned targets carry tags that the clear type later uses to kill
 * them.
 */
package dev.jalrevan.ship;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class CelestialTargetCommand {
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // 1. Commandes directes de Requin : /shark et /spawnshark
        for (String cmd : List.of("shark", "spawnshark")) {
            // Each alias is registered as its own literal with an identical body, and it fails
            // with an error when the source is not a player.
            dispatcher.register(Commands.literal(cmd).executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                handleTargetSpawn(player, "shark", 1.0f);
                return 1;
            }));
        }

        // 2. Commande de cibles : /targetspawn et /target
        for (String cmd : List.of("targetspawn", "target")) {
            dispatcher.register(Commands.literal(cmd)
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        handleTargetSpawn(player, "crystal", 3.0f);
                        return 1;
                    })
                    .then(Commands.argument("type", StringArgumentType.string())
                            .suggests((ctx, builder) -> {
                                builder.suggest("shark");
                                builder.suggest("crystal");
                                builder.suggest("moth");
                                builder.suggest("clear");
                                return builder.buildFuture();
                            })
                            .executes(ctx -> {
                                ServerPlayer player = ctx.getSource().getPlayerOrException();
                                // The type is lowercased, so Shark and SHARK select the same case.
                                String type = StringArgumentType.getString(ctx, "type").toLowerCase();
                                handleTargetSpawn(player, type, 3.0f);
                                return 1;
                            })
                            .then(Commands.argument("size", FloatArgumentType.floatArg(1.0f, 30.0f))
                                    .executes(ctx -> {
                                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                                        String type = StringArgumentType.getString(ctx, "type").toLowerCase();
                                        float size = FloatArgumentType.getFloat(ctx, "size");
                                        handleTargetSpawn(player, type, size);
                                        return 1;
                                    }))
                    )
            );
        }
    }

    private static void handleTargetSpawn(ServerPlayer player, String type, float size) {
        ServerLevel level = player.serverLevel();
        MinecraftServer server = player.getServer();
        if (server == null) return;

        // Internal commands run at permission level 2 with their feedback hidden, so summon and
        // kill work for a player below that level, and only the messages sent below reach the
        // chat.
        CommandSourceStack src = player.createCommandSourceStack().withSuppressedOutput().withPermission(2);

        // Compatibilité : si l'utilisateur tape "/target 2", on traite "2" comme une taille
        try {
            // A numeric type becomes a crystal size clamped to 1..30, so /target 50 spawns size 30
            // and /target 2 spawns size 2. Any other text throws here and falls through to the
            // switch.
            float directSize = Float.parseFloat(type);
            handleTargetSpawn(player, "crystal", Math.max(1.0f, Math.min(30.0f, directSize)));
            return;
        } catch (NumberFormatException ignored) {}

        Vec3 look = player.getLookAngle();
        // 8 blocks along the player's look direction, at least 2 blocks above the player
        Vec3 spawnTarget = player.position().add(look.x * 8.0, Math.max(2.0, look.y * 8.0 + 2.0), look.z * 8.0);

        // Size is rounded and kept at least 1; for example, 2.4 gives scale 2 and a stated
        // diameter of 6, while the default 3 gives 9.
        int intScale = Math.max(1, Math.round(size));
        int dynamicRadius = intScale * 3; // Displayed diameter: 3 blocks per scale unit

        switch (type) {
            case "shark", "cloud_shark" -> {
                // Invocation via commande, 18 blocs devant le joueur, avec le tag 'poh_celestial_target'
                server.getCommands().performPrefixedCommand(src, "execute at @s run summon antarchy:cloud_shark ^0 ^4 ^18 {PersistenceRequired:1b,Tags:[\"poh_celestial_target\"]}");
                player.sendSystemMessage(Component.literal("§b✨ Invoqué : §fRequin Céleste §7(Cloud Shark permanent avec IA Laser)"));
            }
            case "crystal", "end_crystal", "beam" -> {
                EndCrystal crystal = EntityType.END_CRYSTAL.create(level);
                if (crystal != null) {
                    crystal.moveTo(spawnTarget.x, spawnTarget.y, spawnTarget.z, player.getYRot(), 0);
                    crystal.setShowBottom(false); // On retire le socle
                    // Sizes within 0.1 of 3 use the plain name, so 3.05 gets the plain one while 4
                    // gets the name with [SCALE:x4]. The chat message below uses the same test.
                    if (Math.abs(size - 3.0f) > 0.1f) {
                        crystal.setCustomName(Component.literal("§d💎 Cristal d'Énergie Pur [SCALE:x" + intScale + "]"));
                    } else {
                        crystal.setCustomName(Component.literal("§d💎 Cristal d'Énergie Pur Géant"));
                    }
                    crystal.setCustomNameVisible(true);
                    crystal.addTag("poh_celestial_target");
                    crystal.noCulling = true; // Toujours rendu, même hors du champ de vision
                    // The spawn time is stored as wall-clock milliseconds in persistent data;
                    // nothing in this class reads it.
                    crystal.getPersistentData().putLong("poh_spawn_time", System.currentTimeMillis()); // Horodatage d'apparition
                    
                    crystal.refreshDimensions();
                    level.addFreshEntity(crystal);
                }
                if (Math.abs(size - 3.0f) > 0.1f) {
                    player.sendSystemMessage(Component.literal("§a✨ Invoqué : §d💎 Cristal Pur Géant §e[Échelle x" + intScale + " - Diamètre " + dynamicRadius + " blocs] §7(Sensible CBC - Durée de vie : 24h)"));
                } else {
                    player.sendSystemMessage(Component.literal("§a✨ Invoqué : §d💎 Cristal d'Énergie Pur Géant §7(Diamètre ~9 blocs - Sensible CBC - Durée de vie : 24h)"));
                }
            }
            case "moth", "papillon" -> {
                // If the luminous_beasts moth type is not registered, nothing is spawned and no
                // message is sent. The same holds when the created entity is not a Mob.
                EntityType<?> mothType = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse("luminous_beasts:luminous_moth")).orElse(null);
                if (mothType != null) {
                    Entity moth = mothType.create(level);
                    if (moth instanceof Mob mothMob) {
                        mothMob.moveTo(spawnTarget.x, spawnTarget.y, spawnTarget.z, player.getYRot(), 0);
                        
                        // Fixer la vie à 24 PV (12 cœurs)
                        AttributeInstance hpAttr = mothMob.getAttribute(Attributes.MAX_HEALTH);
                        if (hpAttr != null) {
                            // The base value is set before current health, because health is
                            // capped at the maximum.
                            hpAttr.setBaseValue(24.0);
                            mothMob.setHealth(24.0f);
                        }
                        
                        // Donner un nom personnalisé lisible
                        mothMob.setCustomName(Component.literal("§e🦋 Papillon des Corsaires"));
                        mothMob.setCustomNameVisible(true);
                        
                        // Le faire agresser le joueur
                        mothMob.setTarget(player);
                        mothMob.addTag("poh_test_mobs"); // Tag pour le nettoyage via /target clear
                        
                        level.addFreshEntity(mothMob);
                        player.sendSystemMessage(Component.literal("§a✨ Invoqué : §e🦋 Papillon des Corsaires §7(24 PV - Flèches aériennes tendues 2.8F - /target moth)"));
                    }
                }
            }
            case "clear" -> {
                // Clear kills entities carrying any of the three tags within 60 blocks of the
                // player. All three kill commands run even if one of them finds nothing.
                int clearRadius = 60;
                server.getCommands().performPrefixedCommand(src, "execute at @s run kill @e[tag=poh_celestial_target,distance=.." + clearRadius + "]");
                server.getCommands().performPrefixedCommand(src, "execute at @s run kill @e[tag=poh_test_mobs,distance=.." + clearRadius + "]");
                server.getCommands().performPrefixedCommand(src, "execute at @s run kill @e[tag=poh_test_orb,distance=.." + clearRadius + "]");
                player.sendSystemMessage(Component.literal("§e🧹 Toutes les cibles célestes dans un rayon de " + clearRadius + "m ont été nettoyées."));
            }
            // Unknown types fall back to a crystal of the same size. The recursive call cannot
            // loop, since crystal is not numeric and matches its own case.
            default -> {
                // Repli : cristal
                handleTargetSpawn(player, "crystal", size);
            }
        }
    }
}
