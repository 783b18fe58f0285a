package com.selvalix.studio;

import static com.selvalix.TestGame.effect;
import static org.junit.jupiter.api.Assertions.*;

import com.selvalix.TestGame;
import com.selvalix.api.CustomEffect;
import com.selvalix.api.SelvaLixAPI;
import com.selvalix.render.PostProcessor;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StudioRuntimeTest {
    static Main game;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot();
    }

    static void writeEffect(String file, String json) throws Exception {
        Files.writeString(TestGame.config("selvalix-studio/effects/" + file), json);
    }

    static void png(Path file, int w, int h) throws Exception {
        Files.createDirectories(file.getParent());
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", file.toFile());
    }

    static PostChain chain() throws Exception {
        var f = PostProcessor.class.getDeclaredField("chain");
        f.setAccessible(true);
        return (PostChain) f.get(null);
    }

    @Test
    void effectFileRunsAsChainPass() throws Exception {
        assertNotNull(effect("duotone"));
        assertNotNull(effect("rainbow_wave"));
        png(TestGame.config("selvalix/textures/noise.png"), 3, 2);
        writeEffect("tint.json", """
                {"id":"tint","name":"Tint","enabled":true,
                 "uniforms":[{"id":"uStrength","label":"S","min":0,"max":2,"def":0.25},
                             {"id":"uTint","label":"T","type":"color","color":"#FF8000"}],
                 "textures":[{"sampler":"uNoise","file":"noise.png"}],
                 "code":"color *= uTint * uStrength + texture(uNoise, uv).rgb;"}
                """);
        SelvaLixAPI.runReloaders();
        CustomEffect tint = effect("tint");
        assertEquals("Tint", tint.name());
        assertEquals(4, tint.params().size());
        tint.params().get(0).set(1.5f);
        tint.params().get(2).set(0.5f); // uTint green
        game.run("join");
        game.run("tick");
        PostPass p = pass(chain(), "flstudio_" + tint.programId().m_135815_());
        var fx = p.m_110074_();
        assertTrue(fx.getFragmentSource().contains("color *= uTint * uStrength + texture(uNoise, uv).rgb;"), fx.getFragmentSource());
        assertArrayEquals(new float[]{1.5f}, fx.getUniform("uStrength").getValues());
        assertArrayEquals(new float[]{1f, 0.5f, 0f}, fx.getUniform("uTint").getValues());
        var tex = Minecraft.m_91087_().m_91097_().m_118506_(new ResourceLocation("selvalix_studio", "tex/tint_unoise"));
        assertEquals(tex.m_117963_(), fx.getBoundSamplerIds().get("uNoise"));
        assertEquals(3, p.getAuxAssets().get(0).width());
        assertSame(p.getOutTarget(), pass(chain(), "selvalix_filter").getInTarget());
        assertTrue(chain().getPasses().stream().noneMatch(x -> x.getName().contains("rainbow_wave")));
    }

    static PostPass pass(PostChain chain, String name) {
        return chain.getPasses().stream().filter(x -> x.getName().equals(name)).findFirst().orElseThrow();
    }

    static boolean served(ResourceLocation program) {
        var loc = new ResourceLocation(program.m_135827_(), "shaders/program/" + program.m_135815_() + ".json");
        return SelvaLixAPI.getVirtualResources().stream().anyMatch(r -> r.m_213713_(loc).isPresent());
    }

    @Test
    void enabledStateAndValuesSurviveRescan() throws Exception {
        writeEffect("keep.json", """
                {"id":"keep","enabled":true,"uniforms":[{"id":"uA","label":"A","def":0.5}],"code":"color *= uA;"}
                """);
        SelvaLixAPI.runReloaders();
        CustomEffect keep = effect("keep"), duo = effect("duotone");
        ResourceLocation oldProgram = keep.programId();
        assertTrue(served(oldProgram));
        keep.setEnabled(false);
        keep.params().get(0).set(0.8f);
        duo.setEnabled(true);
        duo.params().get(0).set(0.25f); // uDark red
        assertTrue(Files.readString(TestGame.config("selvalix-studio/values.json")).contains("keep\\u0000uA"));
        SelvaLixAPI.runReloaders();
        CustomEffect keep2 = effect("keep"), duo2 = effect("duotone");
        assertNotSame(keep, keep2);
        assertFalse(keep2.isEnabled());
        assertEquals(0.8f, keep2.params().get(0).get());
        assertTrue(duo2.isEnabled());
        assertEquals(0.25f, duo2.params().get(0).get());
        assertEquals(1, SelvaLixAPI.getEffects().stream().filter(e -> e.id().equals("keep")).count());
        assertFalse(served(oldProgram));
        assertTrue(served(keep2.programId()));
    }

    @Test
    void twoEffectsSurviveTwoRescans() throws Exception {
        for (String id : new String[]{"duotone", "rainbow_wave"}) {
            effect(id).setEnabled(true);
            effect(id).params().get(0).set(0.125f);
        }
        SelvaLixAPI.runReloaders();
        SelvaLixAPI.runReloaders();
        for (String id : new String[]{"duotone", "rainbow_wave"}) {
            assertTrue(effect(id).isEnabled(), id);
            assertEquals(0.125f, effect(id).params().get(0).get(), id);
            effect(id).setEnabled(false);
        }
    }

    @Test
    void invalidFilesAreSkipped() throws Exception {
        writeEffect("broken.json", "{not json");
        writeEffect("noid.json", "{\"code\":\"color *= 0.5;\"}");
        writeEffect("badid.json", "{\"id\":\"bad-id\",\"code\":\"color *= 0.5;\"}");
        writeEffect("nocode.json", "{\"id\":\"nocode\",\"code\":\"  \"}");
        writeEffect("baduni.json", "{\"id\":\"baduni\",\"code\":\"x\",\"uniforms\":[{\"id\":\"1x\"}]}");
        writeEffect("badtex.json", "{\"id\":\"badtex\",\"code\":\"x\",\"textures\":[{\"sampler\":\"a b\",\"file\":\"f.png\"}]}");
        SelvaLixAPI.runReloaders();
        for (String id : new String[]{"bad-id", "nocode", "baduni", "badtex"}) assertNull(effect(id), id);
        assertTrue(SelvaLixAPI.getEffects().stream().allMatch(e -> e.id().matches("\\w+")));
        assertNotNull(effect("duotone"));
        assertNotNull(effect("rainbow_wave"));
    }

    @Test
    void texturesComeFromStudioFolderThenSharedFolderElseBlank() throws Exception {
        png(TestGame.config("selvalix-studio/textures/own.png"), 4, 1);
        png(TestGame.config("selvalix/textures/shared.png"), 5, 1);
        writeEffect("texfx.json", """
                {"id":"texfx","enabled":true,"code":"color = texture(uA, uv).rgb + texture(uB, uv).rgb;",
                 "textures":[{"sampler":"uA","file":"own.png"},{"sampler":"uB","file":"shared.png"},
                             {"sampler":"uC","file":"missing.png"}]}
                """);
        com.selvalix.config.ConfigManager.get().textureFoldersMerged = false;
        try {
            SelvaLixAPI.runReloaders();
            game.run("join");
            game.run("tick");
        } finally {
            com.selvalix.config.ConfigManager.get().textureFoldersMerged = true;
        }
        PostPass p = pass(chain(), "flstudio_" + effect("texfx").programId().m_135815_());
        var aux = p.getAuxAssets();
        assertEquals(java.util.List.of("uA", "uB", "uC"), aux.stream().map(PostPass.AuxAsset::name).toList());
        assertEquals(4, aux.get(0).width());
        assertEquals(5, aux.get(1).width());
        assertEquals(1, aux.get(2).width());
        assertTrue(p.m_110074_().getUnsetSamplers().isEmpty());
    }
}
