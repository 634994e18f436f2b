/*
 * Keeps each player's bronze balance as a long in two places: the player's persistent NBT under
 * one tag, and a static map keyed by UUID string that is written whole to a JSON file after every
 * change. Reads through a Player prefer the NBT tag, fall back to the map and copy the value back,
 * so the two stay aligned; UUID-only reads use just the map. Physical coins in the inventory are
 * emptied into the balance on login and by commands. Amounts are shown split into gold and silver
 * at 1,000,000 and 1,000 bronze. loadBalances runs at server start so that later saves start from
 * the file's contents rather than from a partial map.
 */
package dev.jalrevan.economy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All balance state and helpers are static and shared by every caller; only the three event
 * handlers are instance methods, so they run only on an instance that receives those events.
 */
public class CurrencyEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger(CurrencyEngine.class);
    /**
     * NBT key of the balance inside the player's persistent data; the same number is mirrored in
     * BALANCES_CACHE under the player's UUID string.
     */
    private static final String BALANCE_TAG = "pirate_bronze_balance";
    /**
     * NBT flag marking the first-login handling in onPlayerLogin as done, so that block runs once
     * per player data.
     */
    private static final String STARTER_TAG = "has_received_starter_wallet";

    /**
     * Relative path, resolved against the server process's working directory.
     */
    private static final File BALANCES_FILE = new File("config/jalrevan/player_balances.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * UUID string to bronze balance for online and offline players alike; it is the only source
     * for the UUID getter and is exactly what saveBalances writes, and being concurrent it
     * tolerates puts from different threads.
     */
    private static final Map<String, Long> BALANCES_CACHE = new ConcurrentHashMap<>();
    /** Set when the balances file exists but could not be loaded; the file is then not overwritten. */
    private static volatile boolean loadFailed = false;

    // Couleurs Hex/Int pour les composants de chat
    public static final int COLOR_GOLD_INT = 0xFFD54F;
    public static final int COLOR_SILVER_INT = 0xEDF2F7;
    public static final int COLOR_BRONZE_INT = 0xD97448;

    // Codes couleur § pour le formatage texte
    public static final String COLOR_GOLD = "§6";
    public static final String COLOR_SILVER = "§f";
    public static final String COLOR_BRONZE = "§c";

    /**
     * Charge les soldes depuis le disque.
     */
    public static void loadBalances() {
        // Reset first so that a later successful reload allows saving again.
        loadFailed = false;
        // The cache is emptied first, so it holds only this file's balances; a missing file means
        // a first start with no balances.
        BALANCES_CACHE.clear();
        if (!BALANCES_FILE.exists()) {
            return;
        }
        try (FileReader reader = new FileReader(BALANCES_FILE)) {
            Type type = new TypeToken<Map<String, Long>>() {}.getType();
            // Gson returns null for an empty file, hence the null check; content that is not an
            // object of numbers throws and is handled below.
            Map<String, Long> loaded = GSON.fromJson(reader, type);
            if (loaded != null) {
                BALANCES_CACHE.putAll(loaded);
            }
        } catch (Exception e) {
            // putAll runs only after a full parse, so a failure leaves the map empty, and the flag
            // then blocks every save until a later load succeeds, keeping the file on disk as it
            // was.
            LOGGER.error("Failed to load player balances: {}", e.getMessage());
            loadFailed = true;
        }
    }

    /**
     * Sauvegarde les soldes sur le disque.
     */
    public static void saveBalances() {
        if (loadFailed) {
            LOGGER.error("Player balances not saved: the existing file could not be loaded");
            return;
        }
        try {
            // Creates config/jalrevan on the first save; its result is ignored, and a directory
            // that cannot be made surfaces as an exception from the writer.
            BALANCES_FILE.getParentFile().mkdirs();
            // Written to a temporary file first, then moved over the existing file.
            File tmp = new File(BALANCES_FILE.getPath() + ".tmp");
            // The whole map is serialized on every save, not only the entry that changed.
            try (FileWriter writer = new FileWriter(tmp)) {
                GSON.toJson(BALANCES_CACHE, writer);
            }
            // With ATOMIC_MOVE a reader sees either the old file or the complete new one; if the
            // file system cannot move atomically the call throws, the error is only logged, and
            // the old file and the .tmp file both stay.
            Files.move(tmp.toPath(), BALANCES_FILE.toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            LOGGER.error("Failed to save player balances: {}", e.getMessage());
        }
    }

    /**
     * Récupère le solde du joueur en Bronze (BP).
     */
    public static long getPlayerBronzeBalance(Player player) {
        // A null player counts as balance 0 without touching the map.
        if (player == null) {
            return 0L;
        }

        try {
            CompoundTag persistentData = player.getPersistentData();
            if (!persistentData.contains(BALANCE_TAG)) {
                // Tentative de récupération depuis le cache si NBT vide
                Long cached = BALANCES_CACHE.get(player.getStringUUID());
                // Only a positive cached value is copied into the NBT; a cached 0 or a missing
                // entry falls through to writing 0. Example: no tag and cache holding 5000 gives
                // tag 5000 and returns 5000.
                if (cached != null && cached > 0) {
                    persistentData.putLong(BALANCE_TAG, cached);
                    return cached;
                }
                // Tag vide — défaut 0 (starter wallet géré au premier login via onPlayerLogin)
                persistentData.putLong(BALANCE_TAG, 0L);
            }
            // From here the NBT is authoritative and overwrites whatever the map held for this
            // UUID.
            long balance = persistentData.getLong(BALANCE_TAG);
            // Sync passif vers le cache global
            BALANCES_CACHE.put(player.getStringUUID(), balance);
            return balance;
        } catch (Exception e) {
            // Any failure reading or writing the NBT yields 0 rather than an exception for the
            // caller.
            return 0L;
        }
    }

    /**
     * Récupère le solde du joueur par UUID (même si le joueur est hors ligne)
     */
    public static long getPlayerBronzeBalance(UUID playerUUID) {
        if (playerUUID == null) return 0L;
        // No NBT is read here, so for an online player this returns what the map last recorded;
        // the Player getter and setters keep it current. An unknown UUID gives 0.
        return BALANCES_CACHE.getOrDefault(playerUUID.toString(), 0L);
    }

    /**
     * Définit le solde du joueur en Bronze (BP) via UUID
     */
    public static void setPlayerBronzeBalance(UUID playerUUID, long bronzeTotal) {
        if (playerUUID == null) return;
        // Negative totals are clamped to 0. For an online player the NBT is updated as well.
        long newTotal = Math.max(0, bronzeTotal);
        // With no running server, or the player offline, only the map changes and the file is
        // saved.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer online = server != null ? server.getPlayerList().getPlayer(playerUUID) : null;
        if (online != null) {
            // The Player overload writes NBT, map and file together, so returning here avoids a
            // second save.
            setPlayerBronzeBalance(online, newTotal);
            return;
        }
        BALANCES_CACHE.put(playerUUID.toString(), newTotal);
        saveBalances();
    }

    /**
     * Définit le solde du joueur en Bronze (BP).
     */
    public static void setPlayerBronzeBalance(Player player, long bronzeTotal) {
        if (player == null) {
            return;
        }
        // Clamped at zero: a requested total of -50 stores 0.
        long newTotal = Math.max(0, bronzeTotal);
        player.getPersistentData().putLong(BALANCE_TAG, newTotal);
        BALANCES_CACHE.put(player.getStringUUID(), newTotal);
        // Every change rewrites the JSON file synchronously on the calling thread.
        saveBalances();
    }

    /**
     * Ajoute de la monnaie au joueur (entree en BP)
     */
    public static void givePlayerBronze(Player player, long bronzeAmount) {
        // Zero and negative amounts are ignored, as is a null player.
        if (player != null && bronzeAmount > 0) {
            long current = getPlayerBronzeBalance(player);
            setPlayerBronzeBalance(player, current + bronzeAmount);
        }
    }

    /**
     * Vérifie si le joueur a assez de Bronze.
     */
    public static boolean hasEnoughBronze(Player player, long amountBronze) {
        // A null player reads as 0, so only amounts of 0 or less pass for it.
        return getPlayerBronzeBalance(player) >= amountBronze;
    }

    /**
     * Débite directement le solde virtuel du joueur (sans lire l'inventaire).
     */
    public static boolean deductPlayerBronze(Player player, long amountBronze) {
        // Read and write are separate calls; when the balance is short nothing changes and false
        // is returned. Example: balance 1500 and amount 2000 gives false; amount 500 stores 1000
        // and returns true.
        long balance = getPlayerBronzeBalance(player);
        if (balance < amountBronze) return false;
        setPlayerBronzeBalance(player, balance - amountBronze);
        return true;
    }

    /**
     * Convertit les pièces physiques en Bronze Virtuel.
     */
    public static long autoDepositPhysicalCoins(Player player) {
        if (player == null) {
            return 0L;
        }

        long totalBronzeAdded = 0L;
        Inventory inv = player.getInventory();

        // Scan de tous les emplacements de l'inventaire
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            // A coin whose value is 0 or less is skipped and stays in the inventory.
            if (stack.isEmpty() || !PhysicalCoinHelper.isPhysicalCoin(stack)) {
                continue;
            }

            long itemVal = PhysicalCoinHelper.getCoinValue(stack);
            if (itemVal > 0) {
                // Value counts every item in the stack: three coins worth 1,000 each add 3,000.
                // setCount(0) empties the stack in place, so the coins are gone before the balance
                // is credited.
                totalBronzeAdded += itemVal * (long) stack.getCount();
                stack.setCount(0);
            }
        }

        // The total is credited in one call, so a scan gives one save and one chat message however
        // many slots held coins.
        if (totalBronzeAdded > 0) {
            givePlayerBronze(player, totalBronzeAdded);
            player.sendSystemMessage(
                Component.literal("§6[Banque] §a+").append(formatCurrencyComponent(totalBronzeAdded)).append(Component.literal(" §adépo" +
                        "sés sur votre compte virtuel !")));

        }
        // Returned so callers such as /deposer can tell whether anything was found.
        return totalBronzeAdded;
    }

    /**
     * Formatage riche pour Minecraft.
     */
    public static MutableComponent formatCurrencyComponent(long bronzeAmount) {
        // Zero gets its own branch and is shown as a bronze zero.
        if (bronzeAmount == 0) {
            return Component.literal("0 🪙").withStyle(s -> s.withColor(COLOR_BRONZE_INT));
        }

        boolean negative = bronzeAmount < 0;
        long amount = Math.abs(bronzeAmount);

        // 1 gold = 1,000,000 bronze and 1 silver = 1,000 bronze; for example 2,345,678 splits into
        // gold 2, silver 345, bronze 678.
        long gold = amount / 1_000_000L;
        long silver = (amount % 1_000_000L) / 1_000L;
        long bronze = amount % 1_000L;

        MutableComponent result = Component.empty();
        if (negative) {
            result.append(Component.literal("-").withStyle(s -> s.withColor(COLOR_BRONZE_INT)));
        }

        // Only the largest non-zero unit and the one just below it are shown: 2,345,678 prints
        // gold 2 and silver 345 and drops the 678 bronze, while 2,000,678 prints only gold 2
        // because silver is 0.
        if (gold > 0) {
            result.append(Component.literal(gold + " 🪙").withStyle(s -> s.withColor(COLOR_GOLD_INT)));
            if (silver > 0) {
                result.append(Component.literal(" "));
                result.append(Component.literal(silver + " 🪙").withStyle(s -> s.withColor(COLOR_SILVER_INT)));
            }
        } else {
            if (silver > 0) {
                result.append(Component.literal(silver + " 🪙").withStyle(s -> s.withColor(COLOR_SILVER_INT)));
                if (bronze > 0) {
                    result.append(Component.literal(" "));
                    result.append(Component.literal(bronze + " 🪙").withStyle(s -> s.withColor(COLOR_BRONZE_INT)));
                }
            } else {
                // Amounts under 1,000 show only bronze.
                result.append(Component.literal(bronze + " 🪙").withStyle(s -> s.withColor(COLOR_BRONZE_INT)));
            }
        }
        return result;
    }

    /**
     * Same split and display rule as formatCurrencyComponent, but as a string with § codes in
     * place of styled components; the minus sign carries the same code as bronze.
     */
    public static String formatCurrency(long amountBronze) {
        if (amountBronze == 0) {
            return COLOR_BRONZE + "0 🪙";
        }

        boolean isNegative = amountBronze < 0;
        long absAmount = Math.abs(amountBronze);

        long gold = absAmount / 1_000_000L;
        long silver = (absAmount % 1_000_000L) / 1_000L;
        long bronze = absAmount % 1_000L;

        StringBuilder result = new StringBuilder();

        if (isNegative) {
            result.append("§c-");
        }

        // Affichage : on montre la plus grande unité + l'unité suivante si elle est non nulle
        if (gold > 0) {
            result.append(COLOR_GOLD).append(gold).append(" 🪙");
            if (silver > 0) {
                result.append(" ").append(COLOR_SILVER).append(silver).append(" 🪙");
            }
        } else if (silver > 0) {
            result.append(COLOR_SILVER).append(silver).append(" 🪙");
            if (bronze > 0) {
                result.append(" ").append(COLOR_BRONZE).append(bronze).append(" 🪙");
            }
        } else {
            result.append(COLOR_BRONZE).append(bronze).append(" 🪙");
        }

        return result.toString();
    }

    /**
     * Montant formaté sans les codes de couleur Minecraft (§X).
     */
    public static String formatCurrencyPlain(long amountBronze) {
        // The regex strips § plus one following code character (0-9, a-f, k-o or r), so the plain
        // text keeps only digits, spaces and the coin symbols.
        String colored = formatCurrency(amountBronze);
        // Retirer les codes couleur §x
        return colored.replaceAll("§[0-9a-fk-or]", "");
    }

    // ===============================
    // Events Forge
    // ===============================

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Balances are loaded before anything else in this handler.
        loadBalances();
        RecipeCostEvaluator.setServer(event.getServer());
        MarketOrderBook.load();
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled; any other entity type returns at once.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        CompoundTag data = player.getPersistentData();

        // The flag is set first. The first login then keeps any existing balance (0 if none) and
        // saves it.
        if (!data.getBoolean(STARTER_TAG)) {
            data.putBoolean(STARTER_TAG, true);
            setPlayerBronzeBalance(player, getPlayerBronzeBalance(player));

            player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
            player.sendSystemMessage(Component.translatable("poh.market.starter_adventurer_welcome"));
            player.sendSystemMessage(Component.translatable("poh.market.type_balance_to_check"));
            player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        }

        // Runs on every login, not only the first, so coins carried in are banked each time.
        autoDepositPhysicalCoins(player);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();

        // /solde banks inventory coins first, so the total shown includes them.
        dispatcher.register(Commands.literal("solde")
                .executes(ctx -> {
                    if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
                        autoDepositPhysicalCoins(player);
                        long total = getPlayerBronzeBalance(player);
                        // Unlike formatCurrencyComponent this lists all three units: 2,345,678
                        // prints lines of 2 gold, 345 silver and 678 bronze.
                        long g = total / 1_000_000L;
                        long s = (total % 1_000_000L) / 1_000L;
                        long b = total % 1_000L;

                        player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
                        player.sendSystemMessage(Component.translatable("poh.market.captain_virtual_balance_deathprotected"));
                        player.
                                sendSystemMessage(Component.literal("• ").append(Component.literal(g + " Pièce(s) d'Or 🪙").withStyle(s2 -> s2.withColor(COLOR_GOLD_INT))));
                        player.sendSystemMessage(Component.literal("• ").append(Component.literal(s + " Pièce(s) d'Argent 🪙").withStyle(s2 -> s2.withColor(COLOR_SILVER_INT))));
                        player.
                                sendSystemMessage(Component.literal("• ").append(Component.literal(b + " Pièce(s) de Bronze 🪙").withStyle(s2 -> s2.withColor(COLOR_BRONZE_INT))));
                        player.sendSystemMessage(Component.literal("§fFortune totale : ").append(formatCurrencyComponent(total)));
                        player.sendSystemMessage(Component.literal("\u00a76\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
                        return 1;
                    }
                    // A non-player source gets no message and a result of 0.
                    return 0;
                }));

        dispatcher.register(Commands.literal("deposer")
                .executes(ctx -> {
                    if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
                        long gain = autoDepositPhysicalCoins(player);
                        // A deposit of 0 gets the translated notice here; a positive one was
                        // already announced inside autoDepositPhysicalCoins.
                        if (gain == 0) {
                            player.sendSystemMessage(Component.translatable("poh.market.no_physical_coins_to"));
                        }
                        // Message déjà envoyé par autoDepositPhysicalCoins en cas de succès
                        return 1;
                    }
                    return 0;
                }));

        // Only writes the map to disk, without reading any NBT; a non-player source skips the save
        // yet still returns 1.
        dispatcher.register(Commands.literal("marketsyncbalance")
                .executes(ctx -> {
                    if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
                        saveBalances();
                        player.sendSystemMessage(Component.translatable("poh.market.balance_synchronized"));
                    }
                    return 1;
                }));

        // Admin commands go on the same dispatcher in the same registration pass.
        CurrencyAdminCommands.register(dispatcher);
    }

}
