/*
 * Shows a two-pane reference of OptionTutorials entries: a scrollable list grouped under tab
 * headings on the left, and the selected entry's wrapped body on the right. The list layout rule
 * (12 pixels of padding, 16 per tab heading, 18 per entry) is repeated in the render, click and
 * wheel handlers, so all three must change together. Wheel input only moves scroll targets. Each
 * frame clamps the targets, and UiAnim.glide eases the drawn offsets toward them. The wrapped body
 * is cached by width and key, and is rebuilt with its scroll reset when either changes.
 */
package com.selvalix.gui2;

import com.selvalix.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A reference for the options. Left: grouped list; right: the selected
 * option's full description.
 */
public class TutorialScreen extends Screen {

    private static final int MARGIN = 20;
    private static final int HEADER_H = 36;
    private static final int LIST_W = 190;

    /**
     * Passed to a new SelvaLixScreen when leaving, through either the back button or key code 256.
     */
    private final int backTab;
    private String selected;
    private float listScroll;
    private float bodyScroll;
    // Scroll targets set by the mouse wheel; listScroll/bodyScroll glide toward them.
    private float listScrollTarget;
    private float bodyScrollTarget;
    /**
     * Wrapped lines of the selected body. Together with lastBodyWidth and lastBodyKey this acts as
     * a cache that renderBody refills when the width or the selection changes.
     */
    private List<FormattedCharSequence> bodyLines = new ArrayList<>();
    private int lastBodyWidth = -1;
    private String lastBodyKey = "";

    public TutorialScreen(String key, int backTab) {
        super(Component.m_237113_("SelvaLix 教程"));
        this.backTab = backTab;
        this.selected = key;
    }

    /**
     * Content panes start 8 pixels below the header band: 20 + 36 + 8 = 64.
     */
    private int contentY() { return MARGIN + HEADER_H + 8; }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        boolean animated = UiAnim.begin(g, this);
        int viewH0 = this.f_96544_ - contentY() - MARGIN;
        // Total list height is 12 pixels of padding, plus 16 each time an entry's tab differs from
        // the previous entry's, plus 18 per entry. For example, two tabs holding three entries
        // give 12 + 32 + 54 = 98.
        int listTotal = 12;
        String lt = null;
        for (OptionTutorials.Entry en : OptionTutorials.ENTRIES) {
            if (!en.tab().equals(lt)) { lt = en.tab(); listTotal += 16; }
            listTotal += 18;
        }
        // Targets are clamped every frame, not only on wheel input, so a resize or a shorter body
        // cannot leave the view scrolled past the end. The inner max(0, …) keeps content shorter
        // than the view at offset 0.
        listScrollTarget = Math.max(0, Math.min(Math.max(0, listTotal - viewH0), listScrollTarget));
        int bodyTotal = bodyLines.size() * 11 + 8;
        // The body's visible height is the pane minus HEADER_H, the same as textH in renderBody
        // and in the wheel handler.
        bodyScrollTarget = Math.max(0, Math.min(Math.max(0, bodyTotal - (viewH0 - HEADER_H)), bodyScrollTarget));
        // The glide keys are fixed strings, so the eased position persists across frames.
        // renderBody and clicks reset tut#body so that a new entry starts at the top instead of
        // sliding there.
        listScroll = UiAnim.glide("tut#list", listScrollTarget, 14f);
        bodyScroll = UiAnim.glide("tut#body", bodyScrollTarget, 14f);
        UiTheme.applyConfig(ConfigManager.get());
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, UiTheme.BACKDROP);
        g.m_280509_(MARGIN, MARGIN, this.f_96543_ - MARGIN, MARGIN + HEADER_H, UiTheme.HEADER);
        g.m_280509_(MARGIN, MARGIN, this.f_96543_ - MARGIN, MARGIN + 1, UiTheme.ACCENT);
        g.m_280056_(this.f_96547_, "选项教程", MARGIN + 12, MARGIN + 13, UiTheme.TEXT, false);
        // The back button is 56×16 with its left edge at width - 84. The click handler repeats
        // this rectangle for hit testing.
        int bx = this.f_96543_ - MARGIN - 64;
        boolean bHover = mx >= bx && mx <= bx + 56 && my >= MARGIN + 8 && my <= MARGIN + 24;
        g.m_280509_(bx, MARGIN + 8, bx + 56, MARGIN + 24, bHover ? UiTheme.HOVER : UiTheme.TRACK);
        g.m_280509_(bx, MARGIN + 8, bx + 2, MARGIN + 24, UiTheme.ACCENT);
        g.m_280056_(this.f_96547_, "返回", bx + 14, MARGIN + 12, bHover ? UiTheme.TEXT : UiTheme.TEXT_DIM, false);

        int viewY = contentY();
        int viewH = this.f_96544_ - viewY - MARGIN;
        g.m_280509_(MARGIN, viewY, MARGIN + LIST_W, viewY + viewH, UiTheme.SIDEBAR);
        g.m_280509_(MARGIN + LIST_W + 2, viewY, this.f_96543_ - MARGIN, viewY + viewH, UiTheme.PANEL);

        renderList(g, mx, my, viewY, viewH);
        renderBody(g, viewY, viewH);
        UiAnim.end(g, animated, this, this.f_96543_, this.f_96544_);
    }

    private void renderList(GuiGraphics g, int mx, int my, int viewY, int viewH) {
        // Bounded by the list pane's rectangle and paired with m_280618_ after the loop.
        g.m_280588_(MARGIN, viewY, MARGIN + LIST_W, viewY + viewH);
        // Rows start 6 pixels into the pane, shifted up by the truncated scroll offset.
        int ly = viewY + 6 - (int) listScroll;
        String lastTab = null;
        for (OptionTutorials.Entry e : OptionTutorials.ENTRIES) {
            if (!e.tab().equals(lastTab)) {
                lastTab = e.tab();
                // Headings and rows are drawn only when they overlap the pane. ly still advances
                // for every one, so positions stay aligned with the click handler.
                if (ly + 14 > viewY && ly < viewY + viewH) {
                    g.m_280056_(this.f_96547_, "[" + com.selvalix.Lang.t(lastTab) + "]", MARGIN + 10, ly + 3, UiTheme.TEXT_FAINT, false);
                }
                ly += 16;
            }
            boolean sel = e.key().equals(selected);
            boolean hover = mx >= MARGIN && mx <= MARGIN + LIST_W && my >= ly && my <= ly + 16;
            if (ly + 16 > viewY && ly < viewY + viewH) {
                if (sel) {
                    g.m_280509_(MARGIN + 2, ly, MARGIN + LIST_W - 2, ly + 16, UiTheme.ACCENT_SOFT);
                    g.m_280509_(MARGIN + 2, ly, MARGIN + 4, ly + 16, UiTheme.ACCENT);
                } else if (hover) {
                    g.m_280509_(MARGIN + 2, ly, MARGIN + LIST_W - 2, ly + 16, UiTheme.HOVER);
                }
                String title = this.f_96547_.m_92834_(com.selvalix.Lang.t(e.title()), LIST_W - 24);
                g.m_280056_(this.f_96547_, title, MARGIN + 12, ly + 4, sel ? UiTheme.ACCENT : UiTheme.TEXT_DIM, false);
            }
            ly += 18;
        }
        g.m_280618_();
    }

    private void renderBody(GuiGraphics g, int viewY, int viewH) {
        int bx = MARGIN + LIST_W + 14;
        // Body width is the screen width minus the 20-pixel right margin, the left edge at 224 and
        // 12 pixels of padding. For example, a 640-wide screen gives 640 - 20 - 224 - 12 = 384.
        int bw = this.f_96543_ - MARGIN - bx - 12;
        OptionTutorials.Entry e = OptionTutorials.find(selected);
        // An unknown selected key leaves the right pane empty apart from its background.
        if (e == null) return;
        g.m_280056_(this.f_96547_, com.selvalix.Lang.t(e.title()), bx, viewY + 10, UiTheme.ACCENT, false);
        g.m_280509_(bx, viewY + 24, bx + bw, viewY + 25, UiTheme.BORDER);

        // The body is rewrapped only when the width or the selected key changes, so other frames
        // reuse bodyLines. A change also clears the scroll and its glide state, so the new text
        // starts at the top.
        if (bw != lastBodyWidth || !selected.equals(lastBodyKey)) {
            lastBodyWidth = bw;
            lastBodyKey = selected;
            bodyLines = this.f_96547_.m_92923_(Component.m_237113_(com.selvalix.Lang.t(e.body())), bw);
            bodyScroll = 0;
            bodyScrollTarget = 0;
            com.selvalix.gui2.UiAnim.reset("tut#body");
        }
        // Text starts at viewY + 32, just below the divider at viewY + 24. Each line steps 11
        // pixels and is drawn when any of its 10-pixel height falls inside the text area.
        int textY = viewY + HEADER_H - 4;
        int textH = viewY + viewH - textY - 4;
        g.m_280588_(bx - 4, textY, bx + bw + 4, textY + textH);
        int ly = textY - (int) bodyScroll;
        for (FormattedCharSequence line : bodyLines) {
            if (ly + 10 > textY && ly < textY + textH) {
                g.m_280649_(this.f_96547_, line, bx, ly, UiTheme.TEXT, false);
            }
            ly += 11;
        }
        g.m_280618_();
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int bx = this.f_96543_ - MARGIN - 64;
        // Same rectangle as the back button drawn in m_88315_.
        if (mx >= bx && mx <= bx + 56 && my >= MARGIN + 8 && my <= MARGIN + 24) { back(); return true; }
        int viewY = contentY();
        int viewH = this.f_96544_ - viewY - MARGIN;
        if (mx >= MARGIN && mx <= MARGIN + LIST_W && my >= viewY && my <= viewY + viewH) {
            // Rows are recomputed with the same heading and row steps as renderList, so a click
            // selects the row drawn under it. The heading step is added before testing, so a click
            // on a heading matches no entry.
            int ly = viewY + 6 - (int) listScroll;
            String lastTab = null;
            for (OptionTutorials.Entry e : OptionTutorials.ENTRIES) {
                if (!e.tab().equals(lastTab)) { lastTab = e.tab(); ly += 16; }
                if (my >= ly && my <= ly + 16) { selected = e.key(); bodyScroll = 0; bodyScrollTarget = 0; com.selvalix.gui2.UiAnim.reset("tut#body"); return true; }
                ly += 18;
            }
            // Any click inside the list pane is consumed, even one on a heading or on empty space.
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double dy) {
        int viewY = contentY();
        int viewH = this.f_96544_ - viewY - MARGIN;
        if (mx >= MARGIN && mx <= MARGIN + LIST_W && my >= viewY) {
            int total = 12;
            String lastTab = null;
            for (OptionTutorials.Entry e : OptionTutorials.ENTRIES) {
                if (!e.tab().equals(lastTab)) { lastTab = e.tab(); total += 16; }
                total += 18;
            }
            // Each wheel step moves the target by dy * 20 pixels. The step is subtracted, so a
            // positive delta moves toward the top, and the same 12/16/18 total as in m_88315_
            // bounds it.
            listScrollTarget = Math.max(0, Math.min(Math.max(0, total - viewH), listScrollTarget - (float) dy * 20));
            return true;
        }
        // A pointer to the right of the list column, past MARGIN + LIST_W + 2, scrolls the body
        // instead.
        if (mx > MARGIN + LIST_W + 2 && my >= viewY) {
            int total = bodyLines.size() * 11 + 8;
            int textH = viewH - HEADER_H;
            bodyScrollTarget = Math.max(0, Math.min(Math.max(0, total - textH), bodyScrollTarget - (float) dy * 20));
            return true;
        }
        return super.m_6050_(mx, my, dy);
    }

    private void back() {
        if (this.f_96541_ != null) this.f_96541_.m_91152_(new SelvaLixScreen(backTab));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { back(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() { return false; }
}
