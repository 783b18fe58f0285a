/*
 * Holds an editable graph of typed nodes and links, and turns it into a single GLSL assignment to
 * color plus the uniform and texture declarations of an effect definition. Editing goes through
 * addNode, connect and removeNode. connect checks that the slots exist, that port types match and
 * that no cycle forms, and it keeps at most one link per input slot. generateCode starts at the
 * first output node and walks links backwards through expr and inputExpr, inlining each upstream
 * node's expression text, so a node used twice appears twice in the result. Custom nodes either
 * substitute their inputs into an inline expression or expand a nested macro graph, whose input
 * nodes read bindings from a static stack shared by every graph. serialize and parse round-trip
 * nodes, links and the next id through JSON.
 */
package com.selvalix.studio.graph;

import com.selvalix.studio.EffectDefinition;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 效果节点图：节点 + 连线，以及整图到 GLSL片段的编译。
 * 编译规则：从输出节点反向递归求值，每个节点 → 一个 GLSL 表达式。
 */
public final class EffectGraph {

    /**
     * Luminance weights that the LUMA, SATURATE and GRAYSCALE expressions dot with a color. Inside
     * expr, the bare name LUMA in a string concatenation resolves to this field, while case LUMA
     * names the enum constant.
     */
    private static final String LUMA = "vec3(0.2126, 0.7152, 0.0722)";

    // ===== 端口与节点定义 =====

    public enum Port {
        /**
         * Socket types. connect only joins an output and an input of the same Port, so links made
         * through connect never ask GLSL for an implicit conversion.
         */
        FLOAT, COLOR, VEC2
    }

    /** 输入槽：label + 类型 + 无连线时使用的默认 GLSL 字面量。 */
    public record Socket(String label, Port type, String def) {}

    /**
     * Each constant gives a title, a category label, a packed color int, input sockets, output
     * sockets and the data keys it reads. An input socket's def is the GLSL text used when nothing
     * is linked into it; for example, TEX_SAMPLE samples at uv unless a UV link exists. Output
     * sockets carry null.
     */
    public enum NodeType {
        SRC_COLOR("画面颜色", "输入", 0xFF4C8DFF, sockets(), sockets(new Socket("颜色", Port.COLOR, null)), fields()),
        SRC_UV("纹理坐标", "输入", 0xFF4C8DFF, sockets(), sockets(new Socket("UV", Port.VEC2, null)), fields()),
        SRC_TIME("时间", "输入", 0xFF4C8DFF, sockets(), sockets(new Socket("秒", Port.FLOAT, null)), fields()),
        CONST_FLOAT("常量数值", "常量", 0xFF9AA0B0, sockets(), sockets(new Socket("值", Port.FLOAT, null)), fields("value")),
        CONST_COLOR("常量颜色", "常量", 0xFF9AA0B0, sockets(), sockets(new Socket("颜色", Port.COLOR, null)), fields("color")),
        PARAM_FLOAT("参数·数值", "参数", 0xFF4CAF6E, sockets(), sockets(new Socket("值", Port.FLOAT, null)), fields("label")),
        PARAM_COLOR("参数·颜色", "参数", 0xFF4CAF6E, sockets(), sockets(new Socket("颜色", Port.COLOR, null)), fields("label", "color")),
        TEX_SAMPLE("贴图采样", "输入", 0xFF4C8DFF, sockets(new Socket("UV", Port.VEC2, "uv")), sockets(new Socket("颜色", Port.COLOR, null)), fields("file")),
        NOISE("随机噪点", "输入", 0xFF4C8DFF, sockets(new Socket("UV", Port.VEC2, "uv"), new Socket("密度", Port.FLOAT, "24.0")), sockets(new Socket("值", Port.FLOAT, null)), fields()),
        SPLIT_RGB("拆分 RGB", "转换", 0xFF3FBFBF, sockets(new Socket("颜色", Port.COLOR, "color")), sockets(new Socket("R", Port.FLOAT, null), new Socket("G", Port.FLOAT, null), new Socket("B", Port.FLOAT, null)), fields()),
        MERGE_RGB("合并 RGB", "转换", 0xFF3FBFBF, sockets(new Socket("R", Port.FLOAT, "0.0"), new Socket("G", Port.FLOAT, "0.0"), new Socket("B", Port.FLOAT, "0.0")), sockets(new Socket("颜色", Port.COLOR, null)), fields()),
        GRAY("灰度", "转换", 0xFF3FBFBF, sockets(new Socket("值", Port.FLOAT, "0.0")), sockets(new Socket("颜色", Port.COLOR, null)), fields()),
        LUMA("亮度", "转换", 0xFF3FBFBF, sockets(new Socket("颜色", Port.COLOR, "color")), sockets(new Socket("值", Port.FLOAT, null)), fields()),
        SPLIT_XY("拆分坐标", "转换", 0xFF3FBFBF, sockets(new Socket("UV", Port.VEC2, "uv")), sockets(new Socket("X", Port.FLOAT, null), new Socket("Y", Port.FLOAT, null)), fields()),
        MERGE_XY("合并坐标", "转换", 0xFF3FBFBF, sockets(new Socket("X", Port.FLOAT, "0.0"), new Socket("Y", Port.FLOAT, "0.0")), sockets(new Socket("UV", Port.VEC2, null)), fields()),
        MAP_RANGE("映射范围", "转换", 0xFF3FBFBF, sockets(new Socket("值", Port.FLOAT, "0.0"), new Socket("入低", Port.FLOAT, "0.0"), new Socket("入高", Port.FLOAT, "1.0"), new Socket("出低", Port.FLOAT, "0.0"), new Socket("出高", Port.FLOAT, "1.0")), sockets(new Socket("值", Port.FLOAT, null)), fields()),
        HSV_COLOR("HSV 颜色", "转换", 0xFF3FBFBF, sockets(new Socket("色相", Port.FLOAT, "0.0"), new Socket("饱和度", Port.FLOAT, "1.0"), new Socket("明度", Port.FLOAT, "1.0")), sockets(new Socket("颜色", Port.COLOR, null)), fields()),
        MATH("数值运算", "运算", 0xFFE0964C, sockets(new Socket("A", Port.FLOAT, "0.0"), new Socket("B", Port.FLOAT, "1.0")), sockets(new Socket("值", Port.FLOAT, null)), fields("op")),
        MIX("颜色混合", "运算", 0xFFE0964C, sockets(new Socket("甲", Port.COLOR, "color"), new Socket("乙", Port.COLOR, "vec3(0.0)"), new Socket("比例", Port.FLOAT, "0.5")), sockets(new Socket("颜色", Port.COLOR, null)), fields()),
        COLOR_MATH("颜色运算", "运算", 0xFFE0964C, sockets(new Socket("甲", Port.COLOR, "color"), new Socket("乙", Port.COLOR, "vec3(1.0)")), sockets(new Socket("颜色", Port.COLOR, null)), fields("op")),
        INVERT("反相", "运算", 0xFFE0964C, sockets(new Socket("颜色", Port.COLOR, "color")), sockets(new Socket("颜色", Port.COLOR, null)), fields()),
        HUE_ROTATE("色相旋转", "运算", 0xFFE0964C, sockets(new Socket("颜色", Port.COLOR, "color"), new Socket("角度", Port.FLOAT, "90.0")), sockets(new Socket("颜色", Port.COLOR, null)), fields()),
        CONTRAST("对比度", "运算", 0xFFE0964C, sockets(new Socket("颜色", Port.COLOR, "color"), new Socket("强度", Port.FLOAT, "1.2")), sockets(new Socket("颜色", Port.COLOR, null)), fields()),
        SATURATE("饱和度", "运算", 0xFFE0964C, sockets(new Socket("颜色", Port.COLOR, "color"), new Socket("强度", Port.FLOAT, "1.5")), sockets(new Socket("颜色", Port.COLOR, null)), fields()),
        GAMMA("伽马", "运算", 0xFFE0964C, sockets(new Socket("颜色", Port.COLOR, "color"), new Socket("伽马", Port.FLOAT, "1.0")), sockets(new Socket("颜色", Port.COLOR, null)), fields()),
        POSTERIZE_N("色调分离", "运算", 0xFFE0964C, sockets(new Socket("颜色", Port.COLOR, "color"), new Socket("层数", Port.FLOAT, "4.0")), sockets(new Socket("颜色", Port.COLOR, null)), fields()),
        GRAYSCALE("黑白", "运算", 0xFFE0964C, sockets(new Socket("颜色", Port.COLOR, "color"), new Socket("强度", Port.FLOAT, "1.0")), sockets(new Socket("颜色", Port.COLOR, null)), fields()),
        THRESHOLD("阈值", "运算", 0xFFE0964C, sockets(new Socket("值", Port.FLOAT, "0.5"), new Socket("阈值", Port.FLOAT, "0.5")), sockets(new Socket("值", Port.FLOAT, null)), fields()),
        TEMPERATURE("色温", "运算", 0xFFE0964C, sockets(new Socket("颜色", Port.COLOR, "color"), new Socket("强度", Port.FLOAT, "0.3")), sockets(new Socket("颜色", Port.COLOR, null)), fields()),
        SOLARIZE("索拉化", "运算", 0xFFE0964C, sockets(new Socket("颜色", Port.COLOR, "color"), new Socket("阈值", Port.FLOAT, "0.5")), sockets(new Socket("颜色", Port.COLOR, null)), fields()),
        CHROMA("色差采样", "输入", 0xFF4C8DFF, sockets(new Socket("UV", Port.VEC2, "uv"), new Socket("强度", Port.FLOAT, "0.004")), sockets(new Socket("颜色", Port.COLOR, null)), fields()),
        KALEIDO("万花筒", "输入", 0xFF4C8DFF, sockets(new Socket("UV", Port.VEC2, "uv"), new Socket("段数", Port.FLOAT, "6.0")), sockets(new Socket("UV", Port.VEC2, null)), fields()),
        ROTATE_UV("旋转坐标", "输入", 0xFF4C8DFF, sockets(new Socket("UV", Port.VEC2, "uv"), new Socket("角度", Port.FLOAT, "45.0")), sockets(new Socket("UV", Port.VEC2, null)), fields()),
        WAVE_UV("波浪坐标", "输入", 0xFF4C8DFF, sockets(new Socket("UV", Port.VEC2, "uv"), new Socket("强度", Port.FLOAT, "0.02"), new Socket("速度", Port.FLOAT, "1.0")), sockets(new Socket("UV", Port.VEC2, null)), fields()),
        // 宏：下列为高层节点，生成 GLSL 时递归展开为子图表达式
        MACRO_IN("宏输入", "宏", 0xFFB05AC9, sockets(), sockets(new Socket("值", Port.FLOAT, null)), fields("slot", "ptype")),
        /**
         * MACRO_OUT's declared input is replaced by inputsOf, which builds its one socket from the
         * ptype data key. removeNode refuses to delete it, as it does OUTPUT.
         */
        MACRO_OUT("宏输出", "宏", 0xFFB05AC9, sockets(new Socket("颜色", Port.COLOR, "color")), sockets(), fields("ptype")),
        /**
         * CUSTOM declares no inputs and a color output here, but inputsOf and outputsOf replace
         * both with the library definition looked up by the def data key.
         */
        CUSTOM("自定义节点", "自定义", 0xFFB05AC9, sockets(), sockets(new Socket("颜色", Port.COLOR, null)), fields("def")),
        /**
         * generateCode compiles from the first OUTPUT node it finds in the node list; a graph
         * without one yields only a GLSL comment.
         */
        OUTPUT("输出颜色", "输出", 0xFFE05B6A, sockets(new Socket("颜色", Port.COLOR, "color")), sockets(), fields());

        public final String title, category;
        public final int color;
        public final List<Socket> inputs, outputs;

        /** 本类型节点会读的 data 字段。 */
        public final List<String> dataFields;

        NodeType(String title, String category, int color, List<Socket> inputs, List<Socket> outputs, List<String> dataFields) {
            this.title = title;
            this.category = category;
            this.color = color;
            this.inputs = inputs;
            this.outputs = outputs;
            this.dataFields = dataFields;
        }

        /**
         * List.of gives immutable lists, so the socket tables shared by every node of a type
         * cannot be altered through one node.
         */
        private static List<Socket> sockets(Socket... s) {
            return List.of(s);
        }

        private static List<String> fields(String... f) {
            return List.of(f);
        }
    }

    /**
     * Operation names stored in a MATH node's op data. mathExpr matches them by string, and any
     * other string falls through to addition.
     */
    public static final String[] MATH_OPS = {"加", "减", "乘", "除", "幂", "正弦", "余弦", "绝对值", "最小", "最大", "取余", "平方根", "取整", "钳制"};
    /**
     * Operation names for COLOR_MATH. colorMathExpr treats an unrecognised op, and the multiply
     * name itself, as multiplication.
     */
    public static final String[] COLOR_OPS = {"加", "减", "乘", "除", "滤色", "叠加"};

    // ===== 节点实例 =====

    public static final class GNode {
        /**
         * addNode draws this from nextId, and links, uniform names and sampler names all refer to
         * nodes by it rather than by list position.
         */
        public int id;
        public NodeType type;
        public float x, y;
        /** 可变数据：常量值、颜色、参数标签等，全部以字符串存储。 */
        public final Map<String, String> data = new LinkedHashMap<>();

        GNode(int id, NodeType type, float x, float y) {
            this.id = id;
            this.type = type;
            this.x = x;
            this.y = y;
        }

        public String data(String key, String def) {
            // A blank string stored under the key also returns def; for example, a value of " " on
            // CONST_FLOAT compiles as 0.5.
            String v = data.get(key);
            return v == null || v.isBlank() ? def : v;
        }
    }

    /**
     * A directed edge from output slot fromSlot of node from to input slot toSlot of node to, with
     * both ends given as node ids.
     */
    public record Link(int from, int fromSlot, int to, int toSlot) {}

    public final List<GNode> nodes = new ArrayList<>();
    public final List<Link> links = new ArrayList<>();
    /**
     * serialize stores this counter and parse restores it, so ids created after a reload continue
     * past the saved ones.
     */
    private int nextId = 1;

    public static EffectGraph createDefault() {
        EffectGraph g = new EffectGraph();
        GNode src = g.addNode(NodeType.SRC_COLOR, 40, 120);
        GNode out = g.addNode(NodeType.OUTPUT, 360, 120);
        // Wiring the source color straight into the output gives the identity effect, which
        // generateCode compiles to color = color;.
        g.links.add(new Link(src.id, 0, out.id, 0));
        return g;
    }

    // ===== 图编辑 =====

    public GNode addNode(NodeType type, float x, float y) {
        // Post-increment means the first node of a fresh graph gets id 1 and the next gets id 2.
        // Ids of removed nodes are not handed out again.
        GNode n = new GNode(nextId++, type, x, y);
        nodes.add(n);
        return n;
    }

    public GNode node(int id) {
        // Linear scan by id that returns null when the id is absent; connect, removeNode and expr
        // each check for that null.
        for (GNode n : nodes) {
            if (n.id == id) return n;
        }
        return null;
    }

    public void removeNode(int id) {
        GNode n = node(id);
        // Output and macro-output nodes are kept, because compilation of the graph, or of a macro
        // built from it, looks them up. An unknown id does nothing.
        if (n == null || n.type == NodeType.OUTPUT || n.type == NodeType.MACRO_OUT) return;
        nodes.remove(n);
        // Dropping every link that touches the node keeps links from naming a missing id. Inputs
        // the node fed fall back to their socket defaults.
        links.removeIf(l -> l.from == id || l.to == id);
    }

    /** 节点的有效输入槽：自定义节点走库定义，宏输出按其 ptype 决定输入槽类型。 */
    public List<Socket> inputsOf(GNode n) {
        // Custom nodes take their inputs from the library definition named by the def key. An
        // unknown name gives no inputs, so connect rejects every target slot on the node.
        if (n.type == NodeType.CUSTOM) {
            CustomNodeDef def = CustomNodeManager.find(n.data("def", ""));
            return def != null ? def.inputs : List.of();
        }
        if (n.type == NodeType.MACRO_OUT) {
            Port p = portOf(n.data("ptype", "颜色"));
            // The ptype label decides both the socket type and its default text: COLOR defaults to
            // color, VEC2 to uv and anything else to 0.0. For example, ptype uv gives a VEC2
            // socket defaulting to uv.
            return List.of(new Socket("输出", p, p == Port.COLOR ? "color" : p == Port.VEC2 ? "uv" : "0.0"));
        }
        return n.type.inputs;
    }

    /** 节点的有效输出槽，规则同 inputsOf。 */
    public List<Socket> outputsOf(GNode n) {
        if (n.type == NodeType.CUSTOM) {
            CustomNodeDef def = CustomNodeManager.find(n.data("def", ""));
            // A found definition gives exactly one output, typed by its outputType; an unknown one
            // gives none.
            return def != null ? List.of(new Socket("输出", def.outputType, null)) : List.of();
        }
        if (n.type == NodeType.MACRO_IN) {
            // The default label 值 matches no case in portOf, so an untyped macro input outputs
            // FLOAT.
            return List.of(new Socket("输入", portOf(n.data("ptype", "值")), null));
        }
        return n.type.outputs;
    }

    private static Port portOf(String label) {
        // Accepts the Chinese labels and their English spellings. Every unmatched string becomes
        // FLOAT.
        return switch (label) {
            case "颜色", "Color", "color" -> Port.COLOR;
            case "坐标", "UV", "uv" -> Port.VEC2;
            default -> Port.FLOAT;
        };
    }

    public Link linkInto(int nodeId, int slot) {
        // Returns the first matching link. connect keeps at most one link per slot, so for graphs
        // edited through connect this is the only one.
        for (Link l : links) {
            if (l.to == nodeId && l.toSlot == slot) return l;
        }
        return null;
    }

    /** 连 from→to 是否会形成环（to 能经由其他链路走到 from）。 */
    public boolean wouldCreateCycle(int from, int to) {
        // Adding from→to closes a loop exactly when to can already reach from. reaches also
        // returns true for from == to, though connect rejects that case earlier.
        return reaches(to, from);
    }

    private boolean reaches(int start, int target) {
        // Depth-first search along outgoing links with no visited set, so a node reachable by
        // several paths is searched once per path.
        if (start == target) return true;
        for (Link l : links) {
            if (l.from == start && reaches(l.to, target)) return true;
        }
        return false;
    }

    /** 连线并覆盖目标输入槽。端口类型不匹配时拒绝。 */
    public boolean connect(int from, int fromSlot, int to, int toSlot) {
        GNode a = node(from), b = node(to);
        // Self-links and missing nodes are refused here, before any socket lookup.
        if (a == null || b == null || from == to) return false;
        List<Socket> outs = outputsOf(a), ins = inputsOf(b);
        // Slots past the end are refused. For a custom node with an unknown definition both lists
        // are empty, so nothing connects to or from it.
        if (fromSlot >= outs.size() || toSlot >= ins.size()) return false;
        // Types must match exactly; for example, a FLOAT output cannot feed a COLOR input.
        if (outs.get(fromSlot).type() != ins.get(toSlot).type()) return false;
        // The cycle test runs before the old link is removed, so a rejected connection leaves the
        // existing link in place.
        if (wouldCreateCycle(from, to)) return false;
        // Replacing any existing link into the target slot keeps one source per input.
        links.removeIf(l -> l.to == to && l.toSlot == toSlot);
        links.add(new Link(from, fromSlot, to, toSlot));
        return true;
    }

    // ===== 编译 =====

    public String generateCode() {
        GNode out = null;
        // Only the first OUTPUT node in list order is compiled; any others are ignored.
        for (GNode n : nodes) {
            if (n.type == NodeType.OUTPUT) {
                out = n;
                break;
            }
        }
        if (out == null) return "// 缺少输出节点";
        // For example, the default graph compiles to color = color;. Inserting an INVERT node
        // between source and output gives color = (1.0 - color);.
        return "color = " + expr(out.id, 0, new ArrayList<>()) + ";";
    }

    /** 宏展开时的宏输入覆盖：宏内 IN 节点 id → 传入的外部表达式（栈式，防递归）。 */
    private static final List<Map<Integer, String>> MACRO_OVERRIDES = new ArrayList<>();

    private String inputExpr(GNode node, int slot, List<Integer> visiting) {
        Link l = linkInto(node.id, slot);
        // A linked slot compiles the chosen output slot of the upstream node. It passes the same
        // visiting list on, so cycles are caught along the whole path.
        if (l != null) return expr(l.from, l.fromSlot, visiting);
        List<Socket> ins = inputsOf(node);
        // Unlinked slots use the socket default. A slot with no default, or beyond the node's
        // sockets, falls back to color; for example, an unlinked MIX ratio gives 0.5.
        return (slot < ins.size() && ins.get(slot).def() != null) ? ins.get(slot).def() : "color";
    }

    /** 节点 nodeId 的第 slot 输出 → GLSL 表达式。visiting 防环。 */
    private String expr(int nodeId, int slot, List<Integer> visiting) {
        GNode n = node(nodeId);
        // A node already on the current evaluation path compiles as color, which stops recursion
        // around a cycle. A link to a missing id also yields color.
        if (n == null || visiting.contains(nodeId)) return "color";
        // visiting holds only the current path. The id is pushed here and removed after the
        // switch, so a node feeding two inputs is expanded twice rather than treated as a cycle.
        visiting.add(nodeId);
        String result = switch (n.type) {
            case SRC_COLOR -> "color";
            case SRC_UV -> "uv";
            case SRC_TIME -> "uTime";
            // Unparsable text becomes 0.0 through floatLiteral, and a missing value becomes 0.5.
            case CONST_FLOAT -> floatLiteral(n.data("value", "0.5"));
            case CONST_COLOR -> colorLiteral(n.data("color", "#FFFFFF"));
            // Parameters compile to a uniform named from the node id, so node 7 becomes uP7;
            // toDefinition declares the matching uniform.
            case PARAM_FLOAT, PARAM_COLOR -> uniformId(n);
            // Each texture node gets its own sampler, uTex plus its id, which toDefinition lists
            // together with the node's file.
            case TEX_SAMPLE -> "texture(" + samplerId(n) + ", " + inputExpr(n, 0, visiting) + ").rgb";
            // UV is scaled by the density, with a floor of 1, and then floored, so every cell of
            // that grid yields one value. fract keeps the result in [0,1).
            case NOISE -> "fract(sin(dot(floor(" + inputExpr(n, 0, visiting) + " * max(" + inputExpr(n, 1, visiting) + ", 1.0)), vec2(12.9898, 78.233))) * 43758.5453)";
            // The requested output slot picks the component: slots 0, 1 and 2 give .r, .g and .b.
            case SPLIT_RGB -> "(" + inputExpr(n, 0, visiting) + ")." + "rgb".charAt(slot);
            case MERGE_RGB -> "vec3(" + inputExpr(n, 0, visiting) + ", " + inputExpr(n, 1, visiting) + ", " + inputExpr(n, 2, visiting) + ")";
            // Broadcasts a float to all three channels.
            case GRAY -> "vec3(" + inputExpr(n, 0, visiting) + ")";
            case LUMA -> "dot(" + inputExpr(n, 0, visiting) + ", " + LUMA + ")";
            // Slot 0 gives .x and any other slot gives .y.
            case SPLIT_XY -> "(" + inputExpr(n, 0, visiting) + ")." + (slot == 0 ? "x" : "y");
            case MERGE_XY -> "vec2(" + inputExpr(n, 0, visiting) + ", " + inputExpr(n, 1, visiting) + ")";
            case MAP_RANGE -> {
                String v = inputExpr(n, 0, visiting), lo = inputExpr(n, 1, visiting), hi = inputExpr(n, 2, visiting);
                // In the emitted GLSL a zero input span is replaced by 0.0001, which avoids a
                // division by zero.
                String span = "(" + hi + " - " + lo + ")";
                // Normalises v into [0,1] with clamp, then interpolates between the output bounds.
                // For example, v 0.5 with input range 0..1 and output 0..10 gives 0 + (10 - 0) *
                // 0.5 = 5. The out-low expression is inlined twice.
                yield "(" + inputExpr(n, 3, visiting) + " + (" + inputExpr(n, 4, visiting) + " - " + inputExpr(n, 3, visiting)
                        + ") * clamp((" + v + " - " + lo + ") / ((" + span + ") == 0.0 ? 0.0001 : " + span + "), 0.0, 1.0))";
            }
            // Hue 0 gives abs(mod(vec3(0,4,2), 6) - 3) - 1 = (2, 0, 0), clamped to (1, 0, 0); with
            // saturation 1 and value 1 that is pure red. Saturation is clamped to [0,1], and hue
            // wraps every 1.0.
            case HSV_COLOR -> "(" + inputExpr(n, 2, visiting) + " * mix(vec3(1.0), clamp(abs(mod(" + inputExpr(n, 0, visiting)
                    + " * 6.0 + vec3(0.0, 4.0, 2.0), 6.0) - 3.0) - 1.0, 0.0, 1.0), clamp(" + inputExpr(n, 1, visiting) + ", 0.0, 1.0)))";
            // Both operands are compiled even for single-input operations, which then ignore B.
            case MATH -> mathExpr(n.data("op", "加"), inputExpr(n, 0, visiting), inputExpr(n, 1, visiting));
            // The ratio is clamped to [0,1], so 0 gives A and 1 gives B.
            case MIX -> "mix(" + inputExpr(n, 0, visiting) + ", " + inputExpr(n, 1, visiting) + ", clamp(" + inputExpr(n, 2, visiting) + ", 0.0, 1.0))";
            case COLOR_MATH -> colorMathExpr(n.data("op", "乘"), inputExpr(n, 0, visiting), inputExpr(n, 1, visiting));
            // Subtracts each channel from 1, so (0.2, 0.5, 1.0) becomes (0.8, 0.5, 0.0).
            case INVERT -> "(1.0 - " + inputExpr(n, 0, visiting) + ")";
            case HUE_ROTATE -> hueRotateExpr(inputExpr(n, 0, visiting), inputExpr(n, 1, visiting));
            // Scales each channel's distance from 0.5 by the strength, which has a floor of 0. For
            // example, a channel of 0.7 with strength 2 gives 0.2 * 2 + 0.5 = 0.9.
            case CONTRAST -> "((" + inputExpr(n, 0, visiting) + " - 0.5) * max(" + inputExpr(n, 1, visiting) + ", 0.0) + 0.5)";
            case SATURATE -> {
                String c = inputExpr(n, 0, visiting);
                // Mixes from the color's gray toward the color by strength: 0 gives gray, 1 gives
                // the original, and values above 1 extrapolate beyond it.
                yield "mix(vec3(dot(" + c + ", " + LUMA + ")), " + c + ", max(" + inputExpr(n, 1, visiting) + ", 0.0))";
            }
            // Raises each channel to 1 / gamma, clamping channels at 0 and gamma at 0.001. For
            // example, a channel of 0.25 with gamma 2 gives 0.5.
            case GAMMA -> "pow(max(" + inputExpr(n, 0, visiting) + ", vec3(0.0)), vec3(1.0 / max(" + inputExpr(n, 1, visiting) + ", 0.001)))";
            // Rounds to the nearest of N levels: a channel of 0.3 with 4 levels gives floor(1.2 +
            // 0.5) / 4 = 0.25. Level counts below 1 count as 1.
            case POSTERIZE_N -> "(floor(" + inputExpr(n, 0, visiting) + " * max(" + inputExpr(n, 1, visiting) + ", 1.0) + 0.5) / max(" + inputExpr(n, 1, visiting) + ", 1.0))";
            case GRAYSCALE -> {
                String c = inputExpr(n, 0, visiting);
                // Strength, clamped to [0,1], blends from the original color to its luminance
                // gray.
                yield "mix(" + c + ", vec3(dot(" + c + ", " + LUMA + ")), clamp(" + inputExpr(n, 1, visiting) + ", 0.0, 1.0))";
            }
            // step(edge, x) is 1 when x >= edge, so a value of 0.6 against threshold 0.5 gives
            // 1.0, and 0.4 gives 0.0.
            case THRESHOLD -> "step(" + inputExpr(n, 1, visiting) + ", " + inputExpr(n, 0, visiting) + ")";
            // Strength is clamped to [-1,1]. At 1, red is multiplied by 1.18 and blue by 0.82;
            // negative strength reverses the shift.
            case TEMPERATURE -> "(" + inputExpr(n, 0, visiting) + " * (vec3(1.0) + clamp(" + inputExpr(n, 1, visiting) + ", -1.0, 1.0) * vec3(0.18, 0.02, -0.18)))";
            case SOLARIZE -> {
                String c = inputExpr(n, 0, visiting);
                // Per channel, values at or above the threshold are inverted and the rest are
                // kept, because step is 1 only where the channel reaches the threshold.
                yield "mix(" + c + ", vec3(1.0) - " + c + ", step(vec3(" + inputExpr(n, 1, visiting) + "), " + c + "))";
            }
            case CHROMA -> {
                String u = inputExpr(n, 0, visiting), k = inputExpr(n, 1, visiting);
                // Samples DiffuseSampler three times: red is offset by +k in x, blue by -k, and
                // green is not offset.
                yield "vec3(texture(DiffuseSampler, " + u + " + vec2(" + k + ", 0.0)).r, texture(DiffuseSampler, " + u
                        + ").g, texture(DiffuseSampler, " + u + " - vec2(" + k + ", 0.0)).b)";
            }
            case KALEIDO -> {
                String u = inputExpr(n, 0, visiting);
                // The segment width is 6.28318 divided by the segment count, with counts below 1
                // treated as 1.
                String seg = "(6.28318 / max(" + inputExpr(n, 1, visiting) + ", 1.0))";
                // Takes the angle around the center (0.5, 0.5), folds it into one segment and
                // mirrors it about the segment middle. The next line rebuilds a point at the
                // original radius from that angle.
                String a = "(abs(mod(atan((" + u + ").y - 0.5, (" + u + ").x - 0.5), " + seg + ") - (" + seg + ") * 0.5))";
                yield "(vec2(cos(" + a + "), sin(" + a + ")) * length(" + u + " - 0.5) + 0.5)";
            }
            case ROTATE_UV -> {
                String u = inputExpr(n, 0, visiting);
                // Rotates the point about the center (0.5, 0.5) by the angle input, which is
                // scaled by 0.0174533 before cos and sin.
                String r = "(" + inputExpr(n, 1, visiting) + " * 0.0174533)";
                String px = "((" + u + ").x - 0.5)", py = "((" + u + ").y - 0.5)";
                yield "(vec2(" + px + " * cos(" + r + ") - " + py + " * sin(" + r + "), " + px + " * sin(" + r + ") + " + py + " * cos(" + r + ")) + 0.5)";
            }
            case WAVE_UV -> {
                String u = inputExpr(n, 0, visiting), k = inputExpr(n, 1, visiting), sp = inputExpr(n, 2, visiting);
                // Displaces x by a sine of y and y by a cosine of x. Both advance with uTime times
                // speed and are scaled by strength.
                yield "(" + u + " + vec2(sin((" + u + ").y * 12.0 + uTime * " + sp + ") * " + k
                        + ", cos((" + u + ").x * 12.0 + uTime * " + sp + ") * " + k + "))";
            }
            case MACRO_IN -> {
                // Reads the innermost binding pushed by customExpr. A macro input evaluated
                // outside any expansion, or missing from the top map, compiles as color.
                Map<Integer, String> top = MACRO_OVERRIDES.isEmpty() ? null : MACRO_OVERRIDES.get(MACRO_OVERRIDES.size() - 1);
                yield top != null && top.containsKey(n.id) ? top.get(n.id) : "color";
            }
            // The macro output and the final output pass their input expression through unchanged.
            case MACRO_OUT -> inputExpr(n, 0, visiting);
            case CUSTOM -> customExpr(n, visiting);
            case OUTPUT -> inputExpr(n, 0, visiting);
        };
        visiting.remove(Integer.valueOf(nodeId));
        return result;
    }

    private String customExpr(GNode n, List<Integer> visiting) {
        // Expansion depth is capped by the size of the shared override stack. Once more than 16
        // macro levels are active, a nested custom node compiles as color, which also ends a macro
        // that contains itself.
        if (MACRO_OVERRIDES.size() > 16) return "color";
        CustomNodeDef def = CustomNodeManager.find(n.data("def", ""));
        // An unknown definition name compiles as color.
        if (def == null) return "color";
        if (def.expression != null && !def.expression.isBlank()) {
            // 简洁模式：内联表达式，$i 替换为对应输入，$UV/$COLOR/$TIME 替换为内置量
            String out = def.expression;
            for (int i = 0; i < def.inputs.size(); i++) {
                // Placeholders are replaced as plain text. For example, the expression $0 * 2.0
                // with input 0 linked to a constant 0.5 becomes ((0.5) * 2.0).
                out = out.replace("$" + i, "(" + inputExpr(n, i, visiting) + ")");
            }
            // The built-in placeholders map to the shader names uv, color and uTime.
            out = out.replace("$UV", "uv").replace("$COLOR", "color").replace("$TIME", "uTime");
            return "(" + out + ")";
        }
        EffectGraph macro = def.parsedGraph();
        // Without an inline expression the definition must supply a macro graph; a null one
        // compiles as color.
        if (macro == null) return "color";
        GNode mout = null;
        for (GNode m : macro.nodes) {
            if (m.type == NodeType.MACRO_OUT) {
                mout = m;
                break;
            }
        }
        // The macro's result is whatever feeds its first MACRO_OUT node; without one the node
        // compiles as color.
        if (mout == null) return "color";
        // 宏输入绑定到外部节点的对应输入表达式（按 slot 号）
        Map<Integer, String> ov = new LinkedHashMap<>();
        for (GNode m : macro.nodes) {
            if (m.type == NodeType.MACRO_IN) {
                int s;
                try {
                    // A non-numeric slot is read as 0.
                    s = Integer.parseInt(m.data("slot", "0").trim());
                } catch (NumberFormatException e) {
                    s = 0;
                }
                // Each macro input is bound to the outer node's input expression at its slot
                // number. That expression is compiled now, in the caller's graph and with its
                // visiting path, and the binding is keyed by the macro's own node id.
                ov.put(m.id, inputExpr(n, s, visiting));
            }
        }
        // The bindings are pushed onto MACRO_OVERRIDES, a static stack shared by every graph, and
        // popped in finally. Nested expansions therefore see their own map on top, and an
        // exception cannot leave a stale entry.
        MACRO_OVERRIDES.add(ov);
        try {
            // Runs on the macro graph, so links are looked up there, with a visiting list of its
            // own, because the macro's node ids are numbered apart from the caller's.
            return macro.inputExpr(mout, 0, new ArrayList<>());
        } finally {
            MACRO_OVERRIDES.remove(MACRO_OVERRIDES.size() - 1);
        }
    }

    private static String mathExpr(String op, String a, String b) {
        return switch (op) {
            case "减" -> "(" + a + " - " + b + ")";
            case "乘" -> "(" + a + " * " + b + ")";
            // Divisors with magnitude at most 0.0001 are replaced by 0.0001, so A 1 divided by B 0
            // evaluates to 10000.
            case "除" -> "(" + a + " / (abs(" + b + ") > 0.0001 ? " + b + " : 0.0001))";
            // Negative bases are clamped to 0 before pow.
            case "幂" -> "pow(max(" + a + ", 0.0), " + b + ")";
            case "正弦" -> "(sin(" + a + "))";
            case "余弦" -> "(cos(" + a + "))";
            case "绝对值" -> "(abs(" + a + "))";
            case "最小" -> "min(" + a + ", " + b + ")";
            case "最大" -> "max(" + a + ", " + b + ")";
            // A near-zero divisor is replaced by 1.0, so for example mod(2.5, 1.0) = 0.5.
            case "取余" -> "mod(" + a + ", (abs(" + b + ") > 0.0001 ? " + b + " : 1.0))";
            // Negative inputs give sqrt(0) = 0.
            case "平方根" -> "sqrt(max(" + a + ", 0.0))";
            case "取整" -> "floor(" + a + ")";
            case "钳制" -> "clamp(" + a + ", 0.0, 1.0)";
            // Any unrecognised op, and the add name itself, lands here as addition.
            default -> "(" + a + " + " + b + ")"; // 加
        };
    }

    private static String colorMathExpr(String op, String a, String b) {
        return switch (op) {
            case "加" -> "(" + a + " + " + b + ")";
            case "减" -> "(" + a + " - " + b + ")";
            // Divides per channel, with each divisor channel floored at 0.0001.
            case "除" -> "(" + a + " / max(" + b + ", vec3(0.0001)))";
            // Computes 1 - (1 - A)(1 - B); channels of 0.5 and 0.5 give 1 - 0.25 = 0.75.
            case "滤色" -> "(1.0 - (1.0 - " + a + ") * (1.0 - " + b + "))";
            // Per channel, A below 0.5 uses 2AB and A at or above 0.5 uses 1 - 2(1 - A)(1 - B);
            // for example, A 0.25 and B 0.5 give 0.25.
            case "叠加" -> "mix(2.0 * " + a + " * " + b + ", 1.0 - 2.0 * (1.0 - " + a + ") * (1.0 - " + b + "), step(0.5, " + a + "))";
            default -> "(" + a + " * " + b + ")"; // 乘
        };
    }

    /** 绕灰度轴旋转相应角度（罗德里格斯公式，RGB 通道等量旋转）。 */
    private static String hueRotateExpr(String c, String deg) {
        // The angle input is scaled by 0.0174533 before cos and sin.
        String a = "(" + deg + " * 0.0174533)";
        String k = "vec3(0.57735)";
        // k is the rotation axis with equal RGB components, so grays are unchanged. An angle of 0
        // reduces to c * 1 + 0 + k * dot(k, c) * 0 = c.
        return "(" + c + " * cos(" + a + ") + cross(" + k + ", " + c + ") * sin(" + a + ") + " + k + " * dot(" + k + ", " + c
                + ") * (1.0 - cos(" + a + ")))";
    }

    public static String uniformId(GNode n) {
        // Names depend only on the node id. generateCode and toDefinition both call these methods,
        // so the code and the declarations use the same names.
        return "uP" + n.id;
    }

    public static String samplerId(GNode n) {
        return "uTex" + n.id;
    }

    static String floatLiteral(String raw) {
        try {
            // Commas are accepted as decimal separators, and Float.toString prints a decimal point
            // for finite values. So "2" becomes 2.0 and "1,5" becomes 1.5, both valid GLSL float
            // literals, while unparsable text gives 0.0.
            float v = Float.parseFloat(raw.trim().replace(',', '.'));
            return Float.toString(v);
        } catch (NumberFormatException e) {
            return "0.0";
        }
    }

    static String colorLiteral(String hex) {
        float[] rgb = parseHex(hex);
        // Each channel is printed with Float.toString, so #FF8000 gives vec3(1.0, 0.5019608, 0.0).
        return "vec3(" + f(rgb[0]) + ", " + f(rgb[1]) + ", " + f(rgb[2]) + ")";
    }

    private static String f(float v) {
        return Float.toString(v);
    }

    public static float[] parseHex(String hex) {
        try {
            String s = hex.startsWith("#") ? hex.substring(1) : hex;
            int rgb = Integer.parseInt(s.trim(), 16);
            // The hex number is split into 8-bit red, green and blue channels, each divided by
            // 255.
            return new float[]{((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f};
        } catch (Exception e) {
            // Any parse failure, including null or non-hex text, returns white.
            return new float[]{1f, 1f, 1f};
        }
    }

    // ===== 生成效果定义 =====

    public EffectDefinition toDefinition(String id, String name, boolean enabled) {
        EffectDefinition def = new EffectDefinition();
        def.id = id;
        def.name = name;
        def.enabled = enabled;
        // The code is generated first. The loop below then declares a uniform or sampler for each
        // parameter and texture node, using the same id-derived names the code refers to.
        def.code = generateCode();
        for (GNode n : nodes) {
            if (n.type == NodeType.PARAM_FLOAT) {
                EffectDefinition.UniformDef u = new EffectDefinition.UniformDef();
                u.id = uniformId(n);
                // A missing label falls back to a name built from the node id.
                u.label = n.data("label", "参数 " + n.id);
                u.type = "float";
                // Float parameters always get the range 0 to 1 with default 0.5, since the node
                // stores no range of its own.
                u.min = 0f;
                u.max = 1f;
                u.def = 0.5f;
                def.uniforms.add(u);
            } else if (n.type == NodeType.PARAM_COLOR) {
                EffectDefinition.UniformDef u = new EffectDefinition.UniformDef();
                u.id = uniformId(n);
                u.label = n.data("label", "颜色 " + n.id);
                u.type = "color";
                // The stored color is normalised to #RRGGBB, and anything malformed becomes
                // #FFFFFF.
                u.color = normalizeHex(n.data("color", "#FFFFFF"));
                def.uniforms.add(u);
            } else if (n.type == NodeType.TEX_SAMPLE) {
                EffectDefinition.TextureDef t = new EffectDefinition.TextureDef();
                t.sampler = samplerId(n);
                t.file = n.data("file", "");
                def.textures.add(t);
            }
        }
        // 图数据一并写入
        def.editor = serialize();
        return def;
    }

    private static String normalizeHex(String hex) {
        String s = hex.startsWith("#") ? hex.substring(1) : hex;
        s = s.trim().toUpperCase();
        // Accepts six hex digits, with or without #, in either case. For example, ff8000 becomes
        // #FF8000, while #abc falls back to #FFFFFF.
        return s.matches("[0-9A-F]{6}") ? "#" + s : "#FFFFFF";
    }

    // ===== 序列化 =====

    public JsonObject serialize() {
        JsonObject root = new JsonObject();
        // Saving next keeps id allocation continuing past deleted nodes after a reload.
        root.addProperty("next", nextId);
        JsonArray ns = new JsonArray();
        for (GNode n : nodes) {
            JsonObject o = new JsonObject();
            o.addProperty("id", n.id);
            o.addProperty("type", n.type.name());
            o.addProperty("x", n.x);
            o.addProperty("y", n.y);
            // The data object is omitted for nodes with no data, and parse then leaves the map
            // empty.
            if (!n.data.isEmpty()) {
                JsonObject d = new JsonObject();
                for (Map.Entry<String, String> e : n.data.entrySet()) d.addProperty(e.getKey(), e.getValue());
                o.add("data", d);
            }
            ns.add(o);
        }
        root.add("nodes", ns);
        JsonArray ls = new JsonArray();
        for (Link l : links) {
            JsonObject o = new JsonObject();
            // Links use the short keys f, fs, t and ts, which parse reads back.
            o.addProperty("f", l.from);
            o.addProperty("fs", l.fromSlot);
            o.addProperty("t", l.to);
            o.addProperty("ts", l.toSlot);
            ls.add(o);
        }
        root.add("links", ls);
        return root;
    }

    public static EffectGraph parse(JsonObject root) {
        EffectGraph g = new EffectGraph();
        // Without a next field, id allocation restarts at 1.
        g.nextId = root.has("next") ? root.get("next").getAsInt() : 1;
        for (JsonElement el : root.getAsJsonArray("nodes")) {
            JsonObject o = el.getAsJsonObject();
            NodeType type;
            try {
                type = NodeType.valueOf(o.get("type").getAsString());
            } catch (Exception e) {
                // A node whose type name matches no NodeType constant is skipped, but links to it
                // are still loaded; such links compile as color through expr's missing-node check.
                continue;
            }
            // Saved ids are kept unchanged, so links and id-derived uniform and sampler names stay
            // consistent.
            GNode n = new GNode(o.get("id").getAsInt(), type, o.get("x").getAsFloat(), o.get("y").getAsFloat());
            if (o.has("data")) {
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("data").entrySet())
                    n.data.put(e.getKey(), e.getValue().getAsString());
            }
            g.nodes.add(n);
        }
        for (JsonElement el : root.getAsJsonArray("links")) {
            JsonObject o = el.getAsJsonObject();
            // Links are added without connect's type and cycle checks.
            g.links.add(new Link(o.get("f").getAsInt(), o.get("fs").getAsInt(),
                    o.get("t").getAsInt(), o.get("ts").getAsInt()));
        }
        return g;
    }
}
