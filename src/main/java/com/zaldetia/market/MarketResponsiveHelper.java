package com.zaldetia.market;

/**
 * Provides responsive scaling calculations for the market GUI.
 */
public class MarketResponsiveHelper {
    /**
     * Calculates the best-fit dynamic content scaling factor to contain the expanded GUI inside screen limits.
     */
    public static float calculateScale(int screenWidth, int screenHeight, int designWidth, int designHeight) {
        // Leaves 8 pixels on each side, with at least 80 pixels available in each direction.
        float availW = Math.max(80, screenWidth - 16);
        float availH = Math.max(80, screenHeight - 16);
        // Example: a 400x240 screen with a 490x260 design gives min(384/490, 224/260), about
        // 0.784.
        float scale = Math.min(availW / designWidth, availH / designHeight);
        // Clamped to 0.40 to 1.0, so the GUI never scales up.
        return Math.max(0.40f, Math.min(1.0f, scale));
    }

    /**
     * Transforms raw physical screen coordinates into virtual scaled design coordinates.
     */
    public static double toVirtual(double physical, double origin, float scale) {
        // Near 1, coordinates pass through unchanged. Otherwise, with origin 100 and scale 0.5,
        // physical 150 maps to 200.
        if (scale >= 0.999f) return physical;
        return (physical - origin) / scale + origin;
    }

    /**
     * Transforms raw physical screen coordinates into virtual scaled design coordinates.
     */
    public static int toVirtual(int physical, int origin, float scale) {
        if (scale >= 0.999f) return physical;
        return Math.round(((float)(physical - origin)) / scale + origin);
    }
}
