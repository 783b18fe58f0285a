package com.selvalix.gui2.widgets;

import com.selvalix.Lang;
import com.selvalix.gui2.UiTheme;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Modern slider — not a Button (no vanilla look). Click the track to set, drag to adjust;
 * the value is shown on the right edge of the row.
 */
public class FSlider {
    /** Shared column geometry for slider rows: label up to x+LABEL_W, value readout pinned to
     *  the last VALUE_W pixels of the row (right edge). Used by render and hit-tests.
     *  Track fills the middle. */
    public static final int LABEL_W = 150;
    public static final int VALUE_W = 44;

    private final String label;
    private final float min;
    private final float max;
    private final float defaultValue;
    private final Supplier<Float> getter;
    private final Consumer<Float> setter;
    private final String format;
    private boolean dragging;

    public FSlider(String label, float min, float max, float def, Supplier<Float> getter, Consumer<Float> setter) {
        this(label, min, max, def, getter, setter, "%.2f");
    }

    public FSlider(String label, float min, float max, float def, Supplier<Float> getter,
                   Consumer<Float> setter, String format) {
        this.label = label; this.min = min; this.max = max; this.defaultValue = def;
        this.getter = getter; this.setter = setter; this.format = format;
    }

    public float get() { return getter.get(); }
    public float getMin() { return min; }
    public float getMax() { return max; }
    public float getDefault() { return defaultValue; }
    public String getLabel() { return label; }
    public String formatValue() { return String.format(format, get()); }

    /**
     * set clamps to [min, max]. resetToDefault passes defaultValue through unclamped.
     */
    public void set(float v) { setter.accept(Math.max(min, Math.min(max, v))); }
    public void resetToDefault() { setter.accept(defaultValue); }

    /** Track span (track only, no value box) with fixed label/value column widths. */
    public int trackX(int x) { return x + LABEL_W; }
    /**
     * An 8px gap separates the track from the value column. For example, w = 300 gives a track of
     * 300 - 150 - 44 - 8 = 98.
     */
    public int trackW(int w) { return w - LABEL_W - VALUE_W - 8; }

    /** Value readout area (right edge of the row) — owner enters edit mode here. */
    public boolean isValueArea(double mx, double my, int x, int y, int w) {
        return mx >= x + w - VALUE_W && mx <= x + w && my >= y && my <= y + 20;
    }

    public void render(GuiGraphics g, Font font, int x, int y, int w, int mx, int my) {
        float v = get();
        // A zero range would divide by zero, so t is pinned to 0. The clamp below also handles
        // getter values outside [min, max].
        float t = max == min ? 0 : (v - min) / (max - min);
        t = Math.max(0, Math.min(1, t));
        int tx = trackX(x), tw = trackW(w), ty = y + 7;
        // Label (no :value — the value is shown bright in the box to the right)
        g.m_280056_(font, Lang.t(label), x, y + 4, UiTheme.TEXT, false);
        // Track
        boolean hov = mx >= tx && mx <= tx + tw && my >= y && my <= y + 20;
        g.m_280509_(tx, ty, tx + tw, ty + 5, UiTheme.TRACK);
        g.m_280509_(tx, ty, tx + (int) (tw * t), ty + 5,
                (hov || dragging) ? UiTheme.ACCENT : UiTheme.ACCENT_DIM);
        // Knob
        int kx = tx + (int) (tw * t);
        g.m_280509_(kx - 2, y + 3, kx + 2, y + 16, UiTheme.TEXT);
        // Value box (bright, right-aligned in its own column)
        String val = formatValue();
        boolean hovVal = isValueArea(mx, my, x, y, w);
        if (hovVal) g.m_280509_(x + w - VALUE_W, y + 1, x + w, y + 19, UiTheme.HOVER);
        // The readout is right-aligned 2px inside the row edge, so its left edge moves with the
        // text width.
        g.m_280056_(font, val, x + w - font.m_92895_(val) - 2, y + 4,
                hovVal ? UiTheme.ACCENT : UiTheme.TEXT_DIM, false);
    }

    public boolean mouseClicked(double mx, double my, int button, int x, int y, int w) {
        if (button != 0) return false;
        int tx = trackX(x), tw = trackW(w);
        // The hit area extends 4px past each track end so the extremes are easy to grab. It still
        // ends 4px before the value column, so the two areas never overlap.
        if (my >= y && my <= y + 20 && mx >= tx - 4 && mx <= tx + tw + 4) {
            dragging = true;
            applyMouse(mx, tx, tw);
            return true;
        }
        return false;
    }

    public boolean mouseDragged(double mx, int x, int w) {
        // Once a drag starts, it keeps tracking even when the cursor leaves the row. applyMouse
        // clamps the position to the track.
        if (!dragging) return false;
        applyMouse(mx, trackX(x), trackW(w));
        return true;
    }

    public void mouseReleased() { dragging = false; }
    public boolean isDragging() { return dragging; }

    private void applyMouse(double mx, int tx, int tw) {
        float t = (float) ((mx - tx) / tw);
        t = Math.max(0, Math.min(1, t));
        float v = min + t * (max - min);
        // Round to a readable step
        v = Math.round(v * 100f) / 100f;
        setter.accept(v);
    }
}
