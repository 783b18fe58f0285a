#version 150

// The main SelvaLix filter: every colour, stylize and overlay setting in one pass.
// Each uniform is neutral at its config default (0 for amounts and offsets,
// 1 for contrast, saturation, brightness, gamma and gain), and at those values
// the pixel comes out as it went in.

uniform sampler2D DiffuseSampler;
uniform sampler2D Overlay0;
uniform sampler2D Overlay1;
uniform sampler2D Overlay2;
uniform sampler2D Overlay3;
uniform sampler2D CurveLut; // 256x4: row 0 master, rows 1-3 R, G, B

uniform vec2 InSize;
uniform vec2 OutSize;
uniform float uTime; // seconds, wraps every 100 s

// colour
uniform float uExposure, uTemperature, uTint, uVibrance, uHueShift;
uniform float uHighlights, uShadows, uWhites, uBlacks;
uniform vec3 uLift, uGamma, uGain;
uniform float uCurveEnabled, uSaturation, uContrast, uBrightness;

// lens and film
uniform float uChromaAmount, uVignetteStrength, uVignetteSmooth;
uniform float uGrainStrength, uGrainSize, uGrainCoverage, uSharpen;
uniform float uScanlines, uScanlineWidth, uScanlineGap;

// stylize
uniform float uPixelate, uPosterize, uGlitch, uSepia, uGrayscale, uInvert, uEmboss, uNeon;
uniform float uRadialBlur, uTiltShift, uWave, uBlur, uGlow, uFisheye, uSwirl;
uniform float uMirror, uChannelSwap, uColorize, uOldFilm, uDreamcore;
uniform vec3 uColorizeColor;

// overlay layers: cfg (blend mode, intensity, rotation in degrees, -),
// uv (scroll speed x, y, offset x, y), scale (tiles x, y, -, -), tint (r, g, b, -)
uniform vec4 uOvCfg0, uOvCfg1, uOvCfg2, uOvCfg3;
uniform vec4 uOvUV0, uOvUV1, uOvUV2, uOvUV3;
uniform vec4 uOvScale0, uOvScale1, uOvScale2, uOvScale3;
uniform vec4 uOvTint0, uOvTint1, uOvTint2, uOvTint3;

in vec2 texCoord;
out vec4 fragColor;

float luma(vec3 c) {
    return dot(c, vec3(0.2126, 0.7152, 0.0722));
}

// 0..1 pseudo-random value per 2D cell (no sin, so it stays stable for large inputs)
float hash(vec2 p) {
    vec3 q = fract(p.xyx * 0.1031);
    q += dot(q, q.yzx + 33.33);
    return fract((q.x + q.y) * q.z);
}

// fully saturated colour at hue h (0..1 around the colour wheel)
vec3 hue(float h) {
    return clamp(abs(fract(h + vec3(0.0, 2.0 / 3.0, 1.0 / 3.0)) * 6.0 - 3.0) - 1.0, 0.0, 1.0);
}

vec2 rotate(vec2 p, float a) {
    return mat2(cos(a), sin(a), -sin(a), cos(a)) * p;
}

vec3 sepia(vec3 c) {
    return vec3(dot(c, vec3(0.393, 0.769, 0.189)), dot(c, vec3(0.349, 0.686, 0.168)), dot(c, vec3(0.272, 0.534, 0.131)));
}

// one sample of the picture; chromatic aberration pulls red outwards and blue
// inwards, more the further p is from the centre
vec3 tap(vec2 p) {
    if (uChromaAmount <= 0.0) return texture(DiffuseSampler, p).rgb;
    vec2 o = (p - 0.5) * uChromaAmount * 0.2;
    return vec3(texture(DiffuseSampler, p + o).r, texture(DiffuseSampler, p).g, texture(DiffuseSampler, p - o).b);
}

// 5x5 Gaussian around p with taps r pixels apart
vec3 blurAt(vec2 p, float r) {
    vec3 sum = vec3(0.0);
    float total = 0.0;
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            float w = exp(-float(x * x + y * y) / 4.0);
            sum += tap(p + vec2(x, y) * r / InSize) * w;
            total += w;
        }
    }
    return sum / total;
}

float curve(float x, float row) {
    return texture(CurveLut, vec2(x, (row + 0.5) / 4.0)).r;
}

// blend modes in the order 正常, 正片叠底, 滤色, 叠加, 柔光, 线性减淡
vec3 blend(vec3 b, vec3 o, float mode) {
    int m = int(mode + 0.5);
    if (m == 1) return b * o;                                   // multiply
    if (m == 2) return 1.0 - (1.0 - b) * (1.0 - o);             // screen
    if (m == 3) return mix(2.0 * b * o, 1.0 - 2.0 * (1.0 - b) * (1.0 - o), step(0.5, b)); // overlay
    if (m == 4) return (1.0 - 2.0 * o) * b * b + 2.0 * o * b;   // soft light
    if (m == 5) return b + o;                                   // linear dodge
    return o;                                                   // normal
}

// one overlay layer: rotated about the screen centre, tiled, offset and scrolled
// (positive moves right / down), tinted, then blended at its intensity × alpha
vec3 overlay(vec3 c, sampler2D tex, vec4 cfg, vec4 uv, vec4 scale, vec4 tint) {
    if (cfg.y <= 0.0) return c;
    vec2 aspect = vec2(OutSize.x / OutSize.y, 1.0);
    vec2 p = rotate((vec2(texCoord.x, 1.0 - texCoord.y) - 0.5) * aspect, radians(cfg.z)) / aspect;
    p = p * scale.xy + 0.5 - uv.zw - uv.xy * uTime;
    vec4 o = texture(tex, p);
    return mix(c, blend(c, o.rgb * tint.rgb, cfg.x), o.a * cfg.y);
}

void main() {
    vec2 texel = 1.0 / InSize;
    vec2 aspect = vec2(OutSize.x / OutSize.y, 1.0);
    vec2 uv = texCoord;

    // ---- where to read from ----
    if (uPixelate >= 1.0) { // block size in pixels
        vec2 cell = uPixelate * texel;
        uv = (floor(uv / cell) + 0.5) * cell;
    }
    int mirror = int(uMirror + 0.5); // 1 left-right, 2 top-bottom, 3 quadrants
    if (mirror == 1 || mirror == 3) uv.x = 0.5 - abs(uv.x - 0.5);
    if (mirror == 2 || mirror == 3) uv.y = 0.5 + abs(uv.y - 0.5);
    if (uFisheye != 0.0) { // > 0 bulges the centre, < 0 pinches it
        vec2 d = (uv - 0.5) * aspect;
        float r2 = dot(d, d) / dot(0.5 * aspect, 0.5 * aspect); // 0 centre, 1 corners
        uv = 0.5 + (uv - 0.5) * (1.0 - 0.5 * uFisheye * (1.0 - r2));
    }
    if (uSwirl != 0.0) { // twist around the centre, strongest in the middle
        vec2 d = (uv - 0.5) * aspect;
        float t = max(0.0, 1.0 - length(d) * 2.0);
        uv = 0.5 + rotate(d, uSwirl * 4.0 * t * t) / aspect;
    }
    uv += uWave * 0.012 * vec2(sin(uv.y * 18.0 + uTime * 2.0), cos(uv.x * 14.0 + uTime * 1.6));
    bool torn = false;
    if (uGlitch > 0.0) { // random horizontal bands shift sideways, a few times a second
        float frame = floor(uTime * 15.0);
        float band = floor(uv.y * 32.0);
        if (hash(vec2(band, frame)) < uGlitch * 0.4) {
            torn = true;
            uv.x += (hash(vec2(frame, band + 11.0)) - 0.5) * 0.25 * uGlitch;
        }
    }

    // ---- sampling: blur (uniform, tilt-shift band, dreamcore soft focus), radial blur ----
    float blurPx = uBlur * 4.0 + uDreamcore * 1.5
                 + uTiltShift * 5.0 * smoothstep(0.08, 0.4, abs(texCoord.y - 0.5));
    vec3 c = blurPx > 0.0 ? blurAt(uv, blurPx) : tap(uv);
    if (uRadialBlur > 0.0) { // streaks towards the centre, the centre stays sharp
        vec3 sum = c;
        for (int i = 1; i < 12; i++) sum += tap(mix(uv, vec2(0.5), float(i) / 12.0 * uRadialBlur * 0.2));
        c = sum / 12.0;
    }
    if (torn) {
        vec2 s = vec2(0.012 * uGlitch, 0.0);
        c = vec3(tap(uv + s).r, c.g, tap(uv - s).b);
    }
    if (uSharpen + uEmboss + uNeon > 0.0) { // neighbour-based effects
        vec3 w = tap(uv - vec2(texel.x, 0.0)), e = tap(uv + vec2(texel.x, 0.0));
        vec3 s = tap(uv - vec2(0.0, texel.y)), n = tap(uv + vec2(0.0, texel.y));
        c += (4.0 * c - w - e - s - n) * uSharpen;
        float gx = luma(e) - luma(w), gy = luma(n) - luma(s);
        c = mix(c, vec3(0.5 + (gx + gy) * 2.0), uEmboss); // grey relief lit from the top right
        float edge = clamp(length(vec2(gx, gy)) * 4.0, 0.0, 1.0);
        c = mix(c, c * 0.15 + hue(uv.x * 0.6 + uv.y * 0.4 + uTime * 0.15) * edge * 1.5, uNeon);
    }
    if (uGlow > 0.0) { // soft glow: screen a blurred copy over the picture
        c = mix(c, 1.0 - (1.0 - c) * (1.0 - blurAt(uv, 6.0)), uGlow * 0.7);
    }

    // ---- colour ----
    c *= exp2(uExposure); // in stops
    c *= vec3(1.0 + 0.2 * uTemperature, 1.0, 1.0 - 0.2 * uTemperature);      // cool <-> warm
    c *= vec3(1.0 + 0.1 * uTint, 1.0 - 0.2 * uTint, 1.0 + 0.1 * uTint);      // green <-> magenta
    float l = luma(c);
    c += uShadows * 0.4 * (1.0 - smoothstep(0.0, 0.5, l)) + uHighlights * 0.4 * smoothstep(0.5, 1.0, l)
       + uBlacks * 0.25 * (1.0 - smoothstep(0.0, 0.25, l)) + uWhites * 0.25 * smoothstep(0.75, 1.0, l);
    c = max(uGain * (c + uLift * (1.0 - c)), 0.0);
    if (uGamma != vec3(1.0)) c = pow(c, 1.0 / uGamma);
    if (uCurveEnabled > 0.5) { // per-channel curves, then the master curve
        c = clamp(c, 0.0, 1.0);
        c = vec3(curve(c.r, 1.0), curve(c.g, 2.0), curve(c.b, 3.0));
        c = vec3(curve(c.r, 0.0), curve(c.g, 0.0), curve(c.b, 0.0));
    }
    l = luma(c);
    float sat = max(c.r, max(c.g, c.b)) - min(c.r, min(c.g, c.b));
    c = mix(vec3(l), c, (1.0 + uVibrance * clamp(1.0 - sat, 0.0, 1.0)) * uSaturation);
    if (uHueShift != 0.0) { // rotate around the grey axis, in degrees
        float a = radians(uHueShift);
        vec3 k = vec3(0.57735);
        c = c * cos(a) + cross(k, c) * sin(a) + k * dot(k, c) * (1.0 - cos(a));
    }
    c = ((c - 0.5) * uContrast + 0.5) * uBrightness;

    // ---- stylize ----
    if (uPosterize > 0.0) {
        float levels = mix(24.0, 2.0, uPosterize);
        c = floor(c * levels + 0.5) / levels;
    }
    c = mix(c, sepia(c), uSepia);
    c = mix(c, vec3(luma(c)), uGrayscale);
    l = luma(c); // colorize: black stays black, white stays white, mid grey becomes the colour
    c = mix(c, l < 0.5 ? 2.0 * l * uColorizeColor : 1.0 - 2.0 * (1.0 - l) * (1.0 - uColorizeColor), uColorize);
    int swap = int(uChannelSwap + 0.5);
    if (swap == 1) c = c.rbg;
    else if (swap == 2) c = c.grb;
    else if (swap == 3) c = c.gbr;
    else if (swap == 4) c = c.brg;
    else if (swap == 5) c = c.bgr;
    c = mix(c, 1.0 - c, uInvert);
    vec2 centred = texCoord - 0.5;
    if (uDreamcore > 0.0) { // low contrast, greyed blacks, fluorescent yellow-green cast, faint vignette
        vec3 dream = mix(vec3(0.5), c, 0.75) * vec3(1.04, 1.08, 0.86) + vec3(0.06, 0.07, 0.03);
        c = mix(c, dream * (1.0 - 0.6 * dot(centred, centred)), uDreamcore);
    }

    // ---- overlay layers ----
    c = overlay(c, Overlay0, uOvCfg0, uOvUV0, uOvScale0, uOvTint0);
    c = overlay(c, Overlay1, uOvCfg1, uOvUV1, uOvScale1, uOvTint1);
    c = overlay(c, Overlay2, uOvCfg2, uOvUV2, uOvScale2, uOvTint2);
    c = overlay(c, Overlay3, uOvCfg3, uOvUV3, uOvScale3, uOvTint3);

    // ---- film and screen ----
    vec2 pix = texCoord * OutSize;
    if (uOldFilm > 0.0) { // faded sepia, flicker, a vertical scratch, dust, dark edges
        float frame = floor(uTime * 18.0);
        vec3 film = mix(vec3(0.5), sepia(c), 0.85) * (1.0 + (hash(vec2(frame, 1.0)) - 0.5) * 0.2);
        float scratch = 1.0 - smoothstep(0.0, 1.5 / OutSize.x, abs(texCoord.x - hash(vec2(frame, 2.0))));
        film = mix(film, vec3(0.85), scratch * step(0.4, hash(vec2(frame, 3.0))) * 0.7);
        film *= 1.0 - 0.8 * step(0.9992, hash(floor(pix / 3.0) + frame));
        c = mix(c, film * (1.0 - 1.2 * dot(centred, centred)), uOldFilm);
    }
    // scanlines: a dark line uScanlineWidth px thick every width + gap px
    c *= 1.0 - uScanlines * float(mod(pix.y, uScanlineWidth + uScanlineGap) < uScanlineWidth);
    // grain: one value per uGrainSize px cell, new every 1/24 s, shown on uGrainCoverage of the cells
    vec2 cell = floor(pix / max(uGrainSize, 0.5));
    float seed = floor(uTime * 24.0);
    float shown = float(hash(cell * 1.37 + seed * vec2(1.9, 5.3) + 17.0) < uGrainCoverage);
    c += (hash(cell + seed * vec2(7.13, 3.71)) - 0.5) * uGrainStrength * shown;
    // vignette: a higher smoothness starts the falloff further out and spreads it wider
    float start = 0.5 * uVignetteSmooth;
    c *= 1.0 - uVignetteStrength * smoothstep(start, start + mix(0.4, 1.0, uVignetteSmooth), length(centred) * 1.41421);

    fragColor = vec4(clamp(c, 0.0, 1.0), 1.0);
}
