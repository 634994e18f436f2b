/*
 * Holds the cursor state of one market drag: where the stack came from, a copy of what is carried
 * and how much, and whether the pointer has left its start point. start opens a drag, onDrag marks
 * movement, decrementCarried spends the carried amount, and reset clears every field. isDragging
 * is true from start until the count reaches zero or reset runs.
 */
package com.zaldetia.market;

import net.minecraft.world.item.ItemStack;

public class MarketDragState {

    public enum Source {
        NONE, INVENTORY, SAS, VAULT, DISMANTLE, BLUEPRINT, BLUEPRINT_PAPER
    }

    public Source source = Source.NONE;
    public int slot = -1;
    public ItemStack stack = ItemStack.EMPTY;
    public int carriedCount = 0;
    public double startX = 0, startY = 0;
    public boolean hasMoved = false;
    public int dragButton = 0;
    public boolean dragStartedThisPress = false;

    // Provenance drag droit (-1 = début d'un nouveau drag, sinon dernier slot traité)
    public boolean isRightClickPainting = false;
    public int lastPaintedSlot = -1;
    public Source lastPaintedSource = MarketDragState.Source.NONE;

    /** Démarre un drag. */
    public void start(Source src, int slotIdx, ItemStack stack, int maxCount, double mx, double my, int btn) {
        this.source = src;
        this.slot = slotIdx;
        // The stack is copied, so setting its count does not change the slot's own stack. The
        // count is clamped to at least 1, so a maxCount of 0 still carries one item.
        this.stack = stack.copy();
        this.carriedCount = Math.max(1, maxCount);
        this.stack.setCount(this.carriedCount);
        this.startX = mx;
        this.startY = my;
        this.hasMoved = false;
        this.dragButton = btn;
        this.dragStartedThisPress = true;
        // Réinitialiser le painting pour un nouveau drag
        this.isRightClickPainting = false;
        this.lastPaintedSlot = -1;
        this.lastPaintedSource = Source.NONE;
    }

    /** Décrémente le nombre d'items transportés par le curseur. */
    public void decrementCarried(int amount) {
        carriedCount -= amount;
        // Reaching zero or below ends the drag through reset; for example, carrying 5 and
        // decrementing 5 clears the source, so isDragging turns false.
        if (carriedCount <= 0) {
            reset();
        } else {
            stack.setCount(carriedCount);
        }
    }

    /** Détecte le mouvement du drag (seuil de 3px). */
    public void onDrag(double mx, double my) {
        // The straight-line distance from the press point must exceed 3. A move of (2,2) is about
        // 2.83 and does not count; (3,1) is about 3.16 and does. Once set, hasMoved stays true
        // until start or reset.
        if (source != Source.NONE && Math.hypot(mx - startX, my - startY) > 3) {
            hasMoved = true;
        }
    }

    /** Annule complètement l'état du drag. */
    public void reset() {
        source = Source.NONE;
        slot = -1;
        stack = ItemStack.EMPTY;
        carriedCount = 0;
        hasMoved = false;
        dragButton = 0;
        dragStartedThisPress = false;
        isRightClickPainting = false;
        lastPaintedSlot = -1;
        lastPaintedSource = Source.NONE;
    }

    public boolean isDragging() {
        return source != Source.NONE && carriedCount > 0;
    }

    // ── TargetSlot ─────────────────────────────────────────────────────────────

    public static class TargetSlot {
        public final Source type;
        /**
         * -1 when the pointer is over a store's area but on no slot, or over nothing at all.
         */
        public final int index;

        public TargetSlot(Source type, int index) {
            this.type = type;
            this.index = index;
        }
    }
}
