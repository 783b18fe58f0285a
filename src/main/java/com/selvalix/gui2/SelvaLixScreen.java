/*
 * Draws and drives a tabbed settings panel: a sidebar of category tabs on the left and, on the
 * right, a scrolling list of Row objects that read and write the live FilterConfig through getter
 * and setter lambdas. rebuildRows refills that list whenever the tab, the edited overlay layer or
 * the loaded effects change. Drawing, clicking, dragging and the popup pass each walk the rows top
 * to bottom from contentY() + 4 - scroll, so they all agree on where each row sits. Clicks are
 * checked in a fixed order: open value box, floating preview, header controls, sidebar, open
 * dropdown popups, preset name box, then ordinary rows. Two text boxes share keyboard focus
 * through focusedBox, and m_7379_ commits any pending typed value before saving the config.
 */
package com.selvalix.gui2;

import com.selvalix.SelvaLixCommon;
import com.selvalix.Lang;
import com.selvalix.api.CustomEffect;
import com.selvalix.api.EffectParam;
import com.selvalix.api.SelvaLixAPI;
import com.selvalix.config.ConfigManager;
import com.selvalix.config.FilterConfig;
import com.selvalix.gui2.widgets.FDropdown;
import com.selvalix.gui2.widgets.FSlider;
import com.selvalix.gui2.widgets.FToggle;
import com.selvalix.render.GuiBackground;
import com.selvalix.render.OverlayTextureManager;
import com.selvalix.render.PostProcessor;
import com.selvalix.triggers.TriggersCommon;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

/** Hardcoded tabbed settings screen. Left sidebar = categories, right = the chosen section's controls. */
public class SelvaLixScreen extends Screen {

    /**
     * rebuildRows switches on these exact strings, so a tab label here must match its case label
     * there character for character; currentTab is an index into whichever array tabs() returns.
     */
    private static final String[] TABS = {"调色", "高级调色", "光效", "风格化", "贴图叠加", "自制效果", "界面", "预设"};
    /**
     * Same list with "事件" inserted before "界面", so every index from 6 on names a different tab
     * than in TABS (index 6 is "界面" there but "事件" here).
     */
    private static final String[] TABS_WITH_TRIGGERS =
            {"调色", "高级调色", "光效", "风格化", "贴图叠加", "自制效果", "事件", "界面", "预设"};

    /** The tab list minus "事件" when the Triggers addon isn't installed. */
    public static String[] tabs() {
        // Chosen afresh on each call; every tab count, bounds check and label lookup in the screen
        // goes through here rather than reading either array directly.
        return SelvaLixAPI.hasTriggers() ? TABS_WITH_TRIGGERS : TABS;
    }

    /** Open the tutorial overlay for a feature, remembering where to return to. */
    private void openTutorial(String key) {
        // Does nothing when f_96541_ is null; otherwise the new screen receives the tutorial key
        // and the current tab index.
        if (f_96541_ != null) f_96541_.m_91152_(new TutorialScreen(key, currentTabIndex()));
    }

    /** Index of the active tab within {@link #tabs()}. */
    private int currentTabIndex() { return currentTab; }

    /**
     * Indexed by editLayer; the layer dropdown maps a chosen entry back to an index by prefix,
     * because its displayed value may carry an extra suffix.
     */
    private static final String[] LAYER_NAMES = {"图层一", "图层二", "图层三", "图层四"};

    /**
     * Kept within 0..tabs().length - 1: the constructor clamps it and the sidebar click only
     * assigns an index it has bounds-checked.
     */
    private int currentTab = 0;
    /**
     * Starts at 0, so on first open the elapsed time is huge, tabP is already 1 and no fade plays;
     * it is set only when a click selects a different tab.
     */
    private long tabSwitchMs;   // drives the quick fade when switching category tabs
    /**
     * List order is vertical order; each row's y is the running sum of the heights before it.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * The wheel changes only scrollTarget (clamped to the content overflow); each frame scroll
     * glides toward it under the "fls#main" key, and rebuildRows resets both to 0.
     */
    private float scroll, scrollTarget;       // smoothly-eased scroll (vsync-independent)
    /**
     * Same pair for the category column; the target is re-clamped every frame, because a resize
     * can shrink the overflow.
     */
    private float sidebarScroll, sidebarScrollTarget; // left tab column scroll (many categories → scrolls)

    // Floating, draggable / resizable in-game preview (16:9).
    private int pvX = -1, pvY, pvW = 200;     // pvX<0 → not placed yet
    /**
     * Set by a press on the title bar or grip and cleared on any release; while either is set,
     * drag events move or resize the preview and never reach the rows.
     */
    private boolean pvDrag, pvResize;
    /**
     * pvGrabX has two uses: the cursor offset from pvX while dragging, and the absolute cursor X
     * at press time while resizing, measured against pvStartW.
     */
    private int pvGrabX, pvGrabY, pvStartW;
    /**
     * Created in m_7856_ and moved to its row's position every frame by EditBoxRow; the click
     * handler hit-tests that last drawn position only while the preset tab is active.
     */
    private EditBox presetNameBox;
    /**
     * Empty string means nothing is selected; the delete button does nothing in that case.
     */
    private String selectedPreset = "";
    /**
     * Built lazily on the first frame; the click handler checks for null, so clicks before any
     * frame skip it.
     */
    private FToggle masterToggle;
    /**
     * Survives rebuildRows, so switching tabs and coming back keeps the same layer selected.
     */
    private int editLayer; // which overlay layer (0..3) the 贴图叠加 tab edits

    // Editable number box that replaces a slider's value readout when clicked.
    private FSlider editingSlider;
    private EditBox valueBox;
    /**
     * At most one box holds focus; character input and the key handler route only to this box.
     */
    private EditBox focusedBox; // whichever text box currently owns keyboard input

    /** Give keyboard focus to {@code box}, clearing it from whichever box had it before. */
    private void focusBox(EditBox box) {
        // Returning early avoids turning the same box off and then on again.
        if (focusedBox == box) return;
        // The old box loses focus first, so two boxes never both show a cursor.
        if (focusedBox != null) focusedBox.m_93692_(false);
        focusedBox = box;
        if (box != null) box.m_93692_(true);
    }
    /**
     * Cleared at the start of each frame, set by the draw helpers while rows render, and read at
     * the end of the frame to choose the tooltip text.
     */
    private boolean resetHovered, headerResetHovered, infoHovered;
    private int mouseX, mouseY;

    public SelvaLixScreen() { super(Component.m_237113_("SelvaLix")); }

    /** Open the screen directly on a given category tab. */
    public SelvaLixScreen(int tab) {
        this();
        // Example: asking for tab 20 with 8 tabs gives 7, and -3 gives 0.
        currentTab = Math.max(0, Math.min(tab, tabs().length - 1));
    }

    // Layout (single centered panel).
    private static final int MARGIN = 20;
    /**
     * The header band holds the title, master toggle, global reset and close box; the content
     * starts 8 px below it.
     */
    private static final int HEADER_H = 42;
    /**
     * Reserved under the panel for the hint strip, which is drawn from centerY1() + 1 down to
     * centerY1() + FOOTER_H.
     */
    private static final int FOOTER_H = 20;

    /**
     * The panel is inset MARGIN on every side, and its bottom edge also leaves FOOTER_H for the
     * hint strip.
     */
    private int centerX0() { return MARGIN; }
    private int centerX1() { return f_96543_ - MARGIN; }
    private int centerY0() { return MARGIN; }
    private int centerY1() { return f_96544_ - MARGIN - FOOTER_H; }

    private static final int SIDEBAR_W = 148;
    /**
     * Example: with MARGIN 20, content starts at x = 20 + 148 + 10 = 178, and contentY() is 20 +
     * 42 + 8 = 70.
     */
    private int contentX() { return centerX0() + SIDEBAR_W + 10; }
    private int contentW() { return centerX1() - contentX(); }
    private int contentY() { return centerY0() + HEADER_H + 8; }
    private int contentH() { return centerY1() - contentY(); }
    private static final int RESET_W = 22; // right-edge strip reserved for reset boxes / buttons
    private static final int INFO_W = 18;  // strip for the "i" tutorial button (when a tutorial exists)

    /** Left edge of the global header reset button. */
    private int headerResetX() { return centerX1() - 280; }

    /** Per-row height in the (scrollable) sidebar — 27 when all tabs fit, otherwise squeezed (min 18) and overflow scrolls. */
    private int sideTabSlotH() {
        // Example: 9 tabs in 200 px need 243 px at 27 each, so slots become max(18, 200 / 9) = 22;
        // in 120 px they become 18 and the 162 px column scrolls by up to 42.
        int tabCount = tabs().length;
        int availH = contentH();
        return tabCount * 27 <= availH ? 27 : Math.max(18, availH / tabCount);
    }

    @Override
    protected void m_7856_() {
        // Its x, y and width are placeholders; EditBoxRow sets the real position and a width of at
        // most 220 every frame.
        presetNameBox = new EditBox(this.f_96547_, 0, 0, 160, 18, Component.m_237113_("preset"));
        // Names are limited to 32 characters.
        presetNameBox.m_94199_(32);
        presetNameBox.m_257771_(Component.m_237113_(Lang.t("输入预设名称…")));
        presetNameBox.m_94182_(true);
        presetNameBox.m_94190_(false);
        // Placed by startValueEdit next to the clicked slider; 12 characters is the longest number
        // that can be typed.
        valueBox = new EditBox(this.f_96547_, 0, 0, 76, 18, Component.m_237113_("value"));
        valueBox.m_94199_(12);
        valueBox.m_94182_(true);
        valueBox.m_94190_(false);
        // Rows are built last because the preset tab's rows use presetNameBox; rebuilding here
        // also resets the scroll to the top.
        rebuildRows();
    }

    // ----- Rows -------------------------------------------------------------
    // A Row is a widget placed at (x, y) with width w; it may also contribute
    // popup content drawn last (above everything) once all rows are rendered.
    private interface Row {
        /**
         * Every pass that walks the rows adds height() to place the next row, so a row must draw
         * and hit-test inside the height it reports.
         */
        default int height() { return 24; }
        default void render(GuiGraphics g, Font font, int x, int y, int w, int mouseX, int mouseY) {}
        /**
         * screenH lets a popup decide how much room it has above and below its row; popups are
         * drawn after everything else and outside the content clip.
         */
        default void renderPopup(GuiGraphics g, Font font, int x, int y, int w, int screenH) {}
        /** Return true if consumed. Must check {@link #hasPopup()} rows BEFORE normal rows so open popups win clicks. */
        default boolean mouseClicked(double mx, double my, int button, int x, int y, int w) { return false; }
        /**
         * Width-only drag for widgets that map horizontal position to a value; the five-argument
         * form below is what the screen calls.
         */
        default boolean mouseDragged(double mx, int x, int w) { return false; }
        /**
         * Rows that need the vertical position (CurveRow) override this five-argument form; the
         * rest inherit it, and it forwards to the width-only form.
         */
        default boolean mouseDragged(double mx, double my, int x, int y, int w) { return mouseDragged(mx, x, w); }
        /**
         * The screen sends this to every row on any mouse release, whether or not that row took
         * the press.
         */
        default void mouseReleased() {}
        /** Wheel over an open popup; return true if consumed. */
        default boolean mouseScrolled(double mx, double my, double dy) { return false; }
        /**
         * While true, the screen offers this row clicks before all other rows and draws its popup
         * on top.
         */
        default boolean hasPopup() { return false; }
        /** Value to restore on Shift+right-click, or null if not resettable. */
        default Runnable resetAction() { return null; }
    }

    // ---- Reset (Shift+Right-click) helpers ----
    private static boolean inResetBox(double mx, double my, int x, int y, int w) {
        // A 16 x 14 box at the row's right end; example: x = 100, w = 300 covers x 384..400 and y
        // + 3..y + 17.
        return mx >= x + w - 16 && mx <= x + w && my >= y + 3 && my <= y + 17;
    }

    /** Consume a reset-box click; act on Shift+right-click. Returns true if the click was in the box. */
    private boolean handleResetClick(Row row, double mx, double my, int button, int x, int y, int w) {
        // Rows without a reset action return null, so for them the box area is not reserved and
        // the click goes on to the widget.
        Runnable reset = row.resetAction();
        if (reset == null || !inResetBox(mx, my, x, y, w)) return false;
        // Only Shift with the right button resets; any other button inside the box is still
        // swallowed by the return below, so it never reaches the widget under it.
        if (button == 1 && Screen.m_96638_()) reset.run();
        return true;
    }

    /** True when the cursor is over the (i) tutorial button at the left of the reset box. */
    private static boolean inInfoBox(double mx, double my, int x, int y, int w) {
        // The strip just left of the reset box; example: x = 100, w = 300 spans 364..378
        // horizontally.
        return mx >= x + w - RESET_W - INFO_W + 4 && mx <= x + w - RESET_W && my >= y + 3 && my <= y + 17;
    }

    /** Draw the (i) tutorial button — only rows that register a tutorial show it. */
    private void drawInfoBox(GuiGraphics g, int x, int y, int w, int mx, int my) {
        // Lands at x + w - 35, so the 7 px glyph sits inside the 14 px strip that inInfoBox tests.
        int ox = x + w - RESET_W - 14 + 1;
        int oy = y + 5;
        boolean hov = inInfoBox(mx, my, x, y, w);
        int col = hov ? UiTheme.ACCENT : UiTheme.TEXT_FAINT;
        // A square-cornered ring with a small "!" inside, drawn by hand so it scales crisply.
        g.m_280509_(ox + 2, oy, ox + 5, oy + 1, col);            // top
        g.m_280509_(ox + 2, oy + 6, ox + 5, oy + 7, col);        // bottom
        g.m_280509_(ox, oy + 2, ox + 1, oy + 5, col);            // left
        g.m_280509_(ox + 6, oy + 2, ox + 7, oy + 5, col);        // right
        g.m_280509_(ox + 1, oy + 1, ox + 2, oy + 2, col);        // corners
        g.m_280509_(ox + 5, oy + 1, ox + 6, oy + 2, col);
        g.m_280509_(ox + 1, oy + 5, ox + 2, oy + 6, col);
        g.m_280509_(ox + 5, oy + 5, ox + 6, oy + 6, col);
        // The "!" is drawn in its own pushed pose, translated into the ring and scaled to 0.72,
        // and the pop restores the transform for the rows that follow.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(ox + 2.6F, oy + 0.6F, 0.0F);
        g.m_280168_().m_85841_(0.72F, 0.72F, 1.0F);
        g.m_280056_(f_96547_, "!", 0, 0, col, false);
        g.m_280168_().m_85849_();
        // Only sets the flag; it is cleared at the start of each frame in the draw method.
        if (hov) infoHovered = true;
    }

    /** Draw the reset symbol in a row's right reset box and flag hover for the tooltip. */
    private void drawResetBox(GuiGraphics g, int x, int y, int w, int mx, int my) {
        // At x + w - 15 the 7 px glyph falls inside the 16 px box tested by inResetBox.
        int ox = x + w - 15;
        int oy = y + 5;
        boolean hov = inResetBox(mx, my, x, y, w);
        int col = hov ? UiTheme.ACCENT : UiTheme.TEXT_FAINT;
        // Clean ↺ : a square counter-clockwise ring with a gap at the top-right and an up-pointing
        // arrow there — drawn with pixel ops (no font rotation) so it stays crisp at small sizes.
        g.m_280509_(ox + 2, oy, ox + 5, oy + 1, col);            // top
        g.m_280509_(ox, oy + 2, ox + 1, oy + 5, col);            // left
        g.m_280509_(ox + 2, oy + 6, ox + 5, oy + 7, col);        // bottom
        g.m_280509_(ox + 1, oy + 1, ox + 2, oy + 2, col);        // top-left corner
        g.m_280509_(ox + 1, oy + 5, ox + 2, oy + 6, col);        // bottom-left corner
        g.m_280509_(ox + 5, oy + 1, ox + 6, oy + 2, col);        // top-right corner
        g.m_280509_(ox + 6, oy + 2, ox + 7, oy + 4, col);        // right side (above the gap)
        g.m_280509_(ox + 4, oy + 4, ox + 7, oy + 5, col);        // arrow shaft
        g.m_280509_(ox + 6, oy + 5, ox + 7, oy + 6, col);        // arrow head
        // Read after all rows draw, to show the Shift + right-click hint.
        if (hov) resetHovered = true;
    }

    /**
     * Wraps an FSlider with an optional tutorial key; the slider factory below always passes a
     * key, so slider rows from rebuildRows all show the info button.
     */
    private class SliderRow implements Row {
        final FSlider slider; final String tutKey;
        SliderRow(FSlider s, String tutKey) { this.slider = s; this.tutKey = tutKey; }
        @Override public Runnable resetAction() { return slider::resetToDefault; }
        @Override public void render(GuiGraphics g, Font font, int x, int y, int w, int mx, int my) {
            // The width is reduced by both strips even when no info button is drawn, so slider
            // tracks line up across rows.
            slider.render(g, font, x, y, w - RESET_W - INFO_W, mx, my);
            if (tutKey != null) drawInfoBox(g, x, y, w, mx, my);
            drawResetBox(g, x, y, w, mx, my);
        }
        @Override public boolean mouseClicked(double mx, double my, int button, int x, int y, int w) {
            // Any button inside the info strip is swallowed; only the middle button (2) opens the
            // tutorial.
            if (tutKey != null && inInfoBox(mx, my, x, y, w)) { if (button == 2) openTutorial(tutKey); return true; }
            if (handleResetClick(this, mx, my, button, x, y, w)) return true;
            // A left click on the numeric readout opens the text box instead of moving the slider;
            // the box is placed at the readout's left edge, one pixel lower.
            if (button == 0 && slider.isValueArea(mx, my, x, y, w - RESET_W - INFO_W)) {
                startValueEdit(slider, x + (w - RESET_W - INFO_W) - FSlider.VALUE_W, y + 1);
                return true;
            }
            // Uses the same reduced width as render, so a press maps to the same value the track
            // shows under the cursor.
            return slider.mouseClicked(mx, my, button, x, y, w - RESET_W - INFO_W);
        }
        /**
         * Same reduced width as render and the click, keeping position-to-value mapping consistent
         * during a drag.
         */
        @Override public boolean mouseDragged(double mx, int x, int w) { return slider.mouseDragged(mx, x, w - RESET_W - INFO_W); }
        @Override public void mouseReleased() { slider.mouseReleased(); }
    }

    /**
     * def is the state restored by Shift + right-click on the reset box.
     */
    private class ToggleRow implements Row {
        final FToggle toggle; final boolean def;
        ToggleRow(FToggle t, boolean def) { this.toggle = t; this.def = def; }
        @Override public Runnable resetAction() { return () -> toggle.set(def); }
        @Override public void render(GuiGraphics g, Font font, int x, int y, int w, int mx, int my) {
            toggle.render(g, font, x, y, w - RESET_W, mx, my);
            drawResetBox(g, x, y, w, mx, my);
        }
        @Override public boolean mouseClicked(double mx, double my, int button, int x, int y, int w) {
            if (handleResetClick(this, mx, my, button, x, y, w)) return true;
            // No button is passed to the toggle, so after the reset box check any mouse button on
            // it reaches the toggle.
            return toggle.mouseClicked(mx, my, x, y, w - RESET_W);
        }
    }

    /**
     * A null default means the dropdown has no reset box and takes the full row width; several
     * dropdowns in rebuildRows are built that way.
     */
    private class DropdownRow implements Row {
        final FDropdown dropdown; final String def;
        DropdownRow(FDropdown d, String def) { this.dropdown = d; this.def = def; }
        /**
         * The default is a display string; resetting sets that string exactly as if the user had
         * picked it.
         */
        @Override public Runnable resetAction() { return def == null ? null : () -> dropdown.set(def); }
        @Override public void render(GuiGraphics g, Font font, int x, int y, int w, int mx, int my) {
            dropdown.render(g, font, x, y, w - (def == null ? 0 : RESET_W), mx, my);
            if (def != null) drawResetBox(g, x, y, w, mx, my);
        }
        @Override public void renderPopup(GuiGraphics g, Font font, int x, int y, int w, int screenH) {
            // Long lists scroll: only as many 18 px rows as fit on the roomier side of the box
            // (below it down to screenH - 10, or above it up to 10), so the list stays on screen.
            dropdown.maxRows(Math.max(1, (Math.max(screenH - 10 - (y + 21), y - 11) - 4) / 18));
            dropdown.renderPopup(g, font, x, y, w - (def == null ? 0 : RESET_W), screenH);
        }
        @Override public boolean mouseClicked(double mx, double my, int button, int x, int y, int w) {
            if (handleResetClick(this, mx, my, button, x, y, w)) return true;
            return dropdown.mouseClicked(mx, my, x, y, w - (def == null ? 0 : RESET_W));
        }
        /**
         * Reached only while the list is expanded, because the wheel handler checks hasPopup
         * first.
         */
        @Override public boolean mouseScrolled(double mx, double my, double dy) { return dropdown.mouseScrolled(mx, my, dy); }
        @Override public boolean hasPopup() { return dropdown.isExpanded(); }
    }

    /**
     * danger switches the stripe and the label to the DANGER colour; the action runs on a left
     * click.
     */
    private class ButtonRow implements Row {
        final String label; final boolean danger; final Runnable action;
        ButtonRow(String label, boolean danger, Runnable action) {
            this.label = label; this.danger = danger; this.action = action;
        }
        @Override public void render(GuiGraphics g, Font font, int x, int y, int w, int mx, int my) {
            // The clickable and highlighted area is 20 px tall inside the 24 px row, which leaves
            // a 4 px gap between stacked buttons.
            boolean hov = mx >= x && mx <= x + w && my >= y && my <= y + 20;
            g.m_280509_(x, y, x + w, y + 20, hov ? UiTheme.HOVER : UiTheme.TRACK);
            g.m_280509_(x, y, x + 2, y + 20, danger ? UiTheme.DANGER : UiTheme.ACCENT);
            g.m_280056_(font, Lang.t(label), x + 10, y + 6, danger ? UiTheme.DANGER : UiTheme.TEXT, false);
        }
        @Override public boolean mouseClicked(double mx, double my, int button, int x, int y, int w) {
            // Only the left button triggers; other buttons pass through.
            if (button == 0 && mx >= x && mx <= x + w && my >= y && my <= y + 20) { action.run(); return true; }
            return false;
        }
    }

    private static class LabelRow implements Row {
        final String text; final int color;
        LabelRow(String text, int color) { this.text = text; this.color = color; }
        /**
         * 18 px, shorter than the 24 px default, so runs of label text sit closer together.
         */
        @Override public int height() { return 18; }
        @Override public void render(GuiGraphics g, Font font, int x, int y, int w, int mx, int my) {
            g.m_280056_(font, Lang.t(text), x, y + 4, color, false);
        }
    }

    private static class SectionRow implements Row {
        final String text;
        SectionRow(String text) { this.text = text; }
        /**
         * 26 px gives headings extra space above; the rule line starts 8 px after the text and
         * runs to the row's right edge.
         */
        @Override public int height() { return 26; }
        @Override public void render(GuiGraphics g, Font font, int x, int y, int w, int mx, int my) {
            String tr = Lang.t(text);
            g.m_280056_(font, tr, x, y + 12, UiTheme.ACCENT, false);
            int lineX = x + font.m_92895_(tr) + 8;
            g.m_280509_(lineX, y + 16, x + w, y + 17, UiTheme.BORDER);
        }
    }

    /** A section header with a colour swatch showing the current combined dial (lift/gamma/gain). */
    private class SwatchSectionRow implements Row {
        /**
         * Called on every frame, so the swatch follows slider changes without a rebuild.
         */
        final String text; final IntSupplier color; // packed RGB
        SwatchSectionRow(String text, IntSupplier color) { this.text = text; this.color = color; }
        @Override public int height() { return 26; }
        @Override public void render(GuiGraphics g, Font font, int x, int y, int w, int mx, int my) {
            // Any alpha bits from the supplier are dropped and the fill below forces full opacity.
            int rgb = color.getAsInt() & 0xFFFFFF;
            // One pixel larger on every side than the 12 x 12 fill, forming a border.
            g.m_280509_(x - 1, y + 9, x + 13, y + 23, UiTheme.BORDER);
            g.m_280509_(x, y + 10, x + 12, y + 22, 0xFF000000 | rgb);
            String tr = Lang.t(text);
            g.m_280056_(font, tr, x + 18, y + 12, UiTheme.ACCENT, false);
            int lineX = x + 18 + font.m_92895_(tr) + 8;
            g.m_280509_(lineX, y + 16, x + w, y + 17, UiTheme.BORDER);
        }
    }

    /** Per-channel RGB tone curve editor (master + R/G/B), with a gradient-swatch readout. */
    private class CurveRow implements Row {
        /**
         * CANVAS caps the square canvas side in pixels; CHIP_W is the width of each channel tab on
         * the left.
         */
        private static final int CANVAS = 176, CHIP_W = 76;
        private static final String[] CHIPS = {"整体", "红", "绿", "蓝"};
        /**
         * Entry 0 is never read, because curveColor and curveChipColor both return white for
         * channel 0 before indexing.
         */
        private static final int[] CHIP_COLORS = {0, 0xFFE05555, 0xFF55C055, 0xFF5588E0};
        private final FilterConfig cfg;
        /**
         * Selects which control-point arrays xs() and ys() fetch from cfg; it resets to 0 whenever
         * rebuildRows makes a new CurveRow.
         */
        private int channel = 0;   // 0 = 整体 (master), 1 = R, 2 = G, 3 = B
        /**
         * Set when a point is grabbed or added; cleared on channel switch, curve reset, point
         * removal and mouse release.
         */
        private int dragging = -1; // index of the point being dragged
        private int[] stripCache; // per-column swatch cache, rebuilt only when the curves change

        CurveRow(FilterConfig cfg) { this.cfg = cfg; }

        // Control-point arrays of the current channel.
        private float[] xs() { return cfg.curveX(channel); }
        private float[] ys() { return cfg.curveY(channel); }
        private int curveColor() { return channel == 0 ? 0xFFFFFFFF : CHIP_COLORS[channel]; }
        private int curveChipColor(int i) { return i == 0 ? 0xFFFFFFFF : CHIP_COLORS[i]; }

        /** Hash over the curve state, used to know when the swatch cache is stale. */
        private int stripHash = Integer.MIN_VALUE;
        /**
         * Colour of the separate swatch for pure white input (t = 1); rebuilt together with
         * stripCache.
         */
        private int whiteCache;
        private int curvesHash() {
            // The enable flag is mixed in as a constant, so toggling curves on or off also changes
            // the hash and repaints the strip.
            int h = cfg.curveEnabled ? 0x5BD1E995 : 0;
            h = 31 * h + Arrays.hashCode(cfg.curveMaster);
            h = 31 * h + Arrays.hashCode(cfg.curveR);
            h = 31 * h + Arrays.hashCode(cfg.curveG);
            h = 31 * h + Arrays.hashCode(cfg.curveB);
            h = 31 * h + Arrays.hashCode(cfg.curveMasterX);
            h = 31 * h + Arrays.hashCode(cfg.curveRX);
            h = 31 * h + Arrays.hashCode(cfg.curveGX);
            h = 31 * h + Arrays.hashCode(cfg.curveBX);
            return h;
        }

        /**
         * The canvas starts 12 px right of the chip column.
         */
        private int canvasX(int x) { return x + CHIP_W + 12; }
        /** Square canvas side, capped at CANVAS and leaving room for the swatch beside the strip. */
        private int side(int x, int w) {
            // Reserves 46 px for the white swatch beside the strip. Example: x = 178, w = 300
            // gives 478 - 266 - 46 = 166; with w = 500 the result 366 is capped at 176.
            return Math.min(CANVAS, x + w - canvasX(x) - 46);
        }

        /**
         * Fixed, even when the canvas is narrower; with s = 176 the footer ends at y + 212,
         * leaving 10 px spare.
         */
        @Override public int height() { return 222; } // 4 bookmark chips + canvas + gradient strip + footer
        @Override public void render(GuiGraphics g, Font font, int x, int y, int w, int mx, int my) {
            // Channel chips on the left — same bookmark style as the settings sidebar tabs.
            int chipBW = CHIP_W, chipBH = 20, chipGap = 4;
            for (int i = 0; i < CHIPS.length; i++) {
                int cy = y + i * (chipBH + chipGap);
                boolean on = i == channel;
                boolean hov = mx >= x && mx <= x + chipBW && my >= cy && my <= cy + chipBH;
                // Hover fade keyed by the chip label plus "#chip"; the active chip does not
                // animate because its progress target is false.
                float hp = UiAnim.progress(CHIPS[i] + "#chip", hov && !on);
                g.m_280509_(x, cy, x + chipBW, cy + chipBH, on ? UiTheme.HOVER : UiAnim.mix(UiTheme.PANEL, UiTheme.TRACK, hp));
                g.m_280509_(x, cy, x + 2, cy + chipBH, on ? curveChipColor(i) : UiTheme.BORDER);
                int tc = on ? curveChipColor(i) : UiAnim.mix(UiTheme.TEXT_DIM, UiTheme.TEXT, hp);
                g.m_280056_(font, Lang.t(CHIPS[i]), x + 8, cy + 6, tc, false);
            }

            // Square canvas at the top of the row, right of the chips.
            int cx = canvasX(x);
            int s = side(x, w);
            float[] xs = xs(), ys = ys();
            // frame + dark backdrop
            g.m_280509_(cx - 1, y - 1, cx + s + 1, y + s + 1, UiTheme.BORDER);
            // Translucent backdrop, so the panel behind shows through the canvas.
            g.m_280509_(cx, y, cx + s, y + s, UiTheme.withAlpha(UiTheme.TRACK, 0x88));
            // faint 4x4 grid
            for (int i = 1; i < 4; i++) {
                // Quarter lines; with s = 176 they fall at 44, 88 and 132 px.
                int gx = cx + s * i / 4, gy = y + s * i / 4;
                g.m_280509_(gx, y, gx + 1, y + s, UiTheme.withAlpha(UiTheme.BORDER, 0x66));
                g.m_280509_(cx, gy, cx + s, gy + 1, UiTheme.withAlpha(UiTheme.BORDER, 0x66));
            }
            // diagonal identity line (where the curve is flat = no change)
            for (int i = 0; i < s; i += 2)
                g.m_280509_(cx + i, y + s - 1 - i, cx + i + 1, y + s - i, UiTheme.withAlpha(UiTheme.TEXT_FAINT, 0x33));

            // hint + point count, pinned to the canvas's top edge
            g.m_280056_(font, Lang.t("左键添加/拖动 · 右键删除"), cx + 5, y + 5, UiTheme.withAlpha(UiTheme.TEXT_FAINT, 0x99), false);
            // Shows the point count of the current channel against 10.
            String cnt = ys.length + "/10";
            g.m_280056_(font, cnt, cx + s - font.m_92895_(cnt) - 5, y + 5, UiTheme.withAlpha(UiTheme.TEXT_FAINT, 0x99), false);

            // the curve, sampled once per pixel column and joined with 1-px segments
            int col = cfg.curveEnabled ? curveColor() : UiTheme.TEXT_FAINT;
            // Value 0 maps to the bottom pixel row (y + s - 1) and 1 to the top (y); example: s =
            // 176, v = 0.5 gives y + 175 - 87 = y + 88.
            int prevX = cx, prevY = y + s - 1 - (int) (FilterConfig.evalCurve(xs, ys, 0f) * (s - 1));
            // Samples i / s for i up to s inclusive, so the last column sits at cx + s with input
            // 1.
            for (int i = 1; i <= s; i++) {
                float v = FilterConfig.evalCurve(xs, ys, (float) i / s);
                int px = cx + i, py = y + s - 1 - (int) (v * (s - 1));
                drawSegment(g, prevX, prevY, px, py, col);
                prevX = px; prevY = py;
            }

            // control points (small squares)
            for (int i = 0; i < ys.length; i++) {
                // x scales by s and y by s - 1, the same mapping the curve and the click handlers
                // use, so points sit on the drawn line.
                int hx = cx + (int) (xs[i] * s), hy = y + s - 1 - (int) (ys[i] * (s - 1));
                // Hover is a 6 px square radius, tighter than the 9 px grab distance used for
                // clicks.
                boolean hov = Math.abs(mx - hx) <= 6 && Math.abs(my - hy) <= 6;
                g.m_280509_(hx - 3, hy - 3, hx + 4, hy + 4, UiTheme.BORDER);
                g.m_280509_(hx - 2, hy - 2, hx + 3, hy + 3, (hov || dragging == i) ? UiTheme.ACCENT : UiTheme.TEXT);
            }

            // Gradient swatch strip beneath the canvas: the resulting colour for each horizontal
            // position (i.e. each input brightness). Plain grey ramp when curves are off.
            int sy = y + s + 6;
            // Rebuild only on actual edits, then blit 1-px columns.
            int hash = curvesHash();
            // Also rebuilds when the canvas side changes, for example after a window resize alters
            // s.
            if (hash != stripHash || stripCache == null || stripCache.length != s) {
                stripHash = hash;
                stripCache = new int[s];
                // Each column is sampled at its pixel centre, (i + 0.5) / s.
                for (int i = 0; i < s; i++) stripCache[i] = combinedSwatch((i + 0.5f) / s);
                whiteCache = combinedSwatch(1f); // pure white input
            }
            g.m_280509_(cx - 1, sy - 1, cx + s + 1, sy + 11, UiTheme.BORDER);
            // Alpha is forced opaque because combinedSwatch returns bare RGB.
            for (int i = 0; i < s; i++) g.m_280509_(cx + i, sy, cx + i + 1, sy + 10, 0xFF000000 | stripCache[i]);
            // matching swatch for pure white
            g.m_280509_(cx + s + 5, sy - 1, cx + s + 21, sy + 11, UiTheme.BORDER);
            g.m_280509_(cx + s + 6, sy, cx + s + 20, sy + 10, 0xFF000000 | whiteCache);

            // Footer row: Enable switch (left) + reset-this-curve (right) — same look as the sidebar toggle.
            int fy = sy + 18;
            int swX = cx;
            g.m_280509_(swX, fy, swX + 26, fy + 12, UiTheme.BORDER);
            g.m_280509_(swX + 1, fy + 1, swX + 25, fy + 11, cfg.curveEnabled ? UiTheme.ACCENT_DIM : UiTheme.TRACK);
            // Eased 0..1 progress at speed 12; it slides the 9 px knob across a 13 px travel.
            float onP = UiAnim.progress("curveSw", cfg.curveEnabled, 12f);
            int knob = swX + 2 + (int) (onP * 13);
            g.m_280509_(knob, fy + 2, knob + 9, fy + 10, cfg.curveEnabled ? UiTheme.ACCENT : UiTheme.TEXT_FAINT);
            g.m_280056_(font, Lang.t("启用曲线"), swX + 32, fy + 2, cfg.curveEnabled ? UiTheme.TEXT : UiTheme.TEXT_DIM, false);
            String rst = Lang.t("重置本曲线");
            // Right-aligned to the canvas edge; the hover area reaches 2 px further left, the same
            // bounds the click handler tests.
            int rstX = cx + s - font.m_92895_(rst);
            boolean rstHov = mx >= rstX - 2 && mx <= cx + s && my >= fy && my <= fy + 12;
            g.m_280056_(font, rst, rstX, fy + 2, rstHov ? UiTheme.ACCENT : UiTheme.TEXT_DIM, false);
        }

        /** Swatch colour for an input brightness t — the full curve chain (channel → master). */
        private int combinedSwatch(float t) {
            // With curves off the swatch is a grey ramp; example: t = 0.5 gives 127, so 0x7F7F7F.
            if (!cfg.curveEnabled) { int g8 = (int) (t * 255) & 0xFF; return (g8 << 16) | (g8 << 8) | g8; }
            // Each channel goes through its own curve first and then through the master curve.
            float r = FilterConfig.evalCurve(cfg.curveMasterX, cfg.curveMaster,
                    FilterConfig.evalCurve(cfg.curveRX, cfg.curveR, t));
            float gg = FilterConfig.evalCurve(cfg.curveMasterX, cfg.curveMaster,
                    FilterConfig.evalCurve(cfg.curveGX, cfg.curveG, t));
            float b = FilterConfig.evalCurve(cfg.curveMasterX, cfg.curveMaster,
                    FilterConfig.evalCurve(cfg.curveBX, cfg.curveB, t));
            // Results are clamped to 0..1 before scaling; example: r = 1.2 gives 255 and r = -0.1
            // gives 0.
            int ri = (int) (Math.max(0f, Math.min(1f, r)) * 255) & 0xFF;
            int gi = (int) (Math.max(0f, Math.min(1f, gg)) * 255) & 0xFF;
            int bi = (int) (Math.max(0f, Math.min(1f, b)) * 255) & 0xFF;
            return (ri << 16) | (gi << 8) | bi;
        }

        /** Draw a 1-px line from (x0,y0) to (x1,y1) with grid-aligned fills (no AA needed). */
        private void drawSegment(GuiGraphics g, int x0, int y0, int x1, int y1, int col) {
            // Steps along the longer axis with integer interpolation; example: (0,0) to (1,5)
            // takes 5 steps and fills x = 0,0,0,0,0,1.
            int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
            // A zero-length segment still plots one pixel, so flat spots in the curve stay
            // visible.
            if (steps <= 0) { g.m_280509_(x0, y0, x0 + 1, y0 + 1, col); return; }
            for (int s = 0; s <= steps; s++) {
                int px = x0 + (x1 - x0) * s / steps;
                int py = y0 + (y1 - y0) * s / steps;
                g.m_280509_(px, py, px + 1, py + 1, col);
            }
        }

        @Override public boolean mouseClicked(double mx, double my, int button, int x, int y, int w) {
            // Channel selection via the vertical chip tabs on the left.
            if (button == 0) {
                for (int i = 0; i < CHIPS.length; i++) {
                    int chipBW = CHIP_W, chipBH = 20, chipGap = 4;
                    int cy = y + i * (chipBH + chipGap);
                    if (mx >= x && mx <= x + chipBW && my >= cy && my <= cy + chipBH) {
                        channel = i; dragging = -1; return true;
                    }
                }
            }
            int cx = canvasX(x), s = side(x, w);
            // Footer: enable switch + reset-this-curve
            if (button == 0) {
                int sy = y + s + 6;
                int fy = sy + 18;
                // Hit area of the 26 x 12 switch drawn in render.
                if (mx >= cx && mx <= cx + 26 && my >= fy && my <= fy + 12) { cfg.curveEnabled = !cfg.curveEnabled; return true; }
                String rst = Lang.t("重置本曲线");
                if (mx >= cx + s - f_96547_.m_92895_(rst) - 2 && mx <= cx + s && my >= fy && my <= fy + 12) {
                    // Resets only the selected channel.
                    cfg.resetCurve(channel); dragging = -1; return true;
                }
            }
            // Outside the canvas plus a 4 px margin the click is not consumed, so later rows still
            // get it; inside, every path below returns true.
            if (mx < cx - 4 || mx > cx + s + 4 || my < y - 4 || my > y + s + 4) return false;
            float[] xs = xs();
            float[] ys = ys();
            // nearest existing point?
            int best = -1; double bestD = Double.MAX_VALUE;
            for (int i = 0; i < ys.length; i++) {
                int hx = cx + (int) (xs[i] * s), hy = y + s - 1 - (int) (ys[i] * (s - 1));
                double d = Math.hypot(mx - hx, my - hy);
                if (d < bestD) { bestD = d; best = i; }
            }
            // Right button: a point within 9 px is removed unless it is index 0; the click is
            // consumed either way.
            if (button == 1) { // right-click → remove (the first point is never removed)
                if (best > 0 && bestD <= 9) {
                    if (cfg.curveRemovePoint(channel, best)) dragging = -1;
                }
                return true;
            }
            if (button == 0) {
                // Within 9 px of an existing point the click grabs it instead of adding one.
                if (best >= 0 && bestD <= 9) {           // grab existing point
                    dragging = best;
                } else if (mx >= cx && mx <= cx + s && my >= y && my <= y + s) { // empty canvas → add point
                    // Inverse of the drawing mapping; example: s = 176 with a click at y + 88
                    // gives ny = 1 - 88 / 175, about 0.497.
                    float nx = (float) (mx - cx) / s;
                    float ny = 1f - (float) (my - y) / (s - 1f);
                    int added = cfg.curveAddPoint(channel, nx, ny);
                    // A negative result from cfg.curveAddPoint leaves nothing grabbed.
                    if (added >= 0) dragging = added;
                }
                // The grabbed or new point is moved to the cursor at once, so it lines up with
                // where the user clicked.
                if (dragging >= 0) dragTo(mx, my, x, y, w);
            }
            return true;
        }

        /**
         * Returns false when no point is held, so the drag can go on to other rows.
         */
        @Override public boolean mouseDragged(double mx, double my, int x, int y, int w) {
            if (dragging < 0) return false;
            dragTo(mx, my, x, y, w);
            return true;
        }

        /**
         * Screen position maps back to curve space the same way as in mouseClicked; the values are
         * passed to cfg.curveMovePoint without clamping here.
         */
        private void dragTo(double mx, double my, int x, int y, int w) {
            int cx = canvasX(x), s = side(x, w);
            float px = (float) (mx - cx) / s;
            float py = 1f - (float) (my - y) / (s - 1f);
            cfg.curveMovePoint(channel, dragging, px, py);
        }

        @Override public void mouseReleased() { dragging = -1; }
    }
    /** Editable preset-name box (drawn live). */
    private class EditBoxRow implements Row {
        @Override public int height() { return 24; }
        @Override public void render(GuiGraphics g, Font font, int x, int y, int w, int mx, int my) {
            // The shared preset box is moved to this row on every frame; the click handler
            // hit-tests that position, so the box follows scrolling.
            presetNameBox.m_252865_(x);
            presetNameBox.m_253211_(y);
            // Capped at 220 px even when the content area is wider.
            presetNameBox.m_93674_(Math.min(w, 220));
            presetNameBox.m_88315_(g, mx, my, 0f);
        }
    }

    // ----- Building rows per tab --------------------------------------------
    // ===== per-channel colour swatches for the advanced-grading dials =====
    // Swatches are white-balanced: the brightest channel is scaled to full.
    private static int swatchWhite(float r, float g, float b) {
        // Divides by the largest channel so it becomes full brightness; the 1e-4 floor prevents
        // division by zero when all channels are 0 or negative. Example: (2, 1, 1) becomes (1,
        // 0.5, 0.5), that is 0xFF7F7F.
        float m = Math.max(r, Math.max(g, Math.max(b, 1e-4f)));
        return swatchLgg(r / m, g / m, b / m);
    }
    private static int swatchLgg(float r, float g, float b) {
        // Clamps each channel to 0..1, scales to 0..255 and packs as 0xRRGGBB without alpha.
        int ri = (int) (Math.max(0f, Math.min(1f, r)) * 255) & 0xFF;
        int gi = (int) (Math.max(0f, Math.min(1f, g)) * 255) & 0xFF;
        int bi = (int) (Math.max(0f, Math.min(1f, b)) * 255) & 0xFF;
        return (ri << 16) | (gi << 8) | bi;
    }

    private void rebuildRows() {
        // Old rows are discarded; any text box or popup state they held is gone.
        rows.clear();
        // Most lambdas capture this cfg, while masterToggle fetches ConfigManager.get() on each
        // call instead.
        FilterConfig cfg = ConfigManager.get();
        // Selects by the tab's label string; a label with no case falls through to an empty row
        // list.
        switch (tabs()[currentTab]) {
            case "调色" -> {
                // The first argument becomes the row's tutorial key and the fourth is the value
                // Shift + right-click restores. Slider setters do not save; the config is saved
                // when the screen closes.
                rows.add(slider("exposure", "曝光", -4f, 4f, 0f, () -> cfg.exposure, v -> cfg.exposure = v));
                rows.add(slider("temperature", "色温（冷 ↔ 暖）", -1f, 1f, 0f, () -> cfg.temperature, v -> cfg.temperature = v));
                rows.add(slider("tint", "色调（绿 ↔ 品红）", -1f, 1f, 0f, () -> cfg.tint, v -> cfg.tint = v));
                rows.add(slider("contrast", "对比度", 0f, 4f, 1f, () -> cfg.contrast, v -> cfg.contrast = v));
                rows.add(slider("brightness", "亮度", 0f, 4f, 1f, () -> cfg.brightness, v -> cfg.brightness = v));
                rows.add(slider("highlights", "高光", -1f, 1f, 0f, () -> cfg.highlights, v -> cfg.highlights = v));
                rows.add(slider("shadows", "阴影", -1f, 1f, 0f, () -> cfg.shadows, v -> cfg.shadows = v));
                rows.add(slider("whites", "白色", -1f, 1f, 0f, () -> cfg.whites, v -> cfg.whites = v));
                rows.add(slider("blacks", "黑色", -1f, 1f, 0f, () -> cfg.blacks, v -> cfg.blacks = v));
                rows.add(slider("vibrance", "自然饱和度", -1f, 1f, 0f, () -> cfg.vibrance, v -> cfg.vibrance = v));
                rows.add(slider("saturation", "饱和度", 0f, 4f, 1f, () -> cfg.saturation, v -> cfg.saturation = v));
                // Format string for the readout; sliders without one use FSlider's own default.
                rows.add(slider("hueShift", "色相偏移", -180f, 180f, 0f, () -> cfg.hueShift, v -> cfg.hueShift = v, "%.0f°"));
            }
            case "高级调色" -> {
                // Lift / Gamma / Gain: each group shows a packed-RGB swatch of the current
                // combined value, then the 3 channel sliders.
                String[] axes = {"红", "绿", "蓝"};
                // Lift 0 on every channel gives (1, 1, 1), which is white; red lift -1 gives (0,
                // 1, 1), which shows as 0x00FFFF.
                rows.add(new SwatchSectionRow("暗部 Lift（只影响阴影区域）",
                        () -> swatchWhite(1f + cfg.lift[0], 1f + cfg.lift[1], 1f + cfg.lift[2])));
                // idx is copied into a final local so each lambda keeps its own channel instead of
                // the loop variable.
                for (int i = 0; i < 3; i++) {
                    final int idx = i;
                    rows.add(slider("lift", "暗部 Lift·" + axes[i], -1f, 1f, 0f,
                            () -> cfg.lift[idx], v -> cfg.lift[idx] = v));
                }
                // Gamma swatch: mid-grey 0.5 raised to 1/gamma per channel.
                rows.add(new SwatchSectionRow("中间调 Gamma（只影响中间亮度）", () -> swatchWhite(
                        (float) Math.pow(0.5, 1.0 / cfg.gamma[0]),
                        (float) Math.pow(0.5, 1.0 / cfg.gamma[1]),
                        (float) Math.pow(0.5, 1.0 / cfg.gamma[2]))));
                for (int i = 0; i < 3; i++) {
                    final int idx = i;
                    rows.add(slider("gamma", "中间调 Gamma·" + axes[i], 0.1f, 4f, 1f,
                            () -> cfg.gamma[idx], v -> cfg.gamma[idx] = v));
                }
                // Gain values feed the swatch directly; for example (2, 1, 1) normalises to (1,
                // 0.5, 0.5).
                rows.add(new SwatchSectionRow("高光 Gain（只影响明亮区域）",
                        () -> swatchWhite(cfg.gain[0], cfg.gain[1], cfg.gain[2])));
                for (int i = 0; i < 3; i++) {
                    final int idx = i;
                    rows.add(slider("gain", "高光 Gain·" + axes[i], 0f, 4f, 1f,
                            () -> cfg.gain[idx], v -> cfg.gain[idx] = v));
                }
                rows.add(new SectionRow("曲线调色（整体 + RGB 分离）"));
                // A new CurveRow on every rebuild, so its channel choice and drag state start
                // fresh.
                rows.add(curveRow(cfg));
            }
            case "光效" -> {
                rows.add(slider("bloomIntensity", "泛光强度", 0f, 3f, 0f, () -> cfg.bloomIntensity, v -> cfg.bloomIntensity = v));
                rows.add(slider("bloomThreshold", "泛光阈值", 0f, 1f, 0.8f, () -> cfg.bloomThreshold, v -> cfg.bloomThreshold = v));
                rows.add(slider("bloomRadius", "泛光半径", 0.5f, 4f, 1f, () -> cfg.bloomRadius, v -> cfg.bloomRadius = v));
                rows.add(slider("glow", "柔光辉光", 0f, 1f, 0f, () -> cfg.glow, v -> cfg.glow = v));
                rows.add(slider("blur", "高斯模糊", 0f, 1f, 0f, () -> cfg.blur, v -> cfg.blur = v));
                rows.add(slider("sharpen", "锐化", 0f, 1f, 0f, () -> cfg.sharpen, v -> cfg.sharpen = v));
                rows.add(slider("chroma", "色差（RGB 分离）", 0f, 0.5f, 0f, () -> cfg.chromaAmount, v -> cfg.chromaAmount = v));
                rows.add(slider("vignetteStrength", "暗角强度", 0f, 1f, 0f, () -> cfg.vignetteStrength, v -> cfg.vignetteStrength = v));
                rows.add(slider("vignetteSmooth", "暗角柔和度", 0f, 1f, 0.5f, () -> cfg.vignetteSmooth, v -> cfg.vignetteSmooth = v));
                rows.add(slider("grainStrength", "胶片颗粒·强度", 0f, 1f, 0f, () -> cfg.grainStrength, v -> cfg.grainStrength = v));
                rows.add(slider("grainSize", "胶片颗粒·大小", 0.5f, 8f, 1.5f, () -> cfg.grainSize, v -> cfg.grainSize = v, "%.1f px"));
                rows.add(slider("grainCoverage", "胶片颗粒·覆盖率", 0f, 1f, 1f, () -> cfg.grainCoverage, v -> cfg.grainCoverage = v));
            }
            case "风格化" -> {
                rows.add(slider("scanlines", "扫描线·强度", 0f, 1f, 0f, () -> cfg.scanlines, v -> cfg.scanlines = v));
                rows.add(slider("scanlineWidth", "扫描线·线条粗细", 0.5f, 8f, 1f, () -> cfg.scanlineWidth, v -> cfg.scanlineWidth = v, "%.1f px"));
                rows.add(slider("scanlineGap", "扫描线·线条间隔", 0.5f, 16f, 3f, () -> cfg.scanlineGap, v -> cfg.scanlineGap = v, "%.1f px"));
                rows.add(slider("pixelate", "像素化", 0f, 64f, 0f, () -> cfg.pixelate, v -> cfg.pixelate = v, "%.0f px"));
                rows.add(slider("posterize", "色调分离", 0f, 1f, 0f, () -> cfg.posterize, v -> cfg.posterize = v));
                rows.add(slider("glitch", "故障干扰", 0f, 1f, 0f, () -> cfg.glitch, v -> cfg.glitch = v));
                rows.add(slider("sepia", "怀旧褐色", 0f, 1f, 0f, () -> cfg.sepia, v -> cfg.sepia = v));
                rows.add(slider("grayscale", "黑白", 0f, 1f, 0f, () -> cfg.grayscale, v -> cfg.grayscale = v));
                rows.add(slider("dreamcore", "梦核", 0f, 1f, 0f, () -> cfg.dreamcore, v -> cfg.dreamcore = v));
                rows.add(slider("colorize", "单色染色·强度", 0f, 1f, 0f, () -> cfg.colorize, v -> cfg.colorize = v));
                rows.add(slider("colorizeR", "单色染色·红", 0f, 1f, 0.95f, () -> cfg.colorizeR, v -> cfg.colorizeR = v));
                rows.add(slider("colorizeG", "单色染色·绿", 0f, 1f, 0.75f, () -> cfg.colorizeG, v -> cfg.colorizeG = v));
                rows.add(slider("colorizeB", "单色染色·蓝", 0f, 1f, 0.45f, () -> cfg.colorizeB, v -> cfg.colorizeB = v));
                rows.add(slider("invert", "反色", 0f, 1f, 0f, () -> cfg.invert, v -> cfg.invert = v));
                // The slider moves freely, but the stored value is rounded; example: 2.6 is stored
                // as 3.
                rows.add(slider("channelSwap", "通道交换（0~5）", 0f, 5f, 0f, () -> cfg.channelSwap, v -> cfg.channelSwap = Math.round(v), "%.0f"));
                rows.add(slider("emboss", "浮雕", 0f, 1f, 0f, () -> cfg.emboss, v -> cfg.emboss = v));
                rows.add(slider("neon", "霓虹边缘", 0f, 1f, 0f, () -> cfg.neon, v -> cfg.neon = v));
                rows.add(slider("oldFilm", "老电影", 0f, 1f, 0f, () -> cfg.oldFilm, v -> cfg.oldFilm = v));
                rows.add(slider("radialBlur", "径向模糊", 0f, 1f, 0f, () -> cfg.radialBlur, v -> cfg.radialBlur = v));
                rows.add(slider("tiltShift", "移轴模糊", 0f, 1f, 0f, () -> cfg.tiltShift, v -> cfg.tiltShift = v));
                rows.add(slider("wave", "波浪扭曲", 0f, 1f, 0f, () -> cfg.wave, v -> cfg.wave = v));
                rows.add(slider("swirl", "旋涡扭曲", -1f, 1f, 0f, () -> cfg.swirl, v -> cfg.swirl = v));
                rows.add(slider("fisheye", "鱼眼镜头", -1f, 1f, 0f, () -> cfg.fisheye, v -> cfg.fisheye = v));
                // Rounded the same way as channelSwap, giving a whole mode number from 0 to 3.
                rows.add(slider("mirror", "镜像（0关 1左右 2上下 3四象限）", 0f, 3f, 0f, () -> cfg.mirror, v -> cfg.mirror = Math.round(v), "%.0f"));
            }
            case "贴图叠加" -> {
                // Captured once. The slider lambdas below keep writing this object, while the
                // toggle and dropdowns look up cfg.layer(editLayer) on every call, so code that
                // replaces a layer object must rebuild the rows.
                FilterConfig.OverlayLayer l = cfg.layer(editLayer);
                rows.add(new LabelRow("支持 PNG 静态图 · GIF 动图 · 帧序列文件夹（显示为 名字/）", UiTheme.TEXT_FAINT));
                rows.add(new LabelRow("把文件放进 config/selvalix/textures/ 后点底部「重载贴图文件夹」", UiTheme.TEXT_FAINT));
                // The shown value may carry an "enabled" suffix, which is why the selection
                // handler matches by prefix; rebuilding then binds the sliders to the newly chosen
                // layer.
                rows.add(new DropdownRow(new FDropdown("编辑图层", () -> Arrays.asList(LAYER_NAMES),
                        () -> LAYER_NAMES[editLayer] + (cfg.layer(editLayer).enabled ? "（已启用）" : ""),
                        v -> {
                            for (int i = 0; i < LAYER_NAMES.length; i++) if (v.startsWith(LAYER_NAMES[i])) { editLayer = i; break; }
                            rebuildRows();
                        }), null));
                // Saves at once, unlike the sliders, which wait for the screen to close.
                rows.add(new ToggleRow(new FToggle("启用" + LAYER_NAMES[editLayer], () -> cfg.layer(editLayer).enabled,
                        v -> { cfg.layer(editLayer).enabled = v; ConfigManager.save(); }), false));
                // The option list is rebuilt from a fresh scan each time the dropdown asks for it,
                // with "（无）" first.
                rows.add(new DropdownRow(new FDropdown("贴图 / 视频", () -> {
                    List<String> opts = new ArrayList<>();
                    opts.add("（无）");
                    opts.addAll(OverlayTextureManager.scan());
                    return opts;
                }, () -> {
                    String t = cfg.layer(editLayer).texture;
                    // A null or empty texture is shown as "（无）", and choosing "（无）" stores an
                    // empty string; the reset default uses the same sentinel.
                    return (t == null || t.isEmpty()) ? "（无）" : t;
                }, v -> { cfg.layer(editLayer).texture = v.equals("（无）") ? "" : v; ConfigManager.save(); }), "（无）"));
                // The list order must match blendName and blendIndex, because the stored blend
                // mode is a position in it.
                rows.add(new DropdownRow(new FDropdown("混合模式",
                        () -> Arrays.asList("正常", "正片叠底", "滤色", "叠加", "柔光", "线性减淡"),
                        () -> blendName(cfg.layer(editLayer).blendMode),
                        v -> { cfg.layer(editLayer).blendMode = blendIndex(v); ConfigManager.save(); }), "滤色"));
                rows.add(slider("overlayIntensity", "叠加强度", 0f, 1f, 0.5f, () -> l.intensity, v -> l.intensity = v));
                rows.add(slider("ovScaleX", "缩放·横向（平铺次数）", 0.05f, 8f, 1f, () -> l.scaleX, v -> l.scaleX = v));
                rows.add(slider("ovScaleY", "缩放·纵向（平铺次数）", 0.05f, 8f, 1f, () -> l.scaleY, v -> l.scaleY = v));
                rows.add(slider("ovOffX", "位置·横向偏移", -1f, 1f, 0f, () -> l.offsetX, v -> l.offsetX = v));
                rows.add(slider("ovOffY", "位置·纵向偏移", -1f, 1f, 0f, () -> l.offsetY, v -> l.offsetY = v));
                rows.add(slider("ovRot", "旋转角度", -180f, 180f, 0f, () -> l.rotation, v -> l.rotation = v, "%.0f°"));
                rows.add(slider("overlayScrollX", "滚动·横向速度", -2f, 2f, 0f, () -> l.scrollX, v -> l.scrollX = v));
                rows.add(slider("overlayScrollY", "滚动·纵向速度", -2f, 2f, 0f, () -> l.scrollY, v -> l.scrollY = v));
                // Range 0 to 30, shown with an fps suffix.
                rows.add(slider("ovFps", "播放速度（GIF/序列帧）", 0f, 30f, 12f, () -> l.fps, v -> l.fps = v, "%.0f fps"));
                rows.add(slider("ovTintR", "染色·红", 0f, 1f, 1f, () -> l.tintR, v -> l.tintR = v));
                rows.add(slider("ovTintG", "染色·绿", 0f, 1f, 1f, () -> l.tintG, v -> l.tintG = v));
                rows.add(slider("ovTintB", "染色·蓝", 0f, 1f, 1f, () -> l.tintB, v -> l.tintB = v));
                // Replaces the layer with a fresh default object, copies back the enabled flag and
                // texture, saves, and rebuilds so the sliders bind to the new object.
                rows.add(new ButtonRow("重置本层参数（保留贴图与开关）", true, () -> {
                    FilterConfig.OverlayLayer cur = cfg.layer(editLayer);
                    boolean en = cur.enabled;
                    String tex = cur.texture;
                    cfg.overlayLayers.set(editLayer, new FilterConfig.OverlayLayer());
                    cfg.layer(editLayer).enabled = en;
                    cfg.layer(editLayer).texture = tex;
                    ConfigManager.save();
                    rebuildRows();
                }));
                // Rescans the folder, reloads every texture, then makes the panel background
                // reload too.
                rows.add(new ButtonRow("重载贴图文件夹", false, () -> { OverlayTextureManager.scan(); OverlayTextureManager.reloadAll(); GuiBackground.invalidate(); }));
                rows.add(new ButtonRow("打开贴图文件夹", false, () -> {
                    try {
                        // The folder is created first so there is something to open; any failure
                        // is logged, not thrown.
                        Files.createDirectories(ConfigManager.texturesDir());
                        Util.m_137581_().m_137644_(ConfigManager.texturesDir().toFile());
                    } catch (Exception e) { SelvaLixCommon.LOGGER.warn("Failed to open textures folder", e); }
                }));
                // This screen is passed to the import screen.
                rows.add(new ButtonRow("导入视频（mp4/mov/webm）", false,
                        () -> f_96541_.m_91152_(new ImportVideoScreen(this))));
                // Reset default is true, the opposite of the layer toggle's default.
                rows.add(new ToggleRow(new FToggle("材质文件夹合并（所有功能共用 textures 文件夹）",
                        () -> cfg.textureFoldersMerged, v -> { cfg.textureFoldersMerged = v; ConfigManager.save(); }), true));
            }
            case "自制效果" -> {
                rows.add(new LabelRow("效果文件放在 config/selvalix-studio/effects/，主 Mod 会直接运行", UiTheme.TEXT_FAINT));
                // Permission is checked once, when the rows are built; the button label picks one
                // of three texts from hasEditor and this value.
                boolean canEditFx = SelvaLixAPI.canEdit(f_96541_);
                rows.add(new ButtonRow(SelvaLixAPI.hasEditor()
                        ? (canEditFx ? "打开可视化效果编辑器" : "可视化效果编辑器（需管理员权限）")
                        : "可视化效果编辑器（安装 Studio 附属 Mod 后可编辑）", false, () -> {
                    if (SelvaLixAPI.hasEditor() && f_96541_ != null) SelvaLixAPI.openEditor(f_96541_);
                }));
                // An empty list adds a single hint label instead of toggles.
                List<CustomEffect> effects = SelvaLixAPI.getEffects();
                if (effects.isEmpty()) {
                    rows.add(new LabelRow("（还没有自制效果 —— 用 Studio 编辑器创建，或手写 JSON 放入效果文件夹）", UiTheme.TEXT_DIM));
                }
                for (CustomEffect effect : effects) {
                    // Switching an effect marks the post-processing chain for rebuilding.
                    rows.add(new ToggleRow(new FToggle(effect.name(), effect::isEnabled, v -> {
                        effect.setEnabled(v);
                        PostProcessor.markForRebuild();
                    }), false));
                    for (EffectParam param : effect.params()) {
                        // The default passed is param.get() at build time, so Shift + right-click
                        // restores the value the parameter had when the tab was built; every such
                        // slider shares the tutorial key "customParam".
                        rows.add(slider("customParam", "  " + Lang.t(param.label()), param.min(), param.max(),
                                param.get(), param::get, param::set));
                    }
                }
                // Rebuilding after the reloaders run picks up effects that were added, removed or
                // changed.
                rows.add(new ButtonRow("重载自制效果", false, () -> { SelvaLixAPI.runReloaders(); rebuildRows(); }));
                rows.add(new ButtonRow("打开效果文件夹", false,
                        () -> openFolder(ConfigManager.modConfigDir().resolveSibling("selvalix-studio").resolve("effects"))));
            }
            case "事件" -> {
                rows.add(new LabelRow("规则保存在 config/selvalix-triggers/rules.json，主 Mod 会直接运行", UiTheme.TEXT_FAINT));
                // The rule count is read once when the rows are built and is not refreshed until
                // the next rebuild.
                rows.add(new LabelRow(Lang.t("已加载 ") + TriggersCommon.rules().size() + Lang.t(" 条规则"), UiTheme.TEXT_DIM));
                boolean canEditTr = SelvaLixAPI.canEdit(f_96541_);
                rows.add(new ButtonRow(SelvaLixAPI.hasTriggers()
                        ? (canEditTr ? "打开事件触发器" : "事件触发器（需管理员权限）")
                        : "事件触发器（安装 Triggers 附属 Mod 后可编辑）", false, () -> {
                    if (SelvaLixAPI.hasTriggers() && f_96541_ != null) SelvaLixAPI.openTriggers(f_96541_);
                }));
                rows.add(new LabelRow("积木式编辑：当事件发生 → 若条件满足 → 执行动作", UiTheme.TEXT_DIM));
                rows.add(new LabelRow("受伤闪红 · 夜晚夜视 · 使用指定物品时触发预设 …", UiTheme.TEXT_DIM));
                rows.add(new ButtonRow("打开触发器文件夹", false,
                        () -> openFolder(ConfigManager.modConfigDir().resolveSibling("selvalix-triggers"))));
            }
            case "界面" -> {
                rows.add(new SectionRow("主题颜色"));
                // UiTheme.applyConfig runs at the start of every frame, so these sliders recolour
                // the panel while they are dragged.
                rows.add(slider("themeR", "主题/选项颜色·红", 0f, 1f, 0.36f, () -> cfg.themeAccentR, v -> cfg.themeAccentR = v));
                rows.add(slider("themeG", "主题/选项颜色·绿", 0f, 1f, 0.55f, () -> cfg.themeAccentG, v -> cfg.themeAccentG = v));
                rows.add(slider("themeB", "主题/选项颜色·蓝", 0f, 1f, 1.00f, () -> cfg.themeAccentB, v -> cfg.themeAccentB = v));
                rows.add(slider("themeText", "字体颜色明暗", 0.30f, 1f, 1f, () -> cfg.themeText, v -> cfg.themeText = v));
                rows.add(slider("themeBrightness", "界面明暗", 0.40f, 1.4f, 1f, () -> cfg.themeBrightness, v -> cfg.themeBrightness = v));
                rows.add(new SectionRow("主界面自定义"));
                rows.add(new LabelRow("给设置窗口换一张背景图（PNG，放在 textures/ 文件夹）", UiTheme.TEXT_FAINT));
                rows.add(new DropdownRow(new FDropdown("主界面背景贴图", () -> {
                    List<String> opts = new ArrayList<>();
                    opts.add("（无）");
                    // Only PNG files qualify: names ending in "/" are frame-sequence folders and
                    // are skipped, and the extension test ignores case.
                    for (String s : OverlayTextureManager.scan()) if (!s.endsWith("/") && s.toLowerCase().endsWith(".png")) opts.add(s);
                    return opts;
                }, () -> (cfg.uiBackground == null || cfg.uiBackground.isEmpty()) ? "（无）" : cfg.uiBackground,
                        v -> { cfg.uiBackground = v.equals("（无）") ? "" : v; GuiBackground.invalidate(); ConfigManager.save(); }), "（无）"));
                rows.add(slider("uiBgDim", "背景变暗", 0f, 1f, 0.55f, () -> cfg.uiBackgroundDim, v -> cfg.uiBackgroundDim = v));
                rows.add(slider("uiBgBlur", "背景模糊", 0f, 1f, 0f, () -> cfg.uiBackgroundBlur, v -> cfg.uiBackgroundBlur = v));
                rows.add(slider("uiAlpha", "面板不透明度", 0.5f, 1f, 0.92f, () -> cfg.uiPanelAlpha, v -> cfg.uiPanelAlpha = v));
                rows.add(new SectionRow("界面动画与预览"));
                rows.add(new ToggleRow(new FToggle("界面动画（滑动 / 选项 / 过渡动画，含附属模组）",
                        () -> cfg.uiAnimations, v -> cfg.uiAnimations = v), true));
                rows.add(new ToggleRow(new FToggle("游戏画面预览（设置窗口内显示实时画面）",
                        () -> cfg.uiPreview, v -> cfg.uiPreview = v), false));
                rows.add(new ButtonRow("恢复默认主题与界面", false,
                        () -> { cfg.resetTheme(); GuiBackground.invalidate(); }));
            }
            case "预设" -> {
                rows.add(new LabelRow("预设保存在 config/selvalix/presets/，可直接复制分享", UiTheme.TEXT_FAINT));
                // A null default means this dropdown has no reset box.
                rows.add(new DropdownRow(new FDropdown("已有预设", ConfigManager::listPresets,
                        () -> selectedPreset,
                        v -> {
                            selectedPreset = v;
                            // Textures are resynced and the effect chain rebuilt only when the
                            // preset loaded.
                            if (ConfigManager.loadPreset(v)) {
                                OverlayTextureManager.syncFromConfig();
                                PostProcessor.markForRebuild();
                            }
                        }), null));
                rows.add(new EditBoxRow());
                // Blank names are ignored; after saving, the trimmed name becomes the selection
                // and the box is emptied.
                rows.add(new ButtonRow("保存当前参数为预设", false, () -> {
                    String name = presetNameBox.m_94155_();
                    if (name != null && !name.isBlank()) {
                        ConfigManager.savePreset(name);
                        selectedPreset = name.trim();
                        presetNameBox.m_94144_("");
                    }
                }));
                rows.add(new ButtonRow("删除选中预设", true, () -> {
                    // Only a selected preset can be deleted; the selection is cleared afterwards.
                    if (!selectedPreset.isEmpty()) {
                        ConfigManager.deletePreset(selectedPreset);
                        selectedPreset = "";
                    }
                }));
                rows.add(new ButtonRow("打开预设文件夹", false, () -> openFolder(ConfigManager.presetsDir())));
            }
            default -> { }
        }
        // Every rebuild starts at the top of the list.
        scroll = 0;
        scrollTarget = 0;
        // Clears the glide state that render keys as "fls#main" for the content scroll.
        UiAnim.reset("fls#main");
    }

    private SliderRow slider(String key, String label, float min, float max, float def, FloatGetter get, FloatSetter set) {
        // The FloatGetter and FloatSetter are adapted to FSlider through method references; key
        // becomes the row's tutorial key.
        return new SliderRow(new FSlider(label, min, max, def, get::get, set::set), key);
    }

    private Row curveRow(FilterConfig cfg) {
        return new CurveRow(cfg);
    }

    private SliderRow slider(String key, String label, float min, float max, float def, FloatGetter get, FloatSetter set, String format) {
        return new SliderRow(new FSlider(label, min, max, def, get::get, set::set, format), key);
    }

    /**
     * The directory is created before it is opened; any exception is logged together with the path
     * and not rethrown.
     */
    private static void openFolder(Path dir) {
        try {
            Files.createDirectories(dir);
            Util.m_137581_().m_137644_(dir.toFile());
        } catch (Exception e) {
            SelvaLixCommon.LOGGER.warn("Failed to open folder {}", dir, e);
        }
    }

    private interface FloatGetter { float get(); }
    private interface FloatSetter { void set(float v); }

    /**
     * Out-of-range indexes are clamped; example: -1 gives "正常" and 9 gives "线性减淡".
     */
    private static String blendName(int i) {
        String[] names = {"正常", "正片叠底", "滤色", "叠加", "柔光", "线性减淡"};
        return names[Math.max(0, Math.min(i, names.length - 1))];
    }
    private static int blendIndex(String name) {
        String[] names = {"正常", "正片叠底", "滤色", "叠加", "柔光", "线性减淡"};
        // Exact match only; an unknown name yields 2, the same index as the "滤色" default.
        for (int i = 0; i < names.length; i++) if (names[i].equals(name)) return i;
        return 2;
    }

    // ----- Click-to-type value entry ---------------------------------------
    private void startValueEdit(FSlider slider, int vx, int vy) {
        // Setting the slider here is what switches input and drawing into value-edit mode.
        editingSlider = slider;
        // Shifted left when needed so the 76 px box stays MARGIN from the right edge.
        valueBox.m_252865_(Math.min(vx, f_96543_ - MARGIN - valueBox.m_5711_()));
        valueBox.m_253211_(vy);
        // Keeps only digits, dots and signs; example: "12.5 px" becomes "12.5" and "45°" becomes
        // "45".
        valueBox.m_94144_(slider.formatValue().replaceAll("[^0-9.\\-+]", ""));
        focusBox(valueBox);
        valueBox.m_94196_(0);
        valueBox.m_94208_(valueBox.m_94155_().length());
    }

    private void commitValueEdit() {
        if (editingSlider != null) {
            try {
                // A comma is accepted as the decimal mark, so "0,5" sets 0.5; text that does not
                // parse is ignored, and the box still closes.
                editingSlider.set(Float.parseFloat(valueBox.m_94155_().trim().replace(',', '.')));
            } catch (NumberFormatException ignored) { }
        }
        cancelValueEdit();
    }

    private void cancelValueEdit() {
        editingSlider = null;
        // Keyboard focus is cleared only if the value box holds it, so a focused preset box is
        // left alone.
        if (focusedBox == valueBox) focusBox(null);
    }

    // ----- Rendering --------------------------------------------------------
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        // Per-frame state is cleared before any row draws, because the draw helpers set the hover
        // flags during this frame.
        mouseX = mx; mouseY = my; resetHovered = false; headerResetHovered = false; infoHovered = false;
        // Theme, opacity and brightness are re-read from the config on each frame.
        UiTheme.applyConfig(ConfigManager.get()); // picks up theme / opacity / brightness live
        // Pairs with UiAnim.end at the end of this method; the returned flag is passed back there.
        boolean animPushed = UiAnim.begin(g, this); // window open/close motion (config-gated)

        // Full-screen dim so the screen feels modal and reads cleanly.
        g.m_280509_(0, 0, f_96543_, f_96544_, UiTheme.BACKDROP);

        // The panel rectangle; all header, sidebar and content positions below are derived from
        // these four edges.
        int x0 = centerX0(), y0 = centerY0(), x1 = centerX1(), y1 = centerY1();

        // Single main panel: thin border, header, sidebar column, content area.
        // The border is a 1 px frame, so the translucent panels show what lies behind them.
        g.m_280509_(x0 - 1, y0 - 1, x1 + 1, y0, UiTheme.BORDER);       // border
        g.m_280509_(x0 - 1, y1, x1 + 1, y1 + 1, UiTheme.BORDER);
        g.m_280509_(x0 - 1, y0, x0, y1, UiTheme.BORDER);
        g.m_280509_(x1, y0, x1 + 1, y1, UiTheme.BORDER);
        // Header band, then the sidebar column below it, then the content fill, and the border
        // strip between sidebar and content last.
        g.m_280509_(x0, y0, x1, y0 + HEADER_H, UiTheme.HEADER);        // title header
        g.m_280509_(x0, y0 + HEADER_H, x0 + SIDEBAR_W, y1, UiTheme.SIDEBAR); // sidebar column
        // Content area: a single flat fill.
        g.m_280509_(contentX() - 2, y0 + HEADER_H, x1, y1, UiTheme.PANEL);
        g.m_280509_(x0 + SIDEBAR_W, y0 + HEADER_H, contentX() - 2, y1, UiTheme.BORDER); // strip between sidebar and content
        // Optional background image over the panel.
        GuiBackground.render(g, x0, y0, x1 - x0, y1 - y0);
        // Accent lines: top, under header, sidebar divider.
        g.m_280509_(x0, y0, x1, y0 + 2, UiTheme.ACCENT);
        // Lines drawn after the background image so they stay visible on top of it.
        g.m_280509_(x0, y0 + HEADER_H, x1, y0 + HEADER_H + 1, UiTheme.BORDER);
        g.m_280509_(x0 + SIDEBAR_W, y0 + HEADER_H, x0 + SIDEBAR_W + 1, y1, UiTheme.BORDER);

        // Header: accent mark + title + master toggle + global reset all on one line.
        g.m_280509_(x0 + 12, y0 + 13, x0 + 18, y0 + 29, UiTheme.ACCENT);
        // A header-coloured inset inside the accent block, leaving an accent outline.
        g.m_280509_(x0 + 14, y0 + 15, x0 + 16, y0 + 27, UiTheme.HEADER);
        g.m_280056_(f_96547_, "SelvaLix", x0 + 26, y0 + 16, UiTheme.TEXT, false);
        FilterConfig cfg = ConfigManager.get();
        // Created on the first frame; its getter and setter fetch ConfigManager.get() on every
        // call, and every toggle saves at once.
        if (masterToggle == null)
            masterToggle = new FToggle("滤镜总开关", () -> ConfigManager.get().enabled,
                    v -> { ConfigManager.get().enabled = v; ConfigManager.save(); });
        // Position x1 - 200 and width 170 must match the click handler's call, or the drawn toggle
        // and the clickable one drift apart.
        masterToggle.render(g, f_96547_, x1 - 200, y0 + 11, 170, mx, my);
        // Header reset button.
        int rx = headerResetX();
        // The 68 x 18 bounds here must match the click handler's test for this button.
        boolean rHover = mx >= rx && mx <= rx + 68 && my >= y0 + 11 && my <= y0 + 29;
        g.m_280509_(rx, y0 + 11, rx + 68, y0 + 29, rHover ? UiTheme.HOVER : UiTheme.TRACK);
        g.m_280509_(rx, y0 + 11, rx + 2, y0 + 29, UiTheme.DANGER);
        g.m_280056_(f_96547_, Lang.t("一键重置"), rx + 9, y0 + 16, rHover ? UiTheme.DANGER : UiTheme.TEXT_DIM, false);
        if (rHover) headerResetHovered = true;
        // Close ✕ box in the header top-right.
        int cx = x1 - 22;
        // The 16 x 18 hit box starts at x1 - 22, the same bounds the click handler tests.
        boolean closeHover = mx >= cx && mx <= cx + 16 && my >= y0 + 11 && my <= y0 + 29;
        g.m_280056_(f_96547_, "✕", cx + 4, y0 + 16, closeHover ? UiTheme.DANGER : UiTheme.TEXT_DIM, false);

        // Sidebar categories — scrollable column of tabs; the active one is a solid
        // fill with an accent stripe on its outer edge.
        int tabCount = tabs().length;
        // The category column uses the same height as the content area below the header.
        int availH = contentH();
        int slotH = sideTabSlotH();
        // Example: 9 tabs at 18 px in 120 px give 162 - 120 = 42 px of sidebar scroll.
        float sbMax = Math.max(0, tabCount * slotH - availH);
        // Clamped here too, because a resize can shrink sbMax below the stored target.
        sidebarScrollTarget = Math.max(0, Math.min(sbMax, sidebarScrollTarget));
        sidebarScroll = UiAnim.glide("fls#sb", sidebarScrollTarget, 14f);
        // Leaves a 3 px gap between pills; 27 px slots give 24 px pills and 18 px slots give 15 px
        // pills.
        int pillH = Math.min(24, slotH - 3);
        // Clip to the column so scrolled-off tabs are cut off; the disable call after the loop
        // ends the clip.
        g.m_280588_(x0, contentY(), x0 + SIDEBAR_W, contentY() + availH);
        // The first tab starts above the column top by the eased scroll amount.
        int ty = contentY() - (int) sidebarScroll;
        for (int i = 0; i < tabCount; i++) {
            boolean active = i == currentTab;
            // Hover also requires the cursor inside the clip, so a pill scrolled out of view never
            // lights up.
            boolean hovered = mx >= x0 + 4 && mx <= x0 + SIDEBAR_W - 4
                    && my >= ty && my <= ty + pillH && my >= contentY() && my < contentY() + availH;
            if (active) {
                g.m_280509_(x0 + 6, ty, x0 + SIDEBAR_W - 6, ty + pillH, UiTheme.ACCENT_SOFT);
                g.m_280509_(x0 + 6, ty, x0 + 6 + 2, ty + pillH, UiTheme.ACCENT);
            } else if (hovered) g.m_280509_(x0 + 6, ty, x0 + SIDEBAR_W - 6, ty + pillH, UiTheme.HOVER);
            // The label is offset (pillH - 8) / 2 down inside the pill.
            g.m_280056_(f_96547_, Lang.t(tabs()[i]), x0 + 16, ty + (pillH - 8) / 2,
                    active ? UiTheme.ACCENT : UiTheme.TEXT_DIM, false);
            ty += slotH;
        }
        g.m_280618_();
        // Sidebar scrollbar thumb (only when the category list overflows).
        if (sbMax > 0) {
            // Example: availH 120 gives trackH 112; with 162 px of tabs the thumb is 112 * 120 /
            // 162 = 82 px and travels the remaining 30 px as scroll goes from 0 to sbMax.
            int trackX = x0 + SIDEBAR_W - 3, trackH = availH - 8;
            int thumbH = Math.max(14, (int) (trackH * ((float) availH / (tabCount * slotH))));
            int thumbY = contentY() + 4 + (int) ((trackH - thumbH) * (sidebarScroll / sbMax));
            g.m_280509_(trackX, contentY() + 4, trackX + 2, contentY() + 4 + trackH, UiTheme.withAlpha(UiTheme.BORDER, 0x80));
            g.m_280509_(trackX, thumbY, trackX + 2, thumbY + thumbH, UiTheme.ACCENT_DIM);
        }

        // Content area with a scissor clip so scrolled-off rows never draw outside.
        int x = contentX() + 8;
        // 8 px padding on each side of the content area.
        int w = contentW() - 16;

        // Content rows: ease the scroll (vsync-independent), fade in on category switch.
        int viewY = contentY();
        // The visible window for rows, also used for culling and the row hover test.
        int viewH = contentH();
        // Fade progress over 200 ms after a tab switch; example: 100 ms gives t = 0.5 and
        // easeOutCubic(0.5) = 0.875. With animations off it is 1 at once.
        float tabP = UiAnim.enabled() ? UiAnim.easeOutCubic(Math.min(1f, (Util.m_137550_() - tabSwitchMs) / 200f)) : 1f;
        // Eased each frame toward scrollTarget, which only the wheel handler and rebuildRows
        // change.
        scroll = UiAnim.glide("fls#main", scrollTarget, 14.0f);
        // Rows are clipped to the content area, so partly scrolled rows are cut at its edges.
        g.m_280588_(contentX(), viewY, x1, viewY + viewH);
        // The same starting y the click, drag and popup passes use.
        int ry = viewY + 4 - (int) scroll;
        for (Row row : rows) {
            // Only rows that overlap the view are drawn; others are skipped but still advance the
            // y below.
            if (ry + row.height() > viewY && ry < viewY + viewH) {
                // The hover test is limited to the view, so a row clipped off the edge does not
                // light up.
                boolean rowHov = mx >= x - 4 && mx <= x + w + 4 && my >= ry && my < ry + row.height()
                        && my >= viewY && my < viewY + viewH;
                // Eased hover progress, keyed by the row object itself, scaled to an alpha of at
                // most 14 for a faint white wash.
                int hovA = (int) (UiAnim.progress(row, rowHov) * 14);   // whole-row hover reveal
                if (hovA > 0) g.m_280509_(x - 4, ry, x + w + 4, ry + row.height(), (hovA << 24) | 0xFFFFFF);
                row.render(g, f_96547_, x, ry, w, mx, my);
            }
            // Advances for every row, visible or not, so later rows keep their places.
            ry += row.height();
        }
        g.m_280618_();
        // A panel-coloured veil fades out as tabP rises: alpha 220 at the switch, about 27 when
        // tabP is 0.875.
        if (tabP < 1f) g.m_280509_(contentX(), viewY, x1, viewY + viewH, (int) ((1f - tabP) * 220) << 24 | (UiTheme.PANEL & 0x00FFFFFF));

        // Scroll indicator (thin accent thumb on the content's right edge).
        int total = 8;
        // Content height is 8 px of padding plus every row's height, the same total the wheel
        // handler uses for its scroll limit.
        for (Row row : rows) total += row.height();
        if (total > viewH) {
            float maxScroll = total - viewH;
            int trackX = x1 - 4, trackH = viewH - 8;
            // The thumb scales with the visible fraction of the content and is never shorter than
            // 14 px.
            int thumbH = Math.max(14, (int) (trackH * ((float) viewH / total)));
            // Placed by scroll / maxScroll along the part of the track the thumb does not cover.
            int thumbY = viewY + 4 + (int) ((trackH - thumbH) * (scroll / maxScroll));
            g.m_280509_(trackX, viewY + 4, trackX + 2, viewY + 4 + trackH, UiTheme.withAlpha(UiTheme.BORDER, 0x80));
            g.m_280509_(trackX, thumbY, trackX + 2, thumbY + thumbH, UiTheme.ACCENT_DIM);
        }

        // Footer hint strip.
        int fy = y1 + 1;
        // The hint strip sits just below the panel's bottom edge, inside the FOOTER_H reserve.
        g.m_280509_(x0, fy, x1, y1 + FOOTER_H, UiTheme.HEADER);
        g.m_280509_(x0, fy, x1, fy + 1, UiTheme.BORDER);
        g.m_280056_(f_96547_, Lang.t("Shift+右键：重置选项 · 中键 ⓘ：查看教程 · 点击数值可直接输入"), x0 + 12, fy + 6, UiTheme.TEXT_FAINT, false);

        // Open dropdown popups + text boxes drawn last so they overlay everything.
        ry = viewY + 4 - (int) scroll;
        // Runs after the clip has been ended, so an open list can extend past the content area and
        // is drawn over the footer.
        for (Row row : rows) {
            if (row.hasPopup()) row.renderPopup(g, f_96547_, x, ry, w, f_96544_);
            ry += row.height();
        }
        // Drawn after popups, with a 2 px border, so the value box covers any list it overlaps.
        if (editingSlider != null) {
            g.m_280509_(valueBox.m_252754_() - 2, valueBox.m_252907_() - 2,
                    valueBox.m_252754_() + valueBox.m_5711_() + 2, valueBox.m_252907_() + 20, UiTheme.BORDER);
            valueBox.m_88315_(g, mx, my, partialTick);
        }

        // Small cursor-following tooltip for the reset / tutorial boxes, drawn on top of everything.
        if (resetHovered || headerResetHovered || infoHovered)
            renderResetTooltip(g, mx, my, Lang.t(infoHovered && !resetHovered && !headerResetHovered ? "中键查看教程" : "按住 Shift + 右键 重置"));

        // Live in-game view of the running game.
        // Draggable by the title bar, resizable (16:9) by the bottom-right grip.
        if (cfg.uiPreview) renderGamePreview(g, mx, my);

        // Closes the animation transform opened at the start of this method.
        UiAnim.end(g, animPushed, this, f_96543_, f_96544_);
    }

    /** Height of the preview image (16:9 of its width). */
    private int pvH() { return pvW * 9 / 16; }

    /**
     * Draws a floating window that shows the current contents of the game's main render target.
     */
    private void renderGamePreview(GuiGraphics g, int mx, int my) {
        // Nothing is drawn while f_96541_ is null.
        if (f_96541_ == null) return;
        int pw = pvW, ph = pvH();
        // First placement is near the bottom-right; example: f_96543_ 854 and width 200 give pvX =
        // 854 - 20 - 200 - 8 = 626.
        if (pvX < 0) { pvX = f_96543_ - MARGIN - pw - 8; pvY = f_96544_ - MARGIN - FOOTER_H - ph - 20; }
        // Clamped on every frame, so a resize never strands the window off screen; the top limit
        // of 16 keeps the 12 px title bar visible.
        pvX = Math.max(4, Math.min(f_96543_ - pw - 4, pvX));
        pvY = Math.max(16, Math.min(f_96544_ - ph - 4, pvY));
        int px = pvX, py = pvY;
        // chrome: border, title bar (drag handle), close button, bottom-right resize grip
        g.m_280509_(px - 1, py - 13, px + pw + 1, py + ph + 1, UiTheme.BORDER);
        g.m_280509_(px, py - 12, px + pw, py, UiTheme.HEADER);
        g.m_280509_(px, py - 12, px + 2, py, UiTheme.ACCENT);
        g.m_280056_(f_96547_, Lang.t("预览"), px + 8, py - 10, UiTheme.TEXT_DIM, false);
        // The close box spans 12 px at the title bar's right end, the same bounds the click
        // handler tests.
        boolean xHov = mx >= px + pw - 14 && mx <= px + pw - 2 && my >= py - 12 && my <= py;
        g.m_280056_(f_96547_, "✕", px + pw - 11, py - 10, xHov ? UiTheme.DANGER : UiTheme.TEXT_FAINT, false);
        // draw the live framebuffer (flipped)
        RenderTarget fb = f_96541_.m_91385_();
        // Binds the main render target's colour texture to sampler 0 for the textured quad below.
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, fb.m_83975_());
        // The current pose matrix is used, so the quad follows the same transforms as the rest of
        // the screen.
        Matrix4f m = g.m_280168_().m_85850_().m_252922_();
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // The bottom screen corners get v = 0 and the top ones v = 1, because framebuffer textures
        // are stored bottom row first; without this the image would appear upside down.
        bb.m_252986_(m, px, py + ph, 0).m_7421_(0, 0).m_5752_();
        bb.m_252986_(m, px + pw, py + ph, 0).m_7421_(1, 0).m_5752_();
        bb.m_252986_(m, px + pw, py, 0).m_7421_(1, 1).m_5752_();
        bb.m_252986_(m, px, py, 0).m_7421_(0, 1).m_5752_();
        // Finishes the buffer and draws the quad at once.
        BufferUploader.m_231202_(bb.m_231175_());
        // resize grip
        int grip = (mx >= px + pw - 10 && mx <= px + pw && my >= py + ph - 10 && my <= py + ph) ? UiTheme.ACCENT : UiTheme.TEXT_FAINT;
        // Three short bars stepping up and to the left, lit when the cursor is over the 10 x 10
        // grip area.
        for (int i = 0; i < 3; i++) g.m_280509_(px + pw - 3 - i * 4, py + ph - 8 + i, px + pw - 2 - i * 4, py + ph - 1, grip);
    }

    /** A small cursor-adjacent pop-up label (e.g. the Shift+right-click reset hint). */
    private void renderResetTooltip(GuiGraphics g, int mx, int my, String hint) {
        // Text is drawn at 0.72 scale, so its measured width is scaled by the same factor to size
        // the box.
        float scale = 0.72f;
        int textW = (int) (f_96547_.m_92895_(hint) * scale);
        int boxW = textW + 10, boxH = 14;
        int tx = mx + 12, ty = my - boxH - 6;
        // Flips to the cursor's left when the box would pass the right edge.
        if (tx + boxW > f_96543_ - 4) tx = mx - boxW - 6;     // keep on-screen
        // Drops below the cursor when there is no room above it.
        if (ty < 4) ty = my + 14;
        g.m_280509_(tx, ty, tx + boxW, ty + boxH, 0xC0101216);                  // backdrop
        g.m_280509_(tx, ty, tx + boxW, ty + 1, UiTheme.withAlpha(UiTheme.ACCENT, 0x90)); // top accent
        // The scaled text is drawn in a pushed pose, and the pop restores normal scale.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(tx + 5, ty + 3.5f, 0f);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280056_(f_96547_, hint, 0, 0, 0xFFFFFFFF, false);
        g.m_280168_().m_85849_();
    }

    // ----- Input ------------------------------------------------------------
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // While a value box is open, clicks inside go to it; a click anywhere else commits the value.
        if (editingSlider != null) {
            // Tested against the box's current position; the height 20 matches the border drawn
            // around it.
            boolean inBox = mx >= valueBox.m_252754_() && mx <= valueBox.m_252754_() + valueBox.m_5711_()
                    && my >= valueBox.m_252907_() && my <= valueBox.m_252907_() + 20;
            // Clicks inside the box only move its cursor or selection; the value stays open.
            if (inBox) { focusBox(valueBox); valueBox.m_6375_(mx, my, button); return true; }
            // A click anywhere else commits the value and is swallowed, so it does not also press
            // whatever lies under it.
            commitValueEdit();
            return true;
        }
        // Preview window: drag by title, resize by grip, close button.
        if (ConfigManager.get().uiPreview && pvX >= 0) {
            // Close, grip and title are tested in that order; the grip lies inside the image, not
            // the title bar, so they never overlap.
            int pw = pvW, ph = pvH();
            if (button == 0 && mx >= pvX + pw - 14 && mx <= pvX + pw - 2 && my >= pvY - 12 && my <= pvY) {
                // Closing the preview turns the setting off and saves at once.
                ConfigManager.get().uiPreview = false; ConfigManager.save(); return true;
            }
            if (button == 0 && mx >= pvX + pw - 10 && mx <= pvX + pw && my >= pvY + ph - 10 && my <= pvY + ph) {
                // Records the width and cursor X at press time; the drag handler resizes relative
                // to them.
                pvResize = true; pvStartW = pvW; pvGrabX = (int) mx; return true;
            }
            if (button == 0 && mx >= pvX && mx <= pvX + pw && my >= pvY - 12 && my <= pvY) {
                // Stores the cursor offset within the window, so dragging does not make the window
                // jump.
                pvDrag = true; pvGrabX = (int) mx - pvX; pvGrabY = (int) my - pvY; return true;
            }
            // Any other click on the window is swallowed, so rows beneath it never react.
            if (mx >= pvX && mx <= pvX + pw && my >= pvY - 12 && my <= pvY + ph) return true; // inside
        }
        // Close button in the header.
        int y0 = centerY0();
        // Same hit box as the close glyph drawn in the header.
        int cx = centerX1() - 22;
        // Goes through m_7379_, which commits any typed value and saves before leaving.
        if (mx >= cx && mx <= cx + 16 && my >= y0 + 11 && my <= y0 + 29) { m_7379_(); return true; }
        // Header reset button: plain click does nothing; Shift + right-click resets ALL settings.
        int rx = headerResetX();
        // Every click on the button is consumed, so nothing underneath reacts even when no reset
        // happens.
        if (mx >= rx && mx <= rx + 68 && my >= y0 + 11 && my <= y0 + 29) {
            if (button == 1 && Screen.m_96638_()) { // Shift + Right-click (reset is right-click only)
                FilterConfig cfg = ConfigManager.get();
                // After the full reset, textures are resynced and the effect chain marked for
                // rebuild; the rows are rebuilt because some sliders hold the old layer object.
                cfg.reset();
                OverlayTextureManager.syncFromConfig();
                PostProcessor.markForRebuild();
                rebuildRows();
            }
            return true;
        }
        // Master enable toggle handled in header.
        if (masterToggle != null && masterToggle.mouseClicked(mx, my, centerX1() - 200, y0 + 11, 170)) return true;

        // Sidebar category click (scrollable column — map the click through the scroll offset).
        if (mx >= centerX0() + 4 && mx <= centerX0() + SIDEBAR_W - 4 && my >= contentY() && my <= contentY() + contentH()) {
            // Maps the click through the scroll offset; example: 50 px below the column top with
            // 42 px scrolled and 18 px slots gives (50 + 42) / 18 = 5.
            int idx = (int) ((my - contentY() + sidebarScroll) / sideTabSlotH());
            if (idx >= 0 && idx < tabs().length) {
                // The timestamp is set only for a real change, so clicking the active tab does not
                // replay the fade.
                if (idx != currentTab) tabSwitchMs = Util.m_137550_(); // fade the new category in
                currentTab = idx;
                // Focus is dropped because the preset box may no longer be shown on the new tab.
                focusBox(null);
                rebuildRows();
                return true;
            }
        }

        // Content rows (popups take priority).
        int x = contentX() + 8;
        // Same x, width and starting y as in render, so hit tests land where the rows were drawn.
        int w = contentW() - 16;
        int ry = contentY() + 4 - (int) scroll;
        for (Row row : rows) {
            // Open popups are offered the click first, because a list may cover rows below it that
            // would otherwise take the click.
            if (row.hasPopup() && row.mouseClicked(mx, my, button, x, ry, w)) return true;
            ry += row.height();
        }

        // Preset name box focus (rows live in absolute coords).
        if (tabs()[currentTab].equals("预设")) {
            // Checked only on the preset tab, because the box's stored position is stale
            // elsewhere; the height 18 matches the box's own size.
            boolean inBox = mx >= presetNameBox.m_252754_() && mx <= presetNameBox.m_252754_() + presetNameBox.m_5711_()
                    && my >= presetNameBox.m_252907_() && my <= presetNameBox.m_252907_() + 18;
            if (inBox) { focusBox(presetNameBox); presetNameBox.m_6375_(mx, my, button); return true; }
            // A click outside the box unfocuses it, then goes on to the rows.
            if (focusedBox == presetNameBox) focusBox(null);
        }

        // Second full pass for ordinary rows; a row that returns true stops the search.
        ry = contentY() + 4 - (int) scroll;
        for (Row row : rows) {
            if (row.mouseClicked(mx, my, button, x, ry, w)) return true;
            ry += row.height();
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // Moves the window so the grab point stays under the cursor; renderGamePreview clamps it
        // back on screen.
        if (pvDrag) { pvX = (int) mx - pvGrabX; pvY = (int) my - pvGrabY; return true; }
        if (pvResize) {
            // Width follows the horizontal drag within 140 to min(f_96543_ - 40, 480); example:
            // start 200 and a 60 px drag gives 260, and the height follows at 16:9.
            pvW = Math.max(140, Math.min(Math.min(f_96543_ - 40, 480), pvStartW + (int) mx - pvGrabX));
            return true;
        }
        // Offered to every row in order; CurveRow takes it only while it holds a point, and
        // sliders get it through the width-only overload.
        int x = contentX() + 8, w = contentW() - 16;
        int ry = contentY() + 4 - (int) scroll;
        for (Row row : rows) {
            if (row.mouseDragged(mx, my, x, ry, w)) return true;
            ry += row.height();
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Both preview modes end on any button's release.
        pvDrag = false;
        pvResize = false;
        // Every row hears the release, so a slider or curve drag ends even if the cursor left the
        // row.
        for (Row row : rows) row.mouseReleased();
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double dy) {
        // While the value box is open, the wheel is consumed and nothing scrolls.
        if (editingSlider != null) return true; // scrolling nothing while locked on the value box
        // An open list under the cursor scrolls itself, not the rows behind it.
        for (Row row : rows) if (row.hasPopup() && row.mouseScrolled(mx, my, dy)) return true;
        // The sidebar zone runs from the panel's left edge up to contentX(), which includes the 10
        // px gap; one wheel step moves 24 px.
        if (mx >= centerX0() && mx < contentX() && my >= contentY() && my <= contentY() + contentH()) {
            float sbMax = Math.max(0, tabs().length * sideTabSlotH() - contentH());   // over the category column
            // When the categories all fit, the wheel is not consumed here, and since the cursor is
            // left of the content it ends with the default handler.
            if (sbMax > 0) { sidebarScrollTarget = Math.max(0, Math.min(sbMax, sidebarScrollTarget - (float) dy * 24)); return true; }
        }
        if (mx >= contentX() && mx <= centerX1() && my >= contentY() && my <= contentY() + contentH()) {
            // Same 8 px padding plus row heights as the scrollbar in render, so both agree on the
            // scroll limit.
            int total = 8;
            for (Row row : rows) total += row.height();
            float maxScroll = Math.max(0, total - contentH());
            // A positive dy (wheel up) lowers the target, and it is clamped between 0 and the
            // overflow.
            scrollTarget = Math.max(0, Math.min(maxScroll, scrollTarget - (float) dy * 24));
            return true;
        }
        return super.m_6050_(mx, my, dy);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Typed characters go only to the focused box; otherwise the default handling applies.
        if (focusedBox != null) { focusedBox.m_94164_(Character.toString(codePoint)); return true; }
        return super.m_5534_(codePoint, modifiers);
    }

    /** Apply the cursor / delete / paste keys common to whichever box is focused. */
    private void routeEditKeys(EditBox box, int keyCode, int scanCode, int modifiers) {
        // Keys the box handles itself stop here; the switch below handles the others.
        if (box.m_7933_(keyCode, scanCode, modifiers)) return; // handled by the box itself
        switch (keyCode) {
            // Pastes the clipboard text only while a Ctrl key is held and f_96541_ is present.
            case 86 -> { if (Screen.m_96637_() && f_96541_ != null) box.m_94164_(f_96541_.f_91068_.m_90876_()); } // Ctrl+V
            case 259 -> box.m_94180_(-1);                 // BACKSPACE
            case 261 -> box.m_94180_(1);                  // DELETE
            // Cursor moves are clamped to 0..text length.
            case 262 -> box.m_94196_(Math.min(box.m_94155_().length(), box.m_94207_() + 1)); // RIGHT
            case 263 -> box.m_94196_(Math.max(0, box.m_94207_() - 1));                       // LEFT
            case 268 -> box.m_94196_(0);                  // HOME
            case 269 -> box.m_94196_(box.m_94155_().length()); // END
            default -> { }
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While the value box is open, every key is consumed, including ones it ignores, so
        // keyboard shortcuts cannot act on the screen behind it.
        if (editingSlider != null) {
            // Both Enter keys commit the typed value; Escape discards it and keeps the slider's
            // value.
            if (keyCode == 257 || keyCode == 335) { commitValueEdit(); return true; } // ENTER
            if (keyCode == 256) { cancelValueEdit(); return true; }                  // ESC
            routeEditKeys(valueBox, keyCode, scanCode, modifiers);
            return true;
        }
        if (focusedBox == presetNameBox) {
            // Escape and Enter only drop focus from the name box; saving still needs the save
            // button, and the screen stays open.
            if (keyCode == 256 || keyCode == 257 || keyCode == 335) { focusBox(null); return true; } // ESC / ENTER
            routeEditKeys(presetNameBox, keyCode, scanCode, modifiers);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() { return false; } // don't pause singleplayer

    @Override
    public void m_7379_() {
        // Runs before the save, so a value still being typed is applied and saved; with no open
        // value box it only clears state.
        commitValueEdit();
        // Slider changes are not saved as they happen, so this save is what persists them.
        ConfigManager.save(); // persist tweaks
        super.m_7379_();
    }
}
