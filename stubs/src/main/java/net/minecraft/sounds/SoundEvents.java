// Stand-in for Minecraft's SoundEvents: the sounds the mod plays, each a SoundEvent with its id.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private static final ResourceKey<Registry<SoundEvent>> REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("sound_event"));

    public static final SoundEvent ALLAY_ITEM_GIVEN = event("entity.allay.item_given");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = event("block.amethyst_block.chime");
    public static final SoundEvent AMETHYST_BLOCK_HIT = event("block.amethyst_block.hit");
    public static final SoundEvent ANVIL_HIT = event("block.anvil.hit");
    public static final SoundEvent ANVIL_LAND = event("block.anvil.land");
    public static final SoundEvent ANVIL_USE = event("block.anvil.use");
    public static final SoundEvent ARROW_SHOOT = event("entity.arrow.shoot");
    public static final SoundEvent BEACON_ACTIVATE = event("block.beacon.activate");
    public static final SoundEvent BEACON_AMBIENT = event("block.beacon.ambient");
    public static final SoundEvent BEACON_DEACTIVATE = event("block.beacon.deactivate");
    public static final SoundEvent BOOK_PAGE_TURN = event("item.book.page_turn");
    public static final SoundEvent BUNDLE_DROP_CONTENTS = event("item.bundle.drop_contents");
    public static final SoundEvent BUNDLE_INSERT = event("item.bundle.insert");
    public static final SoundEvent CHEST_CLOSE = event("block.chest.close");
    public static final SoundEvent CHEST_LOCKED = event("block.chest.locked");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = event("block.enchantment_table.use");
    public static final SoundEvent ENDER_CHEST_OPEN = event("block.ender_chest.open");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = event("entity.experience_orb.pickup");
    public static final SoundEvent FIRE_EXTINGUISH = event("block.fire.extinguish");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = eventHolder("entity.generic.explode");
    public static final SoundEvent GENERIC_EXTINGUISH_FIRE = event("entity.generic.extinguish_fire");
    public static final SoundEvent GLASS_BREAK = event("block.glass.break");
    public static final SoundEvent ITEM_BREAK = event("entity.item.break");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = event("entity.lightning_bolt.thunder");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BASS = eventHolder("block.note_block.bass");
    public static final SoundEvent PLAYER_LEVELUP = event("entity.player.levelup");
    public static final SoundEvent PLAYER_TELEPORT = event("entity.player.teleport");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = event("block.respawn_anchor.charge");
    public static final SoundEvent SHIELD_BLOCK = event("item.shield.block");
    public static final SoundEvent SHIELD_BREAK = event("item.shield.break");
    public static final SoundEvent TOTEM_USE = event("item.totem.use");
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = eventHolder("ui.button.click");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = event("ui.toast.challenge_complete");
    public static final SoundEvent VILLAGER_NO = event("entity.villager.no");
    public static final SoundEvent WARDEN_SONIC_BOOM = event("entity.warden.sonic_boom");
    public static final Holder.Reference<SoundEvent> WIND_CHARGE_BURST = eventHolder("entity.wind_charge.wind_burst");
    public static final SoundEvent WOOD_BREAK = event("block.wood.break");

    private SoundEvents() {}

    /**
     * Builds the event without registering it; the game's SoundEvents puts each sound in the sound
     * event registry.
     */
    private static SoundEvent event(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }

    /**
     * The holder is made directly and bound to no registry, unlike the game, where it comes from
     * registering the sound.
     */
    private static Holder.Reference<SoundEvent> eventHolder(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        return new Holder.Reference<>(ResourceKey.create(REGISTRY, id), SoundEvent.createVariableRangeEvent(id));
    }
}
