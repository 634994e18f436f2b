/*
 * Builds and draws the dock navigation panel with two columns of buttons. The left column passes
 * the docks callback to the data service's teleport, recall and scuttle calls. The right column
 * opens the vault or shipyard through the supplied callbacks, or sends the capital teleport
 * command. init must run before the buttons exist; setVisible only toggles them, and render draws
 * the cards and text the buttons sit over.
 */
package com.zaldetia.market;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Dock Navigation Station: centralizes fleet control, Teleportation, Vault, and Shipyard shortcuts.
 */
public class MarketNavigationView {

    /**
     * All six fields stay null until init runs.
     */
    public Button btnTeleport;
    public Button btnRecall;
    public Button btnScuttle;
    public Button btnToVault;
    public Button btnToShipyard;
    public Button btnCapital;

    /**
     * Button positions are offsets from the given origin. The left column is at x + 24 and the
     * right column at x + 256, each with rows at y + 80, 110 and 140, and every button is 210 by
     * 20. Calling init again replaces the buttons with new objects.
     */
    public void init(int xOffset, int yOffset, Runnable onDocks, Runnable onVault, Runnable onShipyard) {
        btnTeleport = Button.builder(Component.literal("⛵ Teleport to Deck"), btn ->
                MarketDataService.INSTANCE.dockTeleport(onDocks))
                .bounds(xOffset + 24, yOffset + 80, 210, 20).build();

        btnRecall = Button.builder(Component.literal("⚓ Recall Ship to Dock"), btn ->
                MarketDataService.INSTANCE.dockRecall(onDocks))
                .bounds(xOffset + 24, yOffset + 110, 210, 20).build();

        btnScuttle = Button.builder(Component.literal("💥 Scuttle / Delete Airship"), btn ->
                MarketDataService.INSTANCE.dockScuttle(onDocks))
                .bounds(xOffset + 24, yOffset + 140, 210, 20).build();

        btnToVault = Button.builder(Component.literal("📦 Open Island Vault"), btn -> {
            // A null callback makes the button do nothing when clicked.
            if (onVault != null) onVault.run();
        })
                .bounds(xOffset + 256, yOffset + 80, 210, 20).build();

        btnToShipyard = Button.builder(Component.literal("⚓ Open Shipyard"), btn -> {
            if (onShipyard != null) onShipyard.run();
        })
                .bounds(xOffset + 256, yOffset + 110, 210, 20).build();

        btnCapital = Button.builder(Component.literal("🏛️ Teleport to Capital"), btn ->
                MarketDataService.INSTANCE.sendCommand("tpcapital"))
                .bounds(xOffset + 256, yOffset + 140, 210, 20).build();
    }

    /**
     * The null checks let this run safely before init.
     */
    public void setVisible(boolean visible) {
        if (btnTeleport != null) btnTeleport.visible = visible;
        if (btnRecall != null) btnRecall.visible = visible;
        if (btnScuttle != null) btnScuttle.visible = visible;
        if (btnToVault != null) btnToVault.visible = visible;
        if (btnToShipyard != null) btnToShipyard.visible = visible;
        if (btnCapital != null) btnCapital.visible = visible;
    }

    /**
     * The two cards span x + 18 to x + 240 and x + 250 to x + 472. These ranges hold the 210-wide
     * button columns at + 24 and + 256 when localX matches the xOffset given to init.
     */
    public void render(GuiGraphics graphics, Font font, int localX, int localY, int guiWidth, int guiHeight) {
        graphics.drawString(font, "🔭 Dock Navigation Station — Fleet & Airships", localX + 20, localY + 34, 0xFF404040, false);

        // Cards
        MarketGuiHelper.drawCard(graphics, localX + 18, localY + 46, 222, 126, false);
        graphics.drawString(font, "⚓ Airship Controls", localX + 26, localY + 54, 0xFF404040, false);
        graphics.drawString(font, "Manage your active deployed airship.", localX + 26, localY + 66, 0xFF555555, false);

        MarketGuiHelper.drawCard(graphics, localX + 250, localY + 46, 222, 126, false);
        graphics.drawString(font, "🏝️ Island Stations & Fleet", localX + 258, localY + 54, 0xFF404040, false);
        graphics.drawString(font, "Access your sanctuary harbor facilities.", localX + 258, localY + 66, 0xFF555555, false);

        // Quick Help Cheat Sheet
        MarketGuiHelper.drawHorizontalDivider(graphics, localX + 18, localX + 472, localY + 180);
        graphics.drawString(font, "💡 Captain's Tip:", localX + 20, localY + 188, 0xFF7A5800, false);
        graphics.drawString(font, "• Scuttling physically deletes the airship and frees your expedition slot.", localX + 20, localY + 200, 0xFF555555, false);
        graphics.drawString(font, "• Useful if your ship is stuck in the world or to deploy a different model.", localX + 20, localY + 212, 0xFF555555, false);
    }
}
