/*
 * Checks the add-on API on a booted game. An effect registered with its own resource provider is
 * built into the post-processing chain and drops out once unregistered. Reloaders keep running
 * when one of them throws. Editor screens registered through factories open only in a world and at
 * permission level 2. The game is booted once and shared; each test leaves the world afterwards,
 * and factories are reset in finally.
 */
package com.selvalix.api;

import static org.junit.jupiter.api.Assertions.*;

import com.selvalix.TestGame;
import com.selvalix.config.ConfigManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 17: the add-on API. */
class SelvaLixAPITest {
    /**
     * Shared across tests; assigned in boot().
     */
    static Main game;
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot();
        mc = game.mc;
        // Keeps the texture-folder prompt from appearing on join, so mc.f_91080_ holds only what
        // the editor checks expect: null or an add-on screen.
        ConfigManager.get().textureFoldersAsked = true; // no prompt screen in the way
    }

    @AfterEach
    void leave() throws Exception {
        game.run("leave");
    }

    /** An add-on's plain screen, standing for its editor. */
    static final class AddonScreen extends Screen {
        AddonScreen(String title) { super(Component.m_237113_(title)); }
    }

    /**
     * Records what the chain does with the effect: bound keeps the last pass given to
     * bindSamplers, and pushes counts pushUniforms calls. The test reads both to tell whether and
     * how often the effect ran.
     */
    static final class AddonEffect implements CustomEffect {
        boolean enabled = true;
        PostPass bound;
        int pushes;
        public String id() { return "addon_fx"; }
        public String name() { return "Add-on"; }
        public ResourceLocation programId() { return new ResourceLocation("addon", "fx"); }
        public boolean isEnabled() { return enabled; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }
        public List<EffectParam> params() { return List.of(); }
        public void bindSamplers(PostPass pass) { bound = pass; }
        public void pushUniforms(EffectInstance effect) { pushes++; }
    }

    /**
     * Wraps a string as a resource whose stream yields its UTF-8 bytes, with no pack given.
     */
    private static Optional<Resource> text(String s) {
        return Optional.of(new Resource(null, () -> new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void addOnEffectRunsFromItsOwnResources() throws Exception {
        // The provider answers only two locations: the program JSON under selvalix_studio and the
        // fragment under the add-on's own namespace. Every other location gets an empty result.
        SelvaLixAPI.registerResources(loc -> switch (loc.toString()) {
            case "selvalix_studio:shaders/program/fx.json" ->
                    text("{\"vertex\": \"selvalix_fullscreen\", \"fragment\": \"addon:fx\", \"samplers\": [{\"name\": \"DiffuseSampler\"}]}");
            case "addon:shaders/program/fx.fsh" -> text("// add-on fragment");
            default -> Optional.empty();
        });
        AddonEffect fx = new AddonEffect();
        SelvaLixAPI.registerEffect(fx);
        game.run("/selvalix on");
        game.run("join");
        // After joining with filters on, two ticks leave the pass bound and two uniform pushes,
        // matching the two ticks.
        game.run("tick 2");
        assertNotNull(fx.bound, "the effect's pass is built");
        // The fragment source is the one found at the add-on location named in the program JSON.
        assertEquals("// add-on fragment", fx.bound.m_110074_().getFragmentSource());
        assertEquals(2, fx.pushes);

        SelvaLixAPI.unregisterEffect(fx);
        game.run("tick 2");
        // Two more ticks after unregistering add no pushes, so the effect is no longer in the
        // chain.
        assertEquals(2, fx.pushes, "an unregistered effect leaves the chain");
        assertFalse(SelvaLixAPI.getEffects().contains(fx));
    }

    @Test
    void reloadersRunAndAFailingOneIsSkipped() throws Exception {
        // A one-element array lets the lambda increment a count the test can read.
        int[] runs = {0};
        // This reloader throws, yet the next one must still run once, so one failure does not stop
        // the rest.
        SelvaLixAPI.registerReloader(() -> { throw new IllegalStateException("add-on reloader broke"); });
        SelvaLixAPI.registerReloader(() -> runs[0]++);
        // A copy of the shipped duotone effect, with its id swapped to mono, is written beside it.
        // The rescan done during runReloaders should then register an effect with id mono.
        String duotone = Files.readString(TestGame.config("selvalix-studio/effects/duotone.json"));
        Files.writeString(TestGame.config("selvalix-studio/effects/mono.json"), duotone.replace("\"duotone\"", "\"mono\""));
        SelvaLixAPI.runReloaders();
        assertEquals(1, runs[0]);
        assertTrue(SelvaLixAPI.getEffects().stream().anyMatch(e -> e.id().equals("mono")), "Studio rescans through its reloader");
    }

    @Test
    void editorsOpenOnlyWithOperatorPermission() throws Exception {
        List<String> overlay = mc.f_91065_.overlayMessages;
        overlay.clear();
        // With no factory set, opening the editor does nothing and shows no overlay message.
        SelvaLixAPI.openEditor(mc); // nothing registered: nothing happens
        assertNull(mc.f_91080_);
        assertTrue(overlay.isEmpty());

        SelvaLixAPI.setEditorFactory(() -> new AddonScreen("editor"));
        SelvaLixAPI.setTriggerFactory(() -> new AddonScreen("triggers"));
        SelvaLixAPI.setGlslEditorFactory(() -> new AddonScreen("glsl"));
        try {
            // Four refused attempts follow: one outside a world and three in a world at permission
            // level 0. Each adds the same overlay message and opens nothing.
            SelvaLixAPI.openEditor(mc); // not in a world
            game.run("join");
            SelvaLixAPI.openEditor(mc);
            SelvaLixAPI.openTriggers(mc);
            SelvaLixAPI.openGlslEditor(mc);
            assertNull(mc.f_91080_);
            assertEquals(4, overlay.size());
            assertTrue(overlay.stream().allMatch("Admin (cheat) permission required to edit"::equals));

            // At level 2 each factory's screen opens, told apart by its title, and no overlay
            // message is added.
            game.run("set player.permissionLevel 2");
            SelvaLixAPI.openEditor(mc);
            assertEquals("editor", mc.f_91080_.title.getString());
            SelvaLixAPI.openTriggers(mc);
            assertEquals("triggers", mc.f_91080_.title.getString());
            SelvaLixAPI.openGlslEditor(mc);
            assertEquals("glsl", mc.f_91080_.title.getString());
            assertEquals(4, overlay.size());
        } finally {
            // Factories go back to null so later tests start with none registered.
            SelvaLixAPI.setEditorFactory(null);
            SelvaLixAPI.setTriggerFactory(null);
            SelvaLixAPI.setGlslEditorFactory(null);
        }
    }
}
