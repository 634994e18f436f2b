/*
 * Draws the crew HUD layer above the hotbar: up to six entries from CrewClientState, each with a
 * player head, a name, a health bar built from strips of one texture and a text readout.
 * renderLayer is only called once onRegisterOverlays has been given the layer registration event.
 */
package dev.jalrevan.crew.client;

import dev.jalrevan.crew.model.CrewMemberInfo;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class CrewHudOverlay {
    public static final ResourceLocation CREW_HUD_LAYER = ResourceLocation.fromNamespaceAndPath("jalrevan", "crew_hud_layer");
    /**
     * A texture 48 wide and 128 tall, whose 6-pixel rows are sliced by v offset: 0 empty, 6
     * normal, 12 trail, 18 absorption, 24 poison, 30 wither, 36 freeze.
     */
    private static final ResourceLocation CREW_BARS = ResourceLocation.fromNamespaceAndPath("jalrevan", "textures/gui/crew_bars.png");

    private static final int BAR_WIDTH = 48;
    private static final int BAR_HEIGHT = 6;
    private static final int ENTRY_HEIGHT = 20;

    public static void onRegisterOverlays(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.HOTBAR, CREW_HUD_LAYER, CrewHudOverlay::renderLayer);
    }

    private static void renderLayer(GuiGraphics gui, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        List<CrewClientState.MemberDisplayData> members = CrewClientState.getActiveMembers();
        if (members == null || members.isEmpty()) return;

        Font font = mc.font;
        int xOffset = 10; // Marge gauche
        // Entries are placed 20 pixels apart from here, in screen units, before each entry applies
        // its own scale.
        int yOffset = 135; // Position verticale de la première entrée

        for (int i = 0; i < members.size(); i++) {
            // Limite à 6 membres max
            if (i >= 6) break;

            CrewClientState.MemberDisplayData data = members.get(i);
            renderMemberEntry(gui, font, data, xOffset, yOffset + (i * ENTRY_HEIGHT));
        }
    }

    private static void renderMemberEntry(GuiGraphics gui, Font font, CrewClientState.MemberDisplayData data, int x, int y) {
        CrewMemberInfo m = data.info;
        gui.pose().pushPose();
        gui.pose().translate(x, y, 0.0F);
        // Everything after this line is drawn at 0.82 scale, so the 16-pixel head covers about 13
        // screen pixels.
        gui.pose().scale(0.82F, 0.82F, 1.0F);

        // Fond semi-transparent (format carré)
        gui.fill(-1, -1, 16 + 1, 16 + 1, 0xCC11161D);

        // Tête Avatar 2D (Base + Overlay Second Layer)
        ResourceLocation skin = CrewSkinHelper.getPlayerSkin(m.uuid());

        // Base de la tête (UV offset 8,8)
        gui.blit(skin, 0, 0, 16, 16, 8.0F, 8.0F, 8, 8, 64, 64);
        // Overlay de la tête (UV offset 40,8)
        gui.blit(skin, 0, 0, 16, 16, 40.0F, 8.0F, 8, 8, 64, 64);

        // Textes et Barre
        int tx = 16 + 4;
        int ty = 0;

        // Nom (ou grisé si mort)
        int nameColor = m.isDead() ? 0xFFAAAAAA : 0xFFFFFFFF;
        gui.drawString(font, m.name(), tx, ty - 1, nameColor, true);

        // Barre de vie
        int barX = tx;
        int barY = ty + 9;

        // Dessiner fond vide
        gui.blit(CREW_BARS, barX, barY, BAR_WIDTH, BAR_HEIGHT, 0, 0, BAR_WIDTH, BAR_HEIGHT, BAR_WIDTH, 128);

        // Dead members, or a maxHp of 0, show only the empty bar, which also avoids dividing by
        // zero below.
        if (!m.isDead() && m.maxHp() > 0) {
            // Dessiner la vie fantôme (trail)
            float trailPercent = Math.clamp(data.trailHp / m.maxHp(), 0f, 1f);
            // Widths are truncated, e.g. a trail of 15 out of 20 gives 0.75 times 48 = 36 pixels.
            int trailWidth = (int) (BAR_WIDTH * trailPercent);
            if (trailWidth > 0) {
                gui.blit(CREW_BARS, barX, barY, trailWidth, BAR_HEIGHT, 0, 12, trailWidth, BAR_HEIGHT, BAR_WIDTH, 128);
            }

            // Dessiner la vie active
            float hpPercent = Math.clamp(m.hp() / m.maxHp(), 0f, 1f);
            int hpWidth = (int) (BAR_WIDTH * hpPercent);
            // Health is drawn over the trail from the same left edge, so the trail shows only
            // where it exceeds current health.
            if (hpWidth > 0) {
                float vOffset = getEffectVOffset(m);
                gui.blit(CREW_BARS, barX, barY, hpWidth, BAR_HEIGHT, 0, vOffset, hpWidth, BAR_HEIGHT, BAR_WIDTH, 128);
            }

            // Dessiner l'absorption par-dessus
            if (m.absorption() > 0) {
                // Absorption is measured against maxHp and drawn over health from the left, e.g. 4
                // out of 20 gives 9.6, truncated to 9 pixels.
                float absPercent = Math.clamp(m.absorption() / m.maxHp(), 0f, 1f);
                int absWidth = (int) (BAR_WIDTH * absPercent);
                if (absWidth > 0) {
                    gui.blit(CREW_BARS, barX, barY, absWidth, BAR_HEIGHT, 0, 18, absWidth, BAR_HEIGHT, BAR_WIDTH, 128);
                }
            }
        }

        // Affichage discret des HP en texte, collé à droite de la barre
        String hpTextStr = m.isDead() ? "§cMORT" : ((int)Math.ceil(m.hp()) + "/" + (int)Math.ceil(m.maxHp()));
        if (!m.isDead() && m.absorption() > 0) {
            hpTextStr += " §6+" + (int)Math.ceil(m.absorption());
        }
        
        gui.pose().pushPose();
        // Positionner après la barre
        gui.pose().translate(barX + BAR_WIDTH + 4, barY - 1, 0.0F);
        gui.pose().scale(0.7F, 0.7F, 1.0F);
        gui.drawString(font, hpTextStr, 0, 0, 0xFFDDDDDD, true);
        gui.pose().popPose();

        gui.pose().popPose();
    }

    private static float getEffectVOffset(CrewMemberInfo m) {
        // When several effects apply, freezing wins over wither, and wither over poison.
        if (m.isFreezing()) return 36.0f;
        if (m.isWithered()) return 30.0f;
        if (m.isPoisoned()) return 24.0f;
        return 6.0f; // Normal HP
    }
}
