/*
 * Checks mod startup and client wiring on one shared booted game. This covers the config folders
 * and shipped effects created at load, the two key mappings, and the command nodes on client and
 * server. It also covers config loading with a fallback, key handling on ticks, the first-join
 * texture-folder prompt, language following the game, and the chain rebuild after a resource
 * reload. Constructing the mod on a dedicated-server dist must register no listeners. After each
 * test the world is left, a tick runs and the language returns to en_us.
 */
package com.selvalix.forge;

import static org.junit.jupiter.api.Assertions.*;

import com.selvalix.Lang;
import com.selvalix.TestGame;
import com.selvalix.api.CustomEffect;
import com.selvalix.api.EffectParam;
import com.selvalix.api.SelvaLixAPI;
import com.selvalix.config.ConfigManager;
import com.selvalix.gui2.SelvaLixScreen;
import com.selvalix.gui2.TextureFolderPromptScreen;
import com.selvalix.render.PostProcessor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1, 2, 3, 18, 19: loading on the client, the keys, the texture-folder prompt, Lang, resource reload. */
class LoadTest {
    /**
     * Shared by all tests; assigned once in boot().
     */
    static Main game;
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot();
        mc = game.mc;
    }

    @AfterEach
    void leave() throws Exception {
        game.run("leave");
        game.run("tick");
        game.run("lang en_us");
    }

    /**
     * Reads the saved file as raw text, so assertions see what reached disk rather than the
     * in-memory values.
     */
    private static String configJson() throws Exception {
        return Files.readString(TestGame.config("selvalix/config.json"));
    }

    @Test
    void loadsOnTheClient() throws Exception {
        // Each listed path must exist under the config folder after boot: both shipped effect
        // files, a Chinese-named text file, and the texture, preset, node and trigger folders.
        for (String p : List.of("selvalix/textures", "selvalix/presets", "selvalix-studio/effects/duotone.json",
                "selvalix-studio/effects/rainbow_wave.json", "selvalix-studio/textures", "selvalix-studio/nodes",
                "selvalix-studio/使用说明.txt", "selvalix-triggers"))
            assertTrue(Files.exists(TestGame.config(p)), p);
        // 79 and 75 are the GLFW codes of O and K, the keys the later tests press, in this order.
        assertEquals(List.of(79, 75), game.keys.stream().map(KeyMapping::getKeyCode).toList());
        assertNotNull(game.clientCommands.getRoot().getChild("selvalix"));
        assertNotNull(game.serverCommands.getRoot().getChild("selvalix"));
        // Exactly one resource reload listener is registered.
        assertEquals(1, game.reloadListeners.size());
        // Only the two shipped effects are registered at this point, in this order.
        assertEquals(List.of("duotone", "rainbow_wave"), SelvaLixAPI.getEffects().stream().map(CustomEffect::id).toList());
    }

    @Test
    void nothingOnAServerDist() {
        // Listener counts on both buses are taken before constructing the mod, so the later
        // comparison shows whether it registered anything.
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        int game0 = MinecraftForge.EVENT_BUS.size(), mod0 = modBus.size();
        // The dist is switched only around the constructor and restored in finally, so a failure
        // cannot leave the shared game marked as a server.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        try {
            new SelvaLixForge();
        } finally {
            FMLEnvironment.dist = Dist.CLIENT;
        }
        assertEquals(game0, MinecraftForge.EVENT_BUS.size());
        assertEquals(mod0, modBus.size());
    }

    @Test
    void loadsSavedConfigAndFallsBackOnABrokenOne() throws Exception {
        Path file = TestGame.config("selvalix/config.json");
        // The current config is saved first and written back in finally, so the edited and broken
        // files do not outlive the test.
        ConfigManager.save();
        String saved = Files.readString(file);
        try {
            // A file with only two fields still loads, setting those two.
            Files.writeString(file, "{\"enabled\": false, \"brightness\": 1.5}");
            ConfigManager.load();
            assertFalse(ConfigManager.get().enabled);
            assertEquals(1.5f, ConfigManager.get().brightness);
            // Unparseable JSON makes load fall back to defaults: enabled true and brightness 1.0.
            // The values loaded a moment before are not kept.
            Files.writeString(file, "{broken");
            ConfigManager.load();
            assertTrue(ConfigManager.get().enabled);
            assertEquals(1.0f, ConfigManager.get().brightness);
        } finally {
            Files.writeString(file, saved);
            ConfigManager.load();
        }
    }

    @Test
    void keyOOpensSettingsAndKToggles() throws Exception {
        game.run("key O");
        game.run("tick");
        assertInstanceOf(SelvaLixScreen.class, mc.f_91080_);
        // Closes the settings screen again before the K presses.
        mc.m_91152_(null);

        boolean before = ConfigManager.get().enabled;
        // The sound count is taken before pressing, so one click per press can be checked.
        int sounds = mc.m_91106_().played.size();
        game.run("key K");
        game.run("tick");
        assertEquals(!before, ConfigManager.get().enabled);
        // The overlay message shows the new state: if filters were on before, the press shows OFF.
        assertEquals(before ? "Filters: OFF" : "Filters: ON", mc.f_91065_.overlayMessages.get(mc.f_91065_.overlayMessages.size() - 1));
        assertEquals(sounds + 1, mc.m_91106_().played.size());
        assertEquals("minecraft:ui.button.click", mc.m_91106_().played.get(sounds).getLocation().toString());
        assertTrue(configJson().contains("\"enabled\": " + !before));

        // Both presses before one tick are handled. The state flips twice and ends as it was after
        // the first press, but each press plays a click, three in all.
        game.run("key K");
        game.run("key K");
        game.run("tick");
        assertEquals(!before, ConfigManager.get().enabled, "two presses in one tick cancel out");
        assertEquals(sounds + 3, mc.m_91106_().played.size());
    }

    @Test
    void textureFolderPromptOnFirstJoinIsSavedAndNotAskedAgain() throws Exception {
        game.run("join");
        game.run("tick");
        assertInstanceOf(TextureFolderPromptScreen.class, mc.f_91080_);
        // Choosing separate folders closes the prompt and saves both the choice and the asked
        // flag.
        game.run("click 500 280"); // 分开 (separate)
        assertNull(mc.f_91080_);
        assertFalse(ConfigManager.get().textureFoldersMerged);
        assertTrue(configJson().contains("\"textureFoldersMerged\": false"));
        assertTrue(configJson().contains("\"textureFoldersAsked\": true"));
        // Once answered, neither further ticks nor leaving and joining again reopen the prompt.
        game.run("tick 2");
        assertNull(mc.f_91080_);
        game.run("leave");
        game.run("tick");
        game.run("join");
        game.run("tick");
        assertNull(mc.f_91080_);
    }

    @Test
    void langFollowsTheGameLanguage() throws Exception {
        // Replies follow the language active when the command runs: zh_cn gives the Chinese reply,
        // en_GB the English one.
        game.run("lang zh_cn");
        game.run("/selvalix on");
        game.run("lang en_GB");
        game.run("/selvalix on");
        List<String> replies = game.source.messages;
        assertEquals(List.of("滤镜：已开启", "Filters: ON"), replies.subList(replies.size() - 2, replies.size()));
        // A string with no entry comes back unchanged.
        assertEquals("未收录的文字", Lang.t("未收录的文字"));
        // Under fr_fr the Chinese key comes back as it is, not as its English text.
        game.run("lang fr_fr");
        assertEquals("滤镜：已开启", Lang.t("滤镜：已开启"));
    }

    @Test
    void resourceReloadRebuildsTheChain() throws Exception {
        // The probe counts calls to isEnabled, which happen once per chain build. It returns
        // false, so it adds no pass of its own.
        int[] builds = {0};
        CustomEffect probe = new CustomEffect() {
            public String id() { return "probe"; }
            public String name() { return "probe"; }
            public ResourceLocation programId() { return new ResourceLocation("test", "probe"); }
            public boolean isEnabled() { builds[0]++; return false; } // asked once per chain build
            public void setEnabled(boolean enabled) {}
            public List<EffectParam> params() { return List.of(); }
        };
        SelvaLixAPI.registerEffect(probe);
        try {
            game.run("/selvalix on");
            game.run("join");
            game.run("tick");
            assertTrue(PostProcessor.isChainActive());
            // The count after the first build is the baseline. Two more ticks leave it unchanged,
            // so the chain is not rebuilt every tick.
            int n = builds[0];
            assertTrue(n > 0);
            game.run("tick 2");
            assertEquals(n, builds[0]);
            // The reload itself does not rebuild. The next tick raises the count by exactly one,
            // and the chain is active again.
            game.run("reload");
            assertEquals(n, builds[0]);
            game.run("tick");
            assertEquals(n + 1, builds[0]);
            assertTrue(PostProcessor.isChainActive());
        } finally {
            // Unregistering in finally keeps the probe out of the shared effect list.
            SelvaLixAPI.unregisterEffect(probe);
        }
    }
}
