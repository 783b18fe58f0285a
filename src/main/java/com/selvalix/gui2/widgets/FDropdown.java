package com.selvalix.gui2.widgets;

import com.selvalix.Lang;
import com.selvalix.gui2.UiTheme;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Styled dropdown (label left, box right). The popup list is NOT drawn by the widget itself:
 * the owning screen renders it last via {@link #renderPopup(GuiGraphics, Font, int, int, int, int)}
 * so it can never be hidden behind the panels below it. The popup flips above the box when it
 * would run off the screen bottom and scrolls for long lists.
 */
public class FDropdown {
    private final String label;
    private final Supplier<List<String>> options;
    private final Supplier<String> current;
    private final Consumer<String> setter;
    private final boolean compact;
    private boolean expanded;
    /** Max visible rows before scrolling; 0 = show all. */
    private int maxRows = 0;
    private int popupScroll;
    /** Popup bounds of the last render (for click + scroll hit-tests). */
    private int popupX, popupY, popupW, popupH;

    public FDropdown(String label, Supplier<List<String>> options, Supplier<String> current, Consumer<String> setter) {
        this(label, options, current, setter, false);
    }

    /** {@code compact} hides the label and draws the chosen value, with {@code label} as placeholder. */
    public FDropdown(String label, Supplier<List<String>> options, Supplier<String> current,
                     Consumer<String> setter, boolean compact) {
        this.label = label;
        this.options = options;
        this.current = current;
        this.setter = setter;
        this.compact = compact;
    }

    public void set(String value) { setter.accept(value); }
    public boolean isExpanded() { return expanded; }
    public void collapse() { expanded = false; }

    /** Box geometry inside a two-column row. */
    private int buttonX(int x, int w) { return compact ? x : x + FSlider.LABEL_W; }
    private int buttonW(int x, int w) { return compact ? w : w - FSlider.LABEL_W; }

    /** Limit visible rows; longer lists scroll inside the popup. */
    public FDropdown maxRows(int n) { this.maxRows = n; return this; }

    private int visibleRows() {
        int n = options.get().size();
        return maxRows > 0 ? Math.min(maxRows, n) : n;
    }

    /** Popup height while expanded (0 when collapsed) — layout reserve. Kept in sync with
     *  {@link #renderPopup} by sharing {@link #visibleRows()}. */
    public int popupHeight() {
        // Each row is 18px, plus 2px padding at the top and bottom. For example, 5 visible rows
        // give 5 * 18 + 4 = 94.
        return expanded ? visibleRows() * 18 + 4 : 0;
    }

    /** Renders the 20px box (two-column layout). The popup list is drawn separately by the
     *  owning screen at its end so it floats above everything else. */
    public void render(GuiGraphics g, Font font, int x, int y, int w, int mx, int my) {
        if (!compact) g.m_280056_(font, Lang.t(label), x, y + 4, UiTheme.TEXT, false);
        int bx = buttonX(x, w);
        int bw = buttonW(x, w);
        boolean hov = mx >= bx && mx <= bx + bw && my >= y && my <= y + 20;
        g.m_280509_(bx, y, bx + bw, y + 20, (hov || expanded) ? UiTheme.HOVER : UiTheme.TRACK);
        g.m_280509_(bx, y + 19, bx + bw, y + 20, UiTheme.ACCENT_DIM);
        String cur = current.get();
        int color = UiTheme.TEXT;
        if (cur.isEmpty() && compact) { cur = label; color = UiTheme.TEXT_DIM; } // placeholder
        // Truncation triggers at bw - 24 but cuts to bw - 30. This leaves room for the "..." so
        // the text stays clear of the arrow at bw - 14. The shown (translated) text is measured.
        cur = Lang.t(cur);
        if (font.m_92895_(cur) > bw - 24) cur = font.m_92834_(cur, bw - 30) + "...";
        g.m_280056_(font, cur, bx + 6, y + 6, color, false);
        g.m_280056_(font, expanded ? "▲" : "▼", bx + bw - 14, y + 6, UiTheme.TEXT_DIM, false);
    }

    /** Draws the option list anchored under the box. Render LAST (z-top) so nothing covers it.
     *  Flips above the box when it would run past {@code screenH} and scrolls (mouse wheel)
     *  when the list is longer than {@link #maxRows}. */
    public void renderPopup(GuiGraphics g, Font font, int x, int y, int w, int screenH) {
        if (!expanded) return;
        List<String> opts = options.get();
        int bx = buttonX(x, w);
        int bw = buttonW(x, w);
        int visible = visibleRows();
        int maxScroll = Math.max(0, opts.size() - visible);
        // Re-clamps every frame because the option list comes from a supplier and may have shrunk
        // since the last scroll.
        popupScroll = Math.max(0, Math.min(popupScroll, maxScroll));

        int py = y + 21;
        int ph = visible * 18 + 4;
        // Flip above the box if rendering below would run off the screen.
        if (py + ph > screenH - 10) py = Math.max(10, y - ph - 1);

        g.m_280509_(bx - 1, py - 1, bx + bw + 1, py + ph + 1, UiTheme.BORDER);
        g.m_280509_(bx, py, bx + bw, py + ph, UiTheme.PANEL_LIGHT);
        int iy = py + 2;
        for (int i = popupScroll; i < popupScroll + visible && i < opts.size(); i++) {
            String opt = opts.get(i);
            boolean sel = opt.equals(current.get());
            if (sel) g.m_280509_(bx + 2, iy, bx + bw - 2, iy + 17, UiTheme.ACCENT_SOFT);
            g.m_280056_(font, Lang.t(opt), bx + 6, iy + 4, sel ? UiTheme.ACCENT : UiTheme.TEXT, false);
            iy += 18;
        }
        if (maxScroll > 0) { // mini scrollbar
            int trackH = ph - 8;
            // The thumb height is proportional to the visible share, with a 10px minimum. For
            // example, 5 of 20 rows gives a track of 86 and a thumb of 86 * 5 / 20 = 21.
            int thumbH = Math.max(10, trackH * visible / opts.size());
            int thumbY = py + 4 + (int) ((trackH - thumbH) * ((float) popupScroll / maxScroll));
            g.m_280509_(bx + bw - 4, thumbY, bx + bw - 2, thumbY + thumbH, UiTheme.ACCENT);
        }
        // These bounds feed the hit-tests in mouseScrolled and mouseClicked. Those tests only see
        // where the popup was last drawn.
        popupX = bx; popupY = py; popupW = bw; popupH = ph;
    }

    /** Popup wheel scroll; consumes the event while the popup is under the cursor. */
    public boolean mouseScrolled(double mx, double my, double dy) {
        if (!expanded) return false;
        if (mx < popupX || mx > popupX + popupW || my < popupY || my > popupY + popupH) return false;
        int maxScroll = Math.max(0, options.get().size() - visibleRows());
        // signum moves exactly one row per wheel event, whatever its magnitude. A positive dy
        // scrolls toward the first option.
        popupScroll = Math.max(0, Math.min(popupScroll - (int) Math.signum(dy), maxScroll));
        return true; // swallow so the panel scroll doesn't fight the list
    }

    public boolean mouseClicked(double mx, double my, int x, int y, int w) {
        int bx = buttonX(x, w);
        int bw = buttonW(x, w);
        // The box is tested before the popup, so a click on the box while expanded just closes the
        // list.
        if (mx >= bx && mx <= bx + bw && my >= y && my <= y + 20) { expanded = !expanded; return true; }
        if (expanded) {
            List<String> opts = options.get();
            if (mx >= popupX && mx <= popupX + popupW && my >= popupY && my <= popupY + popupH) {
                // Subtracts the 2px top padding, then divides by the 18px row pitch. For example,
                // my = popupY + 40 maps to row scroll + 2.
                int idx = popupScroll + (int) ((my - popupY - 2) / 18.0);
                if (idx >= 0 && idx < opts.size()) setter.accept(opts.get(idx));
            }
            // The click is consumed even when it lands outside the popup, so it does not reach
            // whatever lies underneath.
            expanded = false; // any click outside or inside closes
            return true;
        }
        return false;
    }
}
