/*
 * Holds the ARGB colours the custom screens draw with as mutable static fields, seeded with
 * defaults and rebuilt from a FilterConfig by applyConfig. Screens call applyConfig at the start
 * of a frame and then read the fields, so every screen shares whatever the last call produced.
 * Surface colours are fixed base RGB values scaled by a brightness factor, with alpha taken from
 * the panel-transparency setting. Accent colours come from the user's RGB, and text colours are
 * scaled by a text-level setting. DANGER is the only constant colour.
 */
package com.selvalix.gui2;

import com.selvalix.config.FilterConfig;

/**
 * Dark theme colours shared by the custom GUI screens.
 */
public final class UiTheme {

    private UiTheme() {}

    // Base (config-independent) colours, re-scaled by brightness in applyConfig().
    private static final int BASE_BACKDROP_RGB   = 0x0C0D10;
    private static final int BASE_PANEL_RGB      = 0x17181E;
    private static final int BASE_PANEL_LIGHT_RGB= 0x1F2129;
    private static final int BASE_SIDEBAR_RGB    = 0x13141A;
    private static final int BASE_HEADER_RGB     = 0x1A1C23;
    private static final int BASE_TRACK_RGB      = 0x2A2D38;
    private static final int BASE_BORDER_RGB     = 0x2E313D;
    private static final int BASE_HOVER_RGB      = 0x262933;
    private static final int BASE_TEXT_RGB       = 0xE8E9EE;
    private static final int BASE_TEXT_DIM_RGB   = 0x9A9CA8;
    private static final int BASE_TEXT_FAINT_RGB = 0x6A6C78;

    // Live values, rebuilt by applyConfig() before drawing.
    public static int BACKDROP     = 0xB30C0D10;
    public static int PANEL        = 0xE617181E;
    public static int PANEL_LIGHT  = 0xE61F2129;
    public static int SIDEBAR      = 0xE613141A;
    public static int HEADER       = 0xE61A1C23;
    public static int ACCENT       = 0xFF5B8CFF;
    public static int ACCENT_DIM   = 0xFF3A5FBF;
    public static int ACCENT_SOFT  = 0x335B8CFF;
    public static int TEXT         = 0xFFE8E9EE;
    public static int TEXT_DIM     = 0xFF9A9CA8;
    public static int TEXT_FAINT   = 0xFF6A6C78;
    public static int TRACK        = 0xFF2A2D38;
    public static int BORDER       = 0xFF2E313D;
    public static int HOVER        = 0xFF262933;
    public static final int DANGER = 0xFFFF5B6A;

    /** Recompute every live colour field from the current config. */
    public static void applyConfig(FilterConfig cfg) {
        // Inputs are clamped first, so out-of-range config values stay within the ranges below.
        // Brightness up to 1.4 can push a channel past 255, which scale caps.
        float bright = clamp(cfg.themeBrightness, 0.4f, 1.4f);
        float textLvl = clamp(cfg.themeText, 0.3f, 1.0f);
        // At a setting of 1.0, panels get alpha 0xE6 and the backdrop 0xB3, matching the seeded
        // defaults. At the 0.4 floor they get 92 and 71.
        int panelA = (int) (clamp(cfg.uiPanelAlpha, 0.4f, 1f) * 0xE6) & 0xFF;
        int backdropA = (int) (clamp(cfg.uiPanelAlpha, 0.4f, 1f) * 0xB3) & 0xFF;

        // Surfaces scale with brightness; alpha from the panel-transparency slider.
        BACKDROP     = (backdropA << 24) | scale(BASE_BACKDROP_RGB, bright);
        PANEL        = (panelA << 24) | scale(BASE_PANEL_RGB, bright);
        PANEL_LIGHT  = (panelA << 24) | scale(BASE_PANEL_LIGHT_RGB, bright);
        SIDEBAR      = (panelA << 24) | scale(BASE_SIDEBAR_RGB, bright);
        HEADER       = (panelA << 24) | scale(BASE_HEADER_RGB, bright);
        // Track, border and hover stay fully opaque whatever the transparency setting.
        TRACK        = 0xFF000000 | scale(BASE_TRACK_RGB, bright);
        BORDER       = 0xFF000000 | scale(BASE_BORDER_RGB, bright);
        HOVER        = 0xFF000000 | scale(BASE_HOVER_RGB, bright);

        // Accent: a shade darker plus a translucent soft variant derived from the user's colour.
        int ar = chan(cfg.themeAccentR), ag = chan(cfg.themeAccentG), ab = chan(cfg.themeAccentB);
        ACCENT       = 0xFF000000 | (ar << 16) | (ag << 8) | ab;
        ACCENT_DIM   = 0xFF000000 | (dim(ar) << 16) | (dim(ag) << 8) | dim(ab);
        ACCENT_SOFT  = 0x33000000 | (ar << 16) | (ag << 8) | ab;

        // The text factor runs from 0.545 at the 0.3 floor up to 1.0. For example, a base channel
        // of 0xE8 at the floor becomes 126.
        TEXT       = 0xFF000000 | scale(BASE_TEXT_RGB, 0.35f + 0.65f * textLvl);
        TEXT_DIM   = 0xFF000000 | scale(BASE_TEXT_DIM_RGB, 0.35f + 0.65f * textLvl);
        TEXT_FAINT = 0xFF000000 | scale(BASE_TEXT_FAINT_RGB, 0.35f + 0.65f * textLvl);
    }

    private static float clamp(float v, float min, float max) { return Math.max(min, Math.min(max, v)); }
    /**
     * Truncates after scaling; for example, 0.5 gives 127.
     */
    private static int chan(float v) { return (int) (clamp(v, 0f, 1f) * 255f) & 0xFF; }
    private static int dim(int channel) { return (int) (channel * 0.72f) & 0xFF; }

    /** Multiply each channel of a packed 0xRRGGBB by a factor, clamped to 255. */
    private static int scale(int rgb, float factor) {
        // Channels are truncated after multiplying; for example, 0x17 (23) at brightness 1.4 gives
        // 32.
        int r = Math.min(255, (int) (((rgb >> 16) & 0xFF) * factor));
        int g = Math.min(255, (int) (((rgb >> 8) & 0xFF) * factor));
        int b = Math.min(255, (int) ((rgb & 0xFF) * factor));
        return (r << 16) | (g << 8) | b;
    }

    public static int withAlpha(int argb, int alpha) {
        // Replaces only the alpha byte; for example, withAlpha(PANEL, 242) keeps PANEL's RGB at
        // alpha 0xF2.
        return (argb & 0x00FFFFFF) | (alpha << 24);
    }
}
