package com.selvalix.studio.graph;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个自定义节点的定义：
 *
 * <ul>
 * <li><b>表达式节点</b>：{@link #expression} 是一条数学表达式，{@link #inputs} 是输入槽。</li>
 * <li><b>可视节点</b>：{@link #expression} 为空，改读 {@link #graph} —— 一个内嵌的 EffectGraph 文档。</li>
 * </ul>
 *
 * <p>这一层纯数据；文件 IO 在 {@link CustomNodeManager}。
 *
 * <p>JSON 形状（一文件一定义）：
 * <pre>{@code
 * { "id":"custom_1", "name":"可视峰化", "outputType":"颜色", "expression":null,
 *   "inputs":[{"label":"值","type":"值","def":"0.0"}],
 *   "graph":{ ...内嵌 EffectGraph 文档... } }
 * }</pre>
 * 未知字段被忽略；缺失字段走默认值。
 */
public final class CustomNodeDef {

    /** 稳定标识 = 文件名（如 "custom_1"）。 */
    public String id = "";
    /** 人可读标签；为空时用 {@link #id}。 */
    public String name = "";
    /** 表达式节点的数学表达式；可视节点为 {@code null} / 空。 */
    public String expression;
    /** 输入槽，按位置顺序。 */
    public final List<EffectGraph.Socket> inputs = new ArrayList<>();
    /** 唯一输出的端口类型（颜色 / 值 / 坐标）。 */
    public EffectGraph.Port outputType = EffectGraph.Port.COLOR;
    /**
     * 可视节点的内嵌 EffectGraph 文档（{@code expression} 为空时）。
     * 表达式节点为 {@code null}（用 {@link #expression}）。
     */
    public JsonObject graph;

    /** 内嵌图解析出的 {@link EffectGraph} 缓存 —— 无内嵌图或无效文档为 {@code null}。 */
    private EffectGraph parsed;

    /** {@link #graph} 解析成 {@link EffectGraph}，失败 / 无内嵌图返回 {@code null}。 */
    public EffectGraph parsedGraph() {
        // A failed parse leaves the cache null, so every call retries it; once parsed, later
        // changes to graph are not picked up.
        if (parsed == null && graph != null) {
            try { parsed = EffectGraph.parse(graph); } catch (Exception ignored) { parsed = null; }
        }
        return parsed;
    }

    /**
     * Any null or blank expression counts as visual, so an expression node whose text is cleared
     * becomes a visual node.
     */
    public boolean isVisual() { return expression == null || expression.isBlank(); }

    /** UI 显示标签 —— 名称，省略时回退为 id。 */
    public String displayName() { return name == null || name.isBlank() ? id : name; }

    // ---- JSON 持久化 ----

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        // A blank expression is left out, so fromJson reads it back as null and the node stays
        // visual.
        if (expression != null && !expression.isBlank()) o.addProperty("expression", expression);
        o.addProperty("outputType", typeName(outputType));
        JsonArray ins = new JsonArray();
        for (EffectGraph.Socket s : inputs) {
            JsonObject so = new JsonObject();
            so.addProperty("label", s.label());
            so.addProperty("type", typeName(s.type()));
            if (s.def() != null) so.addProperty("def", s.def());
            ins.add(so);
        }
        o.add("inputs", ins);
        if (graph != null) o.add("graph", graph);
        return o;
    }

    public static CustomNodeDef fromJson(JsonObject o) {
        CustomNodeDef def = new CustomNodeDef();
        def.id = o.has("id") ? o.get("id").getAsString() : "";
        def.name = o.has("name") ? o.get("name").getAsString() : "";
        def.expression = o.has("expression") && !o.get("expression").isJsonNull() ? o.get("expression").getAsString() : null;
        // A missing outputType falls back to "颜色", i.e. COLOR, matching the field default.
        def.outputType = portOf(o.has("outputType") ? o.get("outputType").getAsString() : "颜色");
        if (o.has("inputs")) {
            for (JsonElement el : o.getAsJsonArray("inputs")) {
                JsonObject so = el.getAsJsonObject();
                String label = so.has("label") ? so.get("label").getAsString() : "输入";
                EffectGraph.Port type = portOf(so.has("type") ? so.get("type").getAsString() : "值");
                // A missing default takes the type's literal from defaultOf, e.g. "0.0" for a
                // FLOAT slot.
                String d = so.has("def") ? so.get("def").getAsString() : defaultOf(type);
                def.inputs.add(new EffectGraph.Socket(label, type, d));
            }
        }
        def.graph = o.has("graph") ? o.getAsJsonObject("graph") : null;
        return def;
    }

    // ---- 端口类型 <-> 名称 ----

    public static String typeName(EffectGraph.Port p) {
        // Every port other than COLOR and VEC2 is written as "值", which portOf reads back as
        // FLOAT.
        return switch (p) { case COLOR -> "颜色"; case VEC2 -> "坐标"; default -> "值"; };
    }

    /**
     * Accepts the Chinese names written by typeName plus English aliases; any other string,
     * including a typo, becomes FLOAT.
     */
    public static EffectGraph.Port portOf(String s) {
        return switch (s) { case "颜色", "Color", "color", "COLOR" -> EffectGraph.Port.COLOR;
            case "坐标", "UV", "uv", "VEC2" -> EffectGraph.Port.VEC2;
            default -> EffectGraph.Port.FLOAT; };
    }

    /** 各类型的默认字面量。 */
    public static String defaultOf(EffectGraph.Port p) {
        return switch (p) { case COLOR -> "color"; case VEC2 -> "uv"; default -> "0.0"; };
    }
}
