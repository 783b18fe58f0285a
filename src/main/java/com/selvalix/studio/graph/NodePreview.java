/*
 * Renders small preview images of node types on the CPU. render walks the pixels, maps each one to
 * (u,v) at the pixel centre, asks eval for an RGB triple and packs it with argb. eval picks an
 * effect per node type; most apply a colour or coordinate transform to one shared animated
 * pattern, and time animates them through sine terms. Channels may leave 0..1 inside eval and are
 * clamped only when packed.
 */
package com.selvalix.studio.graph;

/**
 * 节点的<b>迷你效果预览</b> —— 一块小 ARGB 像素，展示该节点作用在一个内置 (u,v) 图案上后
 * 输出的样子，所以每个节点在节点编辑器里有可识别的行为，而不是只有一个名字。
 *
 * <p>这是对代表性效果的逐像素近似，纯 CPU，不碰 UI。
 */
public final class NodePreview {

    private NodePreview() {}

    /**
     * 把节点预览渲染成 {@code w×h} 行主序 ARGB 数组。
     *
     * @param t 节点种类（驱动效果选择）
     */
    public static int[] render(EffectGraph.NodeType t, int w, int h, double time) {
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Samples pixel centres with v flipped so that row 0 is the top: with h=4, row 0 gives
            // v=0.875 and row 3 gives v=0.125.
            double v = 1.0 - (y + 0.5) / h;   // v 从下（0）到上（1）
            for (int x = 0; x < w; x++) {
                double u = (x + 0.5) / w;
                px[y * w + x] = argb(eval(t, u, v, time));
            }
        }
        return px;
    }

    /** {@code t} 种类代表性效果在 (u,v)/time 上的 RGB（0..1）。 */
    private static double[] eval(EffectGraph.NodeType t, double u, double v, double time) {
        return switch (t) {
            // ---- 源 ----
            case SRC_COLOR, OUTPUT, MACRO_IN, MACRO_OUT, CUSTOM,
                    SPLIT_RGB, MERGE_RGB, SPLIT_XY, PARAM_FLOAT -> pattern(u, v, time);
            // Shows the coordinates directly, with u as red and v as green.
            case SRC_UV, MERGE_XY -> new double[]{u, v, 0.4};
            case SRC_TIME -> gray(0.5 + 0.5 * Math.sin(time * 2));
            case CONST_FLOAT -> gray(0.65);
            case CONST_COLOR, PARAM_COLOR -> new double[]{0.95, 0.55, 0.2};
            case TEX_SAMPLE -> checker(u + time * 0.1, v, 8);
            // Splits the square into 24×24 cells; each cell gets one hashed gray, constant across
            // that cell.
            case NOISE -> gray(hash(Math.floor(u * 24), Math.floor(v * 24)));

            // ---- 生成 ----
            case GRAY -> gray(v);
            case LUMA, GRAYSCALE -> { double[] c = pattern(u, v, time); yield gray(luma(c)); }
            // The wave w in 0..1 is remapped to -0.3..1.3; w=0 gives -0.3, which argb clips to
            // black.
            case MAP_RANGE -> { double w = 0.5 + 0.5 * Math.sin(u * 6 + time * 2);
                yield gray(-0.3 + (1.3 + 0.3) * w); }
            case HSV_COLOR -> hsv(u, 1, v);
            // 6.283 is about 2π, so one full sine period spans u, scaled by the pattern's
            // brightness.
            case MATH -> { double a = 0.5 + 0.5 * Math.sin(u * 6.283 + time * 2);
                yield gray(a * luma(pattern(u, v, time))); }

            // ---- 合成 ----
            case MIX -> { double[] a = pattern(u, v, time), b = hsv(u, 1, 1);
                // k swings between 0 and 1, fading from the pattern to a full-brightness hue ramp.
                double k = 0.5 + 0.5 * Math.sin(time * 1.5);
                yield mix(a, b, k); }
            case COLOR_MATH -> { double[] a = pattern(u, v, time), b = hsv(v, .8, 1);
                yield new double[]{a[0] * b[0], a[1] * b[1], a[2] * b[2]}; }

            // ---- 调色：作用在源图案上 ----
            case INVERT -> { double[] c = pattern(u, v, time);
                yield new double[]{1 - c[0], 1 - c[1], 1 - c[2]}; }
            case HUE_ROTATE -> { double[] c = pattern(u, v, time);
                // The angle starts at 90 degrees and advances 60 degrees per time unit.
                double a = (90 + time * 60) * Math.PI / 180.0;
                // rgb 绕 (1,1,1) 轴的 Rodrigues 色相旋转
                double k = 0.57735;
                double cos = Math.cos(a), sin = Math.sin(a);
                double dot = k * (c[0] + c[1] + c[2]);
                yield new double[]{
                        c[0] * cos + (k * c[2] - k * c[1]) * sin + k * dot * (1 - cos),
                        c[1] * cos + (k * c[0] - k * c[2]) * sin + k * dot * (1 - cos),
                        c[2] * cos + (k * c[1] - k * c[0]) * sin + k * dot * (1 - cos)}; }
            case CONTRAST -> { double[] c = pattern(u, v, time);
                // The factor ranges over 0.4..1.6 and scales each channel's distance from mid-gray
                // 0.5.
                double k = 1 + 0.6 * Math.sin(time * 1.5);
                yield new double[]{(c[0] - .5) * k + .5, (c[1] - .5) * k + .5, (c[2] - .5) * k + .5}; }
            case SATURATE -> { double[] c = pattern(u, v, time);
                // k ranges over 0..2: k=0 collapses the colour to its luma gray, and k=2 doubles
                // each channel's distance from it.
                double k = 1 + Math.sin(time * 1.5), l = luma(c);
                yield new double[]{l + (c[0] - l) * k, l + (c[1] - l) * k, l + (c[2] - l) * k}; }
            case GAMMA -> { double[] c = pattern(u, v, time);
                // g ranges over 0..2; the 0.2 floor caps the exponent at 5 and avoids dividing by
                // zero, and g=1 leaves the colour unchanged.
                double g = 1.0 + Math.sin(time * 1.5), inv = 1.0 / Math.max(g, 0.2);
                yield new double[]{Math.pow(c[0], inv), Math.pow(c[1], inv), Math.pow(c[2], inv)}; }
            // Rounds each channel to the nearest quarter: 0.6 gives floor(2.9)/4 = 0.5.
            case POSTERIZE_N -> { double[] c = pattern(u, v, time); double n = 4;
                yield new double[]{Math.floor(c[0] * n + 0.5) / n, Math.floor(c[1] * n + 0.5) / n,
                        Math.floor(c[2] * n + 0.5) / n}; }
            case THRESHOLD -> gray(luma(pattern(u, v, time)) >= 0.5 ? 1 : 0);
            case TEMPERATURE -> { double[] c = pattern(u, v, time);
                double k = 0.6 * Math.sin(time * 1.5);
                // k ranges over -0.6..0.6, so red moves by up to ±10.8% and blue by the opposite
                // amount.
                yield new double[]{c[0] * (1 + .18 * k), c[1] * (1 + .02 * k), c[2] * (1 - .18 * k)}; }
            case SOLARIZE -> { double[] c = pattern(u, v, time);
                // Channels above one half are mirrored, e.g. 0.8 becomes 0.2.
                yield new double[]{c[0] > .5 ? 1 - c[0] : c[0], c[1] > .5 ? 1 - c[1] : c[1],
                        c[2] > .5 ? 1 - c[2] : c[2]}; }

            // ---- 坐标 ----
            case CHROMA -> { double k = 0.02 + 0.02 * Math.sin(time * 2);
                double[] r = pattern(u + k, v, time);
                double[] g = pattern(u, v, time);
                double[] b = pattern(u - k, v, time);
                yield new double[]{r[0], g[1], b[2]}; }
            case KALEIDO -> { double[] p = kaleido(u, v, 6); yield pattern(p[0], p[1], time); }
            // Rotates about the centre (0.5,0.5), starting at 45 degrees and turning 40 degrees
            // per time unit.
            case ROTATE_UV -> { double a = (45 + time * 40) * Math.PI / 180.0, px = u - .5, py = v - .5;
                yield pattern(px * Math.cos(a) - py * Math.sin(a) + .5,
                        px * Math.sin(a) + py * Math.cos(a) + .5, time); }
            case WAVE_UV -> { double k = 0.04; yield pattern(u + Math.sin(v * 12 + time * 2) * k,
                    v + Math.cos(u * 12 + time * 2) * k, time); }
            default -> pattern(u, v, time);
        };
    }

    // ---- 源图案 ----------------------------------------------------------------

    private static double[] pattern(double u, double v, double t) {
        // Hue slides along u and drifts over time; brightness rises from 0.25 at the bottom to 1
        // at the top.
        double[] c = hsv(frac(u * 0.9 + t * 0.06), 0.8, 0.25 + 0.75 * clamp01(v));
        // Diagonal stripes, five per unit of u+v, move over time; inside a stripe the colour is
        // blended 22% toward its inverse.
        double stripe = frac((u + v) * 5 - t * 0.6) < 0.5 ? 0 : 1;
        return mix(c, new double[]{1 - c[0], 1 - c[1], 1 - c[2]}, stripe * 0.22);
    }

    private static double[] checker(double u, double v, double n) {
        // Cell parity picks the colour: u=0.1, v=0.2, n=8 gives 0+1, which is odd, so the dark
        // colour.
        boolean on = ((int) Math.floor(u * n) + (int) Math.floor(v * n)) % 2 == 0;
        return on ? new double[]{0.9, 0.85, 0.7} : new double[]{0.15, 0.2, 0.35};
    }

    private static double[] kaleido(double u, double v, double segs) {
        double px = u - .5, py = v - .5;
        double a = Math.atan2(py, px), r = Math.sqrt(px * px + py * py);
        double seg = 2 * Math.PI / Math.max(segs, 1);
        // Java's % keeps the sign of the dividend, so the second modulo brings the angle into
        // 0..seg. Folding around the wedge middle mirrors neighbouring wedges.
        a = Math.abs((a % seg + seg) % seg - seg * 0.5);
        return new double[]{Math.cos(a) * r + .5, Math.sin(a) * r + .5};
    }

    private static double hash(double x, double y) {
        // The fractional part of a heavily scaled sine gives a value in 0..1 that jumps between
        // neighbouring cells.
        double s = Math.sin(x * 12.9898 + y * 78.233) * 43758.5453;
        return frac(s);
    }

    // ---- helpers ---------------------------------------------------------------

    private static double luma(double[] c) { return c[0] * 0.2126 + c[1] * 0.7152 + c[2] * 0.0722; }
    private static double[] gray(double x) { return new double[]{x, x, x}; }

    private static double[] mix(double[] a, double[] b, double t) {
        return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t};
    }

    /**
     * Also works for negatives: frac(-0.25) is 0.75.
     */
    private static double frac(double x) { return x - Math.floor(x); }
    private static double clamp01(double x) { return Math.max(0, Math.min(1, x)); }

    private static double[] hsv(double h, double s, double v) {
        // Hue wraps into 0..1 and splits into six sectors; h=0.5 with s=v=1 lands in sector 3 with
        // f=0, which gives cyan (0,1,1).
        h = frac(h) * 6;
        int i = (int) Math.floor(h);
        double f = h - i, p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
        return switch (i % 6) {
            case 0 -> new double[]{v, t, p};
            case 1 -> new double[]{q, v, p};
            case 2 -> new double[]{p, v, t};
            case 3 -> new double[]{p, q, v};
            case 4 -> new double[]{t, p, v};
            default -> new double[]{v, p, q};
        };
    }

    private static int argb(double[] c) {
        // Clamps, scales and truncates to 0..255: 1.0 gives 255 and 0.999 gives 254.
        int r = (int) (clamp01(c[0]) * 255), g = (int) (clamp01(c[1]) * 255), b = (int) (clamp01(c[2]) * 255);
        // Alpha is always fully opaque.
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
