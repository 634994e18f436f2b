// Stand-in for Minecraft's LocalPlayer: the client's own player; messages shown to it are printed and kept.
package net.minecraft.client.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LocalPlayer extends AbstractClientPlayer {
    /** Every message shown on this client (chat or action bar), as printed. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Printed as "[name] text", or "[name] (action bar) text" for the action bar. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        String line = "[" + getScoreboardName() + "] " + (actionBar ? "(action bar) " : "") + message.getString();
        received.add(line);
        System.out.println(line);
    }

    /** The client plays the sound itself: NeoForge posts PlaySoundEvent first (the sound is not heard here). */
    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        NeoForge.EVENT_BUS.post(new PlaySoundEvent(sound.getLocation().toString()));
    }

    /** Tells the server, then goes back to the own inventory and closes the screen (no server-side events here). */
    @Override
    public void closeContainer() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null) connection.server().closeContainer();
        containerMenu = inventoryMenu;
        Minecraft.getInstance().setScreen(null);
    }

    /** Host use: what the server's update packets tell the client about its player: position, rotation, inventory, experience. */
    public void syncFrom(Player server) {
        setPos(server.getX(), server.getY(), server.getZ());
        setYRot(server.getYRot());
        setXRot(server.getXRot());
        for (int i = 0; i < server.getInventory().getContainerSize(); i++) {
            getInventory().setItem(i, server.getInventory().getItem(i).copy());
        }
        getInventory().selected = server.getInventory().selected;
        experienceLevel = server.experienceLevel;
        totalExperience = server.totalExperience;
        experienceProgress = server.experienceProgress;
    }
}
