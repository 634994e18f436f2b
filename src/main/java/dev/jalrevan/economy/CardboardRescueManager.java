/*
 * Hands out an elytra to players: once as a starter gift on login for players flagged as having an
 * island, and on demand through the rescue commands. A rescue first checks that the player holds
 * none. It then either sells one for 300 bronze or, when the balance is short, gives one free
 * after emptying the balance and starting an escalating cooldown. All state lives in the player's
 * persistent NBT under the keys read here. giveElytraItem prefers the cardboard elytra from the
 * createcardboardthings namespace and falls back to the vanilla elytra.
 */
package dev.jalrevan.economy;

import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class CardboardRescueManager {

    /**
     * Price in bronze as reported by CurrencyEngine; a balance exactly equal to it is enough to
     * buy.
     */
    public static final long ELYTRA_MARKET_PRICE = 300L;
    // Cooldowns en secondes : 1 min, 5 min, 15 min, 30 min, 1h
    private static final int[] RESCUE_COOLDOWNS_SEC = { 60, 300, 900, 1800, 3600 };

    /**
     * Returns false with no side effects for a null player or one already flagged, so at most one
     * starter item is given per persistent data.
     */
    public static boolean deliverStarterCardboardElytra(ServerPlayer player) {
        if (player == null)
            return false;

        CompoundTag pd = player.getPersistentData();
        if (pd.getBoolean("starter_elytra_delivered"))
            return false;

        // The flag is written before the item is given, so every later call returns false.
        pd.putBoolean("starter_elytra_delivered", true);

        giveElytraItem(player);

        player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0f, 1.2f);
        player.connection
                .send(new ClientboundSetTitleTextPacket(Component.translatable("poh.shipyard.starter_cardboard_elytra_title")));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("poh.shipyard.starter_cardboard_elytra_subtitle")));
        // The same literal banner line frames the translated welcome text, once above and once
        // below.
        player.displayClientMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"), false);
        player.displayClientMessage(Component.translatable("poh.market.starter_adventurer_welcome"), false);
        player.displayClientMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"), false);

        return true;
    }

    /**
     * Logique combinée pour acheter ou rescue l'élytre.
     */
    public static boolean executeRescueOrBuy(ServerPlayer player) {
        // Returns true only when an elytra is actually given, by purchase or by rescue; the
        // command turns that into 1 or 0.
        if (player == null)
            return false;
        CompoundTag pd = player.getPersistentData();

        // Holding either the cardboard or the vanilla elytra, in the chest slot or any inventory
        // slot, blocks both the purchase and the rescue.
        if (hasCardboardElytra(player)) {
            player.sendSystemMessage(Component.translatable("poh.market.cardboard_rescue_already_has"));
            return false;
        }

        long balance = CurrencyEngine.getPlayerBronzeBalance(player);
        // Buying takes priority, so a player who can afford the price never uses up a rescue step
        // or triggers its cooldown.
        if (balance >= ELYTRA_MARKET_PRICE) {
            CurrencyEngine.deductPlayerBronze(player, ELYTRA_MARKET_PRICE);
            giveElytraItem(player);
            player.playNotifySound(SoundEvents.BUNDLE_DROP_CONTENTS, SoundSource.PLAYERS, 1.0f, 1.0f);
            player.sendSystemMessage(Component.translatable("poh.market.cardboard_rescue_purchased",
                    CurrencyEngine.formatCurrency(ELYTRA_MARKET_PRICE)));
            return true;
        }

        // Times are wall-clock milliseconds stored in persistent data, so cooldowns keep running
        // while the player is offline.
        long now = System.currentTimeMillis();
        long cooldownEnd = pd.getLong("elytra_rescue_cooldown_until");
        long lastRescue = pd.getLong("elytra_last_rescue_time");

        // 2-hour rolling window reset
        if (lastRescue > 0 && now - lastRescue > 2 * 60 * 60 * 1000L) {
            // If more than two hours have passed since the last rescue, the escalation count
            // restarts at the first step. A missing key reads as 0, so a player who has never been
            // rescued skips this reset.
            pd.putInt("elytra_rescue_count", 0);
        }

        int count = pd.getInt("elytra_rescue_count");

        if (now < cooldownEnd) {
            // The remaining time is rounded down to whole seconds. For example, 125400 ms left
            // gives 125 s, shown as 2 min and 5 sec.
            long secLeft = (cooldownEnd - now) / 1000;
            long min = secLeft / 60;
            long sec = secLeft % 60;
            player.sendSystemMessage(Component.translatable("poh.market.cardboard_rescue_cooldown_active", min, sec));
            return false;
        }

        // The current count picks this rescue's cooldown: 0 gives 60 s, 1 gives 300 s, and 4 gives
        // 3600 s. Any count beyond the table stays at 3600 s.
        int delaySec = count < RESCUE_COOLDOWNS_SEC.length ? RESCUE_COOLDOWNS_SEC[count] : 3600;
        pd.putInt("elytra_rescue_count", count + 1);
        // Multiplying by 1000L makes the arithmetic long before it is added to now.
        pd.putLong("elytra_rescue_cooldown_until", now + (delaySec * 1000L));
        pd.putLong("elytra_last_rescue_time", now);

        // This branch is reached only when the balance is below the price, and whatever remains is
        // set to zero as the cost of the free elytra.
        CurrencyEngine.setPlayerBronzeBalance(player, 0L);
        giveElytraItem(player);

        player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0f, 1.2f);
        // Every table value, and the 3600 fallback, is a whole number of minutes of at least 60,
        // so the text is always in minutes; for example, 900 s gives "15 min".
        String delayText = delaySec >= 60 ? (delaySec / 60) + " min" : delaySec + " s";
        player.sendSystemMessage(Component.translatable("poh.market.cardboard_rescue_granted", delayText));
        return true;
    }

    public static boolean hasCardboardElytra(ServerPlayer player) {
        if (player == null)
            return false;

        // Checks the worn chest slot first, then every container slot of the inventory.
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (isCardboardElytra(chest))
            return true;

        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (isCardboardElytra(inv.getItem(i)))
                return true;
        }
        return false;
    }

    private static boolean isCardboardElytra(ItemStack stack) {
        if (stack == null || stack.isEmpty())
            return false;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // Matches by registry id string, so a vanilla elytra also counts as already owned.
        return id.equals("createcardboardthings:cardboard_elytra") || id.equals("minecraft:elytra");
    }

    private static void giveElytraItem(ServerPlayer player) {
        // A null or air lookup result is treated as the cardboard item being absent, and a vanilla
        // elytra is given instead.
        Item cardboardItem = BuiltInRegistries.ITEM
                .get(ResourceLocation.parse("createcardboardthings:cardboard_elytra"));
        ItemStack elytra = new ItemStack(
                cardboardItem != null && cardboardItem != Items.AIR ? cardboardItem : Items.ELYTRA, 1);

        // Equips the item if the chest slot is empty. Otherwise it tries the inventory, and if
        // that add fails the stack is dropped at the player.
        if (player.getItemBySlot(EquipmentSlot.CHEST).isEmpty()) {
            player.setItemSlot(EquipmentSlot.CHEST, elytra);
        } else if (!player.getInventory().add(elytra)) {
            player.drop(elytra, false);
        }
        player.getInventory().setChanged();
        // Pushes the changed slots to the client right away.
        player.inventoryMenu.broadcastChanges();
    }

    // Vérifie à la connexion si un joueur qui a un île ne passe à côté de le
    // cardboard_elytra de départ
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag pd = player.getPersistentData();
            // Only players with has_island set who have not yet received the starter item get it
            // at login.
            if (pd.getBoolean("has_island") && !pd.getBoolean("starter_elytra_delivered")) {
                deliverStarterCardboardElytra(player);
            }
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();

        // The same command tree, including the reset and give subcommands, is registered under
        // each of these four names.
        for (String cmdName : List.of("rescueelytra", "cardboardelytra", "elytrarescue", "urgenceelytre")) {
            dispatcher.register(Commands.literal(cmdName)
                    .executes(ctx -> {
                        // getPlayerOrException makes the command fail for sources that are not
                        // players, such as the console.
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        return executeRescueOrBuy(player) ? 1 : 0;
                    })
                    .then(Commands.literal("reset")
                            .requires(s -> s.hasPermission(2))
                            .then(Commands.argument("target", EntityArgument.player())
                                    .executes(ctx -> {
                                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                        // Clears the escalation count and the cooldown end, but
                                        // leaves elytra_last_rescue_time as it is.
                                        target.getPersistentData().putInt("elytra_rescue_count", 0);
                                        target.getPersistentData().putLong("elytra_rescue_cooldown_until", 0L);
                                        ctx.getSource().sendSuccess(() -> Component.literal(
                                                "§a✔ Elytra rescue cooldown reset for " + target.getName().getString()),
                                                true);
                                        return 1;
                                    })))
                    .then(Commands.literal("give")
                            .requires(s -> s.hasPermission(2))
                            .then(Commands.argument("target", EntityArgument.player())
                                    .executes(ctx -> {
                                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                        // Gives the item directly, with no ownership check, price
                                        // or cooldown.
                                        giveElytraItem(target);
                                        ctx.getSource()
                                                .sendSuccess(() -> Component
                                                        .literal("§a✔ Cardboard Elytra given to "
                                                                + target.getName().getString()),
                                                        true);
                                        return 1;
                                    }))));
        }
    }
}
