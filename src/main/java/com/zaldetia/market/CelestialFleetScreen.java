/*
 * Shows the player's own airship and up to four crew airships read from FleetDataService, with
 * buttons that send teleport, recall, capital and scuttle requests to that service. init builds
 * the fixed buttons and one Board button per flying crew ship. refreshData asks the service to
 * reload and rebuilds the crew buttons in its callback, so they follow the latest crewShips list.
 * render shrinks the whole panel about the screen centre on small windows, and both render and
 * mouseClicked convert the real mouse into that unscaled space so hover and clicks line up with
 * what is drawn.
 */
package com.zaldetia.market;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CelestialFleetScreen extends Screen {
    private final int panelW = 460;
    private final int panelH = 240;

    private final CelestialTopTabs topTabs = new CelestialTopTabs(CelestialTopTabs.Tab.FLEET);

    private Button btnTeleport;
    private Button btnRecall;
    private Button btnCapital;
    private Button btnScuttle;
    private Button btnRefresh;
    private final List<Button> crewButtons = new ArrayList<>();

    /**
     * init runs again whenever the window is resized, so this flag lets only the first init start
     * a data refresh; later inits rebuild from the data already cached in the service.
     */
    private boolean firstLoad = true;

    public CelestialFleetScreen() {
        super(Component.literal("Celestial Fleet & Navigation"));
    }

    /**
     * Fits an area of 476 by 280 (the panel plus margin for the tabs) into the window; render only
     * applies the result when it is below 0.999.
     */
    private float getResponsiveScale() {
        return MarketResponsiveHelper.calculateScale(width, height, panelW + 16, panelH + 40);
    }

    @Override
    protected void init() {
        super.init();
        // Widgets from an earlier init are dropped here, and the crew list is emptied too so
        // rebuildCrewButtons does not try to remove buttons that are already gone.
        clearWidgets();
        crewButtons.clear();

        // The same centred origin, moved 8 pixels down, is recomputed in refreshData, render and
        // mouseClicked; all four must stay in step or buttons drift off their cards.
        int left = (width - panelW) / 2;
        int top = (height - panelH) / 2 + 8;

        topTabs.updateBounds(left, top);

        // Header buttons
        btnRefresh = Button.builder(Component.literal("🔄"), button -> refreshData())
                .bounds(left + panelW - 46, top + 6, 18, 16).build();
        addRenderableWidget(btnRefresh);

        addRenderableWidget(Button.builder(Component.literal("✕"), button -> onClose())
                .bounds(left + panelW - 24, top + 6, 18, 16).build());

        // Personal Airship Controls
        btnTeleport = Button.builder(Component.literal("⛵ Teleport to My Deck"), button -> {
            FleetDataService.INSTANCE.teleportMyShip(this::refreshData);
        }).bounds(left + 16, top + 126, 194, 18).build();
        addRenderableWidget(btnTeleport);

        btnRecall = Button.builder(Component.literal("⚓ Recall to Dock"), button -> {
            FleetDataService.INSTANCE.recallMyShip(this::refreshData);
        }).bounds(left + 16, top + 148, 194, 18).build();
        addRenderableWidget(btnRecall);

        btnCapital = Button.builder(Component.literal("🏛️ Teleport to Capital"), button -> {
            FleetDataService.INSTANCE.teleportCapital(this::refreshData);
            // The screen closes right after the request is sent, without waiting for the refresh
            // callback.
            this.onClose();
        }).bounds(left + 16, top + 170, 194, 18).build();
        addRenderableWidget(btnCapital);

        btnScuttle = Button.builder(Component.literal("💥 Scuttle / Delete"), button -> {
            FleetDataService.INSTANCE.scuttleMyShip(this::refreshData);
        }).bounds(left + 16, top + 192, 194, 18).build();
        addRenderableWidget(btnScuttle);

        rebuildCrewButtons(left, top);

        if (firstLoad) {
            firstLoad = false;
            refreshData();
        }
    }

    /**
     * Removes the previous crew buttons, then adds one Board button per crew entry with hasShip,
     * at most four, stacked every 38 pixels. Ships without hasShip are skipped without using a
     * slot, as in render, so each button lands on its own card: the third flying ship gets a card
     * at top+124 and a button at top+140, inside the card's 34-pixel height.
     */
    private void rebuildCrewButtons(int left, int top) {
        for (Button b : crewButtons) {
            removeWidget(b);
        }
        crewButtons.clear();

        List<FleetDataService.FleetShip> crew = FleetDataService.INSTANCE.crewShips;
        int startY = top + 52;
        int maxPlayers = 4;

        int activeCount = 0;
        for (FleetDataService.FleetShip ship : crew) {
            if (activeCount >= maxPlayers) break;
            if (ship.hasShip) {
                int currentY = startY + (activeCount * 38);
                // Copied into a local so each button's lambda keeps the username of its own ship.
                String playerUsername = ship.username;

                Button visitBtn = Button.builder(Component.literal("⛵ Board"), button -> {
                    FleetDataService.INSTANCE.teleportCrewShip(playerUsername, this::refreshData);
                }).bounds(left + 355, currentY + 12, 85, 18).build();
                addRenderableWidget(visitBtn);
                crewButtons.add(visitBtn);
                activeCount++;
            }
        }
    }

    /**
     * The callback recomputes left and top from the current width and height, because the window
     * may have been resized between the request and its answer.
     */
    private void refreshData() {
        FleetDataService.INSTANCE.refreshFleetAsync(() -> {
            int left = (width - panelW) / 2;
            int top = (height - panelH) / 2 + 8;
            rebuildCrewButtons(left, top);
        });
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Identical start and end colours give a flat half-transparent black dimming over the
        // world.
        g.fillGradient(0, 0, width, height, 0x80000000, 0x80000000);

        float responsiveScale = getResponsiveScale();
        int cX = width / 2;
        int cY = height / 2;
        // Mouse positions are mapped into the unscaled panel space so tab hover tests match the
        // shrunken drawing.
        int effectiveMouseX = MarketResponsiveHelper.toVirtual(mouseX, cX, responsiveScale);
        int effectiveMouseY = MarketResponsiveHelper.toVirtual(mouseY, cY, responsiveScale);

        g.pose().pushPose();
        // Translating to the centre, scaling, then translating back shrinks the panel about the
        // screen centre, so it stays centred; at full size no transform is applied.
        if (responsiveScale < 0.999f) {
            g.pose().translate(cX, cY, 0);
            g.pose().scale(responsiveScale, responsiveScale, 1.0f);
            g.pose().translate(-cX, -cY, 0);
        }

        int left = (width - panelW) / 2;
        int top = (height - panelH) / 2 + 8;

        topTabs.render(g, font, effectiveMouseX, effectiveMouseY);

        MarketGuiHelper.drawPanel(g, left, top, panelW, panelH);
        
        // Divider de la section
        MarketGuiHelper.drawDivider(g, left + 224, top + 28, top + panelH - 8);

        g.drawString(font, "🔭 Celestial Fleet & Crew", left + 14, top + 10, 0xFF404040, false);

        // Panneau de Gauche : Mon Vaisseau
        g.drawString(font, "⚓ My Active Airship", left + 16, top + 34, 0xFF404040, false);
        com.zaldetia.market.FleetDataService.FleetShip myShip = FleetDataService.INSTANCE.myShip;
        // myShip can be null before the first refresh has answered, which is shown the same way as
        // having no ship.
        boolean hasMyShip = myShip != null && myShip.hasShip;

        MarketGuiHelper.drawCard(g, left + 16, top + 48, 194, 74, false);

        if (hasMyShip) {
            g.drawString(font, "✦ " + myShip.shipName, left + 22, top + 54, 0xFF7A5800, false);
            g.drawString(font, "• Status: §aFlying / Exploring", left + 22, top + 68, 0xFF222222, false);
            g.drawString(font, "• Position: §f" + myShip.x + ", " + myShip.y + ", " + myShip.z, left + 22, top + 82, 0xFF555555, false);
            g.drawString(font, "• Model: §7" + myShip.shipKey, left + 22, top + 96, 0xFF555555, false);
        } else {
            g.drawString(font, "⚓ No active airship in flight", left + 22, top + 54, 0xFF404040, false);
            g.drawString(font, "Your airship is docked or stored.", left + 22, top + 72, 0xFF555555, false);
            g.drawString(font, "Deploy a PocketSphere to take off!", left + 22, top + 88, 0xFF555555, false);
        }

        g.drawString(font, "§8Direct airship & capital controls", left + 16, top + 216, 0xFF555555, false);

        // Panneau de Droite : Équipage
        g.drawString(font, "👥 Crew Airships (Party)", left + 236, top + 34, 0xFF404040, false);

        List<com.zaldetia.market.FleetDataService.FleetShip> allCrew = FleetDataService.INSTANCE.crewShips;
        // This filter and the cap of four below must match rebuildCrewButtons, or cards and Board
        // buttons fall out of step.
        List<com.zaldetia.market.FleetDataService.FleetShip> activeCrew = new ArrayList<>();
        for (com.zaldetia.market.FleetDataService.FleetShip ship : allCrew) {
            if (ship.hasShip) activeCrew.add(ship);
        }

        if (activeCrew.isEmpty()) {
            MarketGuiHelper.drawCard(g, left + 236, top + 48, 208, 154, false);
            g.drawString(font, "No allied airship in flight", left + 246, top + 64, 0xFF404040, false);
            g.drawString(font, "• Deployed airships of your party allies", left + 246, top + 84, 0xFF555555, false);
            g.drawString(font, "  will appear here dynamically.", left + 246, top + 96, 0xFF555555, false);
            g.drawString(font, "• Form a crew using:", left + 246, top + 118, 0xFF555555, false);
            g.drawString(font, "  §6/crew invite <player>", left + 246, top + 130, 0xFF7A5800, false);
            g.drawString(font, "• You will be able to board their decks!", left + 246, top + 150, 0xFF1B6A1B, false);
        } else {
            int crewY = top + 48;
            int count = 0;
            for (com.zaldetia.market.FleetDataService.FleetShip ship : activeCrew) {
                if (count >= 4) break;
                int currentY = crewY + (count * 38);
                MarketGuiHelper.drawCard(g, left + 236, currentY, 208, 34, false);
                g.drawString(font, "🏴‍☠️ " + ship.username, left + 242, currentY + 5, 0xFF404040, false);
                g.drawString(font, "• " + ship.shipName + " §8(" + ship.x + ", " + ship.z + ")", left + 242, currentY + 18, 0xFF555555, false);
                count++;
            }
        }

        g.drawString(font, "§8Instant teleportation to allied decks", left + 236, top + 210, 0xFF555555, false);

        // Rendu des composants (Boutons)
        for (var renderable : renderables) {
            renderable.render(g, effectiveMouseX, effectiveMouseY, partialTick);
        }

        topTabs.renderTooltips(g, font, effectiveMouseX, effectiveMouseY);
        g.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        float responsiveScale = getResponsiveScale();
        int cX = width / 2;
        int cY = height / 2;
        double effMouseX = MarketResponsiveHelper.toVirtual(mouseX, cX, responsiveScale);
        double effMouseY = MarketResponsiveHelper.toVirtual(mouseY, cY, responsiveScale);

        int left = (width - panelW) / 2;
        int top = (height - panelH) / 2 + 8;

        // The tabs get the first chance at a click.
        if (topTabs.mouseClicked(effMouseX, effMouseY, button)) {
            return true;
        }

        // A left click outside both the panel and the tabs closes the screen; other mouse buttons
        // there fall through.
        boolean insidePanel = effMouseX >= left && effMouseX <= left + panelW && effMouseY >= top && effMouseY <= top + panelH;
        if (!insidePanel && !topTabs.isMouseOverAnyTab(effMouseX, effMouseY)) {
            if (button == 0) {
                onClose();
                return true;
            }
        }

        // The converted coordinates are passed on so the widgets' hit tests match their scaled
        // positions.
        return super.mouseClicked(effMouseX, effMouseY, button);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
