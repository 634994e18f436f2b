/*
 * Sorts entity ids into nested hostility tiers, harmless fauna and boss-like ids, and supplies
 * fixed per-zone patrol lists. Every check is a substring test on the full id, so an entry ending
 * in a colon covers a whole namespace and a bare word matches in any namespace. The tier checks
 * nest: isTier2Plus first calls isTier3Plus, which first calls isTier4Apex, so an id in a higher
 * list passes every lower test. isHostile combines the fauna exclusion, the entity's Enemy type
 * and a keyword fallback.
 */
package dev.jalrevan.island;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;

public final class MobZoneRegistry {

    private MobZoneRegistry() {}

    /**
     * Full single-entity ids returned by getDayPatrolPool(2), unlike the prefix-style tier lists.
     */
    public static final List<String> PATROLS_ZONE_2 = List.of(
            "illagerinvasion:marauder", "illagerinvasion:basher", "illagerinvasion:provoker",
            "mowziesmobs:foliaath",
            "born_in_chaos_v1:decaying_zombie", "born_in_chaos_v1:barrel_zombie", "born_in_chaos_v1:dread_hound",
            "luminous_beasts:tree_ent", "luminous_beasts:hermit_king",
            "aether:cockatrice"
    );

    /**
     * Every entry here also appears in TIER_3_PLUS_HOSTILES, so each zone 3 patrol mob tests as
     * tier 3 or higher.
     */
    public static final List<String> PATROLS_ZONE_3 = List.of(
            "illagerinvasion:inquisitor", "illagerinvasion:alchemist", "illagerinvasion:sorcerer",
            "irons_spellbooks:pyromancer", "irons_spellbooks:cryomancer", "irons_spellbooks:cultist",
            "cataclysm:koboleton",
            "mowziesmobs:umvuthana", "mowziesmobs:umvuthana_raptor",
            "born_in_chaos_v1:skeleton_thrasher", "born_in_chaos_v1:bonescaller",
            "luminous_beasts:yeti", "luminous_beasts:vile_gator", "luminous_beasts:witch_doctor"
    );

    /**
     * Returned for zone 4 and for any zone number other than 2 or 3; every entry passes
     * isTier4Apex.
     */
    public static final List<String> PATROLS_ZONE_4 = List.of(
            "mutantmonsters:mutant_zombie", "mutantmonsters:mutant_skeleton", "mutantmonsters:mutant_creeper",
            "cataclysm:ignited_berserker", "cataclysm:kobolediator", "cataclysm:royal_draugr",
            "born_in_chaos_v1:supreme_bonescaller", "born_in_chaos_v1:fallen_chaos_knight",
            "irons_spellbooks:archevoker", "luminous_beasts:piglin_executioner", "luminous_beasts:soul_furnace"
    );

    /**
     * Mixes namespace prefixes, which match every id under them, with exact vanilla ids; it is
     * scanned only after both higher tiers have failed.
     */
    private static final List<String> TIER_2_PLUS_HOSTILES = List.of(
            "born_in_chaos_v1:", "cataclysm:", "illagerinvasion:", "irons_spellbooks:", "mutantmonsters:", "mowziesmobs:", "antarchy:", "luminous_beasts:", "aquamirae:",
            "minecraft:bogged", "minecraft:stray", "minecraft:husk", "minecraft:cave_spider", "minecraft:witch", "minecraft:pillager",
            "minecraft:vindicator", "minecraft:evoker", "minecraft:ravager", "minecraft:wither_skeleton", "minecraft:piglin_brute", "minecraft:warden"
    );

    /**
     * The trailing namespace-only entry makes every id in that namespace tier 3, though the same
     * prefix in TIER_4_APEX already makes them apex.
     */
    private static final List<String> TIER_3_PLUS_HOSTILES = List.of(
            "mowziesmobs:umvuthana", "mowziesmobs:umvuthana_raptor", "mowziesmobs:umvuthana_crane", "mowziesmobs:umvuthana_follower",
            "mowziesmobs:ferrous_wroughtnaut", "mowziesmobs:frostmaw", "mowziesmobs:umvuthi", "mowziesmobs:elokosa_elite", "mowziesmobs:naga",
            "irons_spellbooks:pyromancer", "irons_spellbooks:cryomancer", "irons_spellbooks:archevoker", "irons_spellbooks:citadel_keeper", "irons_spellbooks:necromancer", "irons_spellbooks:cultist", "irons_spellbooks:dead_king",
            "illagerinvasion:inquisitor", "illagerinvasion:alchemist", "illagerinvasion:sorcerer", "illagerinvasion:invoker", "illagerinvasion:necromancer", "illagerinvasion:firecaller",
            "cataclysm:koboleton", "cataclysm:amethyst_crab",
            "born_in_chaos_v1:skeleton_thrasher", "born_in_chaos_v1:skeleton_demoman", "born_in_chaos_v1:phantom_creeper", "born_in_chaos_v1:swarmer", "born_in_chaos_v1:bone_imp",
            "born_in_chaos_v1:bonescaller", "born_in_chaos_v1:krampus", "born_in_chaos_v1:lord_pumpkinhead", "born_in_chaos_v1:sir_the_headless", "born_in_chaos_v1:dire_hound_leader",
            "luminous_beasts:yeti", "luminous_beasts:vile_gator", "luminous_beasts:witch_doctor", "luminous_beasts:crimson_mushlin_king",
            "antarchy:alpha_mantis", "antarchy:emperor_scorpion", "antarchy:hercules_beetle",
            "friendsandfoes:wildfire", "friendsandfoes:iceologer", "friendsandfoes:illusioner",
            "mutantmonsters:"
    );

    /**
     * The vanilla warden is listed here and in the tier 2 list, so it passes all three tier
     * checks.
     */
    private static final List<String> TIER_4_APEX = List.of(
            "mutantmonsters:",
            "cataclysm:ignited_berserker", "cataclysm:ignited_revenant", "cataclysm:kobolediator", "cataclysm:royal_draugr", "cataclysm:deepling_brute", "cataclysm:deepling_priest", "cataclysm:deepling_warlock",
            "cataclysm:the_prowler", "cataclysm:the_harbinger", "cataclysm:wadjet", "cataclysm:coral_golem", "cataclysm:coralssus", "cataclysm:aptrgangr", "cataclysm:ender_golem", "cataclysm:ender_guardian", "cataclysm:netherite_monstrosity",
            "cataclysm:maledictus", "cataclysm:the_leviathan", "cataclysm:ignis",
            "born_in_chaos_v1:supreme_bonescaller", "born_in_chaos_v1:fallen_chaos_knight", "born_in_chaos_v1:lifestealer", "born_in_chaos_v1:nightmare_stalker",
            "irons_spellbooks:archevoker", "irons_spellbooks:citadel_keeper", "irons_spellbooks:dead_king",
            "luminous_beasts:piglin_executioner", "luminous_beasts:soul_furnace", "luminous_beasts:mummy", "luminous_beasts:bone_stalker",
            "antarchy:creeping_horror", "antarchy:toreterror", "antarchy:lurking_terror",
            "minecraft:warden"
    );

    /**
     * Because matching is by substring, the pig entry would also match piglin ids, which is why
     * isCuteFauna rejects those first.
     */
    private static final List<String> CUTE_FAUNA = List.of(
            "envelope:pigeon", "naturalist:",
            "aether:aerbunny", "aether:sheepuff", "aether:flying_cow", "aether:phyg", "aether:moa",
            "friendsandfoes:glare", "friendsandfoes:copper_golem", "friendsandfoes:tuff_golem", "friendsandfoes:moobloom", "friendsandfoes:crab", "friendsandfoes:rascal",
            "antarchy:apple_cow", "antarchy:bed_bug", "luminous_beasts:baby_phoenix", "luminous_beasts:luminous_moth",
            "minecraft:chicken", "minecraft:rabbit", "minecraft:pig", "minecraft:sheep", "minecraft:cow", "minecraft:fox", "minecraft:frog", "minecraft:parrot", "minecraft:bat", "minecraft:allay", "minecraft:cat", "minecraft:armadillo"
    );

    /**
     * Bare names without a namespace, so each matches that word anywhere in an id under any
     * namespace.
     */
    private static final List<String> BOSS_WHITELIST = List.of(
            "kraken", "wildfire", "dead_king", "harbinger", "cloud_shark", "zephyr", "aerwhale",
            "elderheart", "ignis", "netherite_monstrosity", "the_leviathan", "maledictus", "captain_cornelia", "umvuthi"
    );

    /**
     * The piglin test runs before the list scan, so minecraft:piglin_brute is not caught by the
     * minecraft:pig entry and stays out of the fauna set.
     */
    public static boolean isCuteFauna(String id) { if (id.contains("minecraft:piglin")) return false; for (String s : CUTE_FAUNA) if (id.contains(s)) return true; return false; }
    public static boolean isTier4Apex(String id) { for (String s : TIER_4_APEX) if (id.contains(s)) return true; return false; }
    /**
     * Example: minecraft:warden is found in TIER_4_APEX, so this returns true without scanning the
     * tier 3 list.
     */
    public static boolean isTier3Plus(String id) { if (isTier4Apex(id)) return true; for (String s : TIER_3_PLUS_HOSTILES) if (id.contains(s)) return true; return false; }
    /**
     * An id such as minecraft:husk fails both higher tiers and is then matched exactly here.
     */
    public static boolean isTier2Plus(String id) { if (isTier3Plus(id)) return true; for (String s : TIER_2_PLUS_HOSTILES) if (id.contains(s)) return true; return false; }
    public static boolean isBossOrImmune(String id) { for (String s : BOSS_WHITELIST) if (id.contains(s)) return true; return false; }

    /**
     * Step order matters: fauna ids are never hostile, even for an entity implementing Enemy; then
     * any Enemy is hostile; otherwise the id keywords decide.
     */
    public static boolean isHostile(Entity entity, String id) {
        if (isCuteFauna(id)) return false;
        if (entity instanceof Enemy) return true;
        // Non-Enemy entities still count as hostile when the id contains one of these words
        // anywhere. "mutant" and "illager" are not anchored to a namespace; villager ids, which
        // contain "illager", are left out.
        return id.contains("born_in_chaos") || id.contains("cataclysm") || id.contains("mutant") || (id.contains("illager") && !id.contains("villager")) || id.contains("mowziesmobs") || id.contains("irons_spellbooks") || id.contains("luminous_beasts") || id.contains("antarchy") || id.contains("aquamirae");
    }

    /**
     * Zone tiers 2 and 3 pick their own lists; every other value, including 1, 0 or negatives,
     * falls through to the zone 4 list, so a caller never gets null.
     */
    public static List<String> getDayPatrolPool(int zoneTier) {
        return zoneTier == 2 ? PATROLS_ZONE_2 : (zoneTier == 3 ? PATROLS_ZONE_3 : PATROLS_ZONE_4);
    }
}
