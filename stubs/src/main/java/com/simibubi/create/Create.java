// Stand-in for the Create mod itself: registers the Create blocks, items and the glue entity the project names.
package com.simibubi.create;

import com.simibubi.create.content.schematics.SchematicItem;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import java.util.List;

public final class Create {
    public static final String ID = "create";

    /** Ids that are blocks (each with its item). */
    private static final List<String> BLOCKS = List.of(
            "analog_lever", "andesite_casing", "andesite_funnel", "andesite_tunnel", "basin", "blaze_burner",
            "brass_casing", "brass_funnel", "brass_tunnel", "cart_assembler", "chute", "clockwork_bearing", "clutch",
            "cogwheel", "content_observer", "controls", "copper_casing", "crushing_wheel", "cuckoo_clock", "deployer",
            "display_board", "display_link", "elevator_pulley", "encased_chain_drive", "fluid_pipe", "fluid_tank",
            "fluid_valve", "gantry_carriage", "gantry_shaft", "gearbox", "gearshift", "hand_crank", "hose_pulley",
            "item_drain", "item_vault", "large_cogwheel", "large_water_wheel", "linear_chassis", "mechanical_arm",
            "mechanical_bearing", "mechanical_drill", "mechanical_harvester", "mechanical_mixer", "mechanical_piston",
            "mechanical_plough", "mechanical_press", "mechanical_pump", "mechanical_roller", "mechanical_saw",
            "millstone", "nixie_tube", "portable_fluid_interface", "portable_storage_interface", "powered_latch",
            "powered_toggle_latch", "pulse_extender", "pulse_repeater", "radial_chassis", "red_sail", "redstone_contact",
            "rope_pulley", "rotation_speed_controller", "sail_frame", "schematic_table", "schematicannon",
            "sequenced_gearshift", "shaft", "smart_chute", "smart_fluid_pipe", "speedometer", "spout", "steam_engine",
            "steam_whistle", "stockpile_switch", "stressometer", "track", "track_signal", "track_station",
            "water_wheel", "white_sail", "white_seat", "windmill_bearing");

    /** Ids that are items only. */
    private static final List<String> ITEMS = List.of(
            "andesite_alloy", "belt_connector", "brass_ingot", "copper_nugget", "crushed_raw_copper", "crushed_raw_gold",
            "crushed_raw_iron", "crushed_raw_zinc", "electron_tube", "empty_schematic", "goggles", "precision_mechanism",
            "propeller", "raw_zinc", "schematic_and_quill", "super_glue", "wrench", "zinc_ingot");

    private Create() {}

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath(ID, path); }

    /** Host use: called once when the stand-in mod is loaded. */
    public static void bootstrap() {
        // Each id becomes a plain Block with default properties plus a plain BlockItem, and each
        // item id a plain Item, unlike Create, where many of these have their own block and item
        // classes and behaviour.
        for (String path : BLOCKS) {
            BuiltInRegistries.BLOCK.register(id(path), new Block(Block.Properties.of()));
            BuiltInRegistries.ITEM.register(id(path), new BlockItem(new Item.Properties()));
        }
        for (String path : ITEMS) {
            BuiltInRegistries.ITEM.register(id(path), new Item(new Item.Properties()));
        }
        BuiltInRegistries.ITEM.register(id("schematic"), new SchematicItem(new Item.Properties().stacksTo(1)));
        // The glue entity is a plain Entity here, whereas Create's super glue has its own entity
        // class.
        BuiltInRegistries.ENTITY_TYPE.register(id("super_glue"), new EntityType<Entity>(Entity::new));
    }
}
