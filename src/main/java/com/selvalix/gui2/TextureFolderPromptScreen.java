/*
 * Asks once how material texture folders are laid out and stores the answer in the shared config.
 * Two buttons below the centre call choose with true for merged or false for separated. choose
 * writes both textureFoldersMerged and textureFoldersAsked, saves the config, then runs m_7379_.
 * Each frame draws a centred 400×140 panel of explanatory lines, then the buttons through super.
 * All of this sits between UiAnim.begin and UiAnim.end, so the open slide and the switch fade
 * apply.
 */
package com.selvalix.gui2;

import com.selvalix.config.ConfigManager;
import com.selvalix.gui2.widgets.FButton;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Choice for where material textures live: one shared folder, or a folder per
 * purpose (separated). The user can change it later in Settings → 贴图叠加.
 */
public final class TextureFolderPromptScreen extends Screen {

    public TextureFolderPromptScreen() {
        super(Component.m_237113_("SelvaLix"));
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        int y = this.f_96544_ / 2 + 34;
        // Both buttons sit on row y = height/2 + 34 and are 150 wide. With cx at the centre, the
        // left one spans cx-160..cx-10 and the right one cx+10..cx+160, leaving a 20-pixel gap.
        // Only the merged button passes the extra true argument to FButton.
        this.m_142416_(new FButton(cx - 160, y, 150, 20,
                net.minecraft.network.chat.Component.m_237113_(com.selvalix.Lang.t("合并（共用一个 textures 文件夹）")),
                b -> choose(true),
                true));
        this.m_142416_(new FButton(cx + 10, y, 150, 20,
                net.minecraft.network.chat.Component.m_237113_(com.selvalix.Lang.t("分开（各功能独立文件夹）")),
                b -> choose(false)));
    }

    private void choose(boolean merged) {
        // textureFoldersAsked is set together with the choice, so the config records that the
        // question was answered. save persists both values before m_7379_ runs.
        ConfigManager.get().textureFoldersMerged = merged;
        ConfigManager.get().textureFoldersAsked = true;
        ConfigManager.save();
        this.m_7379_();
    }

    @Override
    public void m_88315_(net.minecraft.client.gui.GuiGraphics g, int mx, int my, float pt) {
        // begin may push a pose translation, so its result must reach end, which pops it after the
        // panel and buttons are drawn.
        boolean animated = UiAnim.begin(g, this);
        drawPanel(g, mx, my, pt);
        super.m_88315_(g, mx, my, pt);
        UiAnim.end(g, animated, this, this.f_96543_, this.f_96544_);
    }

    /**
     * Left empty, so this method draws nothing; drawPanel paints BACKDROP over the whole screen
     * itself.
     */
    @Override public void m_280273_(net.minecraft.client.gui.GuiGraphics g) {}

    private void drawPanel(net.minecraft.client.gui.GuiGraphics g, int mx, int my, float pt) {
        // Colours are rebuilt from the config on every frame, so theme changes show without
        // reopening the screen.
        UiTheme.applyConfig(ConfigManager.get());
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, UiTheme.BACKDROP);
        int cx = this.f_96543_ / 2;
        int pw = 400, ph = 140;
        int px = cx - pw / 2;
        // The panel top is 66 pixels above the centre, so with ph = 140 it ends at centre + 74.
        // That covers the button row at centre + 34 to centre + 54.
        int py = this.f_96544_ / 2 - 66;
        // The border colour covers a box one pixel larger on each side. The panel drawn over it
        // leaves a one-pixel outline.
        g.m_280509_(px - 1, py - 1, px + pw + 1, py + ph + 1, UiTheme.BORDER);
        g.m_280509_(px, py, px + pw, py + ph, UiTheme.withAlpha(UiTheme.PANEL, 242));
        g.m_280509_(px, py, px + pw, py + 24, UiTheme.HEADER);
        g.m_280509_(px, py + 24, px + pw, py + 26, UiTheme.ACCENT);
        g.m_280137_(this.f_96547_, com.selvalix.Lang.t("材质文件夹怎么存放？"), cx, py + 8, UiTheme.TEXT);

        int y = py + 36;
        g.m_280137_(this.f_96547_, com.selvalix.Lang.t("合并：所有滤镜材质（叠加层 / 界面背景 / Studio 贴图）"), cx, y, UiTheme.TEXT_DIM);
        y += 11;
        g.m_280137_(this.f_96547_, com.selvalix.Lang.t("统一放在 config/selvalix/textures，可以互相共用"), cx, y, UiTheme.TEXT_DIM);
        y += 15;
        g.m_280137_(this.f_96547_, com.selvalix.Lang.t("分开：不同用途的材质放在各自文件夹，互不通用"), cx, y, UiTheme.TEXT_DIM);
        y += 15;
        g.m_280137_(this.f_96547_, com.selvalix.Lang.t("之后可以在 设置 → 贴图叠加 里随时更改"), cx, y, UiTheme.TEXT_FAINT);
    }

    @Override public boolean m_6913_() { return false; }

    @Override
    public void m_7379_() { this.f_96541_.m_91152_(null); }
}
