/*
 * Draws a flat button by overriding the button's render hook: a frame, a fill, a left strip and a
 * centred label, all taking their colours from a progress value. The value comes from
 * UiAnim.progress keyed on this button and the hover state, and is used as the blend weight. When
 * f_93623_ is false, hover is ignored and fixed muted colours are used. The primary flag picks the
 * accent-dim frame and a tinted idle fill.
 */
package com.selvalix.gui2.widgets;

import com.selvalix.gui2.UiAnim;
import com.selvalix.gui2.UiTheme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Flat button: 1px border, fill plus hover fade, accent strip on the left; optional accent-tinted primary variant. */
public class FButton extends Button {
    private final boolean primary;

    public FButton(int x, int y, int w, int h, Component msg, OnPress press) {
        this(x, y, w, h, msg, press, false);
    }

    /** {@code primary} renders the accent-tinted style. */
    public FButton(int x, int y, int w, int h, Component msg, OnPress press, boolean primary) {
        super(x, y, w, h, msg, press, Button.f_252438_);
        this.primary = primary;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float pt) {
        // Hover needs f_93623_ as well, so an inactive button never gets the hover highlight.
        boolean hover = this.f_93623_ && this.m_274382_();
        int x = this.m_252754_(), y = this.m_252907_();
        float h = UiAnim.progress(this, hover);
        // The frame fills 1px beyond the bounds and the fill below overdraws its inside, so only a
        // 1px outline remains.
        g.m_280509_(x - 1, y - 1, x + this.f_93618_ + 1, y + this.f_93619_ + 1,
                primary ? UiTheme.ACCENT_DIM : UiTheme.BORDER);
        int idle = primary ? UiTheme.withAlpha(UiTheme.ACCENT_DIM, 0x66) : UiTheme.TRACK;
        // When inactive, the fill is always TRACK, even for primary.
        int bg = this.f_93623_ ? UiAnim.mix(idle, UiTheme.HOVER, h) : UiTheme.TRACK;
        g.m_280509_(x, y, x + this.f_93618_, y + this.f_93619_, bg);
        g.m_280509_(x, y, x + 2, y + this.f_93619_,
                this.f_93623_ ? UiAnim.mix(UiTheme.ACCENT_DIM, UiTheme.ACCENT, h) : UiTheme.BORDER);
        int color = this.f_93623_ ? UiAnim.mix(UiTheme.TEXT, UiTheme.ACCENT, h) : UiTheme.TEXT_FAINT;
        // For a height of 20, y + (20 - 8) / 2 gives y + 6, which centres a line treated as 8px
        // tall.
        g.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(),
                x + this.f_93618_ / 2 + 1, y + (this.f_93619_ - 8) / 2, color);
    }
}
