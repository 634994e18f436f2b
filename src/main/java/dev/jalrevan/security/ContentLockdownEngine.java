/*
 * Strips disabled content from a running server through a static recipe pass and a set of event
 * handlers. Recipes whose id namespace is in the purged set, or whose path contains a listed
 * fragment, are removed from the recipe manager at server start and again on each full datapack
 * sync. The handlers cancel spawns, block placing and breaking, and item use, and they rewrite or
 * filter mob drops. Each one decides by matching registry ids of entity types, blocks and items
 * against the namespace set and hard-coded id text. Where the full id is used, it is lowercased
 * "namespace:path" text, so substring rules also see the namespace.
 */
package dev.jalrevan.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no instance state. The handlers are instance methods, so an instance must be registered on
 * the event bus, while purgeRecipes can also be called directly with a server.
 */
public class ContentLockdownEngine {
    private static final Logger LOGGER = LogManager.getLogger("JalreVan-Security");

    // Purged mod namespaces
    private static final Set<String> PURGED_NAMESPACES = Set.of(
            "aquamirae",
            "antarchy",
            "luminous_beasts",
            "irons_spellbooks", // upgrade orbs stay usable, see onItemRightClick
            "aether",
            "illagerinvasion",
            "mutantmonsters",
            "born_in_chaos_v1",
            "cataclysm"
    );

    // Recipe path fragments that are purged regardless of namespace
    private static final Set<String> PURGED_RECIPE_PATHS = Set.of(
            "splashing/gravel",
            "splashing/sand",
            "splashing/red_sand",
            "splashing/soul_sand",
            "milling/cobblestone",
            "milling/gravel",
            "crushing/cobblestone",
            "cardboard_rocket"
    );

    // Perform recipe lockdown scan on the server
    public static void purgeRecipes(MinecraftServer server) {
        // A null server has nothing to scan, so the method returns without touching recipes or
        // logging.
        if (server == null) {
            return;
        }
        RecipeManager rm = server.getRecipeManager();
        Collection<RecipeHolder<?>> allRecipes = rm.getRecipes();

        // Collects the surviving recipes in iteration order; its size is the kept count logged
        // below.
        List<RecipeHolder<?>> activeRecipes = new ArrayList<>(allRecipes.size());
        int purgedCount = 0;

        // Each recipe is either kept or counted as purged, never both, so purgedCount plus the
        // kept list size equals the number of recipes scanned.
        for (RecipeHolder<?> holder : allRecipes) {
            ResourceLocation id = holder.id();
            String namespace = id.getNamespace();
            String path = id.getPath();

            // 1. Domain Strategy: Cull all recipes from purged mod domains
            if (PURGED_NAMESPACES.contains(namespace)) {
                purgedCount++;
                continue;
            }

            // 2. Cull recipes whose path contains any purged path fragment
            boolean blockedPath = false;
            // This is a substring test on the path only, with the namespace ignored. For example,
            // a path of splashing/sandstone contains splashing/sand and is culled, while
            // splashing/red_sand matches only its own entry.
            for (String targetPath : PURGED_RECIPE_PATHS) {
                if (path.contains(targetPath)) {
                    blockedPath = true;
                    break;
                }
            }

            if (blockedPath) {
                purgedCount++;
                continue;
            }

            activeRecipes.add(holder);
        }

        // Apply filtered registry list back to server
        rm.replaceRecipes(activeRecipes);
        LOGGER.info("[JalreVan] Recipe Lockdown applied: {} recipes purged, {} active recipes kept.",
                purgedCount, activeRecipes.size());
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Runs once the server has fully started, so the recipe manager already holds the loaded
        // recipes.
        purgeRecipes(event.getServer());
    }

    @SubscribeEvent
    public void onDatapackSync(OnDatapackSyncEvent event) {
        // A non-null player means only that one player is being synced, and recipes are left
        // alone.
        if (event.getPlayer() == null) {
            // Full datapack synchronization occurred on server reload
            purgeRecipes(event.getPlayerList().getServer());
        }
    }

    // --------------------------------------------------------------------
    // Universal Mob Lockdown
    // --------------------------------------------------------------------
    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        // The full type key is lowercased in namespace:path form, so the contains checks below
        // match against the namespace as well as the path.
        ResourceLocation typeRL = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        String typePath = typeRL.toString().toLowerCase();

        // 1. Aquamirae Whitelist: Allow only eels and their derivatives
        if (typePath.contains("aquamirae") && !typePath.contains("eel")) {
            // Cancelling keeps the entity out of the level. The test reads the whole id, so any
            // type whose id contains that namespace text and lacks "eel" is blocked, while an id
            // with "eel" anywhere in it passes.
            event.setCanceled(true); // Cancel all other aquamirae mobs
            return;
        }

        // 2. Antarchy Whitelist: Allow Cloud Shark, Kraken, Nightmare, their tentacles, and custom bombs
        if (typePath.startsWith("antarchy:")) {
            // Three exact ids are kept, plus any type of this namespace whose path contains
            // tentacle or bomb, and every other type of the namespace is cancelled. Types outside
            // both namespaces fall through and spawn normally.
            boolean isAllowedAntarchy = typePath.equals("antarchy:cloud_shark") ||
                                       typePath.equals("antarchy:kraken") ||
                                       typePath.equals("antarchy:nightmare") ||
                                       typePath.contains("tentacle") ||
                                       typePath.contains("bomb");

            if (isAllowedAntarchy) {
                return; // Allowed mobs
            } else {
                event.setCanceled(true); // Cancel all other antarchy mobs
                return;
            }
        }
    }

    // --------------------------------------------------------------------
    // Universal Block Breaking & Placing Lockdown
    // --------------------------------------------------------------------
    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Only server players are checked. Other placing entities, and players in creative mode,
        // place blocks normally.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.isCreative()) {
                return;
            }
            Block block = event.getPlacedBlock().getBlock();
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            // The namespace must equal a set entry exactly; the path plays no part here.
            String namespace = id.getNamespace().toLowerCase();

            // If placing blocks from specific purged mods, lock out block placement completely
            if (PURGED_NAMESPACES.contains(namespace)) {
                event.setCanceled(true);
                player.sendSystemMessage(Component.literal("§c⛔ [Pirates of Heaven] Placing blocks from this mod is disabled."));
            }
            return;
        }
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        BlockState state = event.getState();
        ResourceLocation blockRL = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String path = blockRL.toString().toLowerCase();

        // Lock out breaking any Antarchy blocks
        if (path.startsWith("antarchy:")) {
            // Unlike placing, there is no player or creative check here: every break of a block
            // whose id starts with this prefix is cancelled.
            event.setCanceled(true);
        }
    }

    // --------------------------------------------------------------------
    // Universal Items & Spells Filtering
    // --------------------------------------------------------------------
    @SubscribeEvent
    public void onItemRightClick(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.isCreative()) {
                return;
            }
            ItemStack stack = event.getItemStack();
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            String namespace = id.getNamespace().toLowerCase();
            // Namespace and path are matched separately here, not as the joined id text used by
            // the spawn and drop handlers.
            String path = id.getPath().toLowerCase();

            // 1. Iron's Spellbooks Lockdown (except Upgrading Orbs)
            if (namespace.equals("irons_spellbooks")) {
                // Allow upgrading orbs
                if (path.equals("upgrade_orb") || path.equals("lightning_upgrade_orb")) {
                    // Returning on an exact match for either orb path skips the generic namespace
                    // check below. That check would otherwise cancel the orbs, because this
                    // namespace is also in the purged set.
                    return;
                }
                // Cancel all other iron's spellbooks items
                event.setCanceled(true);
                player.sendSystemMessage(Component.literal("§c⛔ [Pirates of Heaven] This item is disabled."));
                return;
            }

            // 2. Purged Namespaces Lockdown (Born In Chaos, Luminous Beasts, Antarchy, etc.)
            if (PURGED_NAMESPACES.contains(namespace)) {
                event.setCanceled(true);
                player.sendSystemMessage(Component.literal("§c⛔ [Pirates of Heaven] This item is disabled."));
                return;
            }

            // 3. Shell Horn Lockdown
            if (path.contains("shell_horn")) {
                // Matches the path in any namespace, so any item whose path contains shell_horn is
                // blocked for non-creative players.
                event.setCanceled(true);
                player.sendSystemMessage(Component.literal("§c⛔ [Pirates of Heaven] This item is disabled."));
                return;
            }
        }
    }

    // --------------------------------------------------------------------
    // Special Mob Drop Replacements & Generic Item Drop Removal
    // --------------------------------------------------------------------
    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
        Entity entity = event.getEntity();
        ResourceLocation typeRL = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // Lowercased full id text, the same form the spawn handler uses, so prefix tests include
        // the trailing colon.
        String typePath = typeRL.toString().toLowerCase();

        // 1. Aether Rewrites
        if (typePath.startsWith("aether:")) {
            Collection<ItemEntity> originalDrops = event.getDrops();
            // Clearing comes first, so mobs of this namespace that match neither branch below drop
            // nothing at all.
            originalDrops.clear(); // Remove all default drops

            Level level = entity.level();
            double x = entity.getX();
            double y = entity.getY();
            double z = entity.getZ();

            if (typePath.contains("aerwhale")) {
                // The count is the size of one dropped stack, so this adds a single item entity
                // holding two wool.
                addDrop(event, "minecraft:white_wool", 2, level, x, y, z);
            } else if (typePath.contains("cockatrice")) {
                addDrop(event, "minecraft:feather", 2, level, x, y, z);
                addDrop(event, "lightmanscurrency:coin_iron", 1, level, x, y, z);
            }
            return;
        }

        // 2. Antarchy Drop Whitelist: Cancel drops for all antarchy mobs except whitelisted three
        if (typePath.startsWith("antarchy:")) {
            // The three kept types keep their original drops. The return below also skips the
            // purged-item filter at the end, so their drops are not filtered. Every other type of
            // this namespace drops nothing.
            boolean isAllowedDrop = typePath.equals("antarchy:cloud_shark") ||
                                   typePath.equals("antarchy:kraken") ||
                                   typePath.equals("antarchy:nightmare");

            if (!isAllowedDrop) {
                // Cancel drops from all other antarchy mobs
                event.getDrops().clear();
            }
            return;
        }

        // 3. Luminous Beasts Rewrites
        if (typePath.startsWith("luminous_beasts:")) {
            Collection<ItemEntity> originalDrops = event.getDrops();
            originalDrops.clear(); // Remove default drops

            Level level = entity.level();
            double x = entity.getX();
            double y = entity.getY();
            double z = entity.getZ();

            // Branches are tried in order and the first substring match wins. "ent" matches any id
            // containing those letters, so it is tested after moth and phoenix. An id containing
            // both ent and yeti, or ent and furnace, gets the ent drops. Types that match no
            // branch still get two iron coins from the else branch.
            if (typePath.contains("moth")) {
                addDrop(event, "minecraft:glowstone_dust", 2, level, x, y, z);
                addDrop(event, "minecraft:feather", 1, level, x, y, z);
                addDrop(event, "lightmanscurrency:coin_iron", 2, level, x, y, z);
            } else if (typePath.contains("phoenix")) {
                addDrop(event, "minecraft:blaze_powder", 2, level, x, y, z);
                addDrop(event, "minecraft:feather", 3, level, x, y, z);
                addDrop(event, "lightmanscurrency:coin_gold", 1, level, x, y, z);
            } else if (typePath.contains("ent")) {
                addDrop(event, "minecraft:oak_log", 4, level, x, y, z);
                addDrop(event, "minecraft:stick", 2, level, x, y, z);
                addDrop(event, "lightmanscurrency:coin_iron", 1, level, x, y, z);
            } else if (typePath.contains("yeti")) {
                addDrop(event, "minecraft:white_wool", 2, level, x, y, z);
                addDrop(event, "minecraft:leather", 2, level, x, y, z);
                addDrop(event, "lightmanscurrency:coin_iron", 3, level, x, y, z);
            } else if (typePath.contains("furnace")) {
                addDrop(event, "minecraft:coal", 4, level, x, y, z);
                addDrop(event, "minecraft:iron_nugget", 6, level, x, y, z);
                addDrop(event, "lightmanscurrency:coin_iron", 3, level, x, y, z);
            } else {
                addDrop(event, "lightmanscurrency:coin_iron", 2, level, x, y, z);
            }
            return;
        }

        // 4. Drop Removal Rule: Remove any other purged mod items from mob drops
        event.getDrops().removeIf(drop -> {
            // Applies to mobs of every other namespace, vanilla ones included. Each dropped stack
            // is looked up by item id and removed when its namespace is purged, while the
            // remaining drops stay as they were.
            ItemStack stack = drop.getItem();
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            String ns = id.getNamespace().toLowerCase();
            return PURGED_NAMESPACES.contains(ns);
        });
    }

    /**
     * Parses the id and looks the item up in the item registry. If the lookup gives null, nothing
     * is added; otherwise one item entity holding count of that item is appended at the given
     * position.
     */
    private static void addDrop(LivingDropsEvent event, String itemId, int count, Level level, double x, double y, double z) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        if (item == null) {
            return;
        }
        event.getDrops().add(new ItemEntity(level, x, y, z, new ItemStack(item, count)));
    }
}
