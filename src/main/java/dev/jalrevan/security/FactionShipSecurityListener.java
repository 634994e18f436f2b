/*
 * Cancels player-versus-player damage and some block actions between players who share a faction,
 * using faction strings stored in each player's persistent NBT. The damage handler compares the
 * two players' factions directly. The right-click, place and break handlers all defer to
 * isAlliedActionForbidden, which finds the ship sub-level under a position, resolves its owner and
 * faction, and exempts the owner and crew through isPlayerCrewOrCaptain. Right-clicks are checked
 * only for blocks whose registry id matches the container or control keyword lists, and the block
 * handlers skip creative players and client-side levels.
 */
package dev.jalrevan.security;

import dev.jalrevan.fleet.FleetCrewRegistry;
import dev.jalrevan.sanctuary.SanctuaryRegistry;
import dev.jalrevan.ship.ShipInstanceRegistry;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.Collection;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Faction security enforcer.
 * Blocks friendly fire between players of the same faction.
 * Stops same-faction players outside a ship's crew from using its containers and controls,
 * or from placing and breaking blocks on it.
 */
public class FactionShipSecurityListener {

    /**
     * Persistent-data key that holds a player's faction; it is read only through getPlayerFaction,
     * and factions are always compared ignoring case.
     */
    public static final String NBT_FACTION = "faction";

    @SubscribeEvent
    public void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Only damage between two server players is considered; getSource().getEntity() is the
        // entity credited with the attack, so a projectile fired by a player also counts.
        if (!(event.getEntity() instanceof ServerPlayer target)) return;
        
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;
        
        // A player damaging themselves is never blocked.
        if (target.getUUID().equals(attacker.getUUID())) return;
        
        // Because getPlayerFaction returns "blue" when no tag is set, two players without a
        // faction tag count as the same faction and cannot hurt each other; only an explicitly
        // stored empty string gets past the check below.
        String targetFaction = getPlayerFaction(target);
        String attackerFaction = getPlayerFaction(attacker);
        
        // If both have a faction, and they match, block the attack!
        if (!targetFaction.isEmpty() && !attackerFaction.isEmpty() && targetFaction.equalsIgnoreCase(attackerFaction)) {
            // Cancelling drops the whole hit, and the warning goes to the attacker's action bar
            // only (the true flag), not to the target.
            event.setCanceled(true);
            
            // Play warning sound and send colored action bar warning to the shooter
            attacker.playNotifySound(SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.8f, 1.2f);
            attacker.displayClientMessage(Component.literal("§c🛡️ [Allegiance] Friendly fire blocked! You both belong to faction §e" + targetFaction.toUpperCase(Locale.ROOT) + " §c."), true);
        }
    }

    @SubscribeEvent
    public void onPlayerRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Creative players bypass every restriction in this listener's block handlers.
        if (sp.level().isClientSide() || sp.isCreative()) return;
        
        Level level = sp.level();
        BlockPos pos = event.getPos();
        var block = level.getBlockState(pos).getBlock();
        // The id is lowercased before keyword matching, e.g. "minecraft:trapped_chest" matches the
        // "chest" keyword.
        String blockId = BuiltInRegistries.BLOCK.getKey(block).toString().toLowerCase(Locale.ROOT);
        
        boolean isChest = isContainerBlock(blockId);
        boolean isPhysicsControl = isShipControlBlock(blockId);
        
        // Right-clicks on any other block are allowed without the ownership lookup.
        if (!isChest && !isPhysicsControl) return;
        
        if (isAlliedActionForbidden(sp, level, pos)) {
            event.setCanceled(true);
            sp.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 1.0f, 1.0f);
            // A block whose id matches both keyword lists gets the captain message, since the
            // control check is tested first.
            if (isPhysicsControl) {
                sp.displayClientMessage(Component.translatable("poh.shipyard.allegiance_only_the_captain"), true);
            } else {
                sp.displayClientMessage(Component.translatable("poh.shipyard.allegiance_this_chest_belongs"), true);
            }
        }
    }

    /**
     * HIGH priority makes this run before normal-priority listeners, so they see the event already
     * cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onBlockPlace(net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.isCreative()) return;
        if (sp.level().isClientSide()) return;
        
        if (isAlliedActionForbidden(sp, sp.level(), event.getPos())) {
            event.setCanceled(true);
            sp.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 1.0f, 1.0f);
            sp.displayClientMessage(Component.translatable("poh.shipyard.allegiance_cannot_place_blocks"), true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onBlockBreak(net.neoforged.neoforge.event.level.BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer sp)) return;
        if (sp.isCreative()) return;
        if (sp.level().isClientSide()) return;
        
        // Unlike placement, which uses the player's own level, breaking resolves the ship from the
        // event's level.
        if (isAlliedActionForbidden(sp, (Level) event.getLevel(), event.getPos())) {
            event.setCanceled(true);
            sp.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 1.0f, 1.0f);
            sp.displayClientMessage(Component.translatable("poh.shipyard.allegiance_cannot_break_blocks"), true);
        }
    }

    /**
     * Returns true only when all of these hold: the position lies on a ship sub-level, that ship
     * has both a known owner and a faction, the player is neither owner nor crew, and the player's
     * faction equals the ship's. Players of a different faction are never blocked here. Null
     * arguments or a creative player give false.
     */
    public static boolean isAlliedActionForbidden(ServerPlayer sp, Level level, net.minecraft.core.BlockPos pos) {
        if (sp == null || level == null || pos == null) return false;
        if (sp.isCreative()) return false;
        
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        SubLevel subLevel = null;
        if (container != null) {
            try {
                // Shifting right by 4 turns a block coordinate into its chunk coordinate and
                // floors negatives: x = 37 gives chunk 2, x = -1 gives chunk -1.
                int chunkX = pos.getX() >> 4;
                int chunkZ = pos.getZ() >> 4;
                if (container.inBounds(chunkX, chunkZ)) {
                    LevelPlot plot = container.getPlot(chunkX, chunkZ);
                    if (plot != null) {
                        subLevel = plot.getSubLevel();
                    }
                }
            } catch (Exception e) {}
        }
        
        boolean isInsideSubLevel = subLevel != null;
        // A position beyond 100000 on X or Z counts as inside even with no plot, but subLevel
        // stays null, so ownerName stays empty and the method returns false at the owner check.
        if (!isInsideSubLevel && (Math.abs(pos.getX()) > 100000 || Math.abs(pos.getZ()) > 100000)) {
            isInsideSubLevel = true;
        }
        if (!isInsideSubLevel) {
            return false;
        }
        
        String ownerName = "";
        String subLevelFaction = "";
        if (subLevel instanceof ServerSubLevel ssl) {
            String subLevelId = ssl.getUniqueId().toString();
            ShipInstanceRegistry.ShipRecord record = ShipInstanceRegistry.getShip(subLevelId);
            // The registered owner is only a starting value; an online player matched in the loop
            // below replaces it.
            if (record != null && record.ownerName() != null && !record.ownerName().isEmpty()) {
                ownerName = record.ownerName();
            }
            
            if (sp.getServer() != null) {
                for (ServerPlayer onlinePlayer : sp.getServer().getPlayerList().getPlayers()) {
                    CompoundTag pData = onlinePlayer.getPersistentData();
                    boolean hasShip = pData.getBoolean("ship_active");
                    String activeKey = pData.getString("active_ship_sublevel_key");
                    // A player is considered only if ship_active is set or their stored key equals
                    // this sub-level id exactly.
                    if (!hasShip && !subLevelId.equals(activeKey)) continue;
                    // The key matches if either string contains the other, and the first match
                    // wins because of the break, also fixing the ship's faction from that player.
                    if (!activeKey.isEmpty() && (subLevelId.contains(activeKey) || activeKey.contains(subLevelId))) {
                        ownerName = onlinePlayer.getName().getString();
                        subLevelFaction = getPlayerFaction(onlinePlayer);
                        break;
                    }
                }
            }
            
            // When no online player supplied a faction, the owner's island faction from
            // SanctuaryRegistry is used.
            if (subLevelFaction.isEmpty() && !ownerName.isEmpty()) {
                SanctuaryRegistry.IslandData islandData = SanctuaryRegistry.getIslandByOwner(ownerName);
                if (islandData != null && islandData.faction() != null) {
                    subLevelFaction = islandData.faction();
                }
            }
        }
        
        // An unresolved owner or faction means the action is allowed.
        if (ownerName.isEmpty() || subLevelFaction.isEmpty()) {
            return false;
        }
        
        if (isPlayerCrewOrCaptain(sp, ownerName)) {
            return false;
        }
        
        String playerFaction = getPlayerFaction(sp);
        if (!playerFaction.isEmpty() && playerFaction.equalsIgnoreCase(subLevelFaction)) {
            return true;
        }
        
        return false;
    }

    /**
     * Returns the stored faction lowercased and trimmed, e.g. " Red " becomes "red"; a missing key
     * or a read error gives "blue", and a null player gives "".
     */
    public static String getPlayerFaction(Player player) {
        if (player == null) {
            return "";
        }
        try {
            CompoundTag data = player.getPersistentData();
            if (!data.contains(NBT_FACTION)) {
                return "blue"; // Default faction when none is set
            }
            return data.getString(NBT_FACTION).toLowerCase(Locale.ROOT).trim();
        } catch (Exception e) {}
        return "blue";
    }

    public static boolean isPlayerCrewOrCaptain(ServerPlayer sp, String targetOwnerName) {
        // A null argument returns true, which makes isAlliedActionForbidden allow the action.
        if (sp == null || targetOwnerName == null) return true;
        if (sp.getName().getString().equalsIgnoreCase(targetOwnerName)) return true;
        
        // If the player's crew team contains the owner's name, the player counts as crew; the faction
        // nametag teams hold every player of a faction, so they do not count.
        if (sp.getTeam() != null && sp.getTeam().getName().startsWith("crew_")) {
            for (String member : sp.getTeam().getPlayers()) {
                if (member.equalsIgnoreCase(targetOwnerName)) return true;
            }
        }
        
        if (sp.getServer() != null) {
            try {
                // Crew from FleetCrewRegistry is matched by the player's scoreboard name; any
                // Throwable from that lookup counts as not crew.
                Collection<String> crew = FleetCrewRegistry.getAllCrewMembers(targetOwnerName, sp.getServer());
                if (crew.contains(sp.getScoreboardName())) {
                    return true;
                }
            } catch (Throwable t) {
                return false;
            }
        }
        return false;
    }

    /**
     * Plain substring tests on the full namespaced id, so any block whose id contains one of these
     * words, from any namespace, counts as a container.
     */
    public static boolean isContainerBlock(String idStr) {
        return idStr.contains("chest") || idStr.contains("barrel") || idStr.contains("shulker") ||
               idStr.contains("hopper") || idStr.contains("dispenser") || idStr.contains("dropper") ||
               idStr.contains("vault") || idStr.contains("storage") || idStr.contains("toolbox");
    }

    /**
     * Substring tests like the container check, e.g. "minecraft:lever" matches "lever"; any id
     * containing "physics_assembler" also contains "assembler".
     */
    public static boolean isShipControlBlock(String idStr) {
        return idStr.contains("wheel") || idStr.contains("helm") || idStr.contains("seat") ||
               idStr.contains("control") || idStr.contains("lever") || idStr.contains("bearing") ||
               idStr.contains("sail") || idStr.contains("throttle") || idStr.contains("propeller") ||
               idStr.contains("physics_assembler") || idStr.contains("assembler");
    }
}
