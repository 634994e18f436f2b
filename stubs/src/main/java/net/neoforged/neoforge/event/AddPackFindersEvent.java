// Stand-in for NeoForge's AddPackFindersEvent: collects the built-in packs a mod adds for one pack type.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;

public class AddPackFindersEvent extends Event {
    public record BuiltInPack(ResourceLocation packLocation, PackType packType, Component packName, PackSource packSource,
                              boolean alwaysActive, Pack.Position packPosition) {}

    private final PackType packType;
    // Host reads the packs the mod added.
    public final List<BuiltInPack> packs = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) { this.packType = packType; }

    public PackType getPackType() { return packType; }

    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packName, PackSource packSource,
                               boolean alwaysActive, Pack.Position packPosition) {
        // The pack is a folder of the mod's resources holding a pack.mcmeta.
        String folder = packType == PackType.CLIENT_RESOURCES ? "assets/" : "data/";
        String meta = folder + packLocation.getNamespace() + "/" + packLocation.getPath() + "/pack.mcmeta";
        if (AddPackFindersEvent.class.getClassLoader().getResource(meta) == null) {
            throw new IllegalStateException("No pack at " + meta);
        }
        packs.add(new BuiltInPack(packLocation, packType, packName, packSource, alwaysActive, packPosition));
    }
}
