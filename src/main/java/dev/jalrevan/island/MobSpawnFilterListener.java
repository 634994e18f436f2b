/*
 * Decides on the server whether each newly spawned overworld entity may join, by cancelling the
 * join event. The checks run in a fixed order: exemptions return first, fauna is judged before the
 * hostility test, and phantoms and nagas are handled before the general zone 0 and sanctuary ban,
 * so reordering changes which rule wins. After that a zone-specific chain applies. A zone other
 * than 0 through 4 reaches no branch, so hostiles there are let through. The zone comes from
 * TerrestrialZoneSpawner and the mob classes from MobZoneRegistry.
 */
package dev.jalrevan.island;

import dev.jalrevan.sanctuary.SanctuaryRegistry;

import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Overworld spawn filter.
 *
 * Ancient-tech guardian entities (Ancient Remnants, Fragmentum), tagged test
 * mobs and bosses/immune mobs are exempt. Cute fauna is cancelled in zone 3
 * and above. Phantoms are always cancelled; nagas are cancelled in zones 0-1
 * and inside sanctuaries. Other hostiles are cancelled in zone 0 and inside
 * sanctuaries, and elsewhere filtered per zone by tier, time of day, chance
 * and the local hostile count.
 */
public class MobSpawnFilterListener {

    /**
     * Shared by all random cancellation rolls.
     */
    private static final Random RANDOM = new Random();

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        var entity = event.getEntity();
        // Client-side copies are never filtered, only server spawns.
        if (entity == null || entity.level().isClientSide()) return;
        // Entities reloaded with their chunk already exist; only new spawns are filtered.
        if (event.loadedFromDisk()) return;
        if (!(entity.level() instanceof ServerLevel serverLevel)) return;

        // Spawns in other dimensions are never filtered.
        if (serverLevel.dimension() != Level.OVERWORLD) return;

        // The full id is lower-cased with its namespace, e.g. "minecraft:zombie", for the prefix
        // and substring tests below.
        var entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString().toLowerCase();

        boolean keepAncientGuardian = entityId.startsWith("ancient_remnants:") || entityId.startsWith("fragmentum:");
        if (keepAncientGuardian) return;

        // Tagged test mobs survive the spawn filter
        if (entity.getTags().contains("poh_celestial_target") || entity.getTags().contains("poh_test_mobs")) return;

        // This is checked before the zone is resolved, so boss and immune types bypass every zone
        // rule.
        if (MobZoneRegistry.isBossOrImmune(entityId)) return;

        double x = entity.getX();
        double y = entity.getY();
        double z = entity.getZ();
        // The arguments are passed in the order x, z, then y.
        int zone = TerrestrialZoneSpawner.resolveZone(x, z, y);

        // ── CUTE FAUNA: authorized below zone 3 only ────────────────────────
        if (MobZoneRegistry.isCuteFauna(entityId)) {
            // Fauna returns here in every case, so it never reaches the hostile rules.
            if (zone >= 3) event.setCanceled(true);
            return;
        }

        // ── Hostiles only from here on ──────────────────────────────────────
        if (!MobZoneRegistry.isHostile(entity, entityId)) return;

        // This is a substring test, so any id containing "phantom", in any namespace, is cancelled
        // everywhere.
        if (entityId.contains("phantom")) {
            event.setCanceled(true);
            return;
        }

        if (entityId.contains("naga")) {
            // This is the only branch that discards the entity as well as cancelling the event. A
            // naga in zone 2 or higher outside a sanctuary falls through to the general rules.
            if (zone <= 1 || SanctuaryRegistry.isInsideAnySanctuary((int) x, y, (int) z)) {
                event.setCanceled(true);
                entity.discard();
                return;
            }
        }

        if (zone == 0 || SanctuaryRegistry.isInsideAnySanctuary((int) x, y, (int) z)) {
            event.setCanceled(true);
            return;
        }

        // Gives the time within the current day, so a day time of 37000 becomes 13000, which
        // counts as night.
        long time = serverLevel.getDayTime() % 24000L;
        boolean isNight = time >= 13000 && time < 23000;

        // Zone 1 admits hostiles only at night. A mob below tier 2 then passes 30% of the time, a
        // creeper 15% (0.3 × 0.5), and only while fewer than 3 hostiles are nearby.
        if (zone == 1) {
            if (!isNight) {
                event.setCanceled(true);
                return;
            }

            if (MobZoneRegistry.isTier2Plus(entityId)) {
                event.setCanceled(true);
                return;
            }

            if (RANDOM.nextDouble() < 0.70) {
                event.setCanceled(true);
                return;
            }

            if (entityId.contains("creeper") && RANDOM.nextDouble() < 0.50) {
                event.setCanceled(true);
                return;
            }

            int nearby = countHostiles(serverLevel, x, y, z, 35);
            if (nearby >= 3) { event.setCanceled(true); return; }

        } else if (zone == 2) {
            if (MobZoneRegistry.isTier3Plus(entityId)) {
                event.setCanceled(true);
                return;
            }

            // Zone 2 rolls only at night, so daytime spawns skip this 50% cut and face just the
            // tier and crowd checks.
            if (isNight && RANDOM.nextDouble() < 0.50) {
                event.setCanceled(true);
                return;
            }

            int nearby = countHostiles(serverLevel, x, y, z, 35);
            if (nearby >= 5) { event.setCanceled(true); return; }

        } else if (zone == 3) {
            if (MobZoneRegistry.isTier4Apex(entityId)) {
                event.setCanceled(true);
                return;
            }

            // At night 45% pass, and up to 6 existing hostiles nearby still allow a spawn.
            if (isNight && RANDOM.nextDouble() < 0.55) {
                event.setCanceled(true);
                return;
            }

            int nearby = countHostiles(serverLevel, x, y, z, 35);
            if (nearby >= 7) { event.setCanceled(true); return; }
        } else if (zone == 4) {
            // This is an exact id match, so only these three vanilla types are banned in zone 4.
            if (entityId.equals("minecraft:zombie") || entityId.equals("minecraft:skeleton") || entityId.equals("minecraft:spider")) {
                event.setCanceled(true);
                return;
            }

            if (isNight && RANDOM.nextDouble() < 0.65) {
                event.setCanceled(true);
                return;
            }

            // Zone 4 allows the most company: up to 7 existing hostiles nearby still let a spawn
            // through.
            int nearby = countHostiles(serverLevel, x, y, z, 35);
            if (nearby >= 8) {
                event.setCanceled(true);
                return;
            }
        }
    }

    /**
     * Counts living hostiles in a box reaching radiusXZ out on X and Z and 15 blocks up and down,
     * so 35 gives 70 × 30 × 70. An entity counts if it implements Enemy or the registry classes it
     * as hostile. The null first argument means no entity is excluded from the search.
     */
    private static int countHostiles(ServerLevel serverLevel, double x, double y, double z, double radiusXZ) {
        var box = new net.minecraft.world.phys.AABB(
                x - radiusXZ, y - 15, z - radiusXZ,
                x + radiusXZ, y + 15, z + radiusXZ);
        return serverLevel.getEntities((net.minecraft.world.entity.Entity) null, box,
                e -> {
                    var id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().toLowerCase();
                    boolean isHostile = (e instanceof net.minecraft.world.entity.monster.Enemy)
                            || MobZoneRegistry.isHostile(e, id);
                    return isHostile && e.isAlive();
                }).size();
    }
}
