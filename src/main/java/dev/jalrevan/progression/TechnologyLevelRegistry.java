/*
 * Maps lowercase item IDs of the form namespace:path to a required technology level and a display
 * name, and converts between total XP and level on a power curve. The map is filled once, in the
 * static initializer, through reg. getRequirement tries an exact key first and otherwise hands the
 * key and the whole map to TechnologyColorMatcher. getAll gives the same map back as a read-only
 * view. getLevelFromXP finds a level by scanning upward with getXPForLevel and stops at 50, above
 * the highest level registered here (48), so every entry can be reached under that cap.
 */
package dev.jalrevan.progression;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TechnologyLevelRegistry {

    /**
     * One immutable value per key: the minimum level and the name shown in tooltips. Each lookup
     * of the same key returns the same instance.
     */
    public record TechInfo(int level, String name) {}
    
    /**
     * Keys are stored lowercased by reg and written only during class initialization. The static
     * block therefore finishes before any public method can run, and the map does not change
     * afterwards; getAll exposes it only through an unmodifiable view.
     */
    private static final Map<String, TechInfo> REGISTRY = new HashMap<>();

    static {
        // --- Create Mod ---
        // --- Rotation et Mécanique de base ---
        reg("create:shaft", 1, "Drive Shaft");
        reg("create:cogwheel", 1, "Small Cogwheel");
        reg("create:large_cogwheel", 1, "Large Cogwheel");

        // --- Water & Windmills Entrées ---
        reg("create:water_wheel", 1, "Water Wheel");
        reg("create:large_water_wheel", 1, "Large Water Wheel");
        reg("create:windmill_bearing", 1, "Windmill Bearing");
        reg("create:hand_crank", 1, "Hand Crank");

        // --- Transmission de base ---
        reg("create:clutch", 2, "Clutch");
        reg("create:gearshift", 2, "Gearshift");
        // Each key carries its own level, whatever block it is listed in. Blocks and their order
        // are for reading only: the HashMap keeps no order and lookup sees only the key string.
        reg("create:encased_chain_drive", 1, "Encased Chain Drive");
        reg("create:mechanical_bearing", 2, "Mechanical Bearing");

        // --- Structures & Voiles ---
        reg("create:linear_chassis", 3, "Linear Chassis");
        reg("create:radial_chassis", 3, "Radial Chassis");
        reg("create:white_sail", 3, "Sail");
        reg("create:sail_frame", 3, "Sail Frame");
        reg("create:white_seat", 3, "Pilot Seat");

        // --- Pistons et Transport Vertical ---
        reg("create:rope_pulley", 4, "Rope Pulley");
        reg("create:mechanical_piston", 4, "Mechanical Piston");
        reg("create:gantry_carriage", 5, "Gantry Carriage");
        reg("create:gantry_shaft", 5, "Gantry Shaft");
        reg("create:andesite_casing", 5, "Andesite Casing");
        reg("create:analog_lever", 5, "Analog Lever");

        // --- Machines de Transformation (Presse, Scie, Foreuse) ---
        reg("create:mechanical_press", 6, "Mechanical Press");
        reg("create:mechanical_saw", 6, "Mechanical Saw");

        reg("create:mechanical_drill", 7, "Mechanical Drill");
        reg("create:mechanical_harvester", 7, "Mechanical Harvester");
        reg("create:mechanical_plough", 8, "Mechanical Plough");
        reg("create:mechanical_roller", 8, "Mechanical Roller");

        reg("create:millstone", 8, "Millstone");

        // --- Instruments & Transport de base ---
        reg("create:cuckoo_clock", 9, "Cuckoo Clock");
        reg("create:speedometer", 9, "Speedometer");
        reg("create:stressometer", 9, "Stressometer");
        reg("create:chute", 10, "Chute");
        reg("create:andesite_funnel", 10, "Andesite Funnel");
        reg("create:andesite_tunnel", 10, "Andesite Tunnel");

        // --- Fluides (Entrées) ---
        reg("create:fluid_pipe", 11, "Fluid Pipe");
        reg("create:fluid_tank", 11, "Fluid Tank");
        reg("create:mechanical_pump", 12, "Mechanical Pump");
        reg("create:fluid_valve", 12, "Fluid Valve");
        reg("create:spout", 13, "Spout");
        reg("create:item_drain", 13, "Item Drain");

        // Cuivre
        reg("create:copper_casing", 13, "Copper Casing");
        reg("create:smart_fluid_pipe", 14, "Smart Fluid Pipe");
        reg("create:blaze_burner", 14, "Blaze Burner");

        // Mixage
        reg("create:mechanical_mixer", 15, "Mechanical Mixer");
        reg("create:basin", 15, "Basin");

        // --- Brass & Logique ---
        reg("create:brass_casing", 16, "Brass Casing");
        reg("create:brass_funnel", 16, "Brass Funnel");
        reg("create:brass_tunnel", 16, "Brass Tunnel");
        reg("create:smart_chute", 16, "Smart Chute");
        reg("create:content_observer", 17, "Content Observer");
        reg("create:stockpile_switch", 17, "Stockpile Switch");

        // Écrans & Logique Redstone
        reg("create:display_link", 18, "Display Link");
        reg("create:display_board", 18, "Display Board");
        reg("create:nixie_tube", 19, "Nixie Tube");
        reg("create:redstone_contact", 19, "Redstone Contact");
        reg("create:pulse_repeater", 19, "Pulse Repeater");
        reg("create:pulse_extender", 19, "Pulse Extender");
        reg("create:powered_toggle_latch", 19, "Powered Toggle Latch");
        reg("create:powered_latch", 19, "Powered Latch");

        // Contrôle de vitesse avancé
        reg("create:sequenced_gearshift", 20, "Sequenced Gearshift");
        reg("create:rotation_speed_controller", 20, "Rotation Speed Controller");

        // Logistique avancée
        reg("create:deployer", 21, "Deployer");
        reg("create:portable_storage_interface", 21, "Portable Storage Interface");
        reg("create:portable_fluid_interface", 21, "Portable Fluid Interface");

        // Fluides & Stockage avancé
        reg("create:hose_pulley", 22, "Hose Pulley");
        reg("create:item_vault", 23, "Item Vault");

        // Automatisation
        reg("create:mechanical_arm", 24, "Mechanical Arm");

        // Trains - Entrées Grande Ligne
        reg("create:track", 25, "Train Track");
        reg("create:track_station", 25, "Train Station");
        reg("create:controls", 25, "Train Controls");
        reg("create:track_signal", 25, "Train Signal");
        reg("create:steam_engine", 26, "Steam Engine");
        reg("create:steam_whistle", 26, "Steam Whistle");

        // Composants Spéciaux
        reg("create:crushing_wheel", 30, "Crushing Wheel");
        // Level 35 is one of the deepest Create entries; under getXPForLevel it takes 35 × 35^2.8
        // ≈ 737,000 total XP, against about 287,000 for the level-25 train entries above.
        reg("create:elevator_pulley", 35, "Elevator Pulley");
        // --- Aeronautics ---
        reg("aeronautics:white_envelope", 1, "Airship Envelope");
        // Levels form one scale shared by every namespace, so an aeronautics item at level 1
        // unlocks at the same moment as create:shaft.
        reg("aeronautics:white_envelope_encased_shaft", 1, "Envelope Encased Shaft");

        // Navigation & Bureautique
        reg("aeronautics:aviators_goggles", 2, "Aviator Goggles");

        // Entrées
        reg("aeronautics:wooden_propeller", 1, "Wooden Propeller");
        // This key is in the simulated namespace although it is listed among aeronautics entries;
        // only the key string decides the match.
        reg("simulated:honey_glue", 5, "Honey Glue");

        // Machines de Combustion
        reg("aeronautics:adjustable_burner", 1, "Adjustable Burner");

        // Propulsion Steam
        reg("aeronautics:steam_vent", 11, "Steam Vent");
        reg("aeronautics:propeller_bearing", 14, "Propeller Bearing");

        // Propulsion Andésite
        reg("aeronautics:andesite_propeller", 15, "Andesite Propeller");

        // Combat de base & Utilitaires
        reg("aeronautics:mounted_potato_cannon", 17, "Mounted Potato Cannon");
        reg("aeronautics:gyroscopic_propeller_bearing", 22, "Gyroscopic Propeller Bearing");
        reg("aeronautics:smart_propeller", 25, "Smart Propeller");

        // Matériaux de Hautes Altitudes
        reg("aeronautics:levitite", 30, "Levitite Crystal");
        reg("aeronautics:levitite_blend_bucket", 30, "Levitite Blend Bucket");

        // Ultimate Levitation
        reg("aeronautics:pearlescent_levitite", 35, "Pearlescent Levitite");

        // --- Simulated (Structure & Utilitaires) ---
        reg("simulated:white_handle", 1, "Control Handle");
        reg("simulated:white_nameplate", 1, "Ship Nameplate");
        reg("simulated:white_symmetric_sail", 3, "Symmetric Sail");
        reg("simulated:steering_wheel", 4, "Steering Wheel");
        reg("simulated:throttle_lever", 1, "Throttle Lever");
        reg("simulated:white_portable_engine", 5, "Portable Engine");
        reg("simulated:engine_assembly", 5, "Engine Assembly");
        reg("simulated:spring", 6, "Spring");
        reg("simulated:torsion_spring", 7, "Torsion Spring");
        reg("simulated:rope_connector", 7, "Rope Connector");
        reg("simulated:rope_coupling", 8, "Rope Coupling");
        reg("simulated:rope_winch", 9, "Rope Winch");

        // Sondes
        reg("simulated:altitude_sensor", 10, "Altitude Sensor");
        reg("simulated:velocity_sensor", 11, "Velocity Sensor");
        reg("simulated:optical_sensor", 12, "Optical Sensor");
        reg("simulated:laser_pointer", 13, "Laser Pointer");
        reg("simulated:laser_sensor", 13, "Laser Sensor");

        // Transmission
        reg("simulated:directional_gearshift", 14, "Directional Gearshift");
        reg("simulated:analog_transmission", 15, "Analog Transmission");
        reg("simulated:docking_connector", 16, "Docking Connector");
        reg("simulated:swivel_bearing", 5, "Swivel Bearing");

        // Logistique & Logique avancée
        reg("simulated:physics_assembler", 17, "Physics Assembler");
        reg("simulated:directional_linked_receiver", 18, "Directional Linked Receiver");
        reg("simulated:modulating_linked_receiver", 18, "Modulating Linked Receiver");
        reg("simulated:linked_typewriter", 19, "Linked Typewriter");

        // Utilitaires avancés & Stabilisation
        reg("simulated:auger_cog", 20, "Auger Cog");
        reg("simulated:auger_shaft", 20, "Auger Shaft");
        reg("simulated:gimbal_sensor", 22, "Gimbal Sensor");
        reg("simulated:gyroscopic_mechanism", 24, "Gyroscopic Mechanism");
        reg("simulated:navigation_table", 25, "Navigation Table");
        reg("simulated:plunger_launcher", 26, "Plunger Launcher");

        // Automatisation et Magnétisme Redstone
        reg("simulated:redstone_accumulator", 28, "Redstone Accumulator");
        reg("simulated:redstone_inductor", 29, "Redstone Inductor");
        reg("simulated:redstone_magnet", 30, "Redstone Magnet");

        // Bonus
        reg("simulated:contraption_diagram", 32, "Contraption Diagram");
        // --- Off Road ---
        reg("offroad:wheel_mount", 6, "Wheel Mount");
        reg("offroad:small_tire", 7, "Small Tire");
        reg("offroad:tire", 9, "Tire");
        reg("offroad:large_tire", 14, "Large Tire");

        // --- Boréhead Bearing ---
        reg("offroad:borehead_bearing", 18, "Borehead Bearing");

        // --- Rockcutting Wheel ---
        reg("offroad:rockcutting_wheel", 24, "Rockcutting Wheel");

        // --- Monstrous Tire ---
        reg("offroad:monstrous_tire", 28, "Monstrous Tire");
        // --- Cannons (Big Cannons) ---
        // --- Log Cannon Components (Entry) ---
        reg("createbigcannons:log_cannon_chamber", 5, "Log Cannon Chamber");
        // The cannon line starts at level 5, which getXPForLevel puts at 35 × 5^2.8 ≈ 3,170 total
        // XP.
        reg("createbigcannons:log_cannon_end", 5, "Log Cannon End");
        reg("createbigcannons:ram_rod", 5, "Ramrod");
        reg("createbigcannons:worm", 5, "Worm");
        reg("createbigcannons:cannon_crafting_wand", 5, "Cannon Crafting Wand");

        // --- Ammunition ---
        reg("createbigcannons:powder_charge", 5, "Powder Charge");
        reg("createbigcannons:empty_powder_charge", 5, "Empty Powder Charge");
        reg("createbigcannons:shot_balls", 5, "Shot Balls");
        reg("createbigcannons:solid_shot", 6, "Solid Shot");

        // --- Mobility ---
        reg("createbigcannons:cannon_carriage", 8, "Cannon Carriage");
        reg("createbigcannons:pair_of_cannon_wheels", 8, "Pair of Cannon Wheels");

        // --- Cast Iron Components (Advanced) ---
        reg("createbigcannons:casting_sand", 12, "Casting Sand");
        reg("createbigcannons:autocannon_barrel_cast_mould", 12, "Autocannon Barrel Cast Mould");
        reg("createbigcannons:very_small_cast_mould", 12, "Very Small Cast Mould");
        reg("createbigcannons:small_cast_mould", 12, "Small Cast Mould");
        reg("createbigcannons:medium_cast_mould", 12, "Medium Cast Mould");
        reg("createbigcannons:large_cast_mould", 12, "Large Cast Mould");
        reg("createbigcannons:very_large_cast_mould", 12, "Very Large Cast Mould");
        reg("createbigcannons:cannon_end_cast_mould", 12, "Cannon End Cast Mould");
        reg("createbigcannons:sliding_breech_cast_mould", 12, "Sliding Breech Cast Mould");
        reg("createbigcannons:screw_breech_cast_mould", 12, "Screw Breech Cast Mould");

        // --- Cast Iron Machines ---
        reg("createbigcannons:cannon_drill", 13, "Cannon Drill");
        reg("createbigcannons:cannon_builder", 13, "Cannon Builder");

        // --- Wrought Iron Components ---
        reg("createbigcannons:wrought_iron_cannon_chamber", 14, "Wrought Iron Cannon Chamber");
        reg("createbigcannons:wrought_iron_cannon_end", 14, "Wrought Iron Cannon End");
        reg("createbigcannons:wrought_iron_drop_mortar_end", 14, "Wrought Iron Drop Mortar End");

        // --- Cast Iron Components ---
        reg("createbigcannons:cast_iron_cannon_chamber", 15, "Cast Iron Cannon Chamber");
        reg("createbigcannons:cast_iron_cannon_barrel", 15, "Cast Iron Cannon Barrel");
        reg("createbigcannons:cast_iron_cannon_end", 15, "Cast Iron Cannon End");
        reg("createbigcannons:cast_iron_sliding_breech", 16, "Cast Iron Sliding Breech");
        reg("createbigcannons:cast_iron_sliding_breechblock", 16, "Cast Iron Sliding Breechblock");

        // --- Cannon Mounts ---
        reg("createbigcannons:cannon_mount", 18, "Cannon Mount");
        reg("createbigcannons:cannon_mount_extension", 18, "Cannon Mount Extension");
        reg("createbigcannons:fixed_cannon_mount", 18, "Fixed Cannon Mount");
        // The display name, including its non-ASCII suffix, is copied verbatim into the tooltip
        // line by TechnologyTooltipListener.
        reg("createbigcannons:yaw_controller", 18, "Yaw Controller (360°)");

        // --- Fuzes & Shells ---
        reg("createbigcannons:impact_fuze", 20, "Impact Fuze");
        reg("createbigcannons:delayed_impact_fuze", 20, "Delayed Impact Fuze");
        reg("createbigcannons:timed_fuze", 20, "Timed Fuze");
        reg("createbigcannons:he_shell", 20, "HE Shell");
        reg("createbigcannons:shrapnel_shell", 20, "Shrapnel Shell");
        reg("createbigcannons:smoke_shell", 20, "Smoke Shell");
        reg("createbigcannons:fluid_shell", 21, "Fluid Shell");

        // --- Bronze Components ---
        reg("createbigcannons:bronze_cannon_chamber", 22, "Bronze Cannon Chamber");
        reg("createbigcannons:bronze_cannon_barrel", 22, "Bronze Cannon Barrel");
        reg("createbigcannons:bronze_sliding_breech", 23, "Bronze Sliding Breech");
        reg("createbigcannons:cast_iron_autocannon_breech", 25, "Cast Iron Autocannon Breech");
        reg("createbigcannons:cast_iron_autocannon_barrel", 25, "Cast Iron Autocannon Barrel");
        reg("createbigcannons:cast_iron_autocannon_recoil_spring", 25, "Cast Iron Recoil Spring");
        reg("createbigcannons:cast_iron_autocannon_breech_extractor", 25, "Cast Iron Breech Extractor");

        // --- Bronze & Autocannons ---
        reg("createbigcannons:bronze_autocannon_breech", 28, "Bronze Autocannon Breech");
        reg("createbigcannons:bronze_autocannon_barrel", 28, "Bronze Autocannon Barrel");
        reg("createbigcannons:bronze_autocannon_recoil_spring", 28, "Bronze Autocannon Recoil Spring");
        reg("createbigcannons:bronze_autocannon_breech_extractor", 28, "Bronze Autocannon Breech Extractor");
        reg("createbigcannons:empty_autocannon_cartridge", 28, "Empty Autocannon Cartridge");
        reg("createbigcannons:filled_autocannon_cartridge", 28, "Filled Autocannon Cartridge");

        // --- Autocannon Rounds ---
        reg("createbigcannons:machine_gun_round", 29, "Machine Gun Round");
        reg("createbigcannons:flak_autocannon_round", 30, "Flak Autocannon Round");
        reg("createbigcannons:proximity_fuze", 30, "Proximity Fuze");
        reg("createbigcannons:inertia_fuze", 30, "Inertia Fuze");
        reg("createbigcannons:delayed_inertia_fuze", 30, "Delayed Inertia Fuze");

        // --- Mortar ---
        reg("createbigcannons:mortar_stone", 31, "Mortar Stone");
        reg("createbigcannons:drop_mortar_shell", 31, "Drop Mortar Shell");

        // --- Steel Components ---
        reg("createbigcannons:steel_cannon_chamber", 34, "Steel Cannon Chamber");
        reg("createbigcannons:steel_cannon_barrel", 34, "Steel Cannon Barrel");
        reg("createbigcannons:thick_steel_cannon_chamber", 35, "Thick Steel Cannon Chamber");
        reg("createbigcannons:built_up_steel_cannon_chamber", 35, "Built-Up Steel Cannon Chamber");
        reg("createbigcannons:built_up_steel_cannon_barrel", 35, "Built-Up Steel Cannon Barrel");
        reg("createbigcannons:very_small_steel_cannon_layer", 35, "Very Small Steel Cannon Layer");
        reg("createbigcannons:small_steel_cannon_layer", 35, "Small Steel Cannon Layer");
        reg("createbigcannons:medium_steel_cannon_layer", 35, "Medium Steel Cannon Layer");
        reg("createbigcannons:large_steel_cannon_layer", 35, "Large Steel Cannon Layer");
        reg("createbigcannons:very_large_steel_cannon_layer", 35, "Very Large Steel Cannon Layer");

        // --- Steel Breech Mechanisms ---
        reg("createbigcannons:steel_screw_breech", 36, "Steel Screw Breech");
        reg("createbigcannons:steel_screw_lock", 36, "Steel Screw Lock");
        reg("createbigcannons:steel_sliding_breech", 36, "Steel Sliding Breech");
        reg("createbigcannons:steel_sliding_breechblock", 36, "Steel Sliding Breechblock");
        reg("createbigcannons:steel_quickfiring_breech", 37, "Steel Quickfiring Breech");
        reg("createbigcannons:quickfiring_mechanism", 37, "Quickfiring Mechanism");
        reg("createbigcannons:steel_autocannon_breech", 38, "Steel Autocannon Breech");
        reg("createbigcannons:steel_autocannon_barrel", 38, "Steel Autocannon Barrel");
        reg("createbigcannons:steel_autocannon_recoil_spring", 38, "Steel Autocannon Recoil Spring");
        reg("createbigcannons:steel_autocannon_breech_extractor", 38, "Steel Autocannon Breech Extractor");

        // --- Steel Machines ---
        reg("createbigcannons:cannon_loader", 40, "Cannon Loader");
        reg("createbigcannons:recoil_spring", 40, "Recoil Spring");
        reg("createbigcannons:cannon_welder", 40, "Cannon Welder");

        // --- Propellants (Guncotton line) ---
        reg("createbigcannons:nitropowder", 41, "Nitropowder");
        reg("createbigcannons:congealed_nitro", 41, "Congealed Nitro");
        reg("createbigcannons:hardened_nitro", 41, "Hardened Nitro");
        reg("createbigcannons:guncotton", 41, "Guncotton");
        reg("createbigcannons:packed_guncotton", 41, "Packed Guncotton");

        // --- Steel Ammunition & Tips ---
        reg("createbigcannons:wired_fuze", 42, "Wired Fuze");
        reg("createbigcannons:tracer_tip", 42, "Tracer Tip");
        reg("createbigcannons:gas_mask", 42, "Gas Mask");

        // --- Nethersteel Components ---
        reg("createbigcannons:nethersteel_cannon_chamber", 45, "Nethersteel Cannon Chamber");
        // Level 45 needs about 1.49 million total XP, and the level 48 entries at the end need
        // about 1.78 million, the highest requirement in this table.
        reg("createbigcannons:nethersteel_cannon_barrel", 45, "Nethersteel Cannon Barrel");
        reg("createbigcannons:thick_nethersteel_cannon_chamber", 46, "Thick Nethersteel Cannon Chamber");
        reg("createbigcannons:built_up_nethersteel_cannon_chamber", 46, "Built-Up Nethersteel Cannon Chamber");
        reg("createbigcannons:very_small_nethersteel_cannon_layer", 47, "Very Small Nethersteel Cannon Layer");
        reg("createbigcannons:small_nethersteel_cannon_layer", 47, "Small Nethersteel Cannon Layer");
        reg("createbigcannons:medium_nethersteel_cannon_layer", 47, "Medium Nethersteel Cannon Layer");
        reg("createbigcannons:large_nethersteel_cannon_layer", 47, "Large Nethersteel Cannon Layer");
        reg("createbigcannons:very_large_nethersteel_cannon_layer", 47, "Very Large Nethersteel Cannon Layer");

        // --- Nethersteel Breech Mechanisms ---
        reg("createbigcannons:nethersteel_screw_breech", 48, "Nethersteel Screw Breech");
        reg("createbigcannons:nethersteel_screw_lock", 48, "Nethersteel Screw Lock");

    }

    /**
     * Lowercases the key so that stored keys match the lowercased IDs built in getRequirement. If
     * a key is registered twice, HashMap.put makes the later call replace the earlier entry
     * without any warning. The display name is stored as given.
     */
    private static void reg(String key, int level, String displayName) {
        REGISTRY.put(key.toLowerCase(), new TechInfo(level, displayName));
    }

    /** Cherche d'abord une correspondance exacte, puis un match colorimétrique. */
    public static TechInfo getRequirement(String id) {
        // A null ID returns null before any lowercasing, the same result a caller gets for an
        // unknown item that the fallback also does not match.
        if (id == null) return null;
        // IDs are folded to lower case before lookup. This matches how reg stored them, so an ID
        // that differs only in case still finds its entry.
        String key = id.toLowerCase();
        TechInfo exact = REGISTRY.get(key);
        // An exact hit wins. The fallback runs only on a miss and receives the already lowercased
        // key and the full live map. Whatever it returns, null included, goes back to the caller
        // unchanged.
        return exact != null ? exact : TechnologyColorMatcher.match(key, REGISTRY);
    }

    /**
     * Returns a view rather than a copy. Callers cannot put or remove entries through it, but they
     * always see the registry's current contents, which are fixed after class initialization.
     */
    public static Map<String, TechInfo> getAll() {
        return Collections.unmodifiableMap(REGISTRY);
    }

    /**
     * Calcule l'XP total requis pour atteindre un niveau donné.
     * Courbe en puissance : 35 * niveau^2.8.
     * Lvl 1: 0 XP
     * Lvl 10: ~22,000 XP
     * Lvl 30: ~479,000 XP
     * Lvl 50: ~2,000,000 XP
     */
    public static int getXPForLevel(int level) {
        // Level 1 and every value below it, zero and negatives included, cost nothing. This is
        // what lets getLevelFromXP start at level 1 with any non-negative XP.
        if (level <= 1) return 0;
        // The threshold is the total XP for reaching the level, not the step from the previous
        // level. Level 2 is floor(35 × 6.964) = 243, level 3 is 758, and level 10 is floor(35 ×
        // 630.96) = 22,083. Java's double-to-int cast saturates, so levels beyond roughly 600 all
        // return Integer.MAX_VALUE. getLevelFromXP never asks for more than level 50, about 2.0
        // million.
        return (int) Math.floor(35.0 * Math.pow(level, 2.8));
    }

    /**
     * Calcule le niveau actuel en fonction de l'XP total (max level 50).
     */
    public static int getLevelFromXP(int xp) {
        // Zero or negative XP is treated as level 1 without entering the loop.
        if (xp <= 0) return 1;
        int level = 1;
        // Linear scan: climb one level at a time while the XP reaches the next level's threshold,
        // at most 49 steps. With 243 XP, level 2 (243) is reached but level 3 (758) is not, so the
        // result is 2; 242 XP stays at 1. The level < 50 guard caps the result even for
        // Integer.MAX_VALUE.
        while (level < 50 && xp >= getXPForLevel(level + 1)) {
            level++;
        }
        // The result is always between 1 and 50.
        return level;
    }
}
