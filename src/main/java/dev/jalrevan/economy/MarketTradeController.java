/*
 * Runs the port market's trades: instant sales of a player's items, bulk purchases priced with
 * slippage, and the chat commands that lead into them. Every sale command (held item, all, slot,
 * deposit, vault) goes through sellItem. sellItem refuses protected items and full capsules,
 * records the sale in the faction's order book, shrinks the stack and credits the taxed payout.
 * buyItemBulk resolves the item, quotes a cost from the listing's price and consecutive-buy count,
 * checks the Bronze balance, charges, updates the listing and then delivers. The faction from
 * SanctuaryRegistry selects which book is read and written, and each successful trade ends by
 * pushing market sync data to the player.
 */
package dev.jalrevan.economy;

import dev.jalrevan.sanctuary.SanctuaryMenuNetworkSync;
import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.jalrevan.security.CelestialHearthstoneHelper;
import dev.jalrevan.security.SoulboundSecurityListener;
import dev.jalrevan.ship.ShipDeploymentListener;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/**
 * Contrôleur logique du Marché de Port (SAS).
 * Gère l'achat sur le livre d'ordres et la vente instantanée des objets du joueur.
 */
public class MarketTradeController {

    /**
     * Vend un objet instantanément dans la comptabilité de la faction du joueur
     * et lui verse le montant net correspondant en Bronze.
     */
    public static boolean sellItem(ServerPlayer player, ItemStack stack, int quantity) {
        // Null or empty input fails here with no message. So a slot command aimed at an empty slot
        // returns 0 silently.
        if (player == null || stack == null || stack.isEmpty() || quantity <= 0) return false;

        // Protected items are never sold. The hearthstone gets its own message, and every other
        // protected item reuses the airship-capsule message.
        if (SoulboundSecurityListener.isProtectedItem(stack)) {
            if (CelestialHearthstoneHelper.isHearthstone(stack)) {
                player.sendSystemMessage(Component.translatable("poh.market.the_hearthstone_is_soulbound"));
            } else {
                player.sendSystemMessage(Component.translatable("poh.market.pocketspheres_containing_an_airship"));
            }
            return false;
        }

        // This is a second capsule check, keyed on the registry id containing "pocket_sphere". It
        // refuses only when isCapsuleFull says the capsule holds a ship, so empty spheres go on to
        // the sale.
        net.minecraft.resources.ResourceLocation key = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key != null && key.toString().contains("pocket_sphere")) {
            if (ShipDeploymentListener.isCapsuleFull(stack)) {
                player.sendSystemMessage(Component.translatable("poh.market.pocketspheres_containing_an_airship"));
                return false;
            }
        }

        // The full namespaced id string is the key recordSale files the sale under, alongside the
        // displayed hover name.
        String itemId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        String itemName = stack.getHoverName().getString();

        // 1. Récupérer la faction du joueur
        String faction = SanctuaryRegistry.getPlayerFaction(player);
        // The requested quantity is clamped to what the stack holds. Asking to sell 64 from a
        // stack of 10 sells 10, and that 10 is what recordSale, shrink and the chat message all
        // use.
        int actualQuantity = Math.min(quantity, stack.getCount());

        // 2. Enregistrement instantané de la vente
        MarketOrderBook.SaleResult result = MarketOrderBook.recordSale(
            faction,
            itemId,
            itemName,
            actualQuantity
        );

        // 3. Consommation directe de l'inventaire du joueur
        stack.shrink(actualQuantity);
        
        // Nettoyage des emplacements vidés de l'inventaire
        for (int s = 0; s < player.getInventory().getContainerSize(); s++) {
            // The stack passed in may be a live inventory slot (held item, slot commands), so
            // shrinking it to zero leaves a zero-count object there. This sweep replaces any such
            // slot with the shared EMPTY instance, and the identity check skips slots that already
            // hold it.
            net.minecraft.world.item.ItemStack slotStack = player.getInventory().getItem(s);
            if (slotStack.getCount() <= 0 && slotStack != net.minecraft.world.item.ItemStack.EMPTY) {
                player.getInventory().setItem(s, net.minecraft.world.item.ItemStack.EMPTY);
            }
        }
        // The inventory is marked changed and the menu state pushed so the client sees the shrunk
        // or cleared slot at once.
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
        player.inventoryMenu.sendAllDataToRemote();

        // Créditer le joueur en Bronze (montant net après taxe)
        long grossGain = result.payout();
        long tax = MarketPricingEngine.calculateSellTax(grossGain);
        long netGain = MarketPricingEngine.calculateNetPayout(grossGain);
        CurrencyEngine.givePlayerBronze(player, netGain);

        // Effets sonores
        player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0f, 1.2f);

        // The translation receives six arguments in this order: quantity, name, net, net again,
        // gross, tax. The key's placeholders must line up with that order.
        player.sendSystemMessage(Component.translatable("poh.market.instant_sale_tax_feedback",
            actualQuantity, itemName, CurrencyEngine.formatCurrency(netGain), CurrencyEngine.formatCurrency(netGain), CurrencyEngine.formatCurrency(grossGain), CurrencyEngine.formatCurrency(tax)));

        // Synchroniser l'interface des "Cours de la Bourse"
        SanctuaryMenuNetworkSync.sendMarketSyncData(player);
        // Success is reported once the payout has been credited, whatever its amount.
        return true;
    }

    /**
     * Achète des objets sur le marché de la faction du joueur, au prix ajusté par les achats consécutifs.
     */
    public static boolean buyItemBulk(ServerPlayer player, String itemId, int quantity) {
        // A zero or negative quantity is refused before any listing is touched.
        if (player == null || itemId == null || quantity <= 0) return false;

        // Cas spécial : l'élytre en carton passe par le gestionnaire de sauvetage
        if (itemId.contains("cardboard_elytra")) {
            // Any id containing this substring skips the listing, pricing and balance check
            // entirely; the result comes from the rescue manager. The sync below is sent whether
            // or not it succeeded.
            boolean success = CardboardRescueManager.executeRescueOrBuy(player);
            // Rafraîchir l'interface des cours de bourse réseau pour le joueur
            SanctuaryMenuNetworkSync.sendMarketSyncData(player);
            return success;
        }

        // An id that names no item reads as AIR: refused before any listing, charge or delivery.
        net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(itemId));
        if (item == net.minecraft.world.item.Items.AIR) {
            player.sendSystemMessage(Component.literal("§c❌ Objet inconnu : " + itemId));
            return false;
        }

        // 1. Récupérer la faction du joueur et la cotation de l'objet
        String faction = SanctuaryRegistry.getPlayerFaction(player);
        // The name argument is null here, and the success message guards against listing.name
        // being null by falling back to listing.id.
        MarketListing listing = MarketOrderBook.getOrCreateListing(faction, itemId, null);

        // 2. Calculer l'achat avec le glissement de prix (slippage de la demande)
        long totalCost = MarketPricingEngine.calculateBuyCost(
            listing.unitPrice,
            quantity,
            listing.consecutiveBuys
        );

        // 3. Vérifier la solvabilité du joueur en Bronze
        long gold = CurrencyEngine.getPlayerBronzeBalance(player);

        // The balance is compared with the cost quoted before the purchase, and the test is
        // strict, so an exact balance is enough: a balance of 500 against a cost of 500 passes.
        if (gold < totalCost) {
            player.sendSystemMessage(Component.literal("§c❌ Fonds insuffisants ! Requis : " + CurrencyEngine.formatCurrency(totalCost) + " §c(Solde : " + CurrencyEngine.formatCurrency(gold) + "§c)."));
            return false;
        }

        // 4. Déduire et exécuter la transaction
        CurrencyEngine.deductPlayerBronze(player, totalCost);
        
        // Enregistrer l'achat de la faction (mise à jour du cours)
        MarketOrderBook.BuyResult buyResult = MarketOrderBook.recordPurchase(faction, itemId, quantity);

        // Matérialiser l'objet acheté dans l'inventaire du joueur (Livraison immédiate)
        // Delivery comes after payment and the price update.
        net.minecraft.world.item.ItemStack purchasedStack = new net.minecraft.world.item.ItemStack(item, quantity);
        // Inventory.add returns false when the stack could not be placed in full, and whatever is
        // left of it is dropped at the player's position, so the bought items are never lost.
        if (!player.getInventory().add(purchasedStack)) {
            player.drop(purchasedStack, false);
        }

        // The reported new price is the one returned after this purchase was recorded, so it
        // already includes the shift caused by the purchase.
        player.playNotifySound(SoundEvents.BUNDLE_DROP_CONTENTS, SoundSource.PLAYERS, 1.0f, 1.0f);
        player.sendSystemMessage(Component.literal(
            "§a✔ Achat réussi : " + quantity + "x " + (listing.name != null ? listing.name : listing.id) + " pour " + CurrencyEngine.formatCurrency(totalCost) +
            " §a(Nouveau cours : " + CurrencyEngine.formatCurrency(buyResult.newPrice()) + "§a)"
        ));

        // Synchroniser le client
        player.getInventory().setChanged();
        // Inventory and market data are synced only after delivery, so the client sees both the
        // new items and the new price.
        player.inventoryMenu.broadcastChanges();
        player.inventoryMenu.sendAllDataToRemote();
        SanctuaryMenuNetworkSync.sendMarketSyncData(player);
        return true;
    }

    /**
     * Vend instantanément la pile donnée en entier.
     */
    public static boolean depositItemToSAS(ServerPlayer player, ItemStack stack, int invSlot) {
        // The player is not checked here; sellItem does that and also applies the protected-item
        // and capsule checks to the whole stack.
        if (stack == null || stack.isEmpty()) return false;
        return sellItem(player, stack, stack.getCount());
    }

    /**
     * Sauvegarde le livre d'ordres du marché.
     */
    public static void rebuildGlobalListings() {
        // Only delegates to MarketOrderBook.save; nothing is recomputed here.
        MarketOrderBook.save();
    }

    /**
     * Ne fait rien.
     */
    public static void syncSASWithGlobalListings() {
    }

    /**
     * Enregistre les commandes du marché SAS
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onRegisterCommands(net.neoforged.neoforge.event.RegisterCommandsEvent event) {
        // Each executor returns 1 or a count on success and 0 on failure. A source that is not a
        // player gets 0 from every command except marketclaim and marketwithdraw.
        com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> dispatcher = event.getDispatcher();
        
        // 1. Commande d'achat : /marketbuy <item> <count>
        dispatcher.register(net.minecraft.commands.Commands.literal("marketbuy")
            .then(net.minecraft.commands.Commands.argument("item", net.minecraft.commands.arguments.ResourceLocationArgument.id())
                .then(net.minecraft.commands.Commands.argument("count", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1))
                    .executes(context -> {
                        if (context.getSource().getEntity() instanceof ServerPlayer player) {
                            net.minecraft.resources.ResourceLocation itemId = net.minecraft.commands.arguments.ResourceLocationArgument.getId(context, "item");
                            int count = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(context, "count");
                            // The argument type already guarantees a count of at least 1 and a
                            // well-formed id, which is passed on as its string form.
                            return buyItemBulk(player, itemId.toString(), count) ? 1 : 0;
                        }
                        return 0;
                    })
                )
            )
        );

        // 2. Commande de vente : /marketsell [all | <invSlot> [<count>]]
        dispatcher.register(net.minecraft.commands.Commands.literal("marketsell")
            .executes(context -> {
                if (context.getSource().getEntity() instanceof ServerPlayer player) {
                    net.minecraft.world.item.ItemStack heldItem = player.getMainHandItem();
                    // Bare /marketsell sells the whole main-hand stack and needs something to be
                    // held.
                    if (heldItem.isEmpty()) {
                        player.sendSystemMessage(Component.translatable("poh.market.hold_item_to_sell"));
                        return 0;
                    }
                    return sellItem(player, heldItem, heldItem.getCount()) ? 1 : 0;
                }
                return 0;
            })
            .then(net.minecraft.commands.Commands.literal("all")
                .executes(context -> {
                    if (context.getSource().getEntity() instanceof ServerPlayer player) {
                        // The count is the number of stacks sold, not items, and it becomes the
                        // command result.
                        int count = 0;
                        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
                        // Slots 0 to 35 are scanned. Tiered tools, armour and ranged weapons are
                        // skipped up front, while sellItem still applies its own capsule check.
                        for (int i = 0; i < 36; i++) {
                            net.minecraft.world.item.ItemStack stack = inv.getItem(i);
                            if (!stack.isEmpty()) {
                                if (!dev.jalrevan.security.SoulboundSecurityListener.isProtectedItem(stack) &&
                                    !(stack.getItem() instanceof net.minecraft.world.item.TieredItem) &&
                                    !(stack.getItem() instanceof net.minecraft.world.item.ArmorItem) &&
                                    !(stack.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem)) {
                                    if (sellItem(player, stack, stack.getCount())) {
                                        count++;
                                    }
                                }
                            }
                        }
                        if (count == 0) {
                            player.sendSystemMessage(Component.translatable("poh.market.no_resources_eligible_for"));
                        }
                        return count;
                    }
                    return 0;
                })
            )
            .then(net.minecraft.commands.Commands.argument("invSlot", com.mojang.brigadier.arguments.IntegerArgumentType.integer(0, 35))
                .executes(context -> {
                    if (context.getSource().getEntity() instanceof ServerPlayer player) {
                        int slot = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(context, "invSlot");
                        net.minecraft.world.item.ItemStack stack = player.getInventory().getItem(slot);
                        // Without a count the whole stack in the slot is sold.
                        return sellItem(player, stack, stack.getCount()) ? 1 : 0;
                    }
                    return 0;
                })
                .then(net.minecraft.commands.Commands.argument("count", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 64))
                    .executes(context -> {
                        if (context.getSource().getEntity() instanceof ServerPlayer player) {
                            int slot = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(context, "invSlot");
                            int count = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(context, "count");
                            net.minecraft.world.item.ItemStack stack = player.getInventory().getItem(slot);
                            // The count is capped at 64 by the argument, and sellItem then clamps
                            // it to the stack size, so 64 from a slot of 5 sells 5.
                            return sellItem(player, stack, count) ? 1 : 0;
                        }
                        return 0;
                    })
                )
            )
        );

        // 3. Commande de dépôt inventaire : /marketdeposit <invSlot> [<targetSasSlot> <count>]
        dispatcher.register(net.minecraft.commands.Commands.literal("marketdeposit")
            .then(net.minecraft.commands.Commands.argument("invSlot", com.mojang.brigadier.arguments.IntegerArgumentType.integer(0, 35))
                .executes(context -> {
                    if (context.getSource().getEntity() instanceof ServerPlayer player) {
                        int slot = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(context, "invSlot");
                        net.minecraft.world.item.ItemStack stack = player.getInventory().getItem(slot);
                        // Behaves like /marketsell <invSlot>, selling the whole stack in the slot.
                        return sellItem(player, stack, stack.getCount()) ? 1 : 0;
                    }
                    return 0;
                })
                .then(net.minecraft.commands.Commands.argument("targetSasSlot", com.mojang.brigadier.arguments.IntegerArgumentType.integer(-1, 64))
                    .then(net.minecraft.commands.Commands.argument("count", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 64))
                        .executes(context -> {
                            if (context.getSource().getEntity() instanceof ServerPlayer player) {
                                int slot = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(context, "invSlot");
                                int count = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(context, "count");
                                net.minecraft.world.item.ItemStack stack = player.getInventory().getItem(slot);
                                // The count is clamped to the stack size inside sellItem, as with
                                // /marketsell.
                                return sellItem(player, stack, count) ? 1 : 0;
                            }
                            return 0;
                        })
                    )
                )
            )
        );

        // 4. Vente depuis le coffre de l'île : /vaulttosas <vaultSlot> <targetSasSlot> <count>
        dispatcher.register(net.minecraft.commands.Commands.literal("vaulttosas")
            .then(net.minecraft.commands.Commands.argument("vaultSlot", com.mojang.brigadier.arguments.IntegerArgumentType.integer(0, 449))
                .then(net.minecraft.commands.Commands.argument("targetSasSlot", com.mojang.brigadier.arguments.IntegerArgumentType.integer(-1, 64))
                    .then(net.minecraft.commands.Commands.argument("count", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 64))
                        .executes(context -> {
                            if (context.getSource().getEntity() instanceof ServerPlayer player) {
                                int vaultSlot = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(context, "vaultSlot");
                                int count = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(context, "count");
                                String uuidStr = player.getStringUUID();
                                java.util.List<dev.jalrevan.sanctuary.IslandVaultManager.VaultItem> inventory = dev.jalrevan.sanctuary.IslandVaultManager.getPlayerVault(uuidStr);
                                // vaultSlot may be up to 449, but it must also fall within the
                                // vault's actual size. A missing vault or an out-of-range slot
                                // returns 0.
                                if (inventory != null && vaultSlot < inventory.size()) {
                                    dev.jalrevan.sanctuary.IslandVaultManager.VaultItem vItem = inventory.get(vaultSlot);
                                    if (vItem != null && vItem.id != null && vItem.count > 0) {
                                        // A sale never takes more than the entry holds: asking for
                                        // 64 from an entry of 10 extracts 10.
                                        int extractCount = Math.min(count, vItem.count);
                                        
                                        net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(vItem.id));
                                        // An id that resolves to AIR is not sold and the vault is
                                        // left unchanged.
                                        if (item != null && item != net.minecraft.world.item.Items.AIR) {
                                            net.minecraft.world.item.ItemStack stack;
                                            // When SNBT is stored, the full stack is rebuilt so
                                            // its components travel into the sale. Otherwise a
                                            // plain stack of the item is made.
                                            if (vItem.snbt != null && !vItem.snbt.isEmpty()) {
                                                stack = dev.jalrevan.sanctuary.IslandVaultManager.toItemStack(vItem, player.registryAccess());
                                            } else {
                                                stack = new net.minecraft.world.item.ItemStack(item, extractCount);
                                            }
                                            // The count is forced to extractCount either way, so a
                                            // rebuilt stack sells exactly the amount requested.
                                            stack.setCount(extractCount);
                                            
                                            // sellItem shrinks only this temporary stack, so the
                                            // vault entry is debited here and only when the sale
                                            // succeeds.
                                            if (sellItem(player, stack, extractCount)) {
                                                vItem.count -= extractCount;
                                                if (vItem.count <= 0) {
                                                    // An emptied entry becomes null rather than being
                                                    // removed, which keeps every later vault slot index
                                                    // in place.
                                                    inventory.set(vaultSlot, null);
                                                }
                                                // The changed list is written back so the debit
                                                // persists.
                                                dev.jalrevan.sanctuary.IslandVaultManager.setPlayerVault(uuidStr, inventory);
                                                
                                                // Synchroniser le client pour rafraîchir son menu
                                                dev.jalrevan.sanctuary.SanctuaryMenuNetworkSync.sendMarketSyncData(player);
                                                // sellItem has already sent sync data, and the vault
                                                // path sends it again after the vault has been
                                                // updated.
                                                return 1;
                                            }
                                        }
                                    }
                                }
                                return 0;
                            }
                            return 0;
                        })
                    )
                )
            )
        );

        // Only sends a message to players; the command returns 1 for any source.
        dispatcher.register(net.minecraft.commands.Commands.literal("marketclaim")
            .executes(context -> {
                if (context.getSource().getEntity() instanceof ServerPlayer player) {
                    player.sendSystemMessage(Component.translatable("poh.market.sales_are_now_instant"));
                    return 1;
                }
                return 1;
            })
        );

        // Like marketclaim, it only sends a message and returns 1 for any source.
        dispatcher.register(net.minecraft.commands.Commands.literal("marketwithdraw")
            .executes(context -> {
                if (context.getSource().getEntity() instanceof ServerPlayer player) {
                    player.sendSystemMessage(Component.translatable("poh.market.sold_items_are_transferred"));
                    return 1;
                }
                return 1;
            })
        );
    }
}
