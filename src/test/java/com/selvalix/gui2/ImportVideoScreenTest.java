/*
 * Drives the video import screen on a shared booted game. boot() runs ffmpeg to write a one-second
 * 64x48 clip at 10 fps into the textures folder, beside a text file that is not a video. Tests
 * click rows and buttons at fixed coordinates and wait for the conversion thread by reading the
 * screen's private converting and status fields. noFfmpegIsAnswered runs this class's main in a
 * child JVM whose PATH holds no ffmpeg, then reads the status that main prints.
 */
package com.selvalix.gui2;

import static org.junit.jupiter.api.Assertions.*;

import com.selvalix.Lang;
import com.selvalix.TestGame;
import com.selvalix.render.OverlayTextureManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 8: import video on the 854x480 window. List rows from y 108 (17 px), x 241..613; fps − at
 * x 373..393 and + at 473..493 (y 258..274); resolution button x 373..493, y 280..296; bottom
 * buttons at y 380..400: 开始转换 x 241..347, 刷新列表 353..433, 返回 533..623.
 */
class ImportVideoScreenTest {
    /**
     * Shared by all tests; assigned in boot().
     */
    static Main game;
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot();
        mc = game.mc;
        Process ff = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=10", "-t", "1", textures("clip.mp4").toString()).inheritIO().start();
        // Exit code 0 means the clip was written; if ffmpeg is missing or fails, boot fails here.
        assertEquals(0, ff.waitFor());
        // A non-video file in the same folder; only clip.mp4 is expected in the list, so this file
        // must be left out.
        Files.writeString(textures("notes.txt"), "not a video");
    }

    @BeforeEach
    void noScreen() {
        // Each test starts with no screen open.
        mc.m_91152_(null);
    }

    static void run(String... lines) throws Exception {
        for (String l : lines) game.run(l);
    }

    /**
     * Reads a private field of the open screen by reflection; the instance check fails if the open
     * screen is not an ImportVideoScreen.
     */
    static Object field(String name) throws Exception {
        Field f = ImportVideoScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(assertInstanceOf(ImportVideoScreen.class, mc.f_91080_));
    }

    /** Waits for the conversion thread and returns the status line. */
    static String finish() throws Exception {
        // Polls every 50 ms while converting is true, giving up after 60 seconds, then returns
        // whatever status holds by then.
        long end = System.currentTimeMillis() + 60_000;
        while ((boolean) field("converting") && System.currentTimeMillis() < end) Thread.sleep(50);
        return (String) field("status");
    }

    static Path textures(String name) {
        return TestGame.config("selvalix/textures/" + name);
    }

    @Test
    void convertsAClipIntoFramesWithTheChosenFpsAndResolution() throws Exception {
        // Joins, answers the texture-folder prompt, opens settings with O and picks tab 4 (y 82 +
        // 27*4 = 190), then scrolls down to reach the import button.
        run("join", "tick 2", "click 340 284", "tick", "key O", "tick", "click 80 190", "scroll 500 300 -10");
        TestGame.settle(game);
        run("click 300 398"); // 导入视频 at the bottom of 贴图叠加
        // A click below the listed rows selects nothing, so starting the conversion only sets the
        // select-a-video status.
        run("click 300 150", "click 290 390"); // below the listed rows: still nothing selected
        assertEquals(Lang.t("请先选择一个视频文件"), field("status"));
        // Rows start at y 108 and are 17 px tall, so y 116 is the first row, clip.mp4.
        run("click 300 116");
        // Starting from 1080p, three clicks reach 360p. Converting the one-second clip at the
        // starting rate yields 24 frames.
        for (int i = 0; i < 3; i++) run("click 433 288"); // 1080p → 720p → 480p → 360p
        run("click 290 390");
        assertTrue(finish().startsWith(Lang.t("完成！已生成 ") + 24));
        // Nineteen clicks on fps minus take 24 down to 5. The folder then holds exactly 5 files,
        // so the 24 earlier frames are gone. Each frame is 480x360: the 64x48 clip scaled to 360
        // high keeps 4:3, giving 480 wide.
        for (int i = 0; i < 19; i++) run("click 383 266"); // 24 → 5 fps, into the same folder
        run("click 290 390");
        String status = finish();
        assertTrue(status.startsWith(Lang.t("完成！已生成 ") + 5), status);
        File[] frames = textures("clip_frames").toFile().listFiles();
        assertEquals(5, frames.length);
        BufferedImage frame = ImageIO.read(frames[0]);
        assertEquals(480, frame.getWidth());
        assertEquals(360, frame.getHeight());
        // The frames folder is offered among the overlay textures as "clip_frames/".
        assertTrue(OverlayTextureManager.available().contains("clip_frames/"));
        // The back button returns to the settings screen.
        run("click 578 390");
        assertInstanceOf(SelvaLixScreen.class, mc.f_91080_);
    }

    @Test
    void refreshListsNewVideosAndAFailedConversionIsAnswered() throws Exception {
        // The screen is opened directly. With only clip.mp4 listed, y 133 falls in the empty
        // second row, so nothing is selected.
        mc.m_91152_(new ImportVideoScreen(null)); // lists clip.mp4 only
        Files.writeString(textures("zz.WEBM"), "not a video");
        run("click 300 133", "click 290 390");
        assertEquals(Lang.t("请先选择一个视频文件"), field("status"));
        // After the refresh rescans, zz.WEBM fills the second row, so an upper-case extension is
        // still listed. Its content is not a video, so ffmpeg exits nonzero and the status reports
        // the failure.
        run("click 393 390", "click 300 133", "click 290 390"); // 刷新列表, then the new row
        assertTrue(finish().startsWith(Lang.t("ffmpeg 转换失败（退出码 ")));
    }

    @Test
    void theCurrentResolutionIsShownOnItsButton() throws Exception {
        mc.m_91152_(new ImportVideoScreen(null));
        // settle moves the clock on by a second and draws one more frame, after the slide-in has
        // ended.
        run("tick"); // the first frame starts the slide-in; one second later it is over
        TestGame.settle(game);
        BufferedImage img = mc.m_91385_().image;
        boolean label = false;
        // Any pixel in UiTheme.TEXT colour inside the resolution button's box shows that its label
        // is drawn.
        for (int x = 373; x < 493; x++)
            for (int y = 280; y < 296; y++) label |= img.getRGB(x, y) == UiTheme.TEXT;
        assertTrue(label, "label of the resolution button");
    }

    @Test
    void noFfmpegIsAnswered() throws Exception {
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ImportVideoScreenTest.class.getName());
        // With PATH pointing at a folder that does not exist, the child cannot find ffmpeg.
        pb.environment().put("PATH", "/nonexistent");
        Process child = pb.redirectErrorStream(true).start();
        String out = new String(child.getInputStream().readAllBytes());
        // The output is read to its end before the wait, which is bounded to 60 seconds.
        assertTrue(child.waitFor(60, TimeUnit.SECONDS));
        assertTrue(out.contains("STATUS " + Lang.t("未找到 ffmpeg：请先安装 ffmpeg 并加入 PATH，或使用模组自带的「视频转序列帧工具」")), out);
    }

    /** The child JVM of {@link #noFfmpegIsAnswered}: converts a video with no ffmpeg on the PATH. */
    public static void main(String[] args) throws Exception {
        game = TestGame.boot();
        mc = game.mc;
        // An empty a.mp4 gives the list one row to select.
        Files.writeString(textures("a.mp4"), "");
        mc.m_91152_(new ImportVideoScreen(null));
        run("click 300 116", "click 290 390");
        // The STATUS prefix lets the parent find this line in the child's combined output.
        System.out.println("STATUS " + finish());
    }
}
