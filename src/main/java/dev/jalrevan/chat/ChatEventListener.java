/*
 * Catches each server chat message, cancels the normal broadcast and passes the raw text to
 * ChatManager, which sends it on the sender's active channel.
 */
package dev.jalrevan.chat;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

public class ChatEventListener {

    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player == null) return;

        // Without this cancel, the message would also go to everyone through the normal broadcast.
        event.setCanceled(true);
        ChatManager.handlePlayerMessage(player, event.getRawText());
    }
}
