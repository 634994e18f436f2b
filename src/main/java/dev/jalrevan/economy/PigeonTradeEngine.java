/*
 * Registers the operator-only /pigeon and /test chat commands and sends a pigeon trade offer to a
 * player. dispatchTrade reaches an external mail service through reflection to find a mailbox
 * address for the player. It tries the player's default address first, then the nearest known
 * mailbox. If one is found, it posts the offer text and summons a pigeon entity through a server
 * command. The command handlers feed it either a fixed test trade or a random entry from the
 * immutable trade list. If any reflective step throws, the pigeon is still summoned and the call
 * still reports success.
 */
package dev.jalrevan.economy;

import com.mojang.brigadier.CommandDispatcher;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PigeonTradeEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger(PigeonTradeEngine.class);

    /**
     * The first id and count are what the pigeon offers and the second pair is what it asks in
     * return. The merchant command parses both ids with ResourceLocation.parse, so they need the
     * "namespace:path" form; name is the label shown to the player.
     */
    public record TradeOffer(String offerId, int offerCount, String reqId, int reqCount, String name) {}

    /**
     * List.of makes this list unmodifiable, and the merchant command draws from it uniformly, so
     * each of the five trades has a 1 in 5 chance.
     */
    private static final List<TradeOffer> GUILD_TRADES = List.of(
        new TradeOffer("create:cogwheel", 8, "minecraft:iron_ingot", 4, "8x Rouages Create"),
        new TradeOffer("create:shaft", 16, "minecraft:iron_ingot", 8, "16x Shafts"),
        new TradeOffer("minecraft:diamond", 1, "minecraft:gold_ingot", 8, "1x Diamant Pur"),
        new TradeOffer("minecraft:recovery_compass", 1, "minecraft:diamond", 2, "1x Recovery Compass"),
        new TradeOffer("minecraft:golden_apple", 1, "minecraft:gold_ingot", 12, "1x Golden Apple")
    );

    /**
     * Returns false only when the mail service is null or no address is found. Every other path
     * returns true, including the exception path. The two stacks are read only for their display
     * names.
     */
    public static boolean dispatchTrade(MinecraftServer server, ServerPlayer player, ItemStack offerStack, ItemStack requestStack, String label) {
        try {
            // If this class is absent, ClassNotFoundException jumps to the catch block, which
            // still summons a pigeon.
            Class<?> mailServiceClass = Class.forName("io.github.mortuusars.envelope.world.mail.MailService");
            Method ofMethod = mailServiceClass.getMethod("of", Level.class);
            Object mailService = ofMethod.invoke(null, player.level());
            
            // A null service ends the call with no message to the player.
            if (mailService == null) return false;

            Object knownPlayers = mailServiceClass.getMethod("getKnownPlayers").invoke(mailService);
            Object mailboxes = mailServiceClass.getMethod("getMailboxes").invoke(mailService);
            
            Object destinationAddress = null;
            // The default address wins outright; the nearest-mailbox search runs only when this
            // Optional is empty.
            Method getDefaultAddressMethod = knownPlayers.getClass().getMethod("getDefaultAddressOf", Player.class);
            Optional<?> defaultAddressOpt = (Optional<?>) getDefaultAddressMethod.invoke(knownPlayers, player);
            if (defaultAddressOpt.isPresent()) {
                destinationAddress = defaultAddressOpt.get();
            }

            if (destinationAddress == null) {
                Collection<?> addresses = (Collection<?>) mailboxes.getClass().getMethod("getAllAddresses").invoke(mailboxes);
                Method getPositionOfMethod = mailboxes.getClass().getMethod("getPositionOf", Object.class);
                
                // distSqr gives a squared distance, so 2500 is a 50-block radius. A mailbox at
                // dx=30, dz=40 scores 900+1600=2500, which is not below the limit, so it is
                // rejected.
                double closestDist = 2500.0;
                BlockPos playerPos = player.blockPosition();
                
                for (Object addr : addresses) {
                    Optional<?> posOpt = (Optional<?>) getPositionOfMethod.invoke(mailboxes, addr);
                    if (posOpt.isPresent()) {
                        BlockPos boxPos = (BlockPos) posOpt.get();
                        double dist = playerPos.distSqr(boxPos);
                        // The strict comparison keeps the first address met when two mailboxes are
                        // equally close.
                        if (dist < closestDist) {
                            closestDist = dist;
                            destinationAddress = addr;
                        }
                    }
                }
            }

            // Both messages are sent only when neither the default address nor a mailbox within
            // range was found.
            if (destinationAddress == null) {
                player.sendSystemMessage(Component.translatable("poh.market.no_mailbox_detected_nearby"));
                player.sendSystemMessage(Component.translatable("poh.market.place_a_mailbox_envelopemailbox"));
                return false;
            }

            // Without a label, the offer's name comes from the offer stack's hover name.
            String itemDesc = label != null ? label : offerStack.getHoverName().getString();
            String targetName = requestStack.getHoverName().getString();
            
            player.sendSystemMessage(Component.translatable("poh.market.celestial_post_a_carrier"));
            // Only display names are shown here; the stack counts do not appear in this line.
            player.sendSystemMessage(Component.literal("§7📦 Offre marchande : §b" + itemDesc + " §7contre §a" + targetName));
            
            // Locale.ROOT keeps the decimal point a dot, which the command parser needs; a comma
            // locale would break the coordinates. The pigeon spawns 1.2 blocks above the player's
            // feet, in the player's own level.
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withLevel(player.serverLevel()), 
                String.format(Locale.ROOT, "summon envelope:pigeon %.1f %.1f %.1f", player.getX(), player.getY() + 1.2, player.getZ()));
            return true;
        } catch (Exception e) {
            // Any exception, from reflection or from the casts above, lands here. The player gets
            // a different message and the same summon, so the caller sees true.
            LOGGER.warn("Pigeon dispatch fallback: {}", e.getMessage());
            player.sendSystemMessage(Component.translatable("poh.market.celestial_post_a_merchant"));
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withLevel(player.serverLevel()), 
                String.format(Locale.ROOT, "summon envelope:pigeon %.1f %.1f %.1f", player.getX(), player.getY() + 1.2, player.getZ()));
            return true;
        }
    }

    /**
     * Permission level 2 or higher passes. Every source without that level fails.
     */
    private static boolean isAuthorized(CommandSourceStack source) {
        return source.hasPermission(2);
    }

    /**
     * This is an instance method, so the event bus only calls it when an instance of this class is
     * registered. It registers two command roots.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The requirement sits on the root node, so every subcommand needs permission level 2.
        // "call" and "summon" run the same handler.
        dispatcher.register(Commands.literal("pigeon")
            .requires(PigeonTradeEngine::isAuthorized)
            .then(Commands.literal("call").executes(ctx -> callPigeon(ctx.getSource())))
            .then(Commands.literal("summon").executes(ctx -> callPigeon(ctx.getSource())))
            .then(Commands.literal("test").executes(ctx -> {
                // A source with no player entity, such as the server console, gets result 0 and
                // nothing happens.
                if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
                    Item offerItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:gold_ingot"));
                    Item reqItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:iron_ingot"));
                    // The return value is ignored, so the five iron ingots are added whether or
                    // not a mailbox was found.
                    dispatchTrade(ctx.getSource().getServer(), player, new ItemStack(offerItem, 3), new ItemStack(reqItem, 5), "3x Lingots d'Or");
                    // Give player some iron ingots for testing
                    player.getInventory().add(new ItemStack(reqItem, 5));
                    player.sendSystemMessage(Component.translatable("poh.market.test_5x_iron_ingots"));
                    return 1;
                }
                return 0;
            }))
            .then(Commands.literal("merchant").executes(ctx -> {
                if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
                    // A new Random is made on each run, and nextInt(5) picks an index from 0 to 4.
                    TradeOffer trade = GUILD_TRADES.get(new Random().nextInt(GUILD_TRADES.size()));
                    Item offerItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(trade.offerId));
                    Item reqItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(trade.reqId));
                    // Dispatch happens only when both look-ups are non-null. The command returns 1
                    // either way.
                    if (offerItem != null && reqItem != null) {
                        dispatchTrade(ctx.getSource().getServer(), player, new ItemStack(offerItem, trade.offerCount), new ItemStack(reqItem, trade.reqCount), trade.name);
                    }
                    return 1;
                }
                return 0;
            }))
        );

        // "/test pigeon" sends the same gold-for-iron offer as "/pigeon test" but adds no ingots
        // to the inventory.
        dispatcher.register(Commands.literal("test")
            .requires(PigeonTradeEngine::isAuthorized)
            .then(Commands.literal("pigeon").executes(ctx -> {
                if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
                    Item offerItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:gold_ingot"));
                    Item reqItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:iron_ingot"));
                    dispatchTrade(ctx.getSource().getServer(), player, new ItemStack(offerItem, 3), new ItemStack(reqItem, 5), "3x Lingots d'Or");
                    return 1;
                }
                return 0;
            }))
        );
    }

    /**
     * Summons the pigeon directly at the player, with no mailbox look-up and no trade message. It
     * returns 0 for sources that are not players.
     */
    private static int callPigeon(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            MinecraftServer server = source.getServer();
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withLevel(player.serverLevel()), 
                String.format(Locale.ROOT, "summon envelope:pigeon %.1f %.1f %.1f", player.getX(), player.getY() + 1.2, player.getZ()));
            player.sendSystemMessage(Component.translatable("poh.market.celestial_post_a_carrier_1"));
            return 1;
        }
        return 0;
    }
}
