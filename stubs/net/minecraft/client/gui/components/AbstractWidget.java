// Stand-in for Minecraft 1.20.1's AbstractWidget (not the game): a positioned, sized, clickable GUI element.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Unlike the game's AbstractWidget, isMouseOver here checks only visible and not active. A click
 * runs onClick without the button sound the game plays. mouseReleased returns false even for a
 * left button.
 */
public abstract class AbstractWidget {
    public int f_93618_;
    public int f_93619_;
    /** active: reacts to clicks. */
    public boolean f_93623_ = true;
    public boolean visible = true;
    protected boolean isHovered;
    private boolean focused;
    private int x;
    private int y;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public void m_252865_(int x) { this.x = x; }
    public void m_253211_(int y) { this.y = y; }
    public int m_5711_() { return f_93618_; }
    public void m_93674_(int width) { f_93618_ = width; }
    public Component m_6035_() { return message; }
    /** isHovered (as of the last render). */
    public boolean m_274382_() { return isHovered; }
    public void m_93692_(boolean focused) { this.focused = focused; }
    public boolean isFocused() { return focused; }

    public boolean isMouseOver(double mx, double my) {
        return visible && mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
    }

    /** render: records hover, then paints the widget. */
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        if (!visible) return;
        isHovered = isMouseOver(mx, my);
        m_87963_(g, mx, my, partialTick);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics g, int mx, int my, float partialTick);

    /** mouseClicked: a left click inside an active widget. */
    public boolean m_6375_(double mx, double my, int button) {
        if (!f_93623_ || button != 0 || !isMouseOver(mx, my)) return false;
        onClick(mx, my);
        return true;
    }

    public void onClick(double mx, double my) {}

    /** mouseDragged */
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) { return false; }
    /** mouseReleased */
    public boolean m_6348_(double mx, double my, int button) { return false; }
    /** mouseScrolled */
    public boolean m_6050_(double mx, double my, double delta) { return false; }
    /** charTyped */
    public boolean m_5534_(char c, int modifiers) { return false; }
    /** keyPressed */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }
}
