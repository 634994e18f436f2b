package dev.jalrevan.security;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Automatically removes players from their PartyHUD party
 * if they log out or disconnect from the server.
 * If only 1 player remains, they are automatically removed from the party as well.
 */
public class PartyDisconnectCleaner {

    private static final Logger LOGGER = LoggerFactory.getLogger(PartyDisconnectCleaner.class);

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MinecraftServer server = player.getServer();
            if (server == null) return;

            try {
                // Safely load PartyHudServerData class
                Class<?> partyHudClass = Class.forName("everydayxp.partyhud.server.PartyHudServerData");
                Method getVanillaPartyMethod = partyHudClass.getMethod("getVanillaParty", ServerPlayer.class);
                Method removeFromPartyMethod = partyHudClass.getMethod("removeFromParty", ServerPlayer.class);
                Method resolveUuidsMethod = partyHudClass.getMethod("resolveAllMemberUuids", Object.class, MinecraftServer.class);

                // Static methods, so the target is null. The party object is fetched before
                // removal so it can still be queried afterwards.
                Object vanillaParty = getVanillaPartyMethod.invoke(null, player);
                if (vanillaParty != null) {
                    // 1. Remove leaving player from party data
                    removeFromPartyMethod.invoke(null, player);
                    LOGGER.info("[Party] {} disconnected and left their party.", player.getScoreboardName());

                    // 2. Resolve remaining members
                    Object rawMembers = resolveUuidsMethod.invoke(null, vanillaParty, server);
                    if (rawMembers instanceof Collection<?> remainingMembers) {
                        // Only a party left with exactly one member is dissolved. Zero or several
                        // remaining members are left as they are.
                        if (remainingMembers.size() == 1) {
                            // 3. Retrieve the last remaining player UUID
                            Object lastUuidObj = remainingMembers.iterator().next();
                            if (lastUuidObj instanceof UUID lastUuid) {
                                ServerPlayer lastPlayer = server.getPlayerList().getPlayer(lastUuid);
                                // An offline last member is not removed here.
                                if (lastPlayer != null) {
                                    // Remove the last remaining member as well
                                    removeFromPartyMethod.invoke(null, lastPlayer);
                                    lastPlayer.sendSystemMessage(Component.translatable("poh.security.your_party_was_disbanded"));
                                }
                            }
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                // PartyHUD missing at runtime, do nothing safely
            } catch (Exception e) {
                // Any other reflective failure, including an exception thrown inside PartyHUD, is
                // logged and logout continues.
                LOGGER.warn("[Party] Error during logout party cleanup: {}", e.getMessage());
            }
        }
    }
}
