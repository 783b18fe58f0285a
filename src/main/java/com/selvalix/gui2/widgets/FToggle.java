/*
 * Draws a labelled on/off switch at the right edge of a row and flips a boolean through the
 * supplied getter and setter when clicked. The class keeps no state of its own. render and
 * mouseClicked each rebuild the same 34x15 switch box from x, y and w, so the two must change
 * together.
 */
package com.selvalix.gui2.widgets;

import com.selvalix.Lang;
import com.selvalix.gui2.UiAnim;
import com.selvalix.gui2.UiTheme;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Sleek toggle switch: track + sliding knob (accent when on). Clicking the switch flips it. */
public class FToggle {
    private final String label;
    private final Supplier<Boolean> getter;
    private final Consumer<Boolean> setter;

    public FToggle(String label, Supplier<Boolean> getter, Consumer<Boolean> setter) {
        this.label = label;
        this.getter = getter;
        this.setter = setter;
    }

    public void set(boolean v) { setter.accept(v); }

    public void render(GuiGraphics g, Font font, int x, int y, int w, int mx, int my) {
        boolean on = getter.get();
        g.m_280056_(font, Lang.t(label), x, y + 4, UiTheme.TEXT, false);
        int sw = 34, sh = 15;
        int sx = x + w - sw, sy = y + 3;
        boolean hov = mx >= sx && mx <= sx + sw && my >= sy && my <= sy + sh;
        float p = UiAnim.progress(this, on);
        // The hover tint uses its own progress key, label plus "#hov", and applies only while the
        // switch is off.
        int track = UiAnim.mix(UiTheme.TRACK, UiTheme.HOVER, UiAnim.progress(label + "#hov", hov && !on));
        // At p = 1 the track is fully ACCENT, whatever the hover state.
        track = UiAnim.mix(track, UiTheme.ACCENT, p);
        g.m_280509_(sx, sy, sx + sw, sy + sh, track);
        // Knob slides left→right as progress goes 0→1.
        int knobX = sx + 2 + (int) (p * (sw - 17));
        g.m_280509_(knobX, sy + 2, knobX + 13, sy + sh - 2, UiTheme.TEXT);
    }

    /** @return true when the toggle was hit (click anywhere on the switch). */
    public boolean mouseClicked(double mx, double my, int x, int y, int w) {
        int sw = 34, sh = 15;
        int sx = x + w - sw, sy = y + 3;
        if (mx >= sx && mx <= sx + sw && my >= sy && my <= sy + sh) {
            // The new value is the negation of what the getter returns at the moment of the click.
            setter.accept(!getter.get());
            return true;
        }
        return false;
    }
}
