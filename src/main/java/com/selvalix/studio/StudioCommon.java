package com.selvalix.studio;

import com.selvalix.api.SelvaLixAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自制效果器（Studio 插件）的运行时入口。
 *
 * 用户工作区：config 目录下的 selvalix-studio/ 文件夹。
 */
public final class StudioCommon {

    public static final String MOD_ID = "selvalix_studio";
    public static final Logger LOGGER = LoggerFactory.getLogger("SelvaLixStudio");

    /**
     * Pretty printing keeps values.json and saved definitions readable; the same instance also
     * serializes the generated program descriptions.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Limits effect ids, uniform ids and sampler names to letters, digits and underscores with no
     * leading digit, e.g. uMix passes but 2x or my-id fail, before they are spliced into GLSL
     * source, resource paths and value keys.
     */
    private static final Pattern IDENT = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /**
     * One provider instance is registered once in init; rescan clears and refills it, so the host
     * keeps the same object.
     */
    private static final VirtualShaderResources RESOURCES = new VirtualShaderResources();
    /**
     * Holds the effects registered by the latest rescan, in file-name order; rescan unregisters
     * each before rebuilding, and saveValues writes from it.
     */
    private static final List<GeneratedEffect> EFFECTS = new ArrayList<>();

    private static Path baseDir;
    /**
     * Bumped on every rescan and embedded in resource names, so a rebuilt program never reuses the
     * previous generation's location.
     */
    private static int version = 0;

    private StudioCommon() {
    }

    public static Path effectsDir() {
        return baseDir.resolve("effects");
    }

    /** 节点图（节点版自制效果）目录。 */
    public static Path nodesDir() {
        return baseDir.resolve("nodes");
    }

    /** 纹理根目录：开启"合并普通纹理目录"时共用取色器的 textures/，否则用 Studio 自己的 textures/。 */
    public static Path texturesDir() {
        try {
            // Any Throwable from reading the shared config falls through to Studio's own textures
            // folder.
            if (com.selvalix.config.ConfigManager.get().textureFoldersMerged) {
                return com.selvalix.config.ConfigManager.texturesDir();
            }
        } catch (Throwable ignored) {
        }
        return baseDir.resolve("textures");
    }

    /** 引导：准备工作区、写示例、扫描并注册效果。 */
    public static void init(Path configDir) {
        // Assigned first because every path helper resolves against it.
        baseDir = configDir.resolve("selvalix-studio");
        try {
            Files.createDirectories(effectsDir());
            // Creates Studio's own textures folder even when texturesDir() points at the shared
            // one.
            Files.createDirectories(baseDir.resolve("textures"));
            Files.createDirectories(nodesDir());
            writeExamplesIfEmpty();
        } catch (Exception e) {
            LOGGER.warn("Failed to prepare config directory", e);
        }
        // Runs even when directory setup failed above, since that failure is only logged.
        com.selvalix.studio.graph.CustomNodeManager.init(nodesDir());
        SelvaLixAPI.registerResources(RESOURCES);
        rescan();
        // 宿主重载时重新扫描
        SelvaLixAPI.registerReloader(StudioCommon::rescan);
        LOGGER.info("SelvaLix Studio runtime initialized, {} custom effect(s)", EFFECTS.size());
    }

    /** 列出 effects/ 下所有独立效果的文件名（不含扩展名），按字母序。 */
    public static List<String> listEffectIds() {
        List<String> result = new ArrayList<>();
        // A missing or unreadable effects folder yields an empty list, not an error; the regex
        // strips only a trailing .json, so foo.json.json lists as foo.json.
        try (var stream = Files.list(effectsDir())) {
            stream.filter(p -> p.getFileName().toString().endsWith(".json"))
                    .map(p -> p.getFileName().toString().replaceFirst("\\.json$", ""))
                    .sorted()
                    .forEach(result::add);
        } catch (Exception ignored) {
        }
        return result;
    }

    /** 读出独立效果的定义（直读磁盘，不依赖是否已注册）。 */
    public static EffectDefinition loadDefinitionForEdit(String id) {
        // Reads straight from disk, so it also returns files that rescan skipped as invalid; gives
        // null when the file is missing or fails to parse.
        Path file = effectsDir().resolve(id + ".json");
        if (!Files.exists(file)) return null;
        try (Reader reader = Files.newBufferedReader(file)) {
            return GSON.fromJson(reader, EffectDefinition.class);
        } catch (Exception e) {
            LOGGER.warn("Failed to read effect {}", id, e);
            return null;
        }
    }

    /** 保存一个独立效果定义为 effects/<id>.json，然后重新扫描。 */
    public static synchronized void saveDefinition(EffectDefinition def) throws Exception {
        Files.createDirectories(effectsDir());
        // Overwrites any existing file with the same id, and the following rescan rebuilds every
        // effect, not just this one.
        try (Writer writer = Files.newBufferedWriter(effectsDir().resolve(def.id + ".json"))) {
            GSON.toJson(def, writer);
        }
        rescan();
    }

    /** 扫描 effects/，(重新)注册全部自制效果。可重复调用以热更新。 */
    public static synchronized void rescan() {
        // Old effects are unregistered from the host before the list is cleared; otherwise they
        // would stay registered with no reference left to remove them.
        for (GeneratedEffect effect : EFFECTS) {
            SelvaLixAPI.unregisterEffect(effect);
        }
        EFFECTS.clear();
        RESOURCES.clear();
        // Incremented before generation, so this scan's names, e.g. custom/duotone_v4 after v3,
        // differ from the ones just cleared.
        version++;

        // 先读出所有保存的值（含启用状态），重扫会重建效果实例。
        Map<String, float[]> savedValues = loadValues();

        try (var stream = Files.list(effectsDir())) {
            // Sorting fixes registration order across runs; each file has its own try, so one bad
            // definition is logged and skipped without stopping the rest.
            for (Path file : stream.filter(p -> p.getFileName().toString().endsWith(".json")).sorted().toList()) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    EffectDefinition def = GSON.fromJson(reader, EffectDefinition.class);
                    // The id is checked before validate because it becomes part of resource paths
                    // and value keys.
                    if (def == null || def.id == null || !IDENT.matcher(def.id).matches()) {
                        LOGGER.warn("Skipping {}: missing/invalid id", file.getFileName());
                        continue;
                    }
                    String error = validate(def);
                    if (error != null) {
                        LOGGER.warn("Skipping {}: {}", file.getFileName(), error);
                        continue;
                    }
                    generateProgram(def, version);
                    // Each effect gets saveValues as its callback, which writes values.json for
                    // every effect currently in EFFECTS.
                    GeneratedEffect effect = new GeneratedEffect(def, version, texturesDir(), StudioCommon::saveValues);
                    // 恢复启用状态（键 id\0enabled）与各参数值（键 id\0<uniformId>）
                    float[] marker = savedValues.get(def.id + "\0enabled");
                    if (marker != null) {
                        // The flag is stored as a number; anything above 0.5, such as the 1
                        // written for enabled, turns it on.
                        effect.setEnabled(marker[0] > 0.5f);
                    }
                    Map<String, float[]> effectValues = new java.util.LinkedHashMap<>();
                    for (Map.Entry<String, float[]> e : savedValues.entrySet()) {
                        // The NUL separator cannot occur in an id matching IDENT, so effect a
                        // never picks up keys of effect a_b. For duotone, key duotone\0uMix is
                        // passed on as uMix after cutting 8 characters; the enabled marker passes
                        // through as enabled.
                        if (e.getKey().startsWith(def.id + "\0")) {
                            effectValues.put(e.getKey().substring(def.id.length() + 1), e.getValue());
                        }
                    }
                    effect.applyValues(effectValues);
                    EFFECTS.add(effect);
                    SelvaLixAPI.registerEffect(effect);
                } catch (Exception e) {
                    LOGGER.warn("Failed to load effect file {}", file.getFileName(), e);
                }
            }
            // setEnabled above saved from the half-rebuilt list; save again now that it is whole.
            saveValues();
        } catch (Exception e) {
            // A failure listing the folder also skips the re-save, leaving values.json as it was.
            LOGGER.warn("Failed to scan effects directory", e);
        }
        LOGGER.info("Loaded {} custom effect(s) (v{})", EFFECTS.size(), version);
    }

    /**
     * Returns the first problem found as a message, or null when the definition may be compiled.
     */
    private static String validate(EffectDefinition def) {
        if (def.code == null || def.code.isBlank()) {
            return "code is empty";
        }
        for (EffectDefinition.UniformDef u : def.uniforms) {
            if (!IDENT.matcher(u.id).matches()) return "invalid uniform id: " + u.id;
        }
        for (EffectDefinition.TextureDef t : def.textures) {
            if (!IDENT.matcher(t.sampler).matches()) return "invalid sampler name: " + t.sampler;
        }
        return null;
    }

    // ================= 程序生成 =================

    /**
     * 为一个效果生成 3 份程序资源。版本号进资源名（custom/<id>_v<n>）。
     */
    private static void generateProgram(EffectDefinition def, int ver) {
        // All three resources share the base name; e.g. id duotone at version 2 yields
        // shaders/program/custom/duotone_v2 with .json, .vsh and .fsh in the mod's namespace.
        String base = "custom/" + def.id + "_v" + ver;
        RESOURCES.put(programLoc(base, "json"), buildProgramJson(def, base));
        // The vertex shader is constant; only the fragment shader and the description vary per
        // effect.
        RESOURCES.put(programLoc(base, "vsh"), VERTEX_SHADER);
        RESOURCES.put(programLoc(base, "fsh"), buildFragmentShader(def));
    }

    private static net.minecraft.resources.ResourceLocation programLoc(String base, String ext) {
        return new net.minecraft.resources.ResourceLocation(
                MOD_ID, "shaders/program/" + base + "." + ext);
    }

    /** 生成 GLSL 片段着色器源码 */
    private static String buildFragmentShader(EffectDefinition def) {
        StringBuilder sb = new StringBuilder();
        sb.append("#version 150\n\n");
        sb.append("uniform sampler2D DiffuseSampler;\n");
        for (EffectDefinition.TextureDef t : def.textures) {
            sb.append("uniform sampler2D ").append(t.sampler).append(";\n");
        }
        // These built-ins are declared for every effect, matching the entries buildProgramJson
        // lists.
        sb.append("\nuniform vec2 InSize;\nuniform vec2 OutSize;\nuniform float uTime;\n")
          .append("uniform float uFlIntensity;\n\n");
        for (EffectDefinition.UniformDef u : def.uniforms) {
            // Any type other than color, compared ignoring case, becomes a float uniform.
            if ("color".equalsIgnoreCase(u.type)) {
                sb.append("uniform vec3 ").append(u.id).append(";\n");
            } else {
                sb.append("uniform float ").append(u.id).append(";\n");
            }
        }
        sb.append("\nin vec2 texCoord;\nout vec4 fragColor;\n\n");
        // Helpers go at file scope before main, so they can define functions that the code calls.
        if (def.helpers != null && !def.helpers.isBlank()) {
            sb.append(def.helpers).append("\n\n");
        }
        sb.append("void main() {\n");
        sb.append("    vec2 uv = texCoord;\n");
        sb.append("    vec3 color = texture(DiffuseSampler, uv).rgb;\n");
        // flOrig keeps the unmodified pixel for the intensity blend at the end.
        sb.append("    vec3 flOrig = color;\n\n");
        // User code is pasted line by line into main, indented, so it can read and assign color,
        // uv and the declared uniforms directly.
        for (String line : def.code.split("\n")) {
            sb.append("    ").append(line).append('\n');
        }
        // e.g. uFlIntensity 0.25 keeps 75% of the original and 25% of the edited color; values
        // outside 0..1 are clamped first.
        sb.append("\n    color = mix(flOrig, color, clamp(uFlIntensity, 0.0, 1.0));\n");
        // Each channel is clamped to 0..1 and alpha is forced to 1.
        sb.append("    fragColor = vec4(clamp(color, 0.0, 1.0), 1.0);\n}\n");
        return sb.toString();
    }

    /** 透传顶点着色器（texCoord = 像素坐标 / OutSize） */
    private static final String VERTEX_SHADER =
            "#version 150\n\n"
            + "in vec4 Position;\n\n"
            + "uniform mat4 ProjMat;\n"
            + "uniform vec2 InSize;\n"
            + "uniform vec2 OutSize;\n\n"
            + "out vec2 texCoord;\n\n"
            + "void main() {\n"
            + "    vec4 outPos = ProjMat * vec4(Position.xy, 0.0, 1.0);\n"
            + "    gl_Position = vec4(outPos.xy, 0.2, 1.0);\n\n"
            + "    texCoord = Position.xy / OutSize;\n"
            + "}\n";

    /** 生成程序描述文件 */
    private static String buildProgramJson(EffectDefinition def, String base) {
        JsonObject root = new JsonObject();
        JsonObject blend = new JsonObject();
        // Blend one/zero writes the shader output over the target without mixing in what was
        // there.
        blend.addProperty("func", "add");
        blend.addProperty("srcrgb", "one");
        blend.addProperty("dstrgb", "zero");
        root.add("blend", blend);
        root.addProperty("vertex", "flstudio_" + base);
        root.addProperty("fragment", "flstudio_" + base);

        JsonArray attributes = new JsonArray();
        attributes.add("Position");
        root.add("attributes", attributes);

        JsonArray samplers = new JsonArray();
        // Sampler order mirrors the fragment shader's declarations: DiffuseSampler first, then
        // each texture in definition order.
        samplers.add(sampler("DiffuseSampler"));
        for (EffectDefinition.TextureDef t : def.textures) {
            samplers.add(sampler(t.sampler));
        }
        root.add("samplers", samplers);

        JsonArray uniforms = new JsonArray();
        // Identity matrix as the default projection value.
        uniforms.add(uniform("ProjMat", "matrix4x4",
                new float[]{1f, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 1f}));
        uniforms.add(uniform("InSize", "float", new float[]{1, 1}));
        uniforms.add(uniform("OutSize", "float", new float[]{1, 1}));
        uniforms.add(uniform("uTime", "float", new float[]{0}));
        uniforms.add(uniform("uFlIntensity", "float", new float[]{1}));
        for (EffectDefinition.UniformDef u : def.uniforms) {
            if ("color".equalsIgnoreCase(u.type)) {
                // A color becomes three floats with count 3, matching its vec3 declaration; e.g.
                // #1A1033 gives about 0.102, 0.063, 0.2.
                float[] rgb = parseColorStatic(u.color);
                uniforms.add(uniform(u.id, "float", rgb));
            } else {
                uniforms.add(uniform(u.id, "float", new float[]{u.def}));
            }
        }
        root.add("uniforms", uniforms);
        return GSON.toJson(root);
    }

    private static JsonObject sampler(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        return o;
    }

    private static JsonObject uniform(String name, String type, float[] values) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("type", type);
        // count follows the array length, so one helper serves scalars, vec2 sizes, colors and the
        // 16-value matrix.
        o.addProperty("count", values.length);
        JsonArray arr = new JsonArray();
        for (float v : values) arr.add(v);
        o.add("values", arr);
        return o;
    }

    private static float[] parseColorStatic(String hex) {
        try {
            // The leading # is optional; a null, non-hex or int-overflowing string throws inside
            // the try and falls back to white.
            String s = hex.startsWith("#") ? hex.substring(1) : hex;
            int rgb = Integer.parseInt(s, 16);
            // Only the low 24 bits are read: red from bits 16 to 23, green from 8 to 15, blue from
            // 0 to 7.
            return new float[]{((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f};
        } catch (Exception e) {
            return new float[]{1f, 1f, 1f};
        }
    }

    // ================= 参数值持久化 =================

    private static Path valuesFile() {
        return baseDir.resolve("values.json");
    }

    /** 把所有效果的参数值（含启用状态）写入 values.json；作为保存回调交给各效果实例。 */
    private static synchronized void saveValues() {
        try {
            JsonObject root = new JsonObject();
            for (GeneratedEffect effect : EFFECTS) {
                // Enabled is written as a plain number and values as arrays; loadValues wraps
                // plain numbers into one-element arrays.
                root.addProperty(effect.id() + "\0enabled", effect.isEnabled() ? 1f : 0f);
                for (Map.Entry<String, float[]> e : effect.values().entrySet()) {
                    JsonArray arr = new JsonArray();
                    for (float v : e.getValue()) arr.add(v);
                    root.add(effect.id() + "\0" + e.getKey(), arr);
                }
            }
            try (Writer writer = Files.newBufferedWriter(valuesFile())) {
                GSON.toJson(root, writer);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to save values", e);
        }
    }

    /**
     * Returns an empty map when the file is missing, empty or unreadable; a failure partway keeps
     * the keys parsed before it.
     */
    private static Map<String, float[]> loadValues() {
        Map<String, float[]> result = new java.util.LinkedHashMap<>();
        if (!Files.exists(valuesFile())) return result;
        try (Reader reader = Files.newBufferedReader(valuesFile())) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null) return result;
            for (String key : root.keySet()) {
                if (root.get(key).isJsonArray()) {
                    JsonArray arr = root.getAsJsonArray(key);
                    float[] v = new float[arr.size()];
                    for (int i = 0; i < v.length; i++) v[i] = arr.get(i).getAsFloat();
                    result.put(key, v);
                } else {
                    result.put(key, new float[]{root.get(key).getAsFloat()});
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to load values", e);
        }
        return result;
    }

    // ================= 示例 =================

    private static void writeExamplesIfEmpty() {
        try {
            // Any entry at all, not only .json files, counts as non-empty and suppresses the
            // examples.
            try (var s = Files.list(effectsDir())) {
                if (!s.findAny().isEmpty()) return;
            }
            writeExample("duotone.json", """
                    {
                      "id": "duotone",
                      "name": "双色调",
                      "enabled": false,
                      "uniforms": [
                        { "id": "uDark",  "label": "暗部颜色", "type": "color", "color": "#1A1033" },
                        { "id": "uLight", "label": "亮部颜色", "type": "color", "color": "#FFD9A0" },
                        { "id": "uMix",   "label": "混合程度", "type": "float", "min": 0.0, "max": 1.0, "def": 1.0 }
                      ],
                      "code": "float l = dot(color, vec3(0.2126, 0.7152, 0.0722));\\ncolor = mix(color, mix(uDark, uLight, l), uMix);"
                    }
                    """);
            writeExample("rainbow_wave.json", """
                    {
                      "id": "rainbow_wave",
                      "name": "彩虹波浪",
                      "enabled": false,
                      "uniforms": [
                        { "id": "uStrength", "label": "强度", "type": "float", "min": 0.0, "max": 1.0, "def": 0.3 },
                        { "id": "uSpeed",    "label": "速度", "type": "float", "min": 0.0, "max": 5.0, "def": 1.0 }
                      ],
                      "helpers": "vec3 rainbow(float t) {\\n    return 0.5 + 0.5 * cos(6.28318 * (t + vec3(0.0, 0.33, 0.67)));\\n}",
                      "code": "vec3 rb = rainbow(uv.x * 0.5 + uTime * uSpeed * 0.1 + uv.y * 0.2);\\ncolor = mix(color, rb, uStrength);"
                    }
                    """);
            // Reached only when effects/ was empty, and still skipped if the readme already
            // exists.
            Path readme = baseDir.resolve("使用说明.txt");
            if (!Files.exists(readme)) {
                Files.writeString(readme, """
                        SelvaLix Studio 效果自制器
                        ============================

                        1. 在 effects/ 里新建 <英文id>.json，参考自带的两个示例。
                        2. code 字段是一段 GLSL 代码，直接操作 vec3 color（当前像素颜色）。
                           可用变量：uv / texCoord（纹理坐标）、uTime（秒）、InSize / OutSize（分辨率）。
                        3. uniforms 声明的参数会自动出现在游戏内「SelvaLix 设置 → 自制效果」里，
                           支持 float（滑条）和 color（#RRGGBB，自动拆成 RGB 三个滑条）。
                        4. textures 可以引用 textures/ 目录里的 PNG：声明后在 code 里用
                           texture(uNoise, uv).rgb 采样（自动无缝循环）。
                        5. 改完文件后，到游戏内「自制效果」页点「重载自制效果」即可热更新，
                           不用重启游戏。写错了也不会崩溃：效果会被跳过，错误见日志。
                        """);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to write example effects", e);
        }
    }

    private static void writeExample(String name, String content) throws Exception {
        // Overwrites any file of that name; only the empty-folder check above guards it.
        Files.writeString(effectsDir().resolve(name), content);
    }
}
