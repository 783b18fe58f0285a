/*
 * Wraps an EffectDefinition as a CustomEffect whose parameters and textures come from it. The
 * constructor creates one float slot per float uniform and three per color uniform in values. It
 * exposes each slot as an EffectParam whose setter writes into that shared array and then runs
 * onChanged. pushUniforms reads the same arrays on each call, so slider edits and applyValues
 * reach the shader without rebuilding anything. Textures load lazily per sampler on the first
 * bindSamplers call and are cached, with a shared 1×1 blank texture used when a file is missing or
 * fails to load.
 */
package com.selvalix.studio;

import com.selvalix.api.CustomEffect;
import com.selvalix.api.EffectParam;
import com.selvalix.config.ConfigManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * A {@link CustomEffect} assembled at runtime from an {@link EffectDefinition}.
 */
public class GeneratedEffect implements CustomEffect {
    /** Float uniform binding: a value getter/setter. */
    private interface FloatGetter {
        float get();
    }

    private interface FloatSetter {
        void set(float v);
    }

    private final EffectDefinition def;
    private final int version;
    private final Path texturesDir;
    /**
     * Keyed by uniform id in definition order; arrays have length 1 for float uniforms and 3 for
     * colors, and pushUniforms picks the uniform call by that length.
     */
    private final Map<String, float[]> values = new LinkedHashMap<>(); // color: rgb floats
    private final List<EffectParam> params = new ArrayList<>();
    /**
     * Keyed by sampler name so each sampler's file is loaded at most once per instance.
     */
    private final Map<String, DynamicTexture> boundTextures = new LinkedHashMap<>();
    private boolean enabled;
    /**
     * Kept in 0..1 by setIntensity, which, unlike setEnabled, does not run onChanged.
     */
    private float intensity = 1f; // pushed as uFlIntensity
    private final Runnable onChanged;

    GeneratedEffect(EffectDefinition def, int version, Path texturesDir, Runnable onChanged) {
        this.def = def;
        this.version = version;
        this.texturesDir = texturesDir;
        this.onChanged = onChanged;
        this.enabled = def.enabled;

        for (EffectDefinition.UniformDef u : def.uniforms) {
            if ("color".equalsIgnoreCase(u.type)) {
                float[] rgb = parseColor(u.color);
                values.put(u.id, rgb);
                String[] axes = {"红", "绿", "蓝"};
                for (int i = 0; i < 3; i++) {
                    final int idx = i;
                    // The lambdas capture this array itself, so applyValues' in-place copies are
                    // seen by the getters.
                    float[] ref = values.get(u.id);
                    // Each channel becomes its own 0..1 param sharing the uniform id, labelled
                    // with the uniform label plus a per-channel suffix.
                    params.add(new Param(u.id, u.label + "·" + axes[i], 0f, 1f,
                            () -> ref[idx], v -> { ref[idx] = v; onChanged.run(); }));
                }
            } else {
                // The default is clamped into the range; with min 0, max 1 and def 1.5, the stored
                // value is 1.
                values.put(u.id, new float[]{Math.max(u.min, Math.min(u.max, u.def))});
                float[] ref = values.get(u.id);
                params.add(new Param(u.id, u.label, u.min, u.max,
                        () -> ref[0], v -> { ref[0] = Math.max(u.min, Math.min(u.max, v)); onChanged.run(); }));
            }
        }
    }

    /**
     * Parses hex digits after an optional '#' into 0..1 channels, so "#FF8000" gives 1.0, about
     * 0.502 and 0.0. Any exception, including a null string or a value too large for an int,
     * yields white.
     */
    private static float[] parseColor(String hex) {
        try {
            String s = hex.startsWith("#") ? hex.substring(1) : hex;
            int rgb = Integer.parseInt(s, 16);
            return new float[]{((rgb >> 16) & 0xff) / 255f, ((rgb >> 8) & 0xff) / 255f, (rgb & 0xff) / 255f};
        } catch (Exception e) {
            return new float[]{1f, 1f, 1f};
        }
    }

    @Override
    public String id() {
        return def.id;
    }

    @Override
    public String name() {
        return def.displayName();
    }

    @Override
    public ResourceLocation programId() {
        // The version is part of the path, so each version gets its own program id.
        return new ResourceLocation("selvalix_studio", "custom/" + def.id + "_v" + version);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Toggling notifies the listener so the change can be reacted to.
        onChanged.run();
    }

    @Override
    public List<EffectParam> params() {
        return params;
    }

    @Override
    public void bindSamplers(PostPass pass) {
        for (EffectDefinition.TextureDef tex : def.textures) {
            // A failed load also caches the blank texture, so the file is not retried for this
            // instance.
            DynamicTexture texture = boundTextures.computeIfAbsent(tex.sampler,
                    s -> loadTexture(tex.sampler, tex.file));
            // The two size arguments fall back to 1 when m_117991_ returns null.
            pass.m_110069_(tex.sampler, texture::m_117963_,
                    texture.m_117991_() != null ? texture.m_117991_().m_84982_() : 1,
                    texture.m_117991_() != null ? texture.m_117991_().m_85084_() : 1);
        }
    }

    /**
     * Static, so all instances share one blank texture, created on first need.
     */
    private static DynamicTexture blankTexture;

    private static DynamicTexture blank() {
        if (blankTexture == null) {
            NativeImage image = new NativeImage(1, 1, false);
            image.m_84988_(0, 0, 0xFF000000);
            blankTexture = new DynamicTexture(image);
            // Upload on the render thread; defer via recordRenderCall when called from elsewhere.
            Runnable upload = blankTexture::m_117985_;
            if (RenderSystem.isOnRenderThread()) {
                upload.run();
            } else {
                RenderSystem.recordRenderCall(upload::run);
            }
        }
        return blankTexture;
    }

    private DynamicTexture loadTexture(String sampler, String file) {
        // The effect's own texture directory is checked first, then the global one.
        Path path = texturesDir.resolve(file);
        if (!Files.exists(path)) {
            // Accept a shared global texture as well.
            Path alt = ConfigManager.texturesDir().resolve(file);
            if (Files.exists(alt)) {
                path = alt;
            }
        }
        if (!Files.exists(path)) {
            StudioCommon.LOGGER.warn("[Studio] effect '{}' texture missing: {} (using blank)", def.id, file);
            return blank();
        }
        try (InputStream in = Files.newInputStream(path)) {
            // Any read or decode failure falls to the catch below and returns the blank texture.
            NativeImage image = NativeImage.m_85058_(in);
            DynamicTexture texture = new DynamicTexture(image);
            // Texture parameters must be set on the render thread; defer when called from elsewhere.
            Runnable upload = () -> {
                texture.m_117966_();
                RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT); // wrap S -> repeat
                RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT); // wrap T -> repeat
                RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR); // min -> linear
                RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR); // mag -> linear
            };
            if (RenderSystem.isOnRenderThread()) {
                upload.run();
            } else {
                RenderSystem.recordRenderCall(upload::run);
            }
            // The location is lowercased and built from the effect id and sampler, so one effect
            // and sampler always map to the same id.
            Minecraft.m_91087_().m_91097_()
                    .m_118495_(new ResourceLocation("selvalix_studio", ("tex/" + def.id + "_" + sampler).toLowerCase(java.util.Locale.ROOT)), texture);
            return texture;
        } catch (Exception e) {
            StudioCommon.LOGGER.warn("[Studio] effect '{}' failed to load texture {} (using blank)", def.id, file, e);
            return blank();
        }
    }

    public float intensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        // Clamps, so 1.4 becomes 1 and -0.2 becomes 0.
        this.intensity = Math.max(0f, Math.min(1f, intensity));
    }

    @Override
    public void pushUniforms(EffectInstance effect) {
        // Set before the definition's own uniforms on every push.
        effect.m_108960_("uFlIntensity").m_5985_(intensity);
        for (Map.Entry<String, float[]> e : values.entrySet()) {
            float[] v = e.getValue();
            // Length 1 means a float uniform; otherwise the three color channels are sent
            // together.
            if (v.length == 1) {
                effect.m_108960_(e.getKey()).m_5985_(v[0]);
            } else {
                effect.m_108960_(e.getKey()).m_5889_(v[0], v[1], v[2]);
            }
        }
    }

    /**
     * Color channels share their uniform id, so id() is not unique across params of one effect.
     */
    private record Param(String uniformId, String label, float min, float max, FloatGetter getter, FloatSetter setter)
            implements EffectParam {
        @Override
        public String id() {
            return uniformId;
        }

        @Override
        public float get() {
            return getter.get();
        }

        @Override
        public void set(float value) {
            setter.set(value);
        }
    }

    // Package-private accessors
    EffectDefinition definition() {
        return def;
    }

    /**
     * Returns the live map, so changes to it alter what pushUniforms sends.
     */
    Map<String, float[]> values() {
        return values;
    }

    /**
     * Copies into the existing arrays instead of replacing them, keeping the params' captured
     * references valid. Unknown ids and float/color length mismatches are skipped, and onChanged
     * is not run.
     */
    void applyValues(Map<String, float[]> loaded) {
        for (Map.Entry<String, float[]> e : loaded.entrySet()) {
            float[] target = values.get(e.getKey());
            if (target != null && e.getValue().length == target.length) {
                System.arraycopy(e.getValue(), 0, target, 0, target.length);
            }
        }
    }
}
