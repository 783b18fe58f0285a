/*
 * Builds, once at class load, an ordered list of built-in effects. Each entry pairs a stable id
 * and a label with a getter and a setter for one float field of FilterConfig. Lookups scan the
 * list linearly: find returns the entry or null, and labelOf falls back to the raw id. The two
 * label-to-id converters differ when nothing matches: one returns its input, the other returns the
 * first entry's id. labels() is built in list order, so a dropdown index maps straight back to the
 * same position in EFFECTS.
 */
package com.selvalix.triggers;

import com.selvalix.Lang;
import com.selvalix.config.FilterConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * 内置效果清单：触发列表直接复用效果板块的滤镜开关（统一滤镜，{@link FilterConfig}），
 * 每项对应 FilterConfig 中的单个字段。
 */
public final class TriggerBuiltin {
    public record Def(String id, String label,
                      Function<FilterConfig, Float> get,
                      BiConsumer<FilterConfig, Float> set) {}

    /**
     * Filled by the static initializer below. Its order is what labels() and dropdown indices
     * depend on, so inserting an entry in the middle shifts every later index.
     */
    public static final List<Def> EFFECTS = new ArrayList<>();

    private static void add(String id, String label,
                            Function<FilterConfig, Float> get, BiConsumer<FilterConfig, Float> set) {
        EFFECTS.add(new Def(id, label, get, set));
    }

    static {
        // ── 调色 ──
        add("invert",     "反色",     c -> c.invert,     (c, v) -> c.invert = v);
        add("sepia",      "怀旧褐色", c -> c.sepia,      (c, v) -> c.sepia = v);
        add("grayscale",  "黑白",     c -> c.grayscale,  (c, v) -> c.grayscale = v);
        add("oldfilm",    "老电影",  c -> c.oldFilm,    (c, v) -> c.oldFilm = v);
        add("dreamcore",  "梦核",     c -> c.dreamcore,  (c, v) -> c.dreamcore = v);
        add("glitch",     "故障干扰", c -> c.glitch,     (c, v) -> c.glitch = v);
        // ── 画质 ──
        add("pixelate",   "像素化",   c -> c.pixelate,   (c, v) -> c.pixelate = v);
        add("posterize",  "色调分离", c -> c.posterize,  (c, v) -> c.posterize = v);
        add("blur",       "画面模糊", c -> c.blur,       (c, v) -> c.blur = v);
        add("glow",       "辉光",     c -> c.glow,       (c, v) -> c.glow = v);
        // The id vignette reads and writes vignetteStrength, so ids need not equal field names.
        // The same holds for grain and chroma below.
        add("vignette",   "暗角",     c -> c.vignetteStrength, (c, v) -> c.vignetteStrength = v);
        // ── 风格化 ──
        add("emboss",     "浮雕",     c -> c.emboss,     (c, v) -> c.emboss = v);
        add("neon",       "霓虹边缘", c -> c.neon,       (c, v) -> c.neon = v);
        // ── 扭曲 ──
        add("wave",       "波浪扭曲", c -> c.wave,       (c, v) -> c.wave = v);
        add("swirl",      "漩涡扭曲", c -> c.swirl,      (c, v) -> c.swirl = v);
        add("fisheye",    "鱼眼",     c -> c.fisheye,    (c, v) -> c.fisheye = v);
        add("radialblur", "径向模糊", c -> c.radialBlur, (c, v) -> c.radialBlur = v);
        add("tiltshift",  "移轴模糊", c -> c.tiltShift,  (c, v) -> c.tiltShift = v);
        // ── 胶片 ──
        add("scanlines",  "扫描线",   c -> c.scanlines,  (c, v) -> c.scanlines = v);
        add("grain",      "胶片颗粒", c -> c.grainStrength, (c, v) -> c.grainStrength = v);
        add("chroma",     "色差",     c -> c.chromaAmount, (c, v) -> c.chromaAmount = v);
        add("colorize",   "双色调",   c -> c.colorize,   (c, v) -> c.colorize = v);
    }

    private TriggerBuiltin() {}

    public static Def find(String id) {
        for (Def d : EFFECTS) if (d.id().equals(id)) return d;
        return null;
    }

    public static String labelOf(String id) {
        Def d = find(id);
        // An unknown id comes back unchanged rather than null, so the result can always be
        // displayed.
        return d != null ? Lang.t(d.label()) : id;
    }

    /** 下拉显示的本地化标签，顺序与 EFFECTS 一致（索引互换用）。 */
    public static List<String> labels() {
        List<String> out = new ArrayList<>();
        for (Def d : EFFECTS) out.add(Lang.t(d.label()));
        return out;
    }

    /**
     * 把 builtin 值规范化成内部 id。可识别：内部 id、原始标签、当前语言的翻译标签。找不到则原样返回。
     */
    public static String idOfLabelOrSelf(String label) {
        for (Def d : EFFECTS) {
            // Accepts the id, the raw label or the translated label, so a value stored in any of
            // these forms normalizes to the same id. The first matching entry wins.
            if (d.id().equals(label) || d.label().equals(label) || Lang.t(d.label()).equals(label)) {
                return d.id();
            }
        }
        return label;
    }

    /** 标签（原始或翻译）→ id，找不到回退到第一个。 */
    public static String idOfLabel(String label) {
        for (Def d : EFFECTS) if (d.label().equals(label) || Lang.t(d.label()).equals(label)) return d.id();
        // When nothing matches, returns the first entry's id (invert) instead of the input, so the
        // caller always receives a registered id.
        return EFFECTS.get(0).id();
    }
}
