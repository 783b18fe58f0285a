/*
 * Checks that the settings screen draws an image from the config textures folder behind its panel,
 * stretched and dimmed. It also checks that a blur change is applied only once it has held for a
 * while, and that nothing is drawn without a readable image. Each test writes a PNG with png, sets
 * fields on the shared FilterConfig, then either opens the screen or calls GuiBackground.render
 * directly. It then inspects the texture registered under ID. The config is a shared singleton
 * that no test resets, so every test sets the blur and image name it relies on.
 */
package com.selvalix.render;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.NativeImage;
import com.selvalix.TestGame;
import com.selvalix.config.ConfigManager;
import com.selvalix.config.FilterConfig;
import com.selvalix.gui2.SelvaLixScreen;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 10: the UI background image behind the settings screen. */
class GuiBackgroundTest {
    static final ResourceLocation ID = new ResourceLocation("selvalix", "ui_background");
    static Main game;
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot();
        mc = game.mc;
        // Set once for the whole class; the first test reads screen pixels only one tick after
        // opening, which relies on no transition still being in progress.
        ConfigManager.get().uiAnimations = false;
    }

    static void png(String name, int w, int h, int argb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, argb);
        // A 2-wide image gets opaque blue at (1,0), so a 2x1 call gives the given colour on the
        // left and blue on the right, the pair the stretch and blur tests compare.
        if (w == 2) img.setRGB(1, 0, 0xFF0000FF);
        Path file = TestGame.config("selvalix/textures/" + name);
        // The textures folder under the test config may not exist yet, and ImageIO.write does not
        // create it.
        Files.createDirectories(file.getParent());
        ImageIO.write(img, "png", file.toFile());
    }

    static AbstractTexture texture() {
        // assertSame on this result tells whether GuiBackground kept or replaced its uploaded
        // texture.
        return mc.m_91097_().m_118506_(ID);
    }

    static boolean render() {
        // The 10x10 area is arbitrary; the tests only use the boolean result, true when an image
        // was drawn, and the texture left behind.
        return GuiBackground.render(new GuiGraphics(mc), 0, 0, 10, 10);
    }

    @Test
    void settingsScreenShowsTheImageStretchedAndDimmed() throws Exception {
        png("bg.png", 2, 1, 0xFFFF0000);
        FilterConfig cfg = ConfigManager.get();
        cfg.uiBackground = "bg.png";
        // A dim of 0.5 halves every channel, so full red 0xFF reads back as 0x80 in the asserts
        // below.
        cfg.uiBackgroundDim = 0.5f;
        cfg.uiBackgroundBlur = 0f;
        // Key O opens the settings screen, and the tick renders one frame of it into the main
        // target.
        game.run("key O");
        game.run("tick");
        assertInstanceOf(SelvaLixScreen.class, mc.f_91080_);
        BufferedImage shown = mc.m_91385_().image;
        // the left half of the panel shows the red pixel, the right half the blue one, both at half brightness
        assertEquals(0xFF800000, shown.getRGB(100, 400), Integer.toHexString(shown.getRGB(100, 400)));
        assertEquals(0xFF000080, shown.getRGB(800, 400), Integer.toHexString(shown.getRGB(800, 400)));
        // Esc closes the screen so later tests start with no screen open.
        game.run("keycode 256");
    }

    @Test
    void blurIsReappliedOnceTheValueHolds350ms() throws Exception {
        png("white.png", 2, 1, 0xFFFFFFFF); // white beside blue
        FilterConfig cfg = ConfigManager.get();
        cfg.uiBackground = "white.png";
        cfg.uiBackgroundBlur = 0f;
        assertTrue(render());
        // Kept to check below that the texture survives the pending blur and is closed once the
        // blur replaces it.
        AbstractTexture sharp = texture();
        cfg.uiBackgroundBlur = 0.05f;
        render();
        Thread.sleep(200);
        cfg.uiBackgroundBlur = 0.1f; // a new value restarts the wait
        render();
        Thread.sleep(200);
        // Only 200 ms have passed since 0.1 was set, under the 350 ms hold, so the sharp texture
        // must still be in place.
        render();
        assertSame(sharp, texture());
        Thread.sleep(250);
        // About 450 ms have now passed with 0.1 unchanged, so this render uploads the blurred
        // copy.
        render();
        NativeImage img = ((DynamicTexture) texture()).m_117991_();
        // radius 0.1 * 20 = 2: each pixel averages the two inside the image, so both mix and stay opaque
        assertEquals(0xFFFF7F7F, img.m_84985_(0, 0));
        assertEquals(0xFFFF7F7F, img.m_84985_(1, 0));
        assertTrue(sharp.isClosed());
        AbstractTexture blurred = texture();
        cfg.uiBackgroundBlur = 0.11f; // too small a change
        render();
        // 400 ms is past the hold time, yet the texture stays the same, so a change of 0.01 is
        // below what triggers a new blur.
        Thread.sleep(400);
        render();
        assertSame(blurred, texture());
    }

    @Test
    void nothingIsDrawnWithoutAReadableImage() throws Exception {
        FilterConfig cfg = ConfigManager.get();
        cfg.uiBackgroundBlur = 0f;
        // An empty name means no image is configured.
        cfg.uiBackground = "";
        assertFalse(render());
        cfg.uiBackground = "later.png";
        assertFalse(render());
        // A directory named like a PNG exists but cannot be read as an image, so it too must give
        // false.
        Files.createDirectories(TestGame.config("selvalix/textures/folder.png"));
        cfg.uiBackground = "folder.png";
        assertFalse(render());
        png("later.png", 3, 2, 0xFF00FF00);
        cfg.uiBackground = "later.png";
        assertTrue(render()); // another name loads at once
        assertEquals(3, ((DynamicTexture) texture()).m_117991_().m_84982_());
        // Overwriting the same file with a wider image does not show up below, because the loaded
        // image is kept while the name stays the same.
        png("later.png", 4, 2, 0xFF00FF00);
        assertTrue(render());
        assertEquals(3, ((DynamicTexture) texture()).m_117991_().m_84982_());
        GuiBackground.invalidate(); // the settings screen's reload
        assertTrue(render());
        assertEquals(4, ((DynamicTexture) texture()).m_117991_().m_84982_());
    }
}
