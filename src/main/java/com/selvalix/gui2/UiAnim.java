/*
 * Keeps animation state for screens and keys in static weak maps; callers pass identity objects
 * and read back eased values each frame. begin and end bracket a screen's drawing. On a screen's
 * first frame, begin records its open time and marks it as a switch if another screen was drawn
 * within the last 600 ms. A fresh open slides the content in over 230 ms, while a switch is
 * covered by a backdrop that end fades out over 260 ms. progress and glide advance stored values
 * by elapsed real time, and every entry point returns the settled value when uiAnimations is off.
 */
package com.selvalix.gui2;

import com.selvalix.config.ConfigManager;

public final class UiAnim {

    private static final int OPEN_MS = 230;
    private static final int SWITCH_MS = 260;
    private static final float HOVER_SPEED = 6.5f;

    /**
     * Weak keys let state for discarded screens and keys be dropped without explicit cleanup. PROG
     * and GLIDE each hold {value, last update time in ms}.
     */
    private static final java.util.WeakHashMap<Object, Long> OPENED = new java.util.WeakHashMap<>();
    private static final java.util.WeakHashMap<Object, Long> SWITCHED = new java.util.WeakHashMap<>();
    private static final java.util.WeakHashMap<Object, double[]> PROG = new java.util.WeakHashMap<>();
    private static final java.util.WeakHashMap<Object, double[]> GLIDE = new java.util.WeakHashMap<>();

    /**
     * The screen last passed to begin and when that happened; used to tell a switch from a fresh
     * open.
     */
    private static Object current;
    private static long currentSeen;

    private UiAnim() {}

    public static boolean enabled() {
        return ConfigManager.get().uiAnimations;
    }

    public static boolean begin(net.minecraft.client.gui.GuiGraphics g, Object screen) {
        if (!enabled()) return false;
        long now = net.minecraft.Util.m_137550_();

        Long opened = OPENED.get(screen);
        if (opened == null) {
            opened = now;
            OPENED.put(screen, now);
            if (current != null && current != screen && now - currentSeen < 600L) SWITCHED.put(screen, now);
        }
        current = screen;
        currentSeen = now;

        float dy = 0f;
        if (!SWITCHED.containsKey(screen)) {
            // Slide offset: at 0 ms dy is 14 pixels. At 115 ms, p = 0.5 gives easeOutCubic 0.875
            // and dy = 1.75. From 230 ms on, dy is 0.
            float p = (now - opened) / (float) OPEN_MS;
            if (p < 1f) dy = (1f - easeOutCubic(p)) * 14f;
        }
        // Nothing is pushed when there is no offset, and the false result tells end not to pop.
        if (dy == 0f) return false;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0f, dy, 0f);
        return true;
    }

    public static void end(net.minecraft.client.gui.GuiGraphics g, boolean pushed, Object screen, int w, int h) {
        // Only what begin pushed is popped, and this happens before the enabled check, so the push
        // and pop stay balanced even if the setting changes between the two calls.
        if (pushed) g.m_280168_().m_85849_();
        if (!enabled()) return;
        Long sw = SWITCHED.get(screen);
        if (sw == null) return;
        float p = (net.minecraft.Util.m_137550_() - sw) / (float) SWITCH_MS;
        if (p >= 1f) { SWITCHED.remove(screen); return; }
        // Overlay alpha fades from 235 toward 0 along easeOutCubic and keeps BACKDROP's RGB. For
        // example, at 130 ms p = 0.5 gives a = (1 - 0.875) * 235 = 29.
        int a = (int) ((1f - easeOutCubic(p)) * 235);
        if (a > 0) g.m_280509_(0, 0, w, h, (a << 24) | (UiTheme.BACKDROP & 0x00FFFFFF));
    }

    public static float progress(Object key, boolean toward) {
        return progress(key, toward, HOVER_SPEED);
    }

    public static float progress(Object key, boolean toward, float speed) {
        if (!enabled()) return toward ? 1f : 0f;
        long now = net.minecraft.Util.m_137550_();
        double[] e = PROG.get(key);
        // A new key starts settled at its end value, so the first frame does not animate.
        if (e == null) { e = new double[]{toward ? 1 : 0, now}; PROG.put(key, e); return (float) e[0]; }
        // Elapsed time is capped at 0.12 s, so a long gap advances the value by at most speed *
        // 0.12; with HOVER_SPEED that is 0.78 of the range.
        double dt = Math.min(0.12, (now - e[1]) / 1000.0);
        e[1] = now;
        e[0] = clamp01((float) (e[0] + (toward ? speed : -speed) * dt));
        return (float) e[0];
    }

    public static float glide(Object key, float target, float speed) {
        if (!enabled()) return target;
        long now = net.minecraft.Util.m_137550_();
        double[] e = GLIDE.get(key);
        if (e == null) { e = new double[]{target, now}; GLIDE.put(key, e); return target; }
        double dt = Math.min(0.12, (now - e[1]) / 1000.0);
        e[1] = now;
        // Each frame covers dt * speed of the remaining distance, capped at all of it. For
        // example, moving from 0 to 100 at speed 14 with dt = 0.016 gives 22.4. Within 0.4 of the
        // target the value snaps onto it.
        double v = e[0] + (target - e[0]) * Math.min(1.0, dt * speed);
        if (Math.abs(v - target) < 0.4) v = target;
        e[0] = v;
        return (float) v;
    }

    /**
     * Removing both entries makes the next glide or progress call for this key start at its
     * target.
     */
    public static void reset(Object key) {
        GLIDE.remove(key);
        PROG.remove(key);
    }

    /**
     * Blends each channel of two ARGB ints linearly, with t clamped to 0..1. For example,
     * mix(0xFF000000, 0xFFFFFFFF, 0.5f) gives 0xFF7F7F7F.
     */
    public static int mix(int a, int b, float t) {
        t = clamp01(t);
        int aa = (a >>> 24) & 0xff, ar = (a >>> 16) & 0xff, ag = (a >>> 8) & 0xff, ab = a & 0xff;
        int ba = (b >>> 24) & 0xff, br = (b >>> 16) & 0xff, bg = (b >>> 8) & 0xff, bb = b & 0xff;
        return ((int) (aa + (ba - aa) * t) << 24)
                | ((int) (ar + (br - ar) * t) << 16)
                | ((int) (ag + (bg - ag) * t) << 8)
                | (int) (ab + (bb - ab) * t);
    }

    public static float easeOutCubic(float t) {
        t = clamp01(t);
        float u = 1f - t;
        return 1f - u * u * u;
    }

    public static float clamp01(float v) {
        return v < 0f ? 0f : Math.min(v, 1f);
    }
}
