package com.selvalix.gui2;

import static org.junit.jupiter.api.Assertions.*;

import com.selvalix.TestGame;
import com.selvalix.config.ConfigManager;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 7 (and the ⓘ of job 6): the tutorial opened by middle-clicking a row's ⓘ (x 790..804) on
 * the 854x480 settings screen. Tutorial list: x 20..210, first heading at y 70, entries 18 px
 * apart from y 86; 返回 at x 770..826, y 28..44.
 */
class TutorialScreenTest {
    static Main game;
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot();
        mc = game.mc;
        run("join", "tick 2", "click 340 284", "tick");
    }

    @BeforeEach
    void fresh() {
        mc.m_91152_(null);
        ConfigManager.get().reset();
    }

    static void run(String... lines) throws Exception {
        for (String l : lines) game.run(l);
    }

    /** The entry the open tutorial shows. */
    static String selected() throws Exception {
        Field f = TutorialScreen.class.getDeclaredField("selected");
        f.setAccessible(true);
        return (String) f.get(assertInstanceOf(TutorialScreen.class, mc.f_91080_));
    }

    @Test
    void middleClickOpensTheTutorialSelectScrollAndBackToTheTab() throws Exception {
        TestGame.openSettings(game, 2); // 光效
        run("click 797 84 2");
        assertEquals("bloomIntensity", selected());
        TestGame.settle(game);
        run("click 100 110");
        assertEquals(OptionTutorials.ENTRIES.get(1).key(), selected());
        run("click 100 76"); // the first heading selects nothing
        assertEquals(OptionTutorials.ENTRIES.get(1).key(), selected());
        run("scroll 100 200 -3"); // 60 px down the list
        TestGame.settle(game);
        run("click 100 110");
        assertEquals(OptionTutorials.ENTRIES.get(4).key(), selected());
        run("click 790 36");
        assertInstanceOf(SelvaLixScreen.class, mc.f_91080_);
        run("click 734 84", "release 734 84"); // row 0 of 光效 again
        assertEquals(3f, ConfigManager.get().bloomIntensity);
    }

    @Test
    void infoBoxesOpenTheirTutorials() throws Exception {
        TestGame.openSettings(game, 0);
        run("click 797 84"); // left button on ⓘ: consumed, nothing opens or moves
        assertInstanceOf(SelvaLixScreen.class, mc.f_91080_);
        assertEquals(0f, ConfigManager.get().exposure);
        run("click 797 84 2", "keycode 256"); // Esc goes back as well
        assertInstanceOf(SelvaLixScreen.class, mc.f_91080_);
        run("click 734 84", "release 734 84");
        assertEquals(4f, ConfigManager.get().exposure);

        TestGame.openSettings(game, 4); // 贴图叠加: blend strength at y 206
        run("click 797 216 2");
        assertNotNull(OptionTutorials.find(selected()));
    }
}
