package com.selvalix.gui2;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvalix.TestGame;
import com.selvalix.api.CustomEffect;
import com.selvalix.api.SelvaLixAPI;
import com.selvalix.config.ConfigManager;
import com.selvalix.config.FilterConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 6: the settings screen driven like a player on the default 854x480 window. Layout: tabs at
 * x 80, y 82 + 27*i; rows from y 74 (24 px each); slider track x 336..734, value box x 742..786,
 * ⓘ x 790..804, reset box x 810..826, row toggles x 770..804.
 */
class SettingsScreenTest {
    static Main game;
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot();
        mc = game.mc;
        run("join", "tick 2", "click 340 284", "tick"); // answer the texture-folder prompt: merged
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png",
                TestGame.config("selvalix/textures/a.png").toFile());
    }

    @BeforeEach
    void fresh() throws Exception {
        mc.m_91152_(null);
        run("shift off");
        cfg().reset();
        for (String p : ConfigManager.listPresets()) ConfigManager.deletePreset(p);
    }

    static void run(String... lines) throws Exception {
        for (String l : lines) game.run(l);
    }

    static FilterConfig cfg() { return ConfigManager.get(); }

    /** Opens the settings with O and picks tab i. */
    static void open(int tab) throws Exception {
        TestGame.openSettings(game, tab);
        assertInstanceOf(SelvaLixScreen.class, mc.f_91080_);
    }

    static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(TestGame.config("selvalix/config.json"))).getAsJsonObject();
    }

    @Test
    void sliderDragAndCloseSaveTheConfig() throws Exception {
        run("key O", "tick");
        assertInstanceOf(SelvaLixScreen.class, mc.f_91080_);
        run("click 400 86", "drag 734 86", "release 734 86");
        assertEquals(4f, cfg().exposure);
        run("click 820 40"); // ✕
        assertNull(mc.f_91080_);
        assertEquals(4f, saved().get("exposure").getAsFloat());
        open(0);
        run("click 734 110", "keycode 256"); // temperature to its max, then Esc also closes and saves
        assertNull(mc.f_91080_);
        assertEquals(1f, saved().get("temperature").getAsFloat());
    }

    @Test
    void valueBoxTypesCommitsClampsAndCancels() throws Exception {
        open(0);
        run("click 760 86", "type 1,5", "keycode 257");
        assertEquals(1.5f, cfg().exposure);
        run("click 760 86", "type abc", "click 500 300"); // unparseable, committed by a click elsewhere
        assertEquals(1.5f, cfg().exposure);
        run("click 500 86"); // the box is closed again: the slider takes clicks
        assertNotEquals(1.5f, cfg().exposure);
        run("click 760 182", "type 99", "keycode 257"); // brightness clamps to its max
        assertEquals(4f, cfg().brightness);
        run("click 760 182", "type 2", "keycode 256"); // Esc cancels
        assertEquals(4f, cfg().brightness);
        assertInstanceOf(SelvaLixScreen.class, mc.f_91080_);
    }

    @Test
    void shiftRightClickResetsARowAndTheHeaderResetsAll() throws Exception {
        open(0);
        run("click 760 86", "type 2", "keycode 257", "click 760 158", "type 3", "keycode 257");
        run("click 818 86 1"); // no Shift: nothing
        run("shift on", "click 818 86 0"); // left button: nothing
        assertEquals(2f, cfg().exposure);
        run("click 818 86 1");
        assertEquals(0f, cfg().exposure);
        assertEquals(3f, cfg().contrast);
        run("shift off", "click 588 40 1");
        assertEquals(3f, cfg().contrast);
        cfg().layer(0).intensity = 0.9f;
        run("shift on", "click 588 40 1");
        assertEquals(1f, cfg().contrast);
        assertEquals(0.5f, cfg().layer(0).intensity);
    }

    @Test
    void curveEditorAddsDragsRemovesPointsPerChannel() throws Exception {
        open(1);
        run("scroll 500 300 -10");
        TestGame.settle(game); // curve row now at y 214: chips x 186..262, canvas x 274..450, y 214..390
        run("click 340 249");
        assertEquals(6, cfg().curveMaster.length);
        assertEquals(0.375f, cfg().curveMasterX[2], 0.01f);
        assertEquals(0.8f, cfg().curveMaster[2], 0.01f);
        run("drag 345 232", "release 345 232");
        assertEquals(0.897f, cfg().curveMaster[2], 0.01f);
        assertEquals(0.403f, cfg().curveMasterX[2], 0.01f);
        run("click 345 232 1");
        assertEquals(5, cfg().curveMaster.length);
        run("click 362 302 1", "click 274 389 1"); // the first point is never removed
        assertEquals(4, cfg().curveMaster.length);
        run("click 220 248", "click 340 249"); // chip 红, then a point on the red curve
        assertEquals(6, cfg().curveR.length);
        assertEquals(4, cfg().curveMaster.length);
        run("click 287 420"); // enable switch
        assertTrue(cfg().curveEnabled);
        run("click 448 420"); // reset this curve (red)
        assertEquals(5, cfg().curveR.length);
        assertEquals(4, cfg().curveMaster.length);
    }

    @Test
    void presetIsSavedFromTheNameBoxLoadedAndDeleted() throws Exception {
        open(7);
        cfg().exposure = 1.25f;
        run("click 200 126", "type dusk", "keycode 259", "type k", "click 300 150");
        Path file = TestGame.config("selvalix/presets/dusk.json");
        assertTrue(Files.exists(file));
        cfg().exposure = 0f;
        run("click 500 102", "tick", "click 500 124"); // open the list, pick the first preset
        assertEquals(1.25f, cfg().exposure);
        run("click 300 174"); // delete the selected one
        assertFalse(Files.exists(file));
    }

    @Test
    void halfOpacityPanelsShowTheGameBehind() throws Exception {
        cfg().uiPanelAlpha = 0.5f;
        open(0);
        assertTrue((mc.m_91385_().image.getRGB(100, 400) & 0xFF) > 0x40); // the blue frame through the sidebar
        cfg().resetTheme();
    }

    @Test
    void longPresetListScrollsByWheelAboveTheFooter() throws Exception {
        for (int i = 0; i < 30; i++) { cfg().exposure = i / 10f; ConfigManager.savePreset("p" + (10 + i)); }
        open(7);
        run("click 500 102", "tick"); // 19 rows at y 115..457
        for (int i = 0; i < 11; i++) run("scroll 500 300 -1");
        run("tick");
        var img = mc.m_91385_().image;
        assertEquals(img.getRGB(700, 430), img.getRGB(700, 450)); // the last row is not under the footer
        run("click 500 448");
        assertEquals(2.9f, cfg().exposure);
    }

    @Test
    void clickOnAPresetOverTheNameBoxLoadsIt() throws Exception {
        cfg().exposure = 1.25f;
        ConfigManager.savePreset("a");
        cfg().exposure = 0f;
        ConfigManager.savePreset("b");
        open(7);
        run("click 500 102", "tick", "click 350 124"); // first row, over the name box
        assertEquals(1.25f, cfg().exposure);
    }

    @Test
    void overlayLayerTextureBlendResetAndFolders() throws Exception {
        open(4);
        run("click 787 144"); // enable layer 1
        run("click 500 168", "tick", "click 500 208"); // texture list: (none), a.png
        run("click 500 192", "tick", "click 500 286"); // blend list: 5th entry 柔光
        JsonObject layer = saved().getAsJsonArray("overlayLayers").get(0).getAsJsonObject();
        assertTrue(layer.get("enabled").getAsBoolean());
        assertEquals("a.png", layer.get("texture").getAsString());
        assertEquals(4, layer.get("blendMode").getAsInt());

        run("click 500 120", "tick", "click 500 160"); // edit layer 2
        run("click 787 144", "click 734 216", "release 734 216");
        assertTrue(cfg().layer(1).enabled);
        assertEquals(1f, cfg().layer(1).intensity);
        run("scroll 500 300 -10");
        TestGame.settle(game);
        run("click 300 326"); // reset this layer: keeps texture and switch
        assertEquals(0.5f, cfg().layer(1).intensity);
        assertTrue(cfg().layer(1).enabled);
        run("scroll 500 300 10");
        TestGame.settle(game);
        run("click 336 216", "release 336 216"); // the sliders follow the reset layer
        assertEquals(0f, cfg().layer(1).intensity);

        run("scroll 500 300 -10");
        TestGame.settle(game);
        run("click 787 420"); // merged-folders toggle
        assertFalse(saved().get("textureFoldersMerged").getAsBoolean());
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            run("click 300 374"); // open textures folder
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString().contains("[open] " + TestGame.config("selvalix/textures").toFile().getAbsolutePath()));
        run("click 300 398");
        assertInstanceOf(ImportVideoScreen.class, mc.f_91080_);
    }

    @Test
    void aLongTranslatedChoiceIsCutInsideItsBox() throws Exception {
        cfg().layer(0).enabled = true; // "Layer 1 (Enabled)": 102 px in a 100 px box at x 336..436
        run("size 464 480");
        open(4);
        BufferedImage img = mc.m_91385_().image;
        run("size 854 480");
        for (int x = 436; x < 444; x++)
            for (int y = 112; y < 132; y++) assertNotEquals(UiTheme.TEXT, img.getRGB(x, y), x + "," + y);
    }

    @Test
    void masterToggleInTheHeaderSwitchesAndSaves() throws Exception {
        open(0);
        run("click 787 41");
        assertFalse(cfg().enabled);
        assertFalse(saved().get("enabled").getAsBoolean());
        run("click 787 41");
        assertTrue(saved().get("enabled").getAsBoolean());
    }

    @Test
    void customEffectsToggleAndParameters() throws Exception {
        open(5);
        run("click 300 390"); // 重载自制效果: new effect instances
        CustomEffect duotone = SelvaLixAPI.getEffects().get(0);
        boolean was = duotone.isEnabled();
        float shadowR = duotone.params().get(0).get();
        run("click 787 123"); // the rows follow the reloaded effects
        assertEquals(!was, duotone.isEnabled());
        run("click 734 150", "release 734 150");
        assertEquals(duotone.params().get(0).max(), duotone.params().get(0).get());
        run("shift on", "click 818 150 1"); // back to the value it had when the rows were built
        assertEquals(shadowR, duotone.params().get(0).get());
    }

    @Test
    void interfaceTabThemeBackgroundAndPreviewWindow() throws Exception {
        open(6);
        run("click 760 110", "type 0", "keycode 257"); // accent red to 0
        TestGame.settle(game);
        assertEquals(0xFF008CFF, mc.m_91385_().image.getRGB(400, 21)); // the top accent line
        run("click 500 274", "tick", "click 500 314"); // background list: (none), a.png
        assertEquals("a.png", cfg().uiBackground);
        assertEquals("a.png", saved().get("uiBackground").getAsString());

        run("click 787 420"); // live preview on: placed at x 626..826, title y 296..308, image to 420
        TestGame.settle(game);
        assertTrue(cfg().uiPreview);
        run("click 700 300", "drag 500 200", "release 500 200"); // moved to x 426, image y 208
        run("click 620 315", "drag 720 315", "release 720 315"); // grip: 100 px wider (300 x 168)
        TestGame.settle(game);
        run("click 618 202", "release 618 202"); // the old close box is now just title bar
        assertTrue(cfg().uiPreview);
        run("click 718 202");
        assertFalse(cfg().uiPreview);
        cfg().resetTheme();
    }

    @Test
    void wheelScrollsRowsAndTheSidebar() throws Exception {
        open(3);
        run("scroll 500 300 -1");
        TestGame.settle(game);
        run("click 535 86"); // row 1 (line thickness) now sits where row 0 was
        assertEquals(0f, cfg().scanlines);
        assertEquals(4.25f, cfg().scanlineWidth, 0.05f);
        run("size 854 200", "click 80 82"); // short window: 18 px tabs that overflow
        TestGame.settle(game);
        run("scroll 80 100 -5");
        TestGame.settle(game);
        run("click 80 75", "click 535 86"); // tab 3 scrolled to the top
        run("size 854 480");
        assertEquals(0.5f, cfg().scanlines, 0.01f);
    }

    @Test
    void eventsTabOnlyWithATriggerEditor() throws Exception {
        Screen editor = new Screen(Component.m_237113_("editor")) {};
        SelvaLixAPI.setTriggerFactory(() -> editor);
        try {
            mc.f_91074_.permissionLevel = 2;
            open(6);
            run("click 300 118");
            assertSame(editor, mc.f_91080_);
        } finally {
            SelvaLixAPI.setTriggerFactory(null);
            mc.f_91074_.permissionLevel = 0;
            mc.m_91152_(null);
        }
        open(6); // without it tab 6 is 界面 again: its first slider is the accent red
        run("click 336 110");
        assertEquals(0f, cfg().themeAccentR);
        cfg().resetTheme();
    }
}
