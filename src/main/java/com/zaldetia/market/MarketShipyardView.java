/*
 * Drives the shipyard panel of the market screen: three buy buttons for ship capsules, a dismantle
 * slot, and a blueprint-printing pair made of a capsule slot and a paper slot. Items are placed in
 * these slots by drag and drop through the set methods. Those methods run isFullCapsule or
 * isPaperOrEmptySchematic, then record a one-item copy with its drag source and slot index. The
 * button handlers created in init read that record, clear the slot, and pass the source name and
 * index to MarketDataService, which does the actual work. init must run before the buttons exist.
 * After that, render refreshes the price labels and enables each action only when its slots are
 * filled, and renderTooltips picks a single tooltip by testing regions in a fixed order.
 */
package com.zaldetia.market;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Shipyard & Dismantling View
 * Handles the rendering of the purchase and dismantling tabs, including the drag-and-drop dismantle and blueprint slots.
 */
public class MarketShipyardView {

    /**
     * These stay null until init runs; render checks for null before touching them.
     */
    public Button btnBuyStarter;
    public Button btnBuyShip2;
    public Button btnBuyEmpty;
    public Button btnRecycle;
    public Button btnBlueprint;

    // Dismantling area state
    public MarketDragState.Source dismantleSource = MarketDragState.Source.NONE;
    /**
     * Slot index in the drag source, -1 when the slot is empty. It goes to MarketDataService
     * together with the source name so the real item can be found there.
     */
    public int dismantleSlotIndex = -1;
    /**
     * A one-item display copy. Being non-empty is also the test every method uses to decide
     * whether the dismantle slot is filled.
     */
    public ItemStack dismantleStack = ItemStack.EMPTY;

    // Blueprint printing slots state
    public MarketDragState.Source blueprintSource = MarketDragState.Source.NONE;
    /**
     * Same record as the dismantle slot, for the capsule that a blueprint will be printed from.
     */
    public int blueprintSlotIndex = -1;
    public ItemStack blueprintStack = ItemStack.EMPTY;

    /**
     * Record for the paper or empty schematic that printing uses up. It is accepted by
     * isPaperOrEmptySchematic instead of isFullCapsule.
     */
    public MarketDragState.Source paperSource = MarketDragState.Source.NONE;
    public int paperSlotIndex = -1;
    public ItemStack paperStack = ItemStack.EMPTY;

    // Cached capsule item stacks for static UI display
    private final ItemStack starterStack = MarketDataService.createCapsule("ship1v925", "§6§l🔮 PocketSphere : Starter Airship", true);
    /**
     * Capsule stacks built once for the three buy slots, and used again as the icon in the
     * purchase toast.
     */
    private final ItemStack ship2Stack = MarketDataService.createCapsule("ship2", "§6§l🔮 PocketSphere : Celestial Airship Mk.II", true);
    private final ItemStack emptyCapStack = MarketDataService.createCapsule("empty", "§b⚪ PocketSphere (Vide)", false);
    /**
     * Drawn in the paper slot while it is empty, to show which item belongs there.
     */
    private final ItemStack emptySchematicGhost = MarketDataService.createStack("create:empty_schematic", 1);

    public boolean isMouseOverDismantleSlot(double mouseX, double mouseY, int leftPos, int topPos) {
        // The 18-pixel slot regions are inclusive on both edges, so each is 19 pixels square. The
        // dismantle slot spans y 78 to 96, and the blueprint and paper slots sit below it at y 102
        // to 120.
        return mouseX >= leftPos + 450 && mouseX <= leftPos + 468 && mouseY >= topPos + 78 && mouseY <= topPos + 96;
    }

    public boolean isMouseOverBlueprintSlot(double mouseX, double mouseY, int leftPos, int topPos) {
        return mouseX >= leftPos + 450 && mouseX <= leftPos + 468 && mouseY >= topPos + 102 && mouseY <= topPos + 120;
    }

    public boolean isMouseOverPaperSlot(double mouseX, double mouseY, int leftPos, int topPos) {
        return mouseX >= leftPos + 472 && mouseX <= leftPos + 490 && mouseY >= topPos + 102 && mouseY <= topPos + 120;
    }

    public void setDismantleItem(MarketDragState.Source source, int slotIdx, ItemStack stack) {
        // A stack that is null or not a full capsule is ignored, and whatever the slot held before
        // is kept. A match stores a one-item copy plus where it came from; the inventory itself is
        // not changed here.
        if (stack != null && isFullCapsule(stack)) {
            this.dismantleSource = source;
            this.dismantleSlotIndex = slotIdx;
            this.dismantleStack = stack.copyWithCount(1);
        }
    }

    public void clearDismantleItem() {
        // Resets all three fields together, because render and the handlers rely on the stack and
        // the source/index record agreeing.
        this.dismantleSource = MarketDragState.Source.NONE;
        this.dismantleSlotIndex = -1;
        this.dismantleStack = ItemStack.EMPTY;
    }

    public void setBlueprintItem(MarketDragState.Source source, int slotIdx, ItemStack stack) {
        // The blueprint slot accepts only full capsules, by the same rule as the dismantle slot.
        if (stack != null && isFullCapsule(stack)) {
            this.blueprintSource = source;
            this.blueprintSlotIndex = slotIdx;
            this.blueprintStack = stack.copyWithCount(1);
        }
    }

    public void clearBlueprintItem() {
        this.blueprintSource = MarketDragState.Source.NONE;
        this.blueprintSlotIndex = -1;
        this.blueprintStack = ItemStack.EMPTY;
    }

    public void setPaperItem(MarketDragState.Source source, int slotIdx, ItemStack stack) {
        // The paper slot accepts paper or empty schematics, as decided by isPaperOrEmptySchematic.
        if (stack != null && isPaperOrEmptySchematic(stack)) {
            this.paperSource = source;
            this.paperSlotIndex = slotIdx;
            this.paperStack = stack.copyWithCount(1);
        }
    }

    public void clearPaperItem() {
        this.paperSource = MarketDragState.Source.NONE;
        this.paperSlotIndex = -1;
        this.paperStack = ItemStack.EMPTY;
    }

    public void init(int leftPos, int topPos, Runnable saveActionHistoryCallback) {
        // The prices read here set the first button labels, and the handlers capture them for the
        // purchase toast. render reads the prices again every frame to update the labels.
        long priceStarter = MarketDataService.INSTANCE.getShipPrice("ship1v925");
        long priceShip2 = MarketDataService.INSTANCE.getShipPrice("ship2");
        long priceEmpty = MarketDataService.INSTANCE.getEmptyCapsulePrice();

        btnBuyStarter = Button.builder(MarketGuiHelper.formatButtonCurrencyComponent(priceStarter), btn -> {
            // The toast is shown before the purchase request is sent. The empty-capsule button
            // below uses the id "empty_capsule" for buyShip, while its price comes from
            // getEmptyCapsulePrice.
            MarketToastManager.showPurchase(starterStack, 1, priceStarter);
            MarketDataService.INSTANCE.buyShip("ship1v925", saveActionHistoryCallback);
        }).bounds(leftPos + 448, topPos + 60, 36, 13).build();

        btnBuyShip2 = Button.builder(MarketGuiHelper.formatButtonCurrencyComponent(priceShip2), btn -> {
            MarketToastManager.showPurchase(ship2Stack, 1, priceShip2);
            MarketDataService.INSTANCE.buyShip("ship2", saveActionHistoryCallback);
        }).bounds(leftPos + 487, topPos + 60, 38, 13).build();

        btnBuyEmpty = Button.builder(MarketGuiHelper.formatButtonCurrencyComponent(priceEmpty), btn -> {
            MarketToastManager.showPurchase(emptyCapStack, 1, priceEmpty);
            MarketDataService.INSTANCE.buyShip("empty_capsule", saveActionHistoryCallback);
        }).bounds(leftPos + 527, topPos + 60, 38, 13).build();

        // --- Recycling & Blueprint Printing buttons ---
        btnRecycle = Button.builder(Component.literal("♻️ Dismantle"), btn -> {
            // The handler does nothing when the slot is empty, although render also keeps the
            // button inactive in that case.
            if (!dismantleStack.isEmpty()) {
                // A slot with no source sends an empty source name.
                String sourceName = dismantleSource != MarketDragState.Source.NONE ? dismantleSource.name() : "";
                // The index is copied first because clearDismantleItem resets the field to -1. The
                // slot is then cleared before the request, so it shows empty at once.
                int slotIdx = dismantleSlotIndex;
                // Reset source attributes
                clearDismantleItem();
                MarketDataService.INSTANCE.recycleCapsule(sourceName, slotIdx, saveActionHistoryCallback);
            }
        }).bounds(leftPos + 472, topPos + 78, 94, 18).build();

        btnBlueprint = Button.builder(Component.literal("📜 Make Plan"), btn -> {
            // Printing needs both a capsule and paper. The four values are saved before the two
            // clears reset them.
            if (!blueprintStack.isEmpty() && !paperStack.isEmpty()) {
                String capSourceName = blueprintSource != MarketDragState.Source.NONE ? blueprintSource.name() : "";
                int capSlotIdx = blueprintSlotIndex;
                String paperSourceName = paperSource != MarketDragState.Source.NONE ? paperSource.name() : "";
                int paperSlotIdx = paperSlotIndex;
                // Clear marker states
                clearBlueprintItem();
                // Both slots are cleared before the conversion request, in the same order as for
                // dismantling.
                clearPaperItem();
                // Trigger plan conversion
                MarketDataService.INSTANCE.convertCapsule(capSourceName, capSlotIdx, paperSourceName, paperSlotIdx, saveActionHistoryCallback);
            }
        }).bounds(leftPos + 494, topPos + 102, 72, 18).build();
    }

    /**
     * Prices are read again on every frame, so the button labels follow price changes. The null
     * checks allow render to run before init.
     */
    public void render(GuiGraphics graphics, Font font, int leftPos, int topPos, int mouseX, int mouseY) {
        long priceStarter = MarketDataService.INSTANCE.getShipPrice("ship1v925");
        long priceShip2 = MarketDataService.INSTANCE.getShipPrice("ship2");
        long priceEmpty = MarketDataService.INSTANCE.getEmptyCapsulePrice();

        // Update dynamic prices in button text
        if (btnBuyStarter != null) btnBuyStarter.setMessage(MarketGuiHelper.formatButtonCurrencyComponent(priceStarter));
        if (btnBuyShip2 != null) btnBuyShip2.setMessage(MarketGuiHelper.formatButtonCurrencyComponent(priceShip2));
        if (btnBuyEmpty != null) btnBuyEmpty.setMessage(MarketGuiHelper.formatButtonCurrencyComponent(priceEmpty));

        // Shipyard titles and capsule slots rendering
        graphics.drawString(font, "⚓ PocketSpheres", leftPos + 450, topPos + 31, 0xFF404040, false);

        // Each buy slot is 18 pixels with inclusive hover bounds, and the item is drawn 1 pixel
        // inside the slot.
        MarketGuiHelper.drawSlot(graphics, leftPos + 457, topPos + 41, 18, true, mouseX >= leftPos + 457 && mouseX <= leftPos + 475 && mouseY >= topPos + 41 && mouseY <= topPos + 59);
        graphics.renderItem(starterStack, leftPos + 458, topPos + 42);

        MarketGuiHelper.drawSlot(graphics, leftPos + 497, topPos + 41, 18, true, mouseX >= leftPos + 497 && mouseX <= leftPos + 515 && mouseY >= topPos + 41 && mouseY <= topPos + 59);
        graphics.renderItem(ship2Stack, leftPos + 498, topPos + 42);

        MarketGuiHelper.drawSlot(graphics, leftPos + 537, topPos + 41, 18, true, mouseX >= leftPos + 537 && mouseX <= leftPos + 555 && mouseY >= topPos + 41 && mouseY <= topPos + 59);
        graphics.renderItem(emptyCapStack, leftPos + 538, topPos + 42);

        // Divider
        MarketGuiHelper.drawHorizontalDivider(graphics, leftPos + 448, leftPos + 566, topPos + 75);

        // Shipyard Dismantling Slot Area — Upper Slot & Button
        boolean hasDismantle = !dismantleStack.isEmpty();
        // Recycle is clickable only while the dismantle slot holds a capsule.
        if (btnRecycle != null) btnRecycle.active = hasDismantle;
        MarketGuiHelper.drawSlot(graphics, leftPos + 450, topPos + 78, 18, hasDismantle, isMouseOverDismantleSlot(mouseX, mouseY, leftPos, topPos));
        if (hasDismantle) {
            graphics.renderItem(dismantleStack, leftPos + 451, topPos + 79);
        }

        // Lower Slot & Button
        boolean hasBlueprint = !blueprintStack.isEmpty();
        boolean hasPaper = !paperStack.isEmpty();
        // Print needs both lower slots filled.
        if (btnBlueprint != null) btnBlueprint.active = hasBlueprint && hasPaper;
        MarketGuiHelper.drawSlot(graphics, leftPos + 450, topPos + 102, 18, hasBlueprint, isMouseOverBlueprintSlot(mouseX, mouseY, leftPos, topPos));
        if (hasBlueprint) {
            graphics.renderItem(blueprintStack, leftPos + 451, topPos + 103);
        }

        MarketGuiHelper.drawSlot(graphics, leftPos + 472, topPos + 102, 18, hasPaper, isMouseOverPaperSlot(mouseX, mouseY, leftPos, topPos));
        if (hasPaper) {
            graphics.renderItem(paperStack, leftPos + 473, topPos + 103);
            // Decorations draw the stack's overlay, such as a count or durability bar. The stored
            // copy always has a count of 1.
            graphics.renderItemDecorations(font, paperStack, leftPos + 473, topPos + 103);
        } else {
            // The empty paper slot shows the schematic ghost, while the empty capsule slots draw
            // only the slot frame.
            graphics.renderItem(emptySchematicGhost, leftPos + 473, topPos + 103);
        }
    }

    /**
     * Helper method to cleanly add tooltip sub-line strings to the component collection.
     */
    private static void addTips(List<Component> tips, String... lines) {
        // Wraps each string as a literal component, so the legacy "§" colour codes inside them are
        // kept as written.
        for (String l : lines) {
            tips.add(Component.literal(l));
        }
    }

    /**
     * The regions are tested in an else-if chain, so at most one tooltip is drawn per frame and
     * the first match wins. sellEmpty is the payout for selling one empty capsule at the current
     * price.
     */
    public void renderTooltips(GuiGraphics graphics, Font font, int leftPos, int topPos, int mouseX, int mouseY) {
        long priceStarter = MarketDataService.INSTANCE.getShipPrice("ship1v925");
        long priceShip2 = MarketDataService.INSTANCE.getShipPrice("ship2");
        long priceEmpty = MarketDataService.INSTANCE.getEmptyCapsulePrice();
        long sellEmpty = MarketDataService.calculateSellPayout(priceEmpty, 1);

        // Tooltip elements in shipyard grid
        if (mouseX >= leftPos + 450 && mouseX <= leftPos + 484 && mouseY >= topPos + 41 && mouseY <= topPos + 73) {
            List<Component> tips = new ArrayList<>();
            tips.add(Component.literal("§6Starter Airship (v925)"));
            tips.add(Component.literal("§7Rank: Novice (Level 1)"));
            tips.add(Component.literal("§7Prix : ").append(MarketGuiHelper.formatCurrencyComponent(priceStarter)));
            tips.add(Component.literal("§7(1 Empty Capsule + 128 parts at market)"));
            tips.add(Component.literal("§eAgile airship with burner and propeller."));
            tips.add(Component.literal("§8Click to order"));
            graphics.renderComponentTooltip(font, tips, mouseX, mouseY);
        } else if (mouseX >= leftPos + 487 && mouseX <= leftPos + 525 && mouseY >= topPos + 41 && mouseY <= topPos + 73) {
            List<Component> tips = new ArrayList<>();
            tips.add(Component.literal("§6Celestial Airship Mk.II"));
            tips.add(Component.literal("§7Rank: Advanced (Level 17)"));
            tips.add(Component.literal("§7Prix : ").append(MarketGuiHelper.formatCurrencyComponent(priceShip2)));
            tips.add(Component.literal("§7(1 Empty Capsule + 99 parts at market)"));
            tips.add(Component.literal("§eHeavy armored and motorized airship."));
            tips.add(Component.literal("§8Click to order"));
            graphics.renderComponentTooltip(font, tips, mouseX, mouseY);
        } else if (mouseX >= leftPos + 527 && mouseX <= leftPos + 566 && mouseY >= topPos + 41 && mouseY <= topPos + 73) {
            List<Component> tips = new ArrayList<>();
            tips.add(Component.literal("§b⚪ PocketSphere (Vide)"));
            tips.add(Component.literal("§7Usage: Capture & store airship"));
            tips.add(Component.literal("§7• Market Purchase: ").append(MarketGuiHelper.formatCurrencyComponent(priceEmpty)));
            tips.add(Component.literal("§7• Market Sale: ").append(MarketGuiHelper.formatCurrencyComponent(sellEmpty)));
            tips.add(Component.literal("§f[Left-Click]: Buy from market"));
            tips.add(Component.literal("§6[Right-Click]: Sell 1 capsule from inventory"));
            graphics.renderComponentTooltip(font, tips, mouseX, mouseY);
        }
        // Dismantling Slot Tooltip
        else if (isMouseOverDismantleSlot(mouseX, mouseY, leftPos, topPos)) {
            List<Component> tips = new ArrayList<>();
            addTips(tips, "§6Dismantling Slot (Island Vault)");
            if (!dismantleStack.isEmpty()) {
                addTips(tips, 
                        "§aTarget: §f" + dismantleStack.getHoverName().getString(),
                        "§7Source: §e" + dismantleSource.name() + " (Slot " + dismantleSlotIndex + ")",
                        "§c[Click] to remove PocketSphere from slot",
                        "§7Recycles all original blocks into your Island Vault."
                );
            } else {
                addTips(tips, 
                        "§7Slot vide.",
                        "§eDrag and drop a PocketSphere here to dismantle it."
                );
            }
            graphics.renderComponentTooltip(font, tips, mouseX, mouseY);
        } else if (mouseX >= leftPos + 472 && mouseX <= leftPos + 566 && mouseY >= topPos + 78 && mouseY <= topPos + 96) {
            List<Component> tips = new ArrayList<>();
            addTips(tips, "§6Dismantle into Island Vault");
            if (!dismantleStack.isEmpty()) {
                addTips(tips, 
                        "§aTarget: §f" + dismantleStack.getHoverName().getString(),
                        "§7Dismantles airship into all original components.",
                        "§7Transfers materials directly to your Island Vault.",
                        "§eMakes the PocketSphere empty and reusable."
                );
            } else {
                addTips(tips, 
                        "§cSlot vide.",
                        "§7Place a PocketSphere into the left slot."
                );
            }
            graphics.renderComponentTooltip(font, tips, mouseX, mouseY);
        }
        // Blueprint Slot Tooltip
        else if (isMouseOverBlueprintSlot(mouseX, mouseY, leftPos, topPos)) {
            List<Component> tips = new ArrayList<>();
            addTips(tips, "§6PocketSphere Slot (Schematic Blueprint)");
            if (!blueprintStack.isEmpty()) {
                addTips(tips, 
                        "§aTarget: §f" + blueprintStack.getHoverName().getString(),
                        "§7Source: §e" + blueprintSource.name() + " (Slot " + blueprintSlotIndex + ")",
                        "§c[Click] to remove PocketSphere from slot"
                );
            } else {
                addTips(tips, 
                        "§7Slot vide.",
                        "§eDrag and drop a PocketSphere here to generate a blueprint."
                );
            }
            graphics.renderComponentTooltip(font, tips, mouseX, mouseY);
        } else if (isMouseOverPaperSlot(mouseX, mouseY, leftPos, topPos)) {
            List<Component> tips = new ArrayList<>();
            addTips(tips, "§6Support Vierge (create:empty_schematic)");
            if (!paperStack.isEmpty()) {
                addTips(tips, 
                        "§aSupport: §f" + paperStack.getHoverName().getString(),
                        "§7Source: §e" + paperSource.name() + " (Slot " + paperSlotIndex + ")",
                        "§c[Click] to remove paper from slot"
                );
            } else {
                addTips(tips,
                        "§7Slot empty.",
                        "§bDrop an Empty Schematic (create:empty_schematic) or Paper here.",
                        "§8Craft : 1 Papier + 1 Colorant Cyan / Bleu clair."
                );
            }
            graphics.renderComponentTooltip(font, tips, mouseX, mouseY);
        } else if (mouseX >= leftPos + 494 && mouseX <= leftPos + 566 && mouseY >= topPos + 102 && mouseY <= topPos + 120) {
            List<Component> tips = new ArrayList<>();
            addTips(tips, "§6Print Create Blueprint");
            boolean ready = !blueprintStack.isEmpty() && !paperStack.isEmpty();
            if (ready) {
                addTips(tips, 
                        "§a✔ Ready to print!",
                        "§7Generates official Create Blueprint for cannon.",
                        "§7Consumes 1 Empty Schematic.",
                        "§eMakes the PocketSphere empty and reusable."
                );
            } else {
                // When both slots are empty, both missing-item lines are shown.
                if (blueprintStack.isEmpty()) addTips(tips, "§c❌ PocketSphere manquante (Slot 1).");
                if (paperStack.isEmpty()) addTips(tips, "§c❌ Empty schematic missing (Slot 2).");
            }
            graphics.renderComponentTooltip(font, tips, mouseX, mouseY);
        }
    }

    // Helper methods for slot validation
    public boolean isPaperOrEmptySchematic(ItemStack stack) {
        // Matches any item id containing "empty_schematic", exactly "minecraft:paper", or any item
        // other than a written schematic whose default (not custom) name contains one of the listed
        // words. Names are lowercased with Locale.ROOT, so the match ignores case regardless of the
        // client locale.
        if (stack == null || stack.isEmpty()) return false;
        // Check standard item registry key
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String itemId = key != null ? key.toString() : "";
        if (itemId.contains("empty_schematic") || itemId.equals("minecraft:paper")) {
            return true;
        }
        // Any item whose id starts with "create:schematic" is rejected here, before the name test
        // could accept it for containing "schematic".
        if (itemId.startsWith("create:schematic")) return false;
        // Stacks with a custom name never pass on their name alone.
        if (stack.has(net.minecraft.core.component.DataComponents.CUSTOM_NAME)) return false;
        String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
        return name.contains("schématique") || name.contains("schematic") || name.contains("vierge");
    }

    /**
     * Recognises filled capsules in two item families picked by id: sphere items, and upgrade orbs
     * or compasses. Items in neither family always return false.
     */
    public boolean isFullCapsule(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;

        // 1. Verification par ID (Pocket Sphere core items)
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String itemId = key != null ? key.toString() : "";
        // Sphere items are tested in order: stored markers first, then foil, then the name.
        if (itemId.contains("pocket_sphere") || itemId.contains("pocketspheres")) {
            // Check NBT data just to double check it has assemblies instead of blank
            CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
            if (customData != null) {
                CompoundTag tag = customData.copyTag();
                // getBoolean gives false when "has_assembly" is absent, so any one of the three
                // markers is enough to count as full.
                if (tag.getBoolean("has_assembly") || tag.contains("sublevel_data") || tag.contains("pirate_ship_capsule")) {
                    return true;
                }
            }
            if (stack.hasFoil()) return true; // Foil-rendered stacks count as full
            
            // This is the last resort for sphere items. A matching name counts as full unless it
            // also says "empty" or "vide". "sphere" counts only before a colon, as in
            // "PocketSphere : name", so the plain "Pocket Sphere" stays empty.
            String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
            // For example, "pocketsphere : starter airship" contains "sphere :" and no empty word,
            // so it is full. "pocketsphere (vide)" has no sphere colon and contains "vide", so it
            // is not.
            return (name.contains("sphere:") || name.contains("sphere :") || name.contains("airship") || name.contains("navire")) &&
                   !name.contains("empty") && !name.contains("vide");
        }

        // 2. Verification alternative via NBT (ex: Upgrade Orbs / Compasses)
        if (itemId.contains("upgrade_orb") || itemId.contains("compass")) {
            // For orbs and compasses the stored capsule name is checked first. "empty" means not
            // full, any other non-empty name means full, and an empty string falls through to the
            // next checks.
            CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
            if (customData != null) {
                CompoundTag tag = customData.copyTag();
                if (tag.contains("pirate_ship_capsule")) {
                    String capsuleName = tag.getString("pirate_ship_capsule");
                    if (capsuleName.equals("empty")) return false;
                    if (!capsuleName.isEmpty()) return true;
                }
                if (tag.contains("pirate_ship_state")) {
                    // The state tag can only reject, through "empty" or "blank". Any other state
                    // falls through to the id and name checks.
                    String state = tag.getString("pirate_ship_state");
                    if (state.equals("empty") || state.equals("blank")) return false;
                }
            }
            // Lightning upgrade orbs count as full
            if (itemId.contains("lightning_upgrade_orb")) {
                // A lightning upgrade orb counts as full unless one of the tags above has already
                // rejected it.
                return true;
            }
            
            String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
            // Unlike the sphere branch, this name test accepts "capsule" instead of the
            // sphere-with-colon forms.
            return (name.contains("capsule") || name.contains("airship") || name.contains("navire")) &&
                   !name.contains("empty") && !name.contains("vide");
        }

        // Items outside both id families are never full capsules.
        return false;
    }
}
