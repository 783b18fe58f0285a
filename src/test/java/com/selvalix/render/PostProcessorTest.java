/*
 * Checks PostProcessor's per-frame post chain: pass order and targets, config values reaching
 * their uniforms, overlay slot uniforms, resizing, failure and retry, and the master switch. It
 * also checks the curve lookup texture and that every shader source passes glslangValidator. The
 * game joins a world once for the class. Tests change the shared config or registered effects, run
 * ticks, then inspect PostChain.lastBuilt through pass, target and uniform. Most tests undo their
 * changes in finally blocks or through reset so the next test meets the default chain.
 */
package com.selvalix.render;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.selvalix.TestGame;
import com.selvalix.api.CustomEffect;
import com.selvalix.api.EffectParam;
import com.selvalix.api.SelvaLixAPI;
import com.selvalix.config.ConfigManager;
import com.selvalix.config.FilterConfig;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 5: the post-processing chain every frame, its curve LUT, and every shader compiling. */
class PostProcessorTest {
    static Main game;
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot();
        mc = game.mc;
        game.run("join");
    }

    static PostPass pass(String name) {
        // Returns the first pass of that name; the bloom blur name occurs twice, so tests reach
        // the second one by index.
        return PostChain.lastBuilt.getPasses().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
    }

    static RenderTarget target(String name) {
        // Looks up a named render target of the last built chain, such as swap, final or a bloom
        // target.
        return PostChain.lastBuilt.m_110036_(name);
    }

    static float[] uniform(String pass, String name) {
        var u = pass(pass).m_110074_().getUniform(name);
        // Fails with the pass and uniform names instead of a null pointer when a shader lacks the
        // uniform.
        assertNotNull(u, pass + " declares " + name);
        return u.getValues();
    }

    @Test
    void presetReachesEveryUniformThroughTheChain() throws Exception {
        List<CustomEffect> effects = SelvaLixAPI.getEffects();
        effects.forEach(e -> e.setEnabled(true));
        PostProcessor.markForRebuild(); // as the settings screen does after a toggle
        // a preset with its own value in every filter setting
        FilterConfig preset = new FilterConfig();
        Map<String, Float> values = new LinkedHashMap<>();
        float v = 0.11f;
        // Every public, non-static float field outside the theme, ui and overlay groups gets its
        // own value, 0.11, 0.12 and up, so a value sent to the wrong uniform shows as a mismatch.
        for (Field f : FilterConfig.class.getFields()) {
            if (f.getType() != float.class || Modifier.isStatic(f.getModifiers())
                    || f.getName().matches("theme.*|ui.*|overlay.*")) continue;
            f.setFloat(preset, v);
            values.put(f.getName(), v);
            v += 0.01f;
        }
        // Lift, gamma and gain are float arrays, which the loop skips, so they get values of their
        // own.
        preset.lift = new float[]{0.1f, 0.2f, 0.3f};
        preset.gamma = new float[]{1.1f, 1.2f, 1.3f};
        preset.gain = new float[]{0.7f, 0.8f, 0.9f};
        preset.curveEnabled = true;
        // The preset is saved as JSON in the presets folder, then loaded by name through the
        // command, the path a player would use.
        Files.writeString(TestGame.config("selvalix/presets/all.json"), new Gson().toJson(preset));
        game.run("/selvalix preset all");
        game.run("tick");

        // enabled Studio effects first, each reading the previous output, then filter, bloom, blit
        List<String> names = new ArrayList<>();
        // One pass per enabled Studio effect, named after its program path.
        effects.forEach(e -> names.add("flstudio_" + e.programId().m_135815_()));
        names.addAll(List.of("selvalix_filter", "selvalix_bloom_extract", "selvalix_bloom_blur",
                "selvalix_bloom_blur", "selvalix_composite", "blit"));
        List<PostPass> passes = PostChain.lastBuilt.getPasses();
        assertEquals(names, passes.stream().map(PostPass::getName).toList());
        RenderTarget main = mc.m_91385_(), swap = target("swap"), bloomA = target("bloomA"), bloomB = target("bloomB");
        // Expected input and output of each pass, in order, written for exactly two Studio
        // effects. The effects hand off through their cust_ targets, the filter writes swap, and
        // extract goes swap to bloomA. Blur goes bloomA to bloomB and back, composite goes swap to
        // final, and blit goes final to main.
        RenderTarget[][] io = {{main, target("cust_" + effects.get(0).id())},
                {target("cust_" + effects.get(0).id()), target("cust_" + effects.get(1).id())},
                {target("cust_" + effects.get(1).id()), swap}, {swap, bloomA}, {bloomA, bloomB}, {bloomB, bloomA},
                {swap, target("final")}, {target("final"), main}};
        for (int i = 0; i < io.length; i++) {
            PostPass p = passes.get(i);
            assertSame(io[i][0], p.getInTarget(), p.getName());
            assertSame(io[i][1], p.getOutTarget(), p.getName());
            // One tick has run since the preset loaded, so each pass has run exactly once.
            assertEquals(1, p.getProcessCount(), p.getName());
            assertEquals(List.of(), p.m_110074_().getUnsetSamplers(), p.getName());
        }
        // Composite reads bloomA, the output of the second blur pass.
        assertEquals(bloomA.m_83975_(), pass("selvalix_composite").m_110074_().getBoundSamplerIds().get("BloomSampler"));
        assertEquals(List.of("Overlay0", "Overlay1", "Overlay2", "Overlay3", "CurveLut"),
                pass("selvalix_filter").getAuxAssets().stream().map(PostPass.AuxAsset::name).toList());

        // every value arrives in the uniform the shader reads
        EffectInstance filter = pass("selvalix_filter").m_110074_();
        values.forEach((field, value) -> {
            // Most fields map to a filter uniform named u plus the field name, so "exposure" gives
            // uExposure. Colorize is one vector split into three fields, and the bloom values live
            // in other passes.
            float[] got = switch (field) {
                case "colorizeR" -> new float[]{uniform("selvalix_filter", "uColorizeColor")[0]};
                case "colorizeG" -> new float[]{uniform("selvalix_filter", "uColorizeColor")[1]};
                case "colorizeB" -> new float[]{uniform("selvalix_filter", "uColorizeColor")[2]};
                case "bloomThreshold" -> uniform("selvalix_bloom_extract", "uThreshold");
                case "bloomIntensity" -> uniform("selvalix_composite", "uBloomIntensity");
                // The first blur's horizontal step is radius divided by the target width, so
                // multiplying by bloomA's width gives the radius back.
                case "bloomRadius" -> new float[]{passes.get(4).m_110074_().getUniform("uDirection").getValues()[0] * bloomA.f_83915_};
                default -> {
                    String name = "u" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
                    assertTrue(filter.getFragmentSource().contains(name), name);
                    yield uniform("selvalix_filter", name);
                }
            };
            assertArrayEquals(new float[]{value}, got, 1e-4f, field);
        });
        // The second blur pass steps vertically: x is 0 and y is radius divided by the target
        // height.
        assertArrayEquals(new float[]{0, values.get("bloomRadius") / bloomA.f_83916_},
                passes.get(5).m_110074_().getUniform("uDirection").getValues(), 1e-6f);
        assertArrayEquals(new float[]{0.1f, 0.2f, 0.3f}, uniform("selvalix_filter", "uLift"));
        assertArrayEquals(new float[]{1.1f, 1.2f, 1.3f}, uniform("selvalix_filter", "uGamma"));
        assertArrayEquals(new float[]{0.7f, 0.8f, 0.9f}, uniform("selvalix_filter", "uGain"));
        assertArrayEquals(new float[]{1f}, uniform("selvalix_filter", "uCurveEnabled"));
        assertArrayEquals(new float[]{0.2f}, uniform("selvalix_bloom_extract", "uKnee"));
        // Restores the default config so the preset does not leak into other tests.
        ConfigManager.get().reset();
    }

    @Test
    void overlaySlotsSendTheirSettingsOnlyWhenOn() throws Exception {
        FilterConfig cfg = ConfigManager.get();
        try {
            FilterConfig.OverlayLayer on = cfg.layer(0);
            on.enabled = true;
            on.texture = "missing.png";
            on.blendMode = 3;
            on.intensity = 1.5f;
            on.rotation = 45;
            // Each overlay setting gets a distinct value so a swap between uniform slots would
            // show.
            on.scrollX = 0.1f; on.scrollY = 0.2f; on.offsetX = 0.3f; on.offsetY = 0.4f;
            // scaleX 0 arrives as 0.02 in the assert below, so scale is held above zero.
            on.scaleX = 0f; on.scaleY = 2f;
            on.tintR = 0.5f; on.tintG = 0.6f; on.tintB = 0.7f;
            cfg.layer(1).enabled = true;                // no texture
            cfg.layer(2).texture = "a.png";             // not enabled
            cfg.layer(2).intensity = 1f;                // layer 3 is missing
            game.run("tick");
            // The config vector is blend mode, intensity, rotation and 0. Intensity 1.5 arrives as
            // 1, and the settings are sent even though missing.png does not exist.
            assertArrayEquals(new float[]{3, 1, 45, 0}, uniform("selvalix_filter", "uOvCfg0"));
            assertArrayEquals(new float[]{0.1f, 0.2f, 0.3f, 0.4f}, uniform("selvalix_filter", "uOvUV0"));
            assertArrayEquals(new float[]{0.02f, 2, 0, 0}, uniform("selvalix_filter", "uOvScale0"));
            assertArrayEquals(new float[]{0.5f, 0.6f, 0.7f, 0}, uniform("selvalix_filter", "uOvTint0"));
            // Slots without both a texture and the enabled flag, or with no layer at all, get
            // neutral values: zeros, a scale of 1 and a white tint.
            for (int i = 1; i < 4; i++) {
                assertArrayEquals(new float[]{0, 0, 0, 0}, uniform("selvalix_filter", "uOvCfg" + i));
                assertArrayEquals(new float[]{0, 0, 0, 0}, uniform("selvalix_filter", "uOvUV" + i));
                assertArrayEquals(new float[]{1, 1, 0, 0}, uniform("selvalix_filter", "uOvScale" + i));
                assertArrayEquals(new float[]{1, 1, 1, 0}, uniform("selvalix_filter", "uOvTint" + i));
            }
        } finally {
            cfg.overlayLayers.clear();
        }
    }

    @Test
    void resizeFollowsTheWindow() throws Exception {
        game.run("tick");
        PostChain chain = PostChain.lastBuilt;
        try {
            game.run("size 400 300");
            game.run("tick");
            // Resizing reuses the same chain object and resizes its targets instead of building a
            // new chain.
            assertSame(chain, PostChain.lastBuilt);
            for (String t : List.of("swap", "final", "bloomA", "bloomB")) {
                // The bloom targets are half the window size; swap and final are full size.
                int div = t.startsWith("bloom") ? 2 : 1;
                assertEquals(400 / div, target(t).f_83915_, t);
                assertEquals(300 / div, target(t).f_83916_, t);
            }
            chain.getTempTargets().forEach((name, t) -> {
                if (name.startsWith("cust_")) assertEquals(400, t.f_83915_, name);
            });
            // Each pass projects to the size of its own output, so bloom extract uses the
            // half-size 200x150.
            assertEquals(new Matrix4f().setOrtho(0, 400, 0, 300, 0.1f, 1000f), pass("selvalix_filter").getOrthoMatrix());
            assertEquals(new Matrix4f().setOrtho(0, 200, 0, 150, 0.1f, 1000f), pass("selvalix_bloom_extract").getOrthoMatrix());
            assertEquals(new Matrix4f().setOrtho(0, 400, 0, 300, 0.1f, 1000f), pass("blit").getOrthoMatrix());
            // The blur step follows the new half width: radius divided by 200.
            assertEquals(ConfigManager.get().bloomRadius / 200f, pass("selvalix_bloom_blur").m_110074_().getUniform("uDirection").getValues()[0], 1e-6f);
            // At 1x1 half the size would round to 0, but the bloom targets stay at least 1 pixel.
            game.run("size 1 1");
            game.run("tick");
            assertEquals(1, target("bloomA").f_83915_);
            assertEquals(1, target("bloomB").f_83916_);
        } finally {
            // Restores the window size the other tests expect.
            game.run("size 854 480");
        }
    }

    /** An enabled effect on the first Studio effect's program whose samplers are bound by bind. */
    static CustomEffect effect(String id, java.util.function.Consumer<PostPass> bind) {
        // Borrows the first Studio effect's program so the pass has a real shader, while bind lets
        // a test choose how binding behaves.
        ResourceLocation program = SelvaLixAPI.getEffects().get(0).programId();
        return new CustomEffect() {
            public String id() { return id; }
            public String name() { return id; }
            public ResourceLocation programId() { return program; }
            public boolean isEnabled() { return true; }
            // Ignores the switch, so the effect is always enabled.
            public void setEnabled(boolean enabled) {}
            public List<EffectParam> params() { return List.of(); }
            @Override public void bindSamplers(PostPass pass) { bind.accept(pass); }
        };
    }

    @Test
    void failureDisablesTheChainUntilTheRetryTenSecondsLater() throws Exception {
        boolean[] broken = {true};
        // Adds a sampler whose texture supplier throws while broken is set.
        CustomEffect bad = effect("bad", pass -> pass.m_110069_("Broken", () -> {
            if (broken[0]) throw new IllegalStateException("texture gone");
            return 0;
        }, 1, 1));
        SelvaLixAPI.registerEffect(bad);
        try {
            game.run("tick");
            PostChain failed = PostChain.lastBuilt;
            // The failure closes the chain that was being built.
            assertTrue(failed.isClosed());
            broken[0] = false;
            // The fault is gone, but three ticks within ten seconds still make no new attempt.
            game.run("tick 3");
            assertSame(failed, PostChain.lastBuilt); // no retry within ten seconds
            // Sleeps just past the ten-second retry delay.
            Thread.sleep(10_100);
            game.run("tick");
            assertNotSame(failed, PostChain.lastBuilt);
            assertFalse(PostChain.lastBuilt.isClosed());
            // The rebuilt chain is open and ran its final blit once.
            assertEquals(1, pass("blit").getProcessCount());
        } finally {
            // Unregisters in finally so the broken effect cannot reach other tests.
            SelvaLixAPI.unregisterEffect(bad);
        }
    }

    @Test
    void effectWhoseSamplersFailToBindLeavesEveryPassProjected() throws Exception {
        CustomEffect bad = effect("unbound", pass -> { throw new IllegalStateException("no texture"); });
        SelvaLixAPI.registerEffect(bad);
        try {
            game.run("tick");
            // A binding failure here leaves the chain running.
            assertTrue(PostProcessor.isChainActive());
            // the chain keeps the pass it already added, so it too needs its projection
            for (PostPass p : PostChain.lastBuilt.getPasses()) assertNotNull(p.getOrthoMatrix(), p.getName());
        } finally {
            SelvaLixAPI.unregisterEffect(bad);
        }
    }

    @Test
    void reloadRebuildsAndMasterSwitchOffSkipsTheChain() throws Exception {
        // With no Studio effects, the filter is the first pass and reads the main target directly,
        // as checked at the end.
        SelvaLixAPI.getEffects().forEach(e -> e.setEnabled(false));
        game.run("tick");
        PostChain first = PostChain.lastBuilt;
        PostPass filter = pass("selvalix_filter");
        int runs = filter.getProcessCount();
        game.run("tick");
        assertSame(first, PostChain.lastBuilt);
        // A second tick reuses the chain and runs the filter again.
        assertEquals(runs + 1, filter.getProcessCount());
        try {
            game.run("/selvalix off");
            game.run("reload");
            game.run("tick 2");
            // While switched off, the reload builds no chain and the ticks do not run the filter.
            assertEquals(runs + 1, filter.getProcessCount());
            assertSame(first, PostChain.lastBuilt);
        } finally {
            // Turned back on in finally so other tests keep a working chain.
            game.run("/selvalix on");
        }
        game.run("tick");
        // Once switched on, a new chain replaces the old one, which is closed.
        assertNotSame(first, PostChain.lastBuilt);
        assertTrue(first.isClosed());
        assertEquals(1, pass("selvalix_filter").getProcessCount());
        assertSame(mc.m_91385_(), pass("selvalix_filter").getInTarget()); // disabled effects are left out
    }

    @Test
    void curveLutFollowsTheCurves() throws Exception {
        FilterConfig cfg = ConfigManager.get();
        try {
            cfg.curveEnabled = true;
            // Two points from (0,1) to (1,0) make the red curve an inversion.
            cfg.curveRX = new float[]{0f, 1f};
            cfg.curveR = new float[]{1f, 0f}; // red inverted
            game.run("tick");
            PostPass filter = pass("selvalix_filter");
            // The lookup texture is 256 entries wide with one row per curve, master first and red
            // second.
            assertEquals(256, filter.getAuxAssets().get(4).width());
            assertEquals(4, filter.getAuxAssets().get(4).height());
            var tex = (DynamicTexture) AbstractTexture.byId(filter.m_110074_().getBoundSamplerIds().get("CurveLut"));
            var img = tex.m_117991_();
            assertEquals(0xFF404040, img.m_84985_(64, 0));  // master: identity, x = 64.5/256
            assertEquals(0xFFBFBFBF, img.m_84985_(64, 1));  // red: 1 - x
            assertEquals(0xFF404040, img.m_84985_(64, 3));
            assertArrayEquals(new float[]{1f}, uniform("selvalix_filter", "uCurveEnabled"));
            // Counter of uploads, to check that an unchanged curve is not uploaded again.
            int uploads = tex.uploads;
            game.run("tick");
            assertEquals(uploads, tex.uploads);             // unchanged curves are not rewritten
            cfg.curveEnabled = false;
            // Resetting red and turning curves off changes the data, so one more upload follows
            // and red returns to identity.
            cfg.resetCurve(1);
            game.run("tick");
            assertEquals(uploads + 1, tex.uploads);
            assertEquals(0xFF404040, img.m_84985_(64, 1));
            assertArrayEquals(new float[]{0f}, uniform("selvalix_filter", "uCurveEnabled"));
        } finally {
            // Restores the curve state in finally so other tests see the default.
            cfg.curveEnabled = false;
            cfg.resetCurve(1);
        }
    }

    @Test
    void everyShaderCompiles() throws Exception {
        Map<String, String> sources = new LinkedHashMap<>();
        // Collects every vertex and fragment program found under shaders/program.
        mc.m_91098_().m_214159_("shaders/program", l -> l.m_135815_().matches(".*\\.(vsh|fsh)")).forEach((loc, r) ->
                sources.put(loc.toString(), read(r)));
        assertTrue(sources.keySet().containsAll(List.of("selvalix:shaders/program/filter.fsh",
                "selvalix:shaders/program/fullscreen.vsh", "minecraft:shaders/program/blit.vsh")), sources.keySet().toString());
        for (CustomEffect e : SelvaLixAPI.getEffects()) {
            // These two effects' sources are read from the API's virtual resources, not from the
            // listing above.
            if (!e.id().equals("duotone") && !e.id().equals("rainbow_wave")) continue;
            for (String ext : List.of("vsh", "fsh")) {
                ResourceLocation loc = new ResourceLocation(e.programId().m_135827_(),
                        "shaders/program/" + e.programId().m_135815_() + "." + ext);
                String text = SelvaLixAPI.getVirtualResources().stream().map(p -> p.m_213713_(loc))
                        .filter(o -> o.isPresent()).findFirst().map(o -> read(o.get())).orElseThrow();
                sources.put(loc.toString(), text);
            }
        }
        // Seven program files from the listing plus two stages for each of the two effects.
        assertEquals(7 + 4, sources.size(), sources.keySet().toString());
        for (Map.Entry<String, String> s : sources.entrySet()) {
            Path file = Files.createTempFile("shader", ".glsl");
            Files.writeString(file, s.getValue());
            // Runs glslangValidator with the stage taken from the extension; the program must be
            // on the PATH, and its output becomes the failure message.
            Process p = new ProcessBuilder("glslangValidator", "-S", s.getKey().endsWith("vsh") ? "vert" : "frag",
                    file.toString()).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(0, p.waitFor(), s.getKey() + "\n" + out);
            Files.delete(file);
        }
    }

    static String read(Resource r) {
        // Wraps checked exceptions so read can be called inside lambdas.
        try (InputStream in = r.m_215507_()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
