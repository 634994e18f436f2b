package dev.jalrevan.progression;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Tech XP of a player: the total lives in NBT "pilot_xp", and "pilot_level" is kept equal to the
 * TechnologyLevelRegistry level of that total, for the readers that only look at the level.
 */
public class TechnologyLevelingEngine {

    /**
     * Adds tech XP and shows the gain with its reason in the action bar. A level gained is
     * announced in chat. Zero or negative amounts change nothing.
     */
    public static void addPlayerTechXP(ServerPlayer player, int amount, String reason) {
        if (player == null || amount <= 0) return;
        CompoundTag data = player.getPersistentData();

        int oldLevel = TechnologyLevelRegistry.getLevelFromXP(data.getInt("pilot_xp"));
        // Adding in long and clamping keeps a huge total from wrapping to a negative value.
        int newXP = (int) Math.min(Integer.MAX_VALUE, (long) data.getInt("pilot_xp") + amount);
        int newLevel = TechnologyLevelRegistry.getLevelFromXP(newXP);
        data.putInt("pilot_xp", newXP);
        data.putInt("pilot_level", newLevel);

        player.displayClientMessage(Component.literal("§b+" + amount + " Tech XP §7(" + reason + ")"), true);
        if (newLevel > oldLevel) {
            player.sendSystemMessage(Component.literal("§6⭐ Level up! §eYou reached tech level " + newLevel + "."));
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            data.putInt("pilot_level", TechnologyLevelRegistry.getLevelFromXP(data.getInt("pilot_xp")));
        }
    }
}
