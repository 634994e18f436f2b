package com.zaldetia.market;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import dev.jalrevan.TestHost;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

class CelestialMarketModTest {

    @Test
    void clientStartRegistersClientPartsAndMenuOpensTheMarketInACapital() {
        Launcher host = TestHost.start("--client");

        assertTrue(host.clientPacks.packs.stream().anyMatch(p -> p.packLocation().toString().equals("jalrevan:player_expressions")));
        assertTrue(Files.exists(Path.of("resourcepacks/FA+Player_Expressions-v1.2.zip")));
        assertTrue(Minecraft.getInstance().guiLayers.containsKey(ResourceLocation.fromNamespaceAndPath("jalrevan", "crew_hud_layer")));
        assertTrue(host.entityRenderers.getRenderers().containsKey(EntityType.END_CRYSTAL));

        host.join("Alice");
        host.handle("tp 0 231 -3500 minecraft:overworld");
        host.handle("/menu");

        assertInstanceOf(CelestialMarketScreen.class, Minecraft.getInstance().screen);
        assertTrue(host.printScreen().stream().anyMatch(l -> l.endsWith("Market & Sanctuary")));
    }
}
