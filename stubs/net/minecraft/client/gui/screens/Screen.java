// Stand-in for Minecraft 1.20.1's Screen (not the game): holds its widgets, paints them and routes input to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    /** Modifier keys as the host reports them (read by hasShiftDown / hasControlDown). */
    public static boolean shiftDown;
    public static boolean controlDown;

    public final Component title;
    public Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    public Font f_96547_;
    public final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    /** init: takes the client and the size, drops the old widgets and lets the screen build its own. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        widgets.clear();
        focused = null;
        m_7856_();
    }

    /** init (the screen's own part). */
    protected void m_7856_() {}

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** render: paints the widgets. */
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        for (AbstractWidget w : widgets) w.m_88315_(g, mx, my, partialTick);
    }

    /** renderBackground: a translucent dark wash over the whole screen. */
    public void m_280273_(GuiGraphics g) {
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xA0101010);
    }

    private void setFocused(AbstractWidget widget) {
        if (focused != null && focused != widget) focused.m_93692_(false);
        focused = widget;
        if (widget != null) widget.m_93692_(true);
    }

    /** mouseClicked: the first widget that takes the click gets the focus. */
    public boolean m_6375_(double mx, double my, int button) {
        for (AbstractWidget w : List.copyOf(widgets)) {
            if (w.m_6375_(mx, my, button)) {
                setFocused(w);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    /** mouseDragged: to the focused widget while the button is held. */
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        return dragging && focused != null && focused.m_7979_(mx, my, button, dx, dy);
    }

    /** mouseReleased */
    public boolean m_6348_(double mx, double my, int button) {
        dragging = false;
        return focused != null && focused.m_6348_(mx, my, button);
    }

    /** mouseScrolled: to the widget under the mouse. */
    public boolean m_6050_(double mx, double my, double delta) {
        for (AbstractWidget w : widgets) if (w.isMouseOver(mx, my) && w.m_6050_(mx, my, delta)) return true;
        return false;
    }

    /** charTyped: to the focused widget. */
    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    /** keyPressed: Esc (256) closes where allowed, other keys go to the focused widget. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    /** shouldCloseOnEsc */
    public boolean m_6913_() {
        return true;
    }

    /** onClose: back to no screen. */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** removed */
    public void m_7861_() {}

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** hasShiftDown */
    public static boolean m_96638_() {
        return shiftDown;
    }

    /** hasControlDown */
    public static boolean m_96637_() {
        return controlDown;
    }
}
