/*
 * Registers a /fly command that flips a permanent-flight flag in the caller's persistent data and
 * applies it to the player's abilities at once. Each state plays its own sound and shows its own
 * translated message. Access goes to permission level 2 or to names in a fixed lowercase set.
 */
package dev.jalrevan.security;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class AdminFlyCommand {

    /**
     * Entries must be lowercase, because the player name is lowercased before lookup.
     */
    private static final Set<String> ALLOWED_USERS = Set.of("skyadmin01", "skyadmin02");

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.literal("fly")
                .requires(stack -> isAuthorized(stack))
                .executes(ctx -> toggleFly(ctx.getSource()))
        );
    }

    /**
     * A non-player source below level 2 is refused.
     */
    private static boolean isAuthorized(CommandSourceStack stack) {
        // OP level 2+ always authorized
        if (stack.hasPermission(2)) return true;
        ServerPlayer p = stack.getPlayer();
        if (p == null) return false;
        String name = p.getName().getString().toLowerCase();
        return ALLOWED_USERS.contains(name);
    }

    /**
     * Returns 0 for non-player sources. The flag lives in the player's persistent data, and this
     * method only writes it.
     */
    private static int toggleFly(CommandSourceStack source) {
        ServerPlayer p = source.getPlayer();
        if (p == null) return 0;

        CompoundTag tag = p.getPersistentData();
        boolean current = tag.getBoolean("admin_perma_fly");
        boolean next = !current;
        tag.putBoolean("admin_perma_fly", next);
        p.getAbilities().mayfly = next;
        // On disable, active flight stops and the fall distance is reset, so turning flight off
        // does not count a fall from before the toggle.
        if (!next) {
            p.getAbilities().flying = false;
            p.resetFallDistance();
        }
        // Sends the changed abilities to the client; without it the client would not see the new
        // mayfly value.
        p.onUpdateAbilities();

        if (next) {
            p.playNotifySound(SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8f, 1.5f);
            p.displayClientMessage(Component.translatable("poh.security.permanent_flight_flight_mode"), false);
        } else {
            p.playNotifySound(SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.8f, 1.0f);
            p.displayClientMessage(Component.translatable("poh.security.permanent_flight_flight_mode_1"), false);
        }
        return 1;
    }
}
