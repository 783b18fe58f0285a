package com.selvalix.render;

import com.selvalix.SelvaLixCommon;
import com.selvalix.config.ConfigManager;
import com.selvalix.config.FilterConfig;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the custom UI background image + dim. One shared texture, re-uploaded when the picked file OR the
 * blur amount changes. When no file is set, render() returns false.
 */
public final class GuiBackground {

    private static final ResourceLocation ID = new ResourceLocation("selvalix", "ui_background");

    private static DynamicTexture texture;
    /**
     * "\0" cannot equal a configured file name, so the first render always loads.
     */
    private static String loadedName = "\0";
    private static float loadedBlur = -1f;
    private static float pendingBlur = -1f;
    private static long pendingSince;

    private GuiBackground() {
    }

    /** Draw the custom background (stretch + dim) at the given rect. False if none configured/loadable. */
    public static boolean render(GuiGraphics g, int x, int y, int w, int h) {
        FilterConfig cfg = ConfigManager.get();
        String name = cfg.uiBackground == null ? "" : cfg.uiBackground;
        if (name.isEmpty()) {
            return false;
        }
        ensureLoaded(name, cfg.uiBackgroundBlur);
        if (texture == null) {
            return false;
        }
        g.m_280163_(ID, x, y, 0.0F, 0.0F, w, h, w, h);

        // Uniform dim over the stretched image so on-GUI text stays legible.
        int dim = (int) (Math.max(0f, Math.min(1f, cfg.uiBackgroundDim)) * 255) & 0xFF;
        if (dim > 0) {
            g.m_280509_(x, y, x + w, y + h, dim << 24);
        }
        return true;
    }

    private static void ensureLoaded(String name, float blur) {
        blur = Math.max(0f, Math.min(1f, blur));
        // Reload immediately when the file changes.
        if (!name.equals(loadedName)) {
            loadFile(name, blur);
            return;
        }
        // Blur value changed: reload once the new value has held steady for 350 ms.
        if (Math.abs(blur - loadedBlur) > 0.02f) {
            // A new target value restarts the 350 ms timer; the 0.001 tolerance keeps float jitter
            // from restarting it.
            if (pendingBlur < 0f || Math.abs(blur - pendingBlur) > 0.001f) {
                pendingBlur = blur;
                pendingSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - pendingSince > 350L) {
                loadFile(name, blur);
            }
        }
    }

    public static void invalidate() {
        loadedName = "\0";
    }

    private static void loadFile(String name, float blur) {
        // Name and blur are recorded before the file is checked, so a missing or unreadable file
        // is not retried every frame; invalidate() forces a retry.
        loadedName = name;
        loadedBlur = blur;
        pendingBlur = -1f;
        closeTexture();
        Path p = ConfigManager.texturesDir().resolve(name);
        if (!Files.exists(p) || Files.isDirectory(p)) {
            return;
        }
        try (InputStream in = Files.newInputStream(p)) {
            NativeImage img = NativeImage.m_85058_(in);
            // Blur 0.5 gives radius 10, a 21-pixel window in each pass.
            int radius = Math.round(blur * 20f); // 0..20px box blur
            if (radius > 0) {
                NativeImage blurred = boxBlur(img, radius);
                img.close();
                img = blurred;
            }
            DynamicTexture tex = new DynamicTexture(img);
            texture = tex;
            Minecraft.m_91087_().m_91097_().m_118495_(ID, tex);
        } catch (Exception e) {
            SelvaLixCommon.LOGGER.warn("Failed to load UI background {}", name, e);
        }
    }

    /** True two-pass box blur (horizontal then vertical). Separable -> fast; fine once per texture load. */
    private static NativeImage boxBlur(NativeImage src, int radius) {
        int w = src.m_84982_(), h = src.m_85084_();
        NativeImage pass1 = new NativeImage(w, h, true);
        NativeImage pass2 = new NativeImage(w, h, true);
        int div = radius * 2 + 1;

        // Pass 1: horizontal (sliding window per row).
        for (int y = 0; y < h; y++) {
            long accR = 0, accG = 0, accB = 0, accA = 0;
            // The window runs from -radius to w-1: the add side brings in pixel x+radius,
            // the remove side drops x-radius-1, and output starts once x reaches 0. Pixels outside
            // the image add nothing and are taken off the divisor, so edges average only the pixels
            // inside the image.
            for (int x = -radius; x < w; x++) {
                if (x + radius < w) {
                    int c = src.m_84985_(x + radius, y);
                    accA += (c >>> 24) & 0xFF;
                    accB += (c >>> 16) & 0xFF;
                    accG += (c >>> 8) & 0xFF;
                    accR += c & 0xFF;
                }
                if (x - radius - 1 >= 0) {
                    int c = src.m_84985_(x - radius - 1, y);
                    accA -= (c >>> 24) & 0xFF;
                    accB -= (c >>> 16) & 0xFF;
                    accG -= (c >>> 8) & 0xFF;
                    accR -= c & 0xFF;
                }
                if (x >= 0) {
                    int n = div - Math.max(0, radius - x) - Math.max(0, x + radius - (w - 1));
                    pass1.m_84988_(x, y, pack(accA / n, accB / n, accG / n, accR / n));
                }
            }
        }
        // Pass 2: vertical (sliding window per column) over pass1.
        for (int x = 0; x < w; x++) {
            long accR = 0, accG = 0, accB = 0, accA = 0;
            for (int y = -radius; y < h; y++) {
                if (y + radius < h) {
                    int c = pass1.m_84985_(x, y + radius);
                    accA += (c >>> 24) & 0xFF;
                    accB += (c >>> 16) & 0xFF;
                    accG += (c >>> 8) & 0xFF;
                    accR += c & 0xFF;
                }
                if (y - radius - 1 >= 0) {
                    int c = pass1.m_84985_(x, y - radius - 1);
                    accA -= (c >>> 24) & 0xFF;
                    accB -= (c >>> 16) & 0xFF;
                    accG -= (c >>> 8) & 0xFF;
                    accR -= c & 0xFF;
                }
                if (y >= 0) {
                    int n = div - Math.max(0, radius - y) - Math.max(0, y + radius - (h - 1));
                    pass2.m_84988_(x, y, pack(accA / n, accB / n, accG / n, accR / n));
                }
            }
        }
        // pass2 goes to the caller; the source image is closed by loadFile.
        pass1.close();
        return pass2;
    }

    /** Pack ABGR words (NativeImage format), not RGBA. */
    private static int pack(long a, long b, long g, long r) {
        return ((int) a << 24) | ((int) b << 16) | ((int) g << 8) | (int) r;
    }

    private static void closeTexture() {
        if (texture != null) {
            try {
                texture.close();
            } catch (Exception ignored) {
            }
            texture = null;
        }
    }

    public static void close() {
        closeTexture();
        loadedName = "\0";
    }
}
