/*
 * Runs a post-processing pipeline, built from the mod's shader resources, over the main render
 * target on each level render. rebuild assembles the passes in a fixed order: enabled API effects
 * in sequence, the main filter into swap, a three-pass bloom at half resolution, a composite into
 * final and a blit back to main. onRenderLevel rebuilds when flagged or after a timed retry,
 * resizes targets when the main target's size changes, pushes config values as uniforms, then runs
 * the chain. All state is static and shared by these methods, and closeChain resets every pass,
 * target and list together after a failed build or frame.
 */
package com.selvalix.render;

import com.selvalix.SelvaLixCommon;
import com.selvalix.api.CustomEffect;
import com.selvalix.api.SelvaLixAPI;
import com.selvalix.config.ConfigManager;
import com.selvalix.config.FilterConfig;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;

/**
 * Owns the replacement post-processing chain and drives it once per frame.
 * The chain reads the mod's own GLSL files (selvalix:shaders/...).
 */
public final class PostProcessor {

    /**
     * Chain description handed to the PostChain constructor in rebuild, read through the wrapped
     * resource manager.
     */
    private static final ResourceLocation CHAIN_ID =
            new ResourceLocation("selvalix", "shaders/post/filter.json");
    /**
     * Starts true so the first enabled frame builds the chain. It is set again by markForRebuild
     * and by the 10 second retry, and cleared only by the compareAndSet in onRenderLevel.
     */
    private static final AtomicBoolean REBUILD = new AtomicBoolean(true);

    /**
     * Null while nothing is built or after a failure, and onRenderLevel then returns before
     * drawing anything.
     */
    private static PostChain chain;
    private static RenderTarget swapTarget;
    private static RenderTarget finalTarget;
    private static RenderTarget bloomA; // half res
    private static RenderTarget bloomB; // half res (ping-pong)

    private static PostPass filterPass;
    private static PostPass extractPass;
    private static PostPass blurHPass;
    private static PostPass blurVPass;
    private static PostPass compositePass;

    /**
     * Every pass that needs a projection matrix, in creation order; applyOrtho walks this list.
     */
    private static final List<PostPass> ALL_PASSES = new ArrayList<>();

    /**
     * Keeps the API's effect order and holds only effects whose samplers bound, so pushUniforms
     * never touches a pass that failed in bindSamplers.
     */
    private static final Map<CustomEffect, PostPass> CUSTOM_PASSES =
            new java.util.LinkedHashMap<>();
    /**
     * One target per enabled effect, added before binding, so it is still resized if that effect's
     * binding later fails.
     */
    private static final List<RenderTarget> CUSTOM_TARGETS = new ArrayList<>();

    /**
     * -1 never equals a real size. rebuild stores the size it built with, so the next frame does
     * not resize again.
     */
    private static int lastWidth = -1;
    private static int lastHeight = -1;
    /**
     * Time of the last build or frame failure, compared against the clock for the 10 second retry.
     */
    private static long lastFailureTime = 0L;

    private PostProcessor() {}

    /**
     * Only sets the flag. The rebuild itself runs inside the next onRenderLevel call, on the
     * render path.
     */
    public static void markForRebuild() {
        REBUILD.set(true);
    }

    /**
     * filterPass is checked as well as chain because pushUniforms dereferences it and the bloom
     * passes without further null checks.
     */
    public static boolean isChainActive() {
        return chain != null && filterPass != null;
    }

    /**
     * Does nothing while the config is disabled or there is no main target. Otherwise it rebuilds,
     * resizes, pushes uniforms and draws, in that order.
     */
    public static void onRenderLevel(float partialTick) {
        FilterConfig cfg = ConfigManager.get();
        if (!cfg.enabled) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        RenderTarget main = mc.m_91385_();
        if (main == null) {
            return;
        }

        // Periodic recovery: if the chain failed earlier, retry every 10 seconds.
        if (chain == null && !REBUILD.get() && (System.currentTimeMillis() - lastFailureTime) > 10000L) {
            // Reached only when no chain exists and no rebuild is pending. For example, a failure
            // at 1000 ms is retried on the first frame after 11000 ms, because the test is
            // strictly greater than 10000.
            REBUILD.set(true);
        }

        // compareAndSet reads and clears the flag in one step, so each request causes one rebuild.
        // A markForRebuild arriving during the rebuild sets the flag again for the next frame.
        if (REBUILD.compareAndSet(true, false)) {
            rebuild(mc, main);
        }
        if (!isChainActive()) {
            return;
        }

        // Compared against the size the targets were last built or resized with, so this runs only
        // on the first frame after a window size change.
        if (main.f_83915_ != lastWidth || main.f_83916_ != lastHeight) {
            resizeTargets(main.f_83915_, main.f_83916_);
        }

        // Uniforms must be written before the chain runs so this frame uses the current config.
        pushUniforms(cfg);
        try {
            // hand the frame to the chain, then rebind the main target for writing
            chain.m_110023_(partialTick);
            main.m_83947_(true);
        } catch (Throwable t) {
            // Never let a shader problem break world rendering. Disable the chain
            // and retry later.
            lastFailureTime = System.currentTimeMillis();
            SelvaLixCommon.LOGGER.error("Post-processing chain failed, disabling until retry", t);
            // closeChain nulls chain, which lets the retry check at the top of onRenderLevel fire
            // once 10 seconds have passed.
            closeChain();
        }
    }

    /**
     * Always closes the old chain first, so a failure anywhere below leaves no half-built state,
     * only nulls and empty lists.
     */
    private static void rebuild(Minecraft mc, RenderTarget main) {
        closeChain();
        try {
            // The wrapped manager lets pass names such as selvalix_filter or flstudio_* resolve to
            // the mod's shader files and to API virtual resources.
            ResourceManager resources = compositeResources(mc.m_91098_());
            chain = new PostChain(mc.m_91097_(), resources, main, CHAIN_ID);

            ALL_PASSES.clear();
            CUSTOM_PASSES.clear();
            CUSTOM_TARGETS.clear();

            int w = main.f_83915_;
            int h = main.f_83916_;

            chain.m_110038_("swap", w, h);
            chain.m_110038_("final", w, h);
            // Bloom targets are half size, rounded down with a floor of 1. A 1920x1080 frame gives
            // 960x540, and a 1-pixel-wide frame still gives 1.
            chain.m_110038_("bloomA", Math.max(1, w / 2), Math.max(1, h / 2));
            chain.m_110038_("bloomB", Math.max(1, w / 2), Math.max(1, h / 2));

            swapTarget = chain.m_110036_("swap");
            finalTarget = chain.m_110036_("final");
            bloomA = chain.m_110036_("bloomA");
            bloomB = chain.m_110036_("bloomB");

            // ---- Custom API effects: each gets its own target, run before the built-in chain ----
            RenderTarget input = main;
            // Effects form a chain in the API's order. The first reads main, and each later one
            // reads the previous effect's output target. With no enabled effects, the filter reads
            // main directly.
            for (CustomEffect effect : SelvaLixAPI.getEffects()) {
                if (!effect.isEnabled()) continue;
                try {
                    // The target name comes from the effect id, so each enabled effect gets its
                    // own full-size target.
                    String targetName = "cust_" + effect.id();
                    chain.m_110038_(targetName, w, h);
                    RenderTarget out = chain.m_110036_(targetName);
                    CUSTOM_TARGETS.add(out);
                    PostPass pass = chain.m_110042_(customPassName(effect), input, out);
                    // The chain keeps the pass even if binding fails, so it is listed for its
                    // projection first.
                    ALL_PASSES.add(pass);
                    effect.bindSamplers(pass);
                    CUSTOM_PASSES.put(effect, pass);
                    // Advanced only after a successful bind, so the next stage reads from the last
                    // effect that built fully.
                    input = out;
                } catch (Exception e) {
                    SelvaLixCommon.LOGGER.warn("Custom effect '{}' failed to build, skipping", effect.id(), e);
                }
            }

            // main filter pass: custom output -> swap
            filterPass = chain.m_110042_("selvalix_filter", input, swapTarget);
            // overlay layers (4 slots) + the curve LUT
            for (int i = 0; i < OverlayTextureManager.MAX_LAYERS; i++) {
                // Each overlay slot is bound at full frame size, up to
                // OverlayTextureManager.MAX_LAYERS slots, whether or not the slot is enabled in
                // the config.
                filterPass.m_110069_("Overlay" + i, OverlayTextureManager.layerSupplier(i), w, h);
            }
            filterPass.m_110069_("CurveLut", CurveTextureManager.supplier(), CurveTextureManager.WIDTH, CurveTextureManager.HEIGHT);
            // Custom passes are already in ALL_PASSES, so the filter follows them in creation
            // order.
            ALL_PASSES.add(filterPass);

            // bloom: swap -> bloomA (extract), bloomA -> bloomB (blurH), bloomB -> bloomA (blurV)
            extractPass = chain.m_110042_("selvalix_bloom_extract", swapTarget, bloomA);
            // The same blur program runs twice as a ping-pong. blurV writes back into bloomA,
            // which is the target the composite pass samples.
            blurHPass = chain.m_110042_("selvalix_bloom_blur", bloomA, bloomB);
            blurVPass = chain.m_110042_("selvalix_bloom_blur", bloomB, bloomA);

            // composite: swap + bloomA -> final
            compositePass = chain.m_110042_("selvalix_composite", swapTarget, finalTarget);
            // the composite pass samples the blurred bloom from bloomA
            compositePass.m_110069_("BloomSampler", bloomA::m_83975_, bloomA.f_83915_, bloomA.f_83916_);
            // The bloom passes are listed after compositePass is built. applyOrtho finds them by
            // identity, not by position, so this order does not affect their half-size projection.
            ALL_PASSES.add(extractPass);
            ALL_PASSES.add(blurHPass);
            ALL_PASSES.add(blurVPass);
            ALL_PASSES.add(compositePass);

            // blit: final -> main
            PostPass blitPass = chain.m_110042_("blit", finalTarget, main);
            ALL_PASSES.add(blitPass);

            // Runs after every pass is listed so each one, custom passes and the blit included,
            // receives a matrix.
            applyOrtho(w, h);
            lastWidth = w;
            lastHeight = h;
            SelvaLixCommon.LOGGER.info("Post-processing chain (re)built, {} custom effect(s)",
                    CUSTOM_PASSES.size());
        } catch (Exception e) {
            lastFailureTime = System.currentTimeMillis();
            SelvaLixCommon.LOGGER.warn("Failed to build post-processing chain; will retry", e);
            closeChain();
        }
    }

    /**
     * Sets a full-size orthographic projection on every pass, except the bloom
     * extract/blur passes, which get one sized to the half-resolution bloom targets.
     */
    private static void applyOrtho(int w, int h) {
        // Full-size projection used by every pass except the three bloom passes.
        Matrix4f full = new Matrix4f().setOrtho(0.0F, w, 0.0F, h, 0.1F, 1000.0F);
        // Uses bloomA's actual size when it exists, matching what resizeTargets just applied. The
        // computed halves serve only when bloomA is null.
        int bw = bloomA != null ? bloomA.f_83915_ : Math.max(1, w / 2);
        int bh = bloomA != null ? bloomA.f_83916_ : Math.max(1, h / 2);
        Matrix4f half = new Matrix4f().setOrtho(0.0F, bw, 0.0F, bh, 0.1F, 1000.0F);
        for (PostPass pass : ALL_PASSES) {
            // Reference comparison, so with no chain these fields are null and nothing in
            // ALL_PASSES matches them.
            if (pass == extractPass || pass == blurHPass || pass == blurVPass) {
                pass.m_253214_(half);
            } else {
                pass.m_253214_(full);
            }
        }
    }

    /**
     * Keeps the same full/half split as rebuild, so a 1280x720 window gives 640x360 bloom targets.
     */
    private static void resizeTargets(int w, int h) {
        resize(swapTarget, w, h);
        resize(finalTarget, w, h);
        resize(bloomA, Math.max(1, w / 2), Math.max(1, h / 2));
        resize(bloomB, Math.max(1, w / 2), Math.max(1, h / 2));
        for (RenderTarget t : CUSTOM_TARGETS) {
            resize(t, w, h);
        }
        // Must follow the resizes because applyOrtho reads bloomA's new size for the half matrix.
        applyOrtho(w, h);
        lastWidth = w;
        lastHeight = h;
    }

    /**
     * Null targets are skipped, which covers calls made between closeChain and a successful
     * rebuild.
     */
    private static void resize(RenderTarget target, int w, int h) {
        if (target != null) {
            target.m_83941_(w, h, Minecraft.f_91002_);
        }
    }

    /**
     * Assumes an active chain, since filterPass and the bloom passes are used without null checks.
     * onRenderLevel only calls it after isChainActive.
     */
    private static void pushUniforms(FilterConfig cfg) {
        // Milliseconds wrap every 100 seconds before conversion. For example, a clock ending in
        // 12345 gives 12.345, which keeps the float small enough to stay precise.
        float time = (float) (System.currentTimeMillis() % 100000L / 1000.0);

        // custom API effects: time + that effect's own uniforms
        for (Map.Entry<CustomEffect, PostPass> entry : CUSTOM_PASSES.entrySet()) {
            // Each custom effect is isolated, so one failing effect does not stop the others or
            // the filter uniforms below.
            try {
                EffectInstance fx = entry.getValue().m_110074_();
                fx.m_108960_("uTime").m_5985_(time);
                entry.getKey().pushUniforms(fx);
            } catch (Exception ignored) {}
        }

        EffectInstance fx = filterPass.m_110074_();
        fx.m_108960_("uTime").m_5985_(time);
        fx.m_108960_("uExposure").m_5985_(cfg.exposure);
        fx.m_108960_("uTemperature").m_5985_(cfg.temperature);
        fx.m_108960_("uTint").m_5985_(cfg.tint);
        fx.m_108960_("uVibrance").m_5985_(cfg.vibrance);
        fx.m_108960_("uHueShift").m_5985_(cfg.hueShift);
        fx.m_108960_("uHighlights").m_5985_(cfg.highlights);
        fx.m_108960_("uShadows").m_5985_(cfg.shadows);
        fx.m_108960_("uWhites").m_5985_(cfg.whites);
        fx.m_108960_("uBlacks").m_5985_(cfg.blacks);
        fx.m_108960_("uLift").m_5889_(cfg.lift[0], cfg.lift[1], cfg.lift[2]);
        fx.m_108960_("uGamma").m_5889_(cfg.gamma[0], cfg.gamma[1], cfg.gamma[2]);
        fx.m_108960_("uGain").m_5889_(cfg.gain[0], cfg.gain[1], cfg.gain[2]);
        CurveTextureManager.updateIfNeeded(cfg);
        // The boolean is sent as 1.0 or 0.0.
        fx.m_108960_("uCurveEnabled").m_5985_(cfg.curveEnabled ? 1.0F : 0.0F);
        fx.m_108960_("uSaturation").m_5985_(cfg.saturation);
        fx.m_108960_("uContrast").m_5985_(cfg.contrast);
        fx.m_108960_("uBrightness").m_5985_(cfg.brightness);
        fx.m_108960_("uChromaAmount").m_5985_(cfg.chromaAmount);
        fx.m_108960_("uVignetteStrength").m_5985_(cfg.vignetteStrength);
        fx.m_108960_("uVignetteSmooth").m_5985_(cfg.vignetteSmooth);
        fx.m_108960_("uGrainStrength").m_5985_(cfg.grainStrength);
        fx.m_108960_("uGrainSize").m_5985_(cfg.grainSize);
        fx.m_108960_("uGrainCoverage").m_5985_(cfg.grainCoverage);
        fx.m_108960_("uSharpen").m_5985_(cfg.sharpen);
        fx.m_108960_("uScanlines").m_5985_(cfg.scanlines);
        fx.m_108960_("uScanlineWidth").m_5985_(cfg.scanlineWidth);
        fx.m_108960_("uScanlineGap").m_5985_(cfg.scanlineGap);
        fx.m_108960_("uPixelate").m_5985_(cfg.pixelate);
        fx.m_108960_("uPosterize").m_5985_(cfg.posterize);
        fx.m_108960_("uGlitch").m_5985_(cfg.glitch);
        fx.m_108960_("uSepia").m_5985_(cfg.sepia);
        fx.m_108960_("uGrayscale").m_5985_(cfg.grayscale);
        fx.m_108960_("uInvert").m_5985_(cfg.invert);
        fx.m_108960_("uEmboss").m_5985_(cfg.emboss);
        fx.m_108960_("uNeon").m_5985_(cfg.neon);
        fx.m_108960_("uRadialBlur").m_5985_(cfg.radialBlur);
        fx.m_108960_("uTiltShift").m_5985_(cfg.tiltShift);
        fx.m_108960_("uWave").m_5985_(cfg.wave);
        fx.m_108960_("uBlur").m_5985_(cfg.blur);
        fx.m_108960_("uGlow").m_5985_(cfg.glow);
        fx.m_108960_("uFisheye").m_5985_(cfg.fisheye);
        fx.m_108960_("uSwirl").m_5985_(cfg.swirl);
        fx.m_108960_("uMirror").m_5985_(cfg.mirror);
        fx.m_108960_("uChannelSwap").m_5985_(cfg.channelSwap);
        fx.m_108960_("uColorize").m_5985_(cfg.colorize);
        fx.m_108960_("uColorizeColor").m_5889_(cfg.colorizeR, cfg.colorizeG, cfg.colorizeB);
        fx.m_108960_("uOldFilm").m_5985_(cfg.oldFilm);
        fx.m_108960_("uDreamcore").m_5985_(cfg.dreamcore);

        // overlay slots: [blendMode, intensity, rotation, _] / [scrollX, scrollY, offsetX, offsetY]
        // / [scaleX, scaleY, _, _] / [tintR, tintG, tintB, _]; disabled slots get neutral values
        for (int i = 0; i < OverlayTextureManager.MAX_LAYERS; i++) {
            // A slot with no matching entry, including when overlayLayers is null or shorter than
            // MAX_LAYERS, is treated as off.
            FilterConfig.OverlayLayer l = cfg.overlayLayers != null && cfg.overlayLayers.size() > i
                    ? cfg.overlayLayers.get(i) : null;
            // A slot counts as on only if enabled with a non-null, non-empty texture name.
            boolean on = l != null && l.enabled && l.texture != null && !l.texture.isEmpty();
            // Intensity is clamped to 0..1, so 1.4 is sent as 1.0 and -0.2 as 0.0. Off slots send
            // 0 intensity.
            fx.m_108960_("uOvCfg" + i).m_5805_(
                    on ? l.blendMode : 0.0F,
                    on ? Math.max(0.0F, Math.min(1.0F, l.intensity)) : 0.0F,
                    on ? l.rotation : 0.0F,
                    0.0F);
            fx.m_108960_("uOvUV" + i).m_5805_(
                    on ? l.scrollX : 0.0F,
                    on ? l.scrollY : 0.0F,
                    on ? l.offsetX : 0.0F,
                    on ? l.offsetY : 0.0F);
            // Scale is floored at 0.02, so a configured 0 becomes 0.02. Off slots use a neutral
            // scale of 1 and a white tint.
            fx.m_108960_("uOvScale" + i).m_5805_(
                    on ? Math.max(0.02F, l.scaleX) : 1.0F,
                    on ? Math.max(0.02F, l.scaleY) : 1.0F,
                    0.0F, 0.0F);
            fx.m_108960_("uOvTint" + i).m_5805_(
                    on ? l.tintR : 1.0F, on ? l.tintG : 1.0F, on ? l.tintB : 1.0F, 0.0F);
        }

        extractPass.m_110074_().m_108960_("uThreshold").m_5985_(cfg.bloomThreshold);
        // The knee is fixed at 0.2 and not read from the config.
        extractPass.m_110074_().m_108960_("uKnee").m_5985_(0.2F);

        // A fallback of 1 avoids dividing by zero when bloomA is missing.
        float bw = bloomA != null ? bloomA.f_83915_ : 1.0F;
        float bh = bloomA != null ? bloomA.f_83916_ : 1.0F;
        // The radius is divided by the bloom target's size, so radius 2 on a 960-wide target gives
        // a horizontal step of 2/960, about 0.0021.
        blurHPass.m_110074_().m_108960_("uDirection").m_7971_(cfg.bloomRadius / bw, 0.0F);
        blurVPass.m_110074_().m_108960_("uDirection").m_7971_(0.0F, cfg.bloomRadius / bh);

        compositePass.m_110074_().m_108960_("uBloomIntensity").m_5985_(cfg.bloomIntensity);
    }

    /** Unique pass name per custom effect ("flstudio_" + program path). */
    private static String customPassName(CustomEffect effect) {
        // The prefix is what remapShaderLocation keys on to route this program's lookup into the
        // selvalix_studio namespace.
        return "flstudio_" + effect.programId().m_135815_();
    }

    /**
     * Maps minecraft:shaders/program/flstudio_* and selvalix_* lookups to the
     * matching program paths in the mod's own namespaces; returns null for
     * anything else.
     */
    private static ResourceLocation remapShaderLocation(ResourceLocation location) {
        // Only minecraft-namespace lookups are remapped. Anything else returns null, and the
        // caller then asks the virtual providers with the original location.
        if (!"minecraft".equals(location.m_135827_())) {
            return null;
        }
        String path = location.m_135815_();
        if (!path.startsWith("shaders/program/")) {
            return null;
        }
        String rest = path.substring("shaders/program/".length());
        // Pass names carry a prefix that selects the namespace. For example,
        // minecraft:shaders/program/selvalix_filter.json becomes
        // selvalix:shaders/program/filter.json, and flstudio_x.json becomes
        // selvalix_studio:shaders/program/x.json.
        if (rest.startsWith("flstudio_")) {
            return new ResourceLocation("selvalix_studio", "shaders/program/"
                    + rest.substring("flstudio_".length()));
        }
        if (rest.startsWith("selvalix_")) {
            return new ResourceLocation("selvalix", "shaders/program/"
                    + rest.substring("selvalix_".length()));
        }
        // Program paths without either prefix are left for the normal fallback.
        return null;
    }

    /**
     * Wraps the given ResourceManager so single-resource lookups that miss fall
     * back to the remapped shader location and to the API's virtual resource
     * providers. All other calls go straight to the delegate.
     */
    private static ResourceManager compositeResources(ResourceManager delegate) {
        // Only single-resource lookup gets fallback behaviour. The remaining methods below forward
        // unchanged to the delegate.
        return new ResourceManager() {
            @Override
            public Optional<Resource> m_213713_(ResourceLocation location) {
                // The delegate is asked first, so a resource found at the original location is
                // always used over any remap.
                Optional<Resource> hit = delegate.m_213713_(location);
                if (hit.isPresent()) {
                    return hit;
                }
                ResourceLocation remapped = remapShaderLocation(location);
                if (remapped != null) {
                    hit = delegate.m_213713_(remapped);
                    if (hit.isPresent()) {
                        return hit;
                    }
                    // Once a location remaps, the virtual providers are asked only for the
                    // remapped location. This branch never falls through to the original-location
                    // search below.
                    for (ResourceProvider extra : SelvaLixAPI.getVirtualResources()) {
                        try {
                            Optional<Resource> r = extra.m_213713_(remapped);
                            if (r.isPresent()) {
                                return r;
                            }
                        } catch (Exception ignored) {}
                    }
                    return Optional.empty();
                }
                // otherwise ask the virtual resource providers for the original location
                for (ResourceProvider extra : SelvaLixAPI.getVirtualResources()) {
                    try {
                        Optional<Resource> r = extra.m_213713_(location);
                        if (r.isPresent()) {
                            return r;
                        }
                    } catch (Exception ignored) {}
                }
                return Optional.empty();
            }

            @Override
            public Set<String> m_7187_() {
                return delegate.m_7187_();
            }

            @Override
            public List<Resource> m_213829_(ResourceLocation location) {
                return delegate.m_213829_(location);
            }

            @Override
            public Map<ResourceLocation, Resource> m_214159_(String path, java.util.function.Predicate<ResourceLocation> filter) {
                return delegate.m_214159_(path, filter);
            }

            @Override
            public Map<ResourceLocation, List<Resource>> m_214160_(String path, java.util.function.Predicate<ResourceLocation> filter) {
                return delegate.m_214160_(path, filter);
            }

            @Override
            public Stream<PackResources> m_7536_() {
                return delegate.m_7536_();
            }
        };
    }

    /**
     * Exceptions from close are ignored so cleanup always completes.
     */
    private static void closeChain() {
        if (chain != null) {
            try {
                chain.close();
            } catch (Exception ignored) {
            }
        }
        // Fields are nulled even if close threw, which makes isChainActive false and lets the
        // retry logic take over.
        chain = null;
        filterPass = null;
        extractPass = null;
        blurHPass = null;
        blurVPass = null;
        compositePass = null;
        swapTarget = null;
        finalTarget = null;
        bloomA = null;
        bloomB = null;
        ALL_PASSES.clear();
        CUSTOM_PASSES.clear();
        CUSTOM_TARGETS.clear();
    }
}
