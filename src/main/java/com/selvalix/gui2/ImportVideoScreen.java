/*
 * Lists video files in the textures folder and lets the user pick one, a frame rate from 1 to 60
 * and an output height. It then turns the video into numbered PNG frames in a "<name>_frames"
 * folder beside it by running ffmpeg on a daemon thread. The render thread and the worker share
 * only the volatile fields status and converting. converting blocks a second start, and the worker
 * reads fps and resIndex once when it begins. After a successful run it rescans and reloads
 * OverlayTextureManager so the frames can be chosen. The list supports click selection, wheel
 * scrolling and a refresh that keeps the chosen file selected.
 */
package com.selvalix.gui2;

import com.selvalix.SelvaLixCommon;
import com.selvalix.config.ConfigManager;
import com.selvalix.render.OverlayTextureManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Imports a video from config/selvalix/textures/ and converts it to a SelvaLix
 * frame sequence by running the system {@code ffmpeg} binary.
 */
public final class ImportVideoScreen extends Screen {

    /** Recognised video containers (case-insensitive extension match). */
    private static final String[] EXT = {".mp4", ".mov", ".webm", ".mkv", ".avi", ".m4v"};

    /** Output height options (0 = keep source height). */
    private static final int[] RES_H = {0, 1440, 1080, 720, 480, 360};
    /**
     * Indexed in step with RES_H by resIndex, so both arrays must keep the same length and order.
     * Labels go through Lang.t when shown.
     */
    private static final String[] RES_LABEL = {"原始", "2K 1440p", "1080p", "720p", "480p", "360p"};

    /** Conversion ceilings: frame count and decoded-memory budget. */
    private static final int MAX_OUT_FRAMES = 600;
    /**
     * 512 shifted left by 20 bits is 512 MiB, which is 536,870,912 bytes.
     */
    private static final long MAX_OUT_BYTES = 512L << 20;

    private final Screen parent;
    private final List<Path> videos = new ArrayList<>();

    /**
     * Holds -1 when nothing is chosen, otherwise an index into videos. A rescan can leave it out
     * of range, which is why startConvert checks the bounds.
     */
    private int selected = -1;
    private int fps = 24;
    private int resIndex = 2; // 1080p default
    /**
     * The worker thread writes this field and the render thread reads it, hence volatile.
     */
    private volatile String status = "";
    private volatile boolean converting;
    /**
     * Index of the first visible row, kept between 0 and videos.size() - listRows by
     * mouseScrolled.
     */
    private int listScroll;

    // layout (computed in init)
    private int panelX, panelY, panelW, panelH;
    private int listX, listY, listW, listRows;

    /**
     * Each row is drawn 16 pixels high with a 1-pixel gap, since highlights end at y + ROW_H - 1.
     */
    private static final int ROW_H = 17;

    public ImportVideoScreen(Screen parent) {
        super(Component.m_237113_("SelvaLix 导入视频"));
        this.parent = parent;
        scan();
    }

    /**
     * Looks only at the top level of the folder, sorted by path. Extensions are matched
     * case-insensitively with the ROOT locale, so "CLIP.MP4" qualifies, and the break stops a file
     * being added twice. Any failure, such as a missing folder, silently leaves the list empty.
     */
    private void scan() {
        videos.clear();
        try (Stream<Path> s = Files.list(ConfigManager.texturesDir())) {
            for (Path p : s.filter(Files::isRegularFile).sorted().toList()) {
                String name = p.getFileName().toString().toLowerCase(java.util.Locale.ROOT);
                for (String ext : EXT) {
                    if (name.endsWith(ext)) { videos.add(p); break; }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void m_7856_() {
        // The panel is at most 400 by 336 and keeps at least a 12-pixel side margin and a 16-pixel
        // top and bottom margin, centred. On a 320 by 240 screen this gives panelW 296, panelH
        // 208, panelX 12 and panelY 16.
        panelW = Math.min(400, this.f_96543_ - 24);
        panelH = Math.min(this.f_96544_ - 32, 336);
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;
        listX = panelX + 14;
        listY = panelY + 36;
        listW = panelW - 28;
        listRows = 8;

        // Buttons are placed from optionsY so they line up with the labels drawPanel draws at the
        // same offsets.
        int oy = optionsY();
        int vx = panelX + panelW / 2 + 6;
        this.m_142416_(new com.selvalix.gui2.widgets.FButton(vx - 60, oy, 20, 16, Component.m_237113_("-"),
                b -> fps = Math.max(1, fps - 1)));
        this.m_142416_(new com.selvalix.gui2.widgets.FButton(vx + 40, oy, 20, 16, Component.m_237113_("+"),
                b -> fps = Math.min(60, fps + 1)));
        // Cycles through RES_H and wraps back to index 0, the source height. The label is empty
        // because render draws the current choice over the button.
        this.m_142416_(new com.selvalix.gui2.widgets.FButton(vx - 60, oy + 22, 120, 16, Component.m_237119_(),
                b -> resIndex = (resIndex + 1) % RES_H.length));

        int by = panelY + panelH - 28;
        this.m_142416_(new com.selvalix.gui2.widgets.FButton(panelX + 14, by, 106, 20, Component.m_237113_(com.selvalix.Lang.t("开始转换")),
                b -> startConvert(), true));
        // Remembers the chosen Path before rescanning, then finds it again with indexOf, so the
        // selection follows the file even if its position changes. If the file is gone, selected
        // becomes -1.
        this.m_142416_(new com.selvalix.gui2.widgets.FButton(panelX + 14 + 112, by, 80, 20, Component.m_237113_(com.selvalix.Lang.t("刷新列表")),
                b -> { Path sel = selected >= 0 && selected < videos.size() ? videos.get(selected) : null; scan(); selected = videos.indexOf(sel); listScroll = 0; }));
        // Creates the folder first so there is always something to open. Failures are ignored.
        this.m_142416_(new com.selvalix.gui2.widgets.FButton(panelX + 14 + 112 + 86, by, 80, 20, Component.m_237113_(com.selvalix.Lang.t("打开文件夹")), b -> {
            try {
                java.nio.file.Files.createDirectories(ConfigManager.texturesDir());
                net.minecraft.Util.m_137581_().m_137644_(ConfigManager.texturesDir().toFile());
            } catch (Exception ignored) {}
        }));
        this.m_142416_(new com.selvalix.gui2.widgets.FButton(panelX + panelW - 14 - 90, by, 90, 20, Component.m_237113_(com.selvalix.Lang.t("返回")), b -> this.m_7379_()));
    }

    /**
     * With listRows 8 this is listY + 136 + 14, which is panelY + 186.
     */
    private int optionsY() {
        return listY + listRows * ROW_H + 14;
    }

    private void startConvert() {
        if (converting) return;
        if (selected < 0 || selected >= videos.size()) {
            status = com.selvalix.Lang.t("请先选择一个视频文件");
            return;
        }
        Path input = videos.get(selected);
        // Drops the last extension, then replaces anything other than word characters, hyphens and
        // spaces with "_". "My clip (1).mp4" becomes "My clip _1_", giving the folder "My clip
        // _1__frames".
        String base = input.getFileName().toString().replaceFirst("\\.[^.]+$", "")
                .replaceAll("[^\\w\\- ]", "_");
        Path outDir = ConfigManager.texturesDir().resolve(base + "_frames");
        // Set on the render thread before the worker starts, so a second click in the meantime
        // already sees it.
        converting = true;
        status = com.selvalix.Lang.t("正在检测 ffmpeg…");
        Thread t = new Thread(() -> convert(input, outDir), "selvalix-video-import");
        // Daemon, so a running conversion does not keep the game process alive on exit.
        t.setDaemon(true);
        t.start();
    }

    private void convert(Path input, Path outDir) {
        int fps = this.fps, resIndex = this.resIndex; // the values this run uses, for its status too
        try {
            try {
                // Only a failure to start the process counts as ffmpeg being absent. The exit code
                // of this probe is not checked.
                new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start().waitFor();
            } catch (Exception noFfmpeg) {
                fail(com.selvalix.Lang.t("未找到 ffmpeg：请先安装 ffmpeg 并加入 PATH，或使用模组自带的「视频转序列帧工具」"));
                return;
            }
            java.nio.file.Files.createDirectories(outDir);
            // Frames of an earlier conversion go first, so a shorter run leaves none of them behind.
            try (Stream<Path> old = Files.list(outDir)) {
                // The pattern needs four or more digits, so frame_10000.png is removed too. Other
                // files in the folder are kept.
                for (Path p : old.filter(f -> f.getFileName().toString().matches("frame_\\d{4,}\\.png")).toList()) Files.delete(p);
            }

            List<String> cmd = new ArrayList<>();
            cmd.add("ffmpeg");
            cmd.add("-y");
            cmd.add("-i"); cmd.add(input.toString());
            String vf = "fps=" + fps;
            // scale=-2 keeps the aspect ratio with an even width, so 24 fps at 720p gives the
            // filter "fps=24,scale=-2:720".
            if (RES_H[resIndex] > 0) vf += ",scale=-2:" + RES_H[resIndex];
            cmd.add("-vf"); cmd.add(vf);
            cmd.add("-frames:v"); cmd.add(String.valueOf(MAX_OUT_FRAMES));
            // -frames:v stops output at 600 frames, and the %04d pattern names them
            // frame_0001.png, frame_0002.png and so on. The byte budget is not passed to ffmpeg.
            cmd.add(outDir.resolve("frame_%04d.png").toString());

            status = com.selvalix.Lang.t("转换中…（帧率 ") + fps + com.selvalix.Lang.t("，分辨率 ") + com.selvalix.Lang.t(RES_LABEL[resIndex]) + "）";
            Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            // drain ffmpeg's chatter so the pipe never blocks
            proc.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
            // Reading the output to its end first lets waitFor return once ffmpeg exits.
            int code = proc.waitFor();
            if (code != 0) {
                fail(com.selvalix.Lang.t("ffmpeg 转换失败（退出码 ") + code + "）");
                return;
            }
            long frames;
            try (Stream<Path> s = java.nio.file.Files.list(outDir)) {
                // Counts every .png in the folder, not only files named frame_ followed by digits.
                frames = s.filter(p -> p.getFileName().toString().endsWith(".png")).count();
            }
            if (frames == 0) {
                fail(com.selvalix.Lang.t("转换完成但没有生成任何帧"));
                return;
            }
            // Rescans and reloads the textures so the new folder appears in the texture and video
            // picker.
            OverlayTextureManager.scan();
            OverlayTextureManager.reloadAll();
            status = com.selvalix.Lang.t("完成！已生成 ") + frames + com.selvalix.Lang.t(" 帧 → 在「贴图/视频」里选择 ") + outDir.getFileName() + "/";
        } catch (Exception e) {
            SelvaLixCommon.LOGGER.warn("Video import failed", e);
            fail(com.selvalix.Lang.t("转换出错：") + e.getMessage());
        } finally {
            // Clears the flag on every path, including success and exceptions, so a new conversion
            // can start.
            converting = false;
        }
    }

    private void fail(String msg) {
        status = msg;
        converting = false;
    }

    /**
     * Estimate shown under the options only. With 1080 it takes width 1920, giving 1920 × 1080 × 4
     * = 8,294,400 bytes per frame. 536,870,912 / 8,294,400 rounds down to 64 frames, and at 24 fps
     * that is 2.7 seconds. At 360 the result is 582 frames. The max(1, …) keeps the result at
     * least one frame.
     */
    private String estimateText() {
        if (RES_H[resIndex] <= 0) return com.selvalix.Lang.t("上限 600 帧 / 512MB；原始分辨率按源文件实际尺寸占内存");
        // Source dims unknown without probing; estimate assuming 16:9 at the target height.
        long estW = RES_H[resIndex] * 16L / 9L;
        long perFrame = estW * RES_H[resIndex] * 4L;
        long byBytes = Math.max(1, MAX_OUT_BYTES / perFrame);
        long frames = Math.min(MAX_OUT_FRAMES, byBytes);
        float seconds = (float) frames / fps;
        return com.selvalix.Lang.t("约可装载 ") + frames + com.selvalix.Lang.t(" 帧 ≈ ")
                + String.format("%.1f", seconds) + com.selvalix.Lang.t(" 秒（上限 600 帧 / 512MB）");
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        boolean animated = com.selvalix.gui2.UiAnim.begin(g, this); drawPanel(g, mx, my, pt); super.m_88315_(g, mx, my, pt);
        // Drawn after super so the resolution label sits on top of the empty-labelled cycle
        // button.
        g.m_280137_(this.f_96547_, com.selvalix.Lang.t(RES_LABEL[resIndex]), panelX + panelW / 2 + 6, optionsY() + 26, UiTheme.TEXT);
        com.selvalix.gui2.UiAnim.end(g, animated, this, this.f_96543_, this.f_96544_);
    }

    /**
     * Left empty because drawPanel fills the whole screen with BACKDROP itself.
     */
    @Override
    public void m_280273_(GuiGraphics g) {
    }

    private void drawPanel(GuiGraphics g, int mx, int my, float pt) {
        // Reapplied each frame, so theme changes in the config show at once.
        UiTheme.applyConfig(ConfigManager.get());
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, UiTheme.BACKDROP);
        g.m_280509_(panelX - 1, panelY - 1, panelX + panelW + 1, panelY + panelH + 1, UiTheme.BORDER);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, UiTheme.withAlpha(UiTheme.PANEL, 242));
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + 26, UiTheme.HEADER);
        g.m_280509_(panelX, panelY + 26, panelX + panelW, panelY + 28, UiTheme.ACCENT);
        g.m_280056_(this.f_96547_, com.selvalix.Lang.t("导入视频并转换为序列帧"), panelX + 14, panelY + 9, UiTheme.TEXT, false);

        // list
        g.m_280509_(listX - 2, listY - 2, listX + listW + 2, listY + listRows * ROW_H + 2, UiTheme.BORDER);
        g.m_280509_(listX - 1, listY - 1, listX + listW + 1, listY + listRows * ROW_H + 1, UiTheme.withAlpha(UiTheme.SIDEBAR, 240));
        if (videos.isEmpty()) {
            g.m_280137_(this.f_96547_, com.selvalix.Lang.t("（把 mp4/mov/webm 等文件放入"), panelX + panelW / 2, listY + 44, UiTheme.TEXT_FAINT);
            g.m_280137_(this.f_96547_, com.selvalix.Lang.t("config/selvalix/textures/ 后点「刷新列表」）"), panelX + panelW / 2, listY + 56, UiTheme.TEXT_FAINT);
        }
        // This goes negative if listScroll exceeds the list size, in which case the loop draws
        // nothing.
        int visible = Math.min(videos.size() - listScroll, listRows);
        for (int i = 0; i < visible; i++) {
            int idx = i + listScroll;
            int y = listY + i * ROW_H;
            boolean hover = mx >= listX && mx < listX + listW && my >= y && my < y + ROW_H - 1;
            if (idx == selected) {
                g.m_280509_(listX, y, listX + listW, y + ROW_H - 1, UiTheme.ACCENT_SOFT);
                g.m_280509_(listX, y, listX + 2, y + ROW_H - 1, UiTheme.ACCENT);
            } else if (hover) g.m_280509_(listX, y, listX + listW, y + ROW_H - 1, UiTheme.HOVER);
            String name = videos.get(idx).getFileName().toString();
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(name, listW - 10), listX + 6, y + 4,
                    idx == selected ? UiTheme.TEXT : UiTheme.TEXT_DIM, false);
        }
        if (videos.size() > listRows) { // scrollbar
            int tx = listX + listW + 3;
            g.m_280509_(tx, listY, tx + 3, listY + listRows * ROW_H, UiTheme.TRACK);
            int areaH = listRows * ROW_H;
            // The thumb height is proportional to how much of the list is visible, with a minimum
            // of 14. With 16 videos the thumb is 136 × 8 / 16 = 68 pixels. At the maximum scroll
            // of 8 it starts at listY + 68, touching the bottom of the track.
            int thumbH = Math.max(14, areaH * listRows / videos.size());
            int thumbY = listY + (areaH - thumbH) * listScroll / (videos.size() - listRows);
            g.m_280509_(tx, thumbY, tx + 3, thumbY + thumbH, UiTheme.ACCENT_DIM);
        }

        // options
        int oy = optionsY();
        int vx = panelX + panelW / 2 + 6;
        g.m_280509_(listX, oy - 4, listX + listW, oy - 3, UiTheme.BORDER);
        g.m_280509_(listX, oy + 2, listX + 2, oy + 9, UiTheme.ACCENT);
        g.m_280056_(this.f_96547_, com.selvalix.Lang.t("帧率（1–60）"), listX + 6, oy + 2, UiTheme.TEXT_DIM, false);
        g.m_280137_(this.f_96547_, fps + " fps", vx, oy + 4, UiTheme.TEXT);
        g.m_280509_(listX, oy + 24, listX + 2, oy + 31, UiTheme.ACCENT);
        g.m_280056_(this.f_96547_, com.selvalix.Lang.t("分辨率"), listX + 6, oy + 24, UiTheme.TEXT_DIM, false);

        g.m_280137_(this.f_96547_, estimateText(), panelX + panelW / 2, oy + 46, UiTheme.TEXT_FAINT);

        // The colour follows converting alone: amber while a run is going, green once it has
        // ended, whatever the outcome.
        if (!status.isEmpty()) {
            g.m_280137_(this.f_96547_, this.f_96547_.m_92834_(status, panelW - 40), panelX + panelW / 2, panelY + panelH - 40,
                    converting ? 0xFFFFD76A : 0xFF8FE08F);
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int visible = Math.min(videos.size() - listScroll, listRows);
        // Only rows that hold an item react, because the height limit is visible rows, not
        // listRows. A click at listY + 40 falls in row 2, plus listScroll. Clicks elsewhere fall
        // through to the widgets.
        if (mx >= listX && mx < listX + listW && my >= listY && my < listY + visible * ROW_H) {
            int idx = (int) ((my - listY) / ROW_H) + listScroll;
            if (idx >= 0 && idx < videos.size()) { selected = idx; return true; }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double sy) {
        // Reacts anywhere in the list's vertical band, whatever the x position, and only when the
        // list overflows. Each wheel event moves one row whatever its size. Scrolling up (sy > 0)
        // lowers listScroll, which is clamped to 0 through size - listRows.
        if (my >= listY && my <= listY + listRows * ROW_H && videos.size() > listRows) {
            listScroll = Math.max(0, Math.min(videos.size() - listRows, listScroll - (int) Math.signum(sy)));
            return true;
        }
        return super.m_6050_(mx, my, sy);
    }

    @Override
    public void m_7379_() {
        // Returns to the screen that opened this one instead of closing to the game.
        this.f_96541_.m_91152_(parent);
    }
}
