/*
 * Holds every tunable parameter of an image filter pipeline as public mutable fields, plus UI
 * theme settings. copyFrom deep-copies the filter state and then repairs it: legacy single-overlay
 * fields move into the layer stack and each tone curve is made valid. copy() adds the theme and UI
 * fields on top of that. lerpInto blends two configs into this one, mixing numbers linearly and
 * switching on/off and texture values at the halfway point; curves are resampled through
 * evalCurve, a monotone cubic spline. The add, remove and move methods edit one channel's paired
 * X/Y arrays, chosen by channel index through curveX, curveY and setCurve.
 */
package com.selvalix.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields fall into three groups by which methods touch them: filter state (copyFrom, lerpInto,
 * reset), theme and UI chrome (copy, resetTheme), and the two texture-folder flags, which none of
 * these methods copy or reset.
 */
public class FilterConfig {
    /**
     * Copied by copyFrom; lerpInto takes it from a below t = 0.5 and from b from there on.
     */
    public boolean enabled = true;

    // Global brightness, contrast and saturation.
    public float brightness = 1.0f;
    public float contrast = 1.0f;
    public float saturation = 1.0f;

    // Lift/gamma/gain in RGB for each channel.
    public float[] lift = {0f, 0f, 0f};
    public float[] gamma = {1f, 1f, 1f};
    public float[] gain = {1f, 1f, 1f};

    // Curves: each channel is a monotone spline through 2..10 control points, stored
    // as an X/Y array pair. Defaults = identity.
    public static final int CURVE_MIN = 2;
    public static final int CURVE_MAX = 10;
    /**
     * With n points, normalizeCurves keeps each inner X at least this far from its left neighbour
     * and leaves room for the points after it. For example, with 5 points, index 1 may not exceed
     * 1 - 0.04 * 3 = 0.88.
     */
    public static final float CURVE_MIN_GAP = 0.04f; // minimum spacing between neighbors
    public boolean curveEnabled = false;
    /**
     * Y values of the master curve; element i pairs with curveMasterX[i]. The editing methods and
     * lerpInto index both arrays with ys.length, so the two must stay equal in length, which
     * normalizeCurves restores.
     */
    public float[] curveMaster = {0f, 0.25f, 0.5f, 0.75f, 1f};
    public float[] curveR = {0f, 0.25f, 0.5f, 0.75f, 1f};
    public float[] curveG = {0f, 0.25f, 0.5f, 0.75f, 1f};
    public float[] curveB = {0f, 0.25f, 0.5f, 0.75f, 1f};
    // X positions of the control points.
    public float[] curveMasterX = {0f, 0.25f, 0.5f, 0.75f, 1f};
    public float[] curveRX = {0f, 0.25f, 0.5f, 0.75f, 1f};
    public float[] curveGX = {0f, 0.25f, 0.5f, 0.75f, 1f};
    public float[] curveBX = {0f, 0.25f, 0.5f, 0.75f, 1f};

    // Dedicated color controls, separate from the curves.
    public float exposure = 0f;
    public float temperature = 0f;
    public float tint = 0f;
    public float vibrance = 0f;
    public float hueShift = 0f;

    // Tonal controls.
    public float highlights = 0f;
    public float shadows = 0f;
    public float whites = 0f;
    public float blacks = 0f;

    public float chromaAmount = 0f;

    // Vignette
    public float vignetteStrength = 0f;
    public float vignetteSmooth = 0.5f;

    // Grain
    public float grainStrength = 0f;
    public float grainSize = 1.5f;
    public float grainCoverage = 1.0f;

    // Sharpen
    public float sharpen = 0f;

    // --- CRT scanlines ---
    public float scanlines = 0f;
    public float scanlineWidth = 1f;
    public float scanlineGap = 3f;

    // Effect amounts; all default to 0.
    public float pixelate = 0f;
    public float posterize = 0f;
    public float glitch = 0f;
    public float sepia = 0f;
    public float grayscale = 0f;
    public float invert = 0f;
    public float emboss = 0f;
    public float neon = 0f;
    public float radialBlur = 0f;
    public float tiltShift = 0f;
    public float wave = 0f;
    public float blur = 0f;
    public float glow = 0f;
    public float fisheye = 0f;
    public float swirl = 0f;
    public float mirror = 0f;
    public float channelSwap = 0f;
    public float colorize = 0f;
    /**
     * Colour used by the colorize effect; lerpInto blends each component like the effect amounts.
     */
    public float colorizeR = 0.95f;
    public float colorizeG = 0.75f;
    public float colorizeB = 0.45f;
    public float oldFilm = 0f;
    public float dreamcore = 0f;
    public float bloomIntensity = 0f;
    public float bloomThreshold = 0.8f;
    public float bloomRadius = 1f;

    // --- Sobreposições de textura (múltiplas), em stack ordenado ---
    public List<OverlayLayer> overlayLayers = new ArrayList<>();
    // Campos LEGADOS (layer única) — mantidos p/ compat: configs antigas os auto-migram
    // para overlayLayers[0] via migrateLegacyOverlay(). Não são mais a fonte da verdade.
    public String overlayTexture = "";
    /**
     * Legacy blend mode; migrateLegacyOverlay copies it into the new layer but clears only the
     * texture and intensity, so this value and the scroll fields keep their old values.
     */
    public int overlayBlendMode = 2;
    public float overlayIntensity = 0f;
    public float overlayScrollX = 0f;
    public float overlayScrollY = 0f;

    // Theme (UI chrome) settings; copyFrom() does not touch them.
    public float themeAccentR = 0.36f;
    public float themeAccentG = 0.55f;
    public float themeAccentB = 1.0f;
    public float themeText = 1.0f;
    public float themeBrightness = 1.0f;
    public boolean textureFoldersMerged = true;
    /**
     * Neither copy() nor copyFrom() carries these flags, so a copy starts from their defaults, and
     * resetTheme does not touch them.
     */
    public boolean textureFoldersAsked = false;

    // UI chrome custom background.
    public String uiBackground = "";
    public float uiBackgroundDim = 0.55f;
    public float uiBackgroundBlur = 0f;
    public float uiPanelAlpha = 0.92f;
    public boolean uiAnimations = true;
    public boolean uiPreview = false;

    /** One overlay layer of the overlay stack. */
    public static final class OverlayLayer {
        /**
         * New layers start disabled; layer(i) and lerpInto's padding for a missing layer both
         * produce this default state.
         */
        public boolean enabled = false;
        public String texture = "";
        public int blendMode = 2;
        public float intensity = 0.5f;
        public float scrollX = 0f;
        public float scrollY = 0f;
        public float scaleX = 1f;
        public float scaleY = 1f;
        public float offsetX = 0f;
        public float offsetY = 0f;
        public float rotation = 0f;
        public float fps = 12f;
        public float tintR = 1f;
        public float tintG = 1f;
        public float tintB = 1f;

        /**
         * Returns an independent layer with every field copied one by one; the texture String is
         * shared, which is harmless because Strings are immutable.
         */
        public OverlayLayer copy() {
            OverlayLayer l = new OverlayLayer();
            l.enabled = enabled;
            l.texture = texture;
            l.blendMode = blendMode;
            l.intensity = intensity;
            l.scrollX = scrollX;
            l.scrollY = scrollY;
            l.scaleX = scaleX;
            l.scaleY = scaleY;
            l.offsetX = offsetX;
            l.offsetY = offsetY;
            l.rotation = rotation;
            l.fps = fps;
            l.tintR = tintR;
            l.tintG = tintG;
            l.tintB = tintB;
            return l;
        }
    }

    /** Deep-copy (curves, overlay layers, theme and UI background settings). */
    public FilterConfig copy() {
        FilterConfig c = new FilterConfig();
        // copyFrom supplies the filter fields, the new overlay list and the normalized curves; the
        // theme and UI fields it skips are set by the assignments after it.
        c.copyFrom(this);
        c.themeAccentR = themeAccentR;
        c.themeAccentG = themeAccentG;
        c.themeAccentB = themeAccentB;
        c.themeText = themeText;
        c.themeBrightness = themeBrightness;
        c.uiBackground = uiBackground;
        c.uiBackgroundDim = uiBackgroundDim;
        c.uiBackgroundBlur = uiBackgroundBlur;
        c.uiPanelAlpha = uiPanelAlpha;
        c.uiAnimations = uiAnimations;
        c.uiPreview = uiPreview;
        return c;
    }

    /** Copy filter state from other FilterConfig (deep-copy arrays). */
    public void copyFrom(FilterConfig other) {
        // Reads other.lift, other.gamma and other.gain with clone(), so those arrays must be
        // non-null in other; the cloned arrays keep this config from sharing them.
        enabled = other.enabled;
        brightness = other.brightness;
        contrast = other.contrast;
        saturation = other.saturation;
        lift = other.lift.clone();
        gamma = other.gamma.clone();
        gain = other.gain.clone();
        curveEnabled = other.curveEnabled;
        // cloneCurveArr may return null for a short array, and X and Y arrays are trimmed
        // separately; normalizeCurves at the end replaces or resizes any such channel, so it must
        // stay after these assignments.
        curveMaster = cloneCurveArr(other.curveMaster);
        curveR = cloneCurveArr(other.curveR);
        curveG = cloneCurveArr(other.curveG);
        curveB = cloneCurveArr(other.curveB);
        curveMasterX = cloneCurveArr(other.curveMasterX);
        curveRX = cloneCurveArr(other.curveRX);
        curveGX = cloneCurveArr(other.curveGX);
        curveBX = cloneCurveArr(other.curveBX);
        // accent/text/brightness are intentionally NOT copied here.
        exposure = other.exposure;
        temperature = other.temperature;
        tint = other.tint;
        vibrance = other.vibrance;
        hueShift = other.hueShift;
        highlights = other.highlights;
        shadows = other.shadows;
        whites = other.whites;
        blacks = other.blacks;
        chromaAmount = other.chromaAmount;
        vignetteStrength = other.vignetteStrength;
        vignetteSmooth = other.vignetteSmooth;
        grainStrength = other.grainStrength;
        grainSize = other.grainSize;
        grainCoverage = other.grainCoverage;
        sharpen = other.sharpen;
        scanlines = other.scanlines;
        scanlineWidth = other.scanlineWidth;
        scanlineGap = other.scanlineGap;
        pixelate = other.pixelate;
        posterize = other.posterize;
        glitch = other.glitch;
        sepia = other.sepia;
        grayscale = other.grayscale;
        invert = other.invert;
        emboss = other.emboss;
        neon = other.neon;
        radialBlur = other.radialBlur;
        tiltShift = other.tiltShift;
        wave = other.wave;
        blur = other.blur;
        glow = other.glow;
        fisheye = other.fisheye;
        swirl = other.swirl;
        mirror = other.mirror;
        channelSwap = other.channelSwap;
        colorize = other.colorize;
        colorizeR = other.colorizeR;
        colorizeG = other.colorizeG;
        colorizeB = other.colorizeB;
        oldFilm = other.oldFilm;
        dreamcore = other.dreamcore;
        bloomIntensity = other.bloomIntensity;
        bloomThreshold = other.bloomThreshold;
        bloomRadius = other.bloomRadius;
        // Stack de sobreposições (deep-copy das layers) + migração dos campos legados,
        // p/ que configs antigas (layer única) virem overlayLayers[0] em qualquer caminho.
        overlayLayers = new ArrayList<>();
        if (other.overlayLayers != null) {
            for (OverlayLayer l : other.overlayLayers) overlayLayers.add(l.copy());
        }
        // The legacy fields are copied before migration so that a config holding only the old
        // single overlay ends up with it at overlayLayers[0]; when other already has layers,
        // migration does nothing and these values stay as copied.
        overlayTexture = other.overlayTexture;
        overlayBlendMode = other.overlayBlendMode;
        overlayIntensity = other.overlayIntensity;
        overlayScrollX = other.overlayScrollX;
        overlayScrollY = other.overlayScrollY;
        migrateLegacyOverlay();
        normalizeCurves();
    }

    /**
     * Migra a layer única legada (overlayTexture/BlendMode/Intensity/Scroll) para o
     * primeiro slot do stack — idempotente e só quando o stack está vazio.
     */
    public void migrateLegacyOverlay() {
        // Runs only on an empty stack, so a second call, or a call on a config that already has
        // layers, changes nothing.
        if (!overlayLayers.isEmpty()) return;
        // With no legacy texture, the texture and intensity are zeroed so that stale legacy values
        // are not migrated later.
        if (overlayTexture == null || overlayTexture.isEmpty()) {
            // nada para migrar — zera só o legado
            overlayTexture = "";
            overlayIntensity = 0f;
            return;
        }
        OverlayLayer l = new OverlayLayer();
        // A legacy intensity of 0.00005 gives a disabled layer; 0.3 gives an enabled one with
        // intensity 0.3.
        l.enabled = overlayIntensity > 0.0001f;
        l.texture = overlayTexture;
        l.blendMode = overlayBlendMode;
        l.intensity = overlayIntensity;
        l.scrollX = overlayScrollX;
        l.scrollY = overlayScrollY;
        overlayLayers.add(l);
        // Clearing the texture means that, even if the stack were emptied later, this legacy layer
        // would not be added again.
        overlayTexture = "";
        overlayIntensity = 0f;
    }

    /** Garante ao menos `i+1` layers e devolve a layer i (cria vazias se preciso). */
    public OverlayLayer layer(int i) {
        while (overlayLayers.size() <= i) overlayLayers.add(new OverlayLayer());
        // Pads the list with default, disabled layers. With 1 layer, layer(3) appends three and
        // returns the last. A negative index adds nothing, and the get throws
        // IndexOutOfBoundsException.
        return overlayLayers.get(i);
    }

    /**
     * Writes the blend of a and b at t (clamped to 0..1) into this config. Curves are
     * resampled at this config's own X positions.
     */
    public void lerpInto(FilterConfig a, FilterConfig b, float t) {
        // Writes into this config's own lift, gamma, gain and curve Y arrays in place, so those
        // arrays must already exist with matching lengths; all other fields are replaced.
        t = Math.max(0f, Math.min(1f, t));
        // At t = 0.5 the categorical values already come from b; at t = 0.49 they still come from
        // a.
        boolean useB = t >= 0.5f;
        // Categorical values switch at the halfway point.
        enabled = useB ? b.enabled : a.enabled;
        // Example: brightness 1.0 in a and 2.0 in b at t = 0.25 gives 1.25.
        brightness = mix(a.brightness, b.brightness, t);
        contrast = mix(a.contrast, b.contrast, t);
        saturation = mix(a.saturation, b.saturation, t);
        for (int i = 0; i < 3; i++) {
            lift[i] = mix(a.lift[i], b.lift[i], t);
            gamma[i] = mix(a.gamma[i], b.gamma[i], t);
            gain[i] = mix(a.gain[i], b.gain[i], t);
        }
        curveEnabled = useB ? b.curveEnabled : a.curveEnabled;
        // Channels 0..3 are master, red, green and blue. The X positions of this config stay
        // fixed, and each Y becomes the blend of a's and b's spline values at that X. For example,
        // at x = 0.5 with a giving 0.5 and b giving 0.7, t = 0.5 yields 0.6. The two sources may
        // have different point counts.
        for (int ch = 0; ch < 4; ch++) {
            float[] xs = curveX(ch), ys = curveY(ch);
            for (int i = 0; i < ys.length; i++) {
                float x = xs[i];
                float va = evalCurve(a.curveX(ch), a.curveY(ch), x);
                float vb = evalCurve(b.curveX(ch), b.curveY(ch), x);
                ys[i] = mix(va, vb, t);
            }
        }
        exposure = mix(a.exposure, b.exposure, t);
        temperature = mix(a.temperature, b.temperature, t);
        tint = mix(a.tint, b.tint, t);
        vibrance = mix(a.vibrance, b.vibrance, t);
        hueShift = mix(a.hueShift, b.hueShift, t);
        highlights = mix(a.highlights, b.highlights, t);
        shadows = mix(a.shadows, b.shadows, t);
        whites = mix(a.whites, b.whites, t);
        blacks = mix(a.blacks, b.blacks, t);
        chromaAmount = mix(a.chromaAmount, b.chromaAmount, t);
        vignetteStrength = mix(a.vignetteStrength, b.vignetteStrength, t);
        vignetteSmooth = mix(a.vignetteSmooth, b.vignetteSmooth, t);
        grainStrength = mix(a.grainStrength, b.grainStrength, t);
        grainSize = mix(a.grainSize, b.grainSize, t);
        grainCoverage = mix(a.grainCoverage, b.grainCoverage, t);
        sharpen = mix(a.sharpen, b.sharpen, t);
        scanlines = mix(a.scanlines, b.scanlines, t);
        scanlineWidth = mix(a.scanlineWidth, b.scanlineWidth, t);
        scanlineGap = mix(a.scanlineGap, b.scanlineGap, t);
        pixelate = mix(a.pixelate, b.pixelate, t);
        posterize = mix(a.posterize, b.posterize, t);
        glitch = mix(a.glitch, b.glitch, t);
        sepia = mix(a.sepia, b.sepia, t);
        grayscale = mix(a.grayscale, b.grayscale, t);
        invert = mix(a.invert, b.invert, t);
        emboss = mix(a.emboss, b.emboss, t);
        neon = mix(a.neon, b.neon, t);
        radialBlur = mix(a.radialBlur, b.radialBlur, t);
        tiltShift = mix(a.tiltShift, b.tiltShift, t);
        wave = mix(a.wave, b.wave, t);
        blur = mix(a.blur, b.blur, t);
        glow = mix(a.glow, b.glow, t);
        fisheye = mix(a.fisheye, b.fisheye, t);
        swirl = mix(a.swirl, b.swirl, t);
        mirror = mix(a.mirror, b.mirror, t);
        channelSwap = mix(a.channelSwap, b.channelSwap, t);
        colorize = mix(a.colorize, b.colorize, t);
        colorizeR = mix(a.colorizeR, b.colorizeR, t);
        colorizeG = mix(a.colorizeG, b.colorizeG, t);
        colorizeB = mix(a.colorizeB, b.colorizeB, t);
        oldFilm = mix(a.oldFilm, b.oldFilm, t);
        dreamcore = mix(a.dreamcore, b.dreamcore, t);
        bloomIntensity = mix(a.bloomIntensity, b.bloomIntensity, t);
        bloomThreshold = mix(a.bloomThreshold, b.bloomThreshold, t);
        bloomRadius = mix(a.bloomRadius, b.bloomRadius, t);
        // The result has as many layers as the longer stack; a null stack counts as empty.
        int layers = Math.max(
                a.overlayLayers == null ? 0 : a.overlayLayers.size(),
                b.overlayLayers == null ? 0 : b.overlayLayers.size());
        overlayLayers = new ArrayList<>();
        for (int i = 0; i < layers; i++) {
            // A layer missing from the shorter stack is treated as a default layer. For example, a
            // layer that exists only in a, blended at t = 0.25, gets an intensity of mix(a's
            // intensity, 0.5, 0.25) and keeps a's texture.
            OverlayLayer la = a.overlayLayers != null && a.overlayLayers.size() > i
                    ? a.overlayLayers.get(i) : new OverlayLayer();
            OverlayLayer lb = b.overlayLayers != null && b.overlayLayers.size() > i
                    ? b.overlayLayers.get(i) : new OverlayLayer();
            OverlayLayer o = new OverlayLayer();
            o.enabled = useB ? lb.enabled : la.enabled;
            o.texture = useB ? lb.texture : la.texture;
            o.blendMode = useB ? lb.blendMode : la.blendMode;
            o.intensity = mix(la.intensity, lb.intensity, t);
            o.scrollX = mix(la.scrollX, lb.scrollX, t);
            o.scrollY = mix(la.scrollY, lb.scrollY, t);
            o.scaleX = mix(la.scaleX, lb.scaleX, t);
            o.scaleY = mix(la.scaleY, lb.scaleY, t);
            o.offsetX = mix(la.offsetX, lb.offsetX, t);
            o.offsetY = mix(la.offsetY, lb.offsetY, t);
            o.rotation = mix(la.rotation, lb.rotation, t);
            o.fps = mix(la.fps, lb.fps, t);
            o.tintR = mix(la.tintR, lb.tintR, t);
            o.tintG = mix(la.tintG, lb.tintG, t);
            o.tintB = mix(la.tintB, lb.tintB, t);
            overlayLayers.add(o);
        }
        // The layer stack is the only overlay state after blending, so the legacy texture and
        // intensity are cleared; the theme, UI and legacy blend/scroll fields are left unchanged.
        overlayTexture = "";
        overlayIntensity = 0f;
    }

    private static float mix(float a, float b, float t) {
        // Linear interpolation: t = 0 gives a and t = 1 gives b. Callers pass t already clamped to
        // 0..1.
        return a + (b - a) * t;
    }

    private static float[] cloneCurveArr(float[] a) {
        // Null signals an unusable curve that normalizeCurves replaces with the identity. Longer
        // arrays keep only their first CURVE_MAX values, so a 12-point array becomes its first 10.
        if (a == null || a.length < CURVE_MIN) return null;
        float[] out = a.clone();
        if (out.length > CURVE_MAX) {
            float[] trimmed = new float[CURVE_MAX];
            System.arraycopy(out, 0, trimmed, 0, CURVE_MAX);
            out = trimmed;
        }
        return out;
    }

    private static float[] defaultXs(int n) {
        float[] xs = new float[n];
        // Spaces n values evenly from 0 to 1; n = 5 gives 0, 0.25, 0.5, 0.75, 1. Every caller
        // shown passes n >= 2, because n = 1 would divide by zero.
        for (int i = 0; i < n; i++) xs[i] = (float) i / (n - 1);
        return xs;
    }

    private static float[] defaultYs(int n) {
        // Identity curve normalized 0..1; same shape as xs.
        return defaultXs(n);
    }

    // --- Point-array accessors (canônico) ------------------------------------
    // Índices: 0=Master, 1=Red, 2=Green, 3=Blue; qualquer outro valor = Master.

    public float[] curveX(int ch) {
        // Returns the live array, not a copy, so writes through it, as in curveMovePoint and
        // lerpInto, change this config directly.
        if (ch == 1) return curveRX;
        else if (ch == 2) return curveGX;
        else if (ch == 3) return curveBX;
        else return curveMasterX;
    }

    public float[] curveY(int ch) {
        if (ch == 1) return curveR;
        else if (ch == 2) return curveG;
        else if (ch == 3) return curveB;
        else return curveMaster;
    }

    /**
     * Replaces both arrays of a channel together, so X and Y always change as a pair; any index
     * outside 1..3 writes the master curve.
     */
    private void setCurve(int ch, float[] xs, float[] ys) {
        if (ch == 1) {
            curveRX = xs;
            curveR = ys;
        } else {
            if (ch == 2) {
                curveGX = xs;
                curveG = ys;
            } else {
                if (ch == 3) {
                    curveBX = xs;
                    curveB = ys;
                } else {
                    curveMasterX = xs;
                    curveMaster = ys;
                }
            }
        }
    }

    /**
     * Normaliza todos os canais: ys nulo ou n<2 → identidade com 5 pontos; xs nulo ou
     * de tamanho diferente → X padrão; n > CURVE_MAX trimmed; ordena xs com y;
     * endpoints travados em 0 e 1 com gap CURVE_MIN_GAP entre vizinhos; y em [0,1].
     */
    public void normalizeCurves() {
        // For each channel the steps run in order: fix the length, copy the arrays, sort by X,
        // clamp X with its gaps, then clamp Y.
        for (int ch = 0; ch < 4; ch++) {
            float[] xs = curveX(ch);
            float[] ys = curveY(ch);
            int n = ys == null ? 0 : ys.length;
            // X positions that do not match the Y count cannot be paired, so they are dropped and
            // rebuilt as even spacing below.
            if (xs != null && xs.length != n) xs = null;
            // A missing or one-point curve becomes the 5-point identity, discarding any X array.
            if (n < CURVE_MIN) {
                n = 5;
                ys = defaultYs(n);
                xs = defaultXs(n);
            } else {
                if (xs == null) xs = defaultXs(n);
            }
            if (n > CURVE_MAX) {
                n = CURVE_MAX;
                float[] ty = new float[n], tx = new float[n];
                System.arraycopy(ys, 0, ty, 0, n);
                System.arraycopy(xs, 0, tx, 0, n);
                ys = ty;
                xs = tx;
            } else {
                // Cloning gives this config its own arrays, so in-place edits cannot reach an
                // array that another owner also holds.
                ys = ys.clone();
                xs = xs.clone();
            }
            // Sort by X (insertion sort, stable).
            for (int i = 1; i < n; i++) {
                float xv = xs[i], yv = ys[i];
                int j = i - 1;
                while (j >= 0 && xs[j] > xv) {
                    xs[j + 1] = xs[j];
                    ys[j + 1] = ys[j];
                    j--;
                }
                xs[j + 1] = xv;
                ys[j + 1] = yv;
            }
            // Endpoints + clamp in-range respecting neighbour gaps.
            xs[0] = 0f;
            xs[n - 1] = 1f;
            for (int i = 1; i < n - 1; i++) {
                // The lower bound pushes a point past its left neighbour, and the upper bound
                // leaves CURVE_MIN_GAP for each later point. For example, X values 0, 0.5, 0.5, 1
                // become 0, 0.5, 0.54, 1. Even at CURVE_MAX points the lower bound never passes
                // the upper bound.
                xs[i] = Math.max(xs[i - 1] + CURVE_MIN_GAP, Math.min(1f - CURVE_MIN_GAP * (n - 1 - i), xs[i]));
            }
            xs[n - 1] = 1f;
            // Y is only clamped; its order is free, so a curve can fall as well as rise.
            for (int i = 0; i < n; i++) ys[i] = Math.max(0f, Math.min(1f, ys[i]));
            setCurve(ch, xs, ys);
        }
    }

    /** Reseta UM canal para identidade linear. */
    public void resetCurve(int ch) {
        // Both arrays are fresh, so the channel shares no arrays with any other curve.
        setCurve(ch, defaultXs(5), defaultYs(5));
    }

    /**
     * Insere ponto em (x,y) em `ch`. Mantém ordenação. Rejeita (retorna -1) se
     * n>=CURVE_MAX ou se os vizinhos estiverem a menos de 2×CURVE_MIN_GAP entre si.
     * x é clampado a CURVE_MIN_GAP dos vizinhos. Devolve o índice inserido em caso
     * de sucesso.
     */
    public int curveAddPoint(int ch, float x, float y) {
        // Relies on the normalized invariants: equal-length arrays, sorted X, and endpoints at 0
        // and 1.
        float[] xs = curveX(ch), ys = curveY(ch);
        int n = ys.length;
        if (n >= CURVE_MAX) return -1;
        // The search starts at 1, so a point is never inserted before the first endpoint. It stops
        // at the first X not below x, which becomes the right neighbour.
        int pos = 1;
        while (pos < n && xs[pos] < x) pos++;
        // Check distance to neighbours.
        if (xs[pos] - xs[pos - 1] < 2f * CURVE_MIN_GAP) return -1;
        // Example: with X values 0, 0.25, 0.5, 0.75, 1 and x = 0.3, pos is 2, the allowed range is
        // 0.29..0.46, and x stays at 0.3.
        x = Math.max(xs[pos - 1] + CURVE_MIN_GAP, Math.min(xs[pos] - CURVE_MIN_GAP, x));
        float[] nx = new float[n + 1], ny = new float[n + 1];
        System.arraycopy(xs, 0, nx, 0, pos);
        System.arraycopy(xs, pos, nx, pos + 1, n - pos);
        System.arraycopy(ys, 0, ny, 0, pos);
        System.arraycopy(ys, pos, ny, pos + 1, n - pos);
        nx[pos] = x;
        ny[pos] = Math.max(0f, Math.min(1f, y));
        // New arrays replace the old ones, so arrays obtained earlier from curveX or curveY no
        // longer belong to the channel.
        setCurve(ch, nx, ny);
        return pos;
    }

    /** Remove o ponto `idx` do canal — endpoints (0, last) são protegidos. */
    public boolean curveRemovePoint(int ch, int idx) {
        float[] xs = curveX(ch), ys = curveY(ch);
        int n = ys.length;
        // Keeps at least CURVE_MIN points and never removes the endpoints at X 0 and 1. A 5-point
        // curve with idx 2 becomes 4 points.
        if (n <= CURVE_MIN || idx <= 0 || idx >= n - 1) return false;
        float[] nx = new float[n - 1], ny = new float[n - 1];
        System.arraycopy(xs, 0, nx, 0, idx);
        System.arraycopy(xs, idx + 1, nx, idx, n - idx - 1);
        System.arraycopy(ys, 0, ny, 0, idx);
        System.arraycopy(ys, idx + 1, ny, idx, n - idx - 1);
        setCurve(ch, nx, ny);
        return true;
    }

    /**
     * Move ponto (x,y). Endpoints (idx 0 / last) só mudam y. Internos: x clampado
     * pelos neighbors (gap CURVE_MIN_GAP); y clampado em [0,1]. Allocation-free.
     */
    public void curveMovePoint(int ch, int idx, float x, float y) {
        float[] xs = curveX(ch), ys = curveY(ch);
        int n = ys.length;
        if (idx < 0 || idx >= n) return;
        // Y is clamped for any valid index, endpoints included.
        ys[idx] = Math.max(0f, Math.min(1f, y));
        if (idx > 0 && idx < n - 1) {
            // Bounding x by its neighbours keeps X sorted without re-sorting, and the endpoints
            // stay at 0 and 1. The arrays are written in place, so anyone holding them sees the
            // change.
            xs[idx] = Math.max(xs[idx - 1] + CURVE_MIN_GAP, Math.min(xs[idx + 1] - CURVE_MIN_GAP, x));
        }
    }

    /**
     * Estático — monotone cubic Hermite (Fritsch-Carlson).
     */
    public static float evalCurve(float[] xs, float[] ys, float x) {
        x = Math.max(0f, Math.min(1f, x));
        // Missing or one-point data evaluates as the identity, returning the clamped x.
        if (ys == null || ys.length < 2) return x;
        int n = ys.length;
        if (xs == null || xs.length != n) xs = defaultXs(n);
        // Outside the control points the curve is flat at the end values.
        if (x <= xs[0]) return Math.max(0f, Math.min(1f, ys[0]));
        if (x >= xs[n - 1]) return Math.max(0f, Math.min(1f, ys[n - 1]));
        int i = 0;
        while (i < n - 2 && x > xs[i + 1]) i++;
        // The 1e-4 floor keeps coincident X positions from dividing by zero.
        double h = Math.max(1e-4, xs[i + 1] - xs[i]);
        double tt = (x - xs[i]) / h;
        double t2 = tt * tt, t3 = t2 * tt;
        double h00 = 2 * t3 - 3 * t2 + 1;
        double h10 = t3 - 2 * t2 + tt;
        double h01 = -2 * t3 + 3 * t2;
        double h11 = t3 - t2;
        // Cubic Hermite form using the end values and tangents of the segment. Identity check at x
        // = 0.3 on the default 5 points: h = 0.25, tt = 0.2, all slopes 1, and the terms 0.224 +
        // 0.032 + 0.052 - 0.008 give exactly 0.3.
        double r = h00 * ys[i] + h10 * h * curveSlope(xs, ys, i)
                + h01 * ys[i + 1] + h11 * h * curveSlope(xs, ys, i + 1);
        return (float) Math.max(0, Math.min(1, r));
    }

    // -- Fritsch-Carlson helpers -----------------------------------------------

    private static double curveSecant(float[] xs, float[] ys, int i) {
        // Slope of segment i, with the same 1e-4 floor on its width as evalCurve.
        return (ys[i + 1] - ys[i]) / Math.max(1e-4, xs[i + 1] - xs[i]);
    }

    private static double curveSlope(float[] xs, float[] ys, int k) {
        int n = ys.length;
        // First and last points use their single adjacent segment's slope.
        if (k <= 0) return curveSecant(xs, ys, 0);
        if (k >= n - 1) return curveSecant(xs, ys, n - 2);
        double d0 = curveSecant(xs, ys, k - 1);
        double d1 = curveSecant(xs, ys, k);
        // A sign change or a flat neighbour segment gives a zero tangent, which keeps the spline
        // from overshooting past a local peak or plateau.
        if (d0 * d1 <= 0) return 0;
        double h0 = xs[k] - xs[k - 1], h1 = xs[k + 1] - xs[k];
        double w1 = 2 * h1 + h0, w2 = h1 + 2 * h0;
        // Weighted harmonic mean of the two secants. With equal widths the weights match, so
        // secants 1 and 3 give 2 / (1 + 1/3) = 1.5, which stays between them.
        return (w1 + w2) / (w1 / d0 + w2 / d1);
    }

    public void reset() {
        // Restores the filter defaults and empties the overlay stack, since a default config has
        // no layers and no legacy texture; the theme and UI fields are untouched because copyFrom
        // skips them.
        copyFrom(new FilterConfig());
    }

    // Reset UI chrome settings to defaults: accent/text/brightness, uiBackground,
    // uiBackgroundDim/Blur, uiPanelAlpha, uiAnimations and uiPreview.
    public void resetTheme() {
        // A fresh instance supplies the defaults, so changing a field's initializer also changes
        // what this method restores.
        FilterConfig d = new FilterConfig();
        themeAccentR = d.themeAccentR;
        themeAccentG = d.themeAccentG;
        themeAccentB = d.themeAccentB;
        themeText = d.themeText;
        themeBrightness = d.themeBrightness;
        uiBackground = d.uiBackground;
        uiBackgroundDim = d.uiBackgroundDim;
        uiBackgroundBlur = d.uiBackgroundBlur;
        uiPanelAlpha = d.uiPanelAlpha;
        uiAnimations = d.uiAnimations;
        uiPreview = d.uiPreview;
    }
}
