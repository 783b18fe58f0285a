package com.selvalix.render;

import com.selvalix.config.FilterConfig;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.IntSupplier;

import net.minecraft.client.renderer.texture.DynamicTexture;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Builds the 256x4 curve lookup texture sampled by the color filtering shader.
 * Row 0 is the master curve, rows 1-3 are the per-channel curves R, G and B.
 * Each texel stores the curve output as a grey value, sampled at
 * x = (index + 0.5) / 256. A missing curve is written as identity.
 */
public final class CurveTextureManager {

    public static final int WIDTH = 256;
    public static final int HEIGHT = 4;

    private static DynamicTexture texture;
    /**
     * Starts at a value hash() is unlikely to return, so the first updateIfNeeded call rewrites
     * the rows over the defaults written by ensure().
     */
    private static int lastHash = Integer.MIN_VALUE;

    private CurveTextureManager() {
    }

    /**
     * Texture id supplier. The texture is lazily created on first use.
     */
    public static IntSupplier supplier() {
        ensure();
        return texture::m_117963_;
    }

    /** Rewrite the curve data only when the curves actually changed. cheap to call every frame. */
    public static void updateIfNeeded(FilterConfig cfg) {
        ensure();
        int h = hash(cfg);
        if (h != lastHash) {
            lastHash = h;
            writeLuts(cfg);
        }
    }

    private static void ensure() {
        if (texture != null) {
            return;
        }
        // 256x4 image, one row per curve
        NativeImage img = new NativeImage(WIDTH, HEIGHT, true);
        texture = new DynamicTexture(img);

        Runnable setup = () -> {
            texture.m_117966_();
            // Clamping keeps samples near 0 or 1 from blending with the opposite end of a row, or
            // row 0 with row 3.
            RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            texture.m_117985_();
        };
        // we may also not be in the render context, so we make sure to record a
        // rendercall later if so
        if (!RenderSystem.isOnRenderThread()) {
            RenderSystem.recordRenderCall(setup::run);
        } else {
            setup.run();
        }

        // Prefill with the default config's curves so the texture is never blank.
        writeLuts(new FilterConfig());
    }

    private static int hash(FilterConfig cfg) {
        int h = cfg.curveEnabled ? 0x5BD1E995 : 0;
        h = 31 * h + hashArr(cfg.curveMaster);
        h = 31 * h + hashArr(cfg.curveR);
        h = 31 * h + hashArr(cfg.curveG);
        h = 31 * h + hashArr(cfg.curveB);
        h = 31 * h + hashArr(cfg.curveMasterX);
        h = 31 * h + hashArr(cfg.curveRX);
        h = 31 * h + hashArr(cfg.curveGX);
        h = 31 * h + hashArr(cfg.curveBX);
        return h;
    }

    private static int hashArr(float[] a) {
        int h = 0;
        // Null and empty arrays both hash to 0.
        if (a != null) {
            for (float v : a) {
                h = 31 * h + Float.floatToIntBits(v);
            }
        }
        return h;
    }

    private static void writeLuts(FilterConfig cfg) {
        NativeImage img = texture.m_117991_();
        // With no image to write into, the rows keep their previous contents.
        if (img == null) {
            return;
        }
        writeRow(img, 0, cfg.curveMasterX, cfg.curveMaster);
        writeRow(img, 1, cfg.curveRX, cfg.curveR);
        writeRow(img, 2, cfg.curveGX, cfg.curveG);
        writeRow(img, 3, cfg.curveBX, cfg.curveB);
        texture.m_117985_();
    }

    private static void writeRow(NativeImage img, int row, float[] xs, float[] ys) {
        for (int i = 0; i < WIDTH; i++) {
            // Texel centres: i = 0 gives 0.5/256 ≈ 0.00195, i = 255 gives ≈ 0.99805.
            float x = (i + 0.5f) / WIDTH;
            // Fewer than two points cannot define a curve, so the row falls back to identity, v =
            // x.
            float v = (ys == null || ys.length < 2) ? x : FilterConfig.evalCurve(xs, ys, x);
            // Output is clamped to 0..1 before quantising; v = 0.5 gives round(127.5) = 128.
            int g8 = Math.round(Math.max(0f, Math.min(1f, v)) * 255f);
            // The same byte goes into all three colour channels, so channel order in the packed
            // word does not matter for a grey value.
            img.m_84988_(i, row, 0xFF000000 | (g8 << 16) | (g8 << 8) | g8);
        }
    }
}
