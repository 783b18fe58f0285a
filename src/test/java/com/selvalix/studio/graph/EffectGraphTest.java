/*
 * Builds shader graphs in code and checks the GLSL line that generateCode emits, the rules connect
 * enforces, serialize/parse round trips, custom expression and macro nodes from CustomNodeManager,
 * and a saved graph running as a studio post pass. Nodes are added with addNode and wired with
 * connect by node id and slot. Whatever feeds the OUTPUT node becomes the assignment to color.
 * createDefault supplies the SRC_COLOR and OUTPUT nodes that first looks up. One test also needs
 * the glslangValidator program on the path to compile the full fragment shader.
 */
package com.selvalix.studio.graph;

import static com.selvalix.TestGame.effect;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.selvalix.TestGame;
import com.selvalix.api.CustomEffect;
import com.selvalix.api.SelvaLixAPI;
import com.selvalix.studio.EffectDefinition;
import com.selvalix.studio.StudioCommon;
import com.selvalix.studio.graph.EffectGraph.GNode;
import com.selvalix.studio.graph.EffectGraph.NodeType;
import com.selvalix.studio.graph.EffectGraph.Port;
import com.selvalix.studio.graph.EffectGraph.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EffectGraphTest {

    static Main game;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot();
    }

    /**
     * Returns the earliest node of that type in list order, and throws if there is none.
     */
    private static GNode first(EffectGraph g, NodeType type) {
        return g.nodes.stream().filter(n -> n.type == type).findFirst().orElseThrow();
    }

    @Test
    void grayscaleBetweenScreenAndOutputCompiles() {
        EffectGraph g = EffectGraph.createDefault();
        // An unwired default graph passes the screen color straight through.
        assertEquals("color = color;", g.generateCode());
        GNode src = first(g, NodeType.SRC_COLOR), out = first(g, NodeType.OUTPUT);
        GNode gray = g.addNode(NodeType.GRAYSCALE, 200, 120);
        assertTrue(g.connect(src.id, 0, gray.id, 0));
        assertTrue(g.connect(gray.id, 0, out.id, 0));
        // The GRAYSCALE amount input is unwired, so its default 1.0 is clamped to the 0..1 range
        // and the mix yields full luminance with the weights shown.
        assertEquals("color = mix(color, vec3(dot(color, vec3(0.2126, 0.7152, 0.0722))), clamp(1.0, 0.0, 1.0));",
                g.generateCode());
    }

    @Test
    void divideKeepsTheSignOfANegativeDivisor() {
        EffectGraph g = EffectGraph.createDefault();
        GNode div = g.addNode(NodeType.MATH, 0, 0), k = g.addNode(NodeType.CONST_FLOAT, 0, 0), gray = g.addNode(NodeType.GRAY, 0, 0);
        // The 除 op is expected to emit a division. Input 0 is left unwired, so it becomes 0.0, and
        // the constant -2 is written as -2.0.
        div.data.put("op", "除");
        k.data.put("value", "-2");
        assertTrue(g.connect(k.id, 0, div.id, 1));
        assertTrue(g.connect(div.id, 0, gray.id, 0));
        assertTrue(g.connect(gray.id, 0, first(g, NodeType.OUTPUT).id, 0));
        // The divisor guard keeps -2.0 because abs(-2.0) > 0.0001, so the sign survives; a divisor
        // with magnitude up to 0.0001 would be replaced by positive 0.0001. GRAY wraps the float
        // result into a vec3.
        assertEquals("color = vec3((0.0 / (abs(-2.0) > 0.0001 ? -2.0 : 0.0001)));", g.generateCode());
    }

    @Test
    void connectRefusesMismatchedPortsAndCycles() {
        EffectGraph g = EffectGraph.createDefault();
        GNode uv = g.addNode(NodeType.SRC_UV, 0, 0);
        GNode gray = g.addNode(NodeType.GRAYSCALE, 0, 0);
        GNode invert = g.addNode(NodeType.INVERT, 0, 0);
        // SRC_UV outputs a VEC2 and GRAYSCALE takes COLOR, so the port types clash and connect
        // returns false.
        assertFalse(g.connect(uv.id, 0, gray.id, 0), "VEC2 into COLOR");
        assertTrue(g.connect(gray.id, 0, invert.id, 0));
        int before = g.links.size();
        // Linking invert back into gray would close the loop gray→invert→gray. connect refuses it
        // and adds no link, which the unchanged size confirms.
        assertFalse(g.connect(invert.id, 0, gray.id, 0), "cycle");
        assertEquals(before, g.links.size());
    }

    @Test
    void savedDefinitionRunsAsStudioEffect() throws Exception {
        EffectGraph g = EffectGraph.createDefault();
        GNode out = first(g, NodeType.OUTPUT);
        GNode mix = g.addNode(NodeType.MIX, 0, 0), tex = g.addNode(NodeType.TEX_SAMPLE, 0, 0);
        GNode amount = g.addNode(NodeType.PARAM_FLOAT, 0, 0), tint = g.addNode(NodeType.PARAM_COLOR, 0, 0);
        amount.data.put("label", "Amount");
        tint.data.put("color", "ff8000");
        tex.data.put("file", "paper.png");
        // BufferedImage type 2 is TYPE_INT_ARGB. The 6-pixel width is what the pass assertion
        // checks later.
        ImageIO.write(new java.awt.image.BufferedImage(6, 2, 2), "png",
                TestGame.config("selvalix/textures/paper.png").toFile());
        // MIX input 0 stays unwired, the texture goes to input 1, and the float parameter goes to
        // input 2.
        assertTrue(g.connect(tex.id, 0, mix.id, 1));
        assertTrue(g.connect(amount.id, 0, mix.id, 2));
        assertTrue(g.connect(mix.id, 0, out.id, 0));
        // toDefinition turns parameter nodes into uniforms. The tint node is unwired yet still
        // appears as the second uniform, with its color ff8000 written as #FF8000.
        EffectDefinition def = g.toDefinition("graphfx", "Graph", true);
        assertEquals("#FF8000", def.uniforms.get(1).color);
        // Saving alone is enough for effect to find graphfx; no reload runs before the lookup.
        StudioCommon.saveDefinition(def);

        CustomEffect fx = effect("graphfx");
        assertEquals("Amount", fx.params().get(0).label());
        game.run("join");
        game.run("tick");
        // Reads PostProcessor's private static chain through reflection to reach the built passes.
        var f = com.selvalix.render.PostProcessor.class.getDeclaredField("chain");
        f.setAccessible(true);
        String name = "flstudio_" + fx.programId().m_135815_();
        PostPass pass = ((PostChain) f.get(null)).getPasses().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
        // The pass is named flstudio_ plus the program path, and its fragment source must embed
        // the graph's generated line.
        assertTrue(pass.m_110074_().getFragmentSource().contains(g.generateCode()));
        assertEquals(6, pass.getAuxAssets().get(0).width(), "uTex" + tex.id + " bound from textures/");
        // The stored editor JSON must parse back into a graph that generates the same code.
        JsonObject editor = StudioCommon.loadDefinitionForEdit("graphfx").editor;
        assertEquals(g.generateCode(), EffectGraph.parse(editor).generateCode());
    }

    @Test
    void customExpressionAndMacroNodesExpand() throws Exception {
        CustomNodeDef expr = new CustomNodeDef();
        expr.id = "g_expr";
        // $0 and $1 stand for inputs 0 and 1, and $COLOR stands for the screen color. The expected
        // line shows each substitution wrapped in parentheses.
        expr.expression = "mix($0, $COLOR, $1)";
        expr.inputs.add(new Socket("A", Port.COLOR, "vec3(0.0)"));
        expr.inputs.add(new Socket("K", Port.FLOAT, "0.5"));
        CustomNodeManager.save(expr);

        // The macro body is the graph MACRO_IN → INVERT → MACRO_OUT, stored on the definition
        // through serialize. The link from the input into INVERT is asserted to succeed once ptype
        // is 颜色.
        EffectGraph inner = new EffectGraph();
        GNode in = inner.addNode(NodeType.MACRO_IN, 0, 0), inv = inner.addNode(NodeType.INVERT, 0, 0);
        GNode mout = inner.addNode(NodeType.MACRO_OUT, 0, 0);
        in.data.put("ptype", "颜色");
        assertTrue(inner.connect(in.id, 0, inv.id, 0));
        assertTrue(inner.connect(inv.id, 0, mout.id, 0));
        CustomNodeDef macro = new CustomNodeDef();
        macro.id = "g_macro";
        macro.inputs.add(new Socket("C", Port.COLOR, "color"));
        macro.graph = inner.serialize();
        CustomNodeManager.save(macro);

        EffectGraph g = EffectGraph.createDefault();
        GNode out = first(g, NodeType.OUTPUT);
        GNode c = g.addNode(NodeType.CUSTOM, 0, 0), m = g.addNode(NodeType.CUSTOM, 0, 0);
        c.data.put("def", "g_expr");
        m.data.put("def", "g_macro");
        GNode k = g.addNode(NodeType.CONST_FLOAT, 0, 0);
        // A comma decimal is accepted: 0,25 appears as 0.25 in the generated code.
        k.data.put("value", "0,25");
        assertTrue(g.connect(k.id, 0, c.id, 1));
        assertTrue(g.connect(c.id, 0, m.id, 0));
        assertTrue(g.connect(m.id, 0, out.id, 0));
        // The expression node's input 0 is unwired, so its socket default vec3(0.0) is used. The
        // macro then inlines as 1.0 minus its input.
        assertEquals("color = (1.0 - (mix((vec3(0.0)), color, (0.25))));", g.generateCode());

        // For a CUSTOM node whose def names no saved definition, connections both into it and out
        // of it fail.
        GNode unknown = g.addNode(NodeType.CUSTOM, 0, 0);
        unknown.data.put("def", "nope");
        assertFalse(g.connect(k.id, 0, unknown.id, 0));
        assertFalse(g.connect(unknown.id, 0, out.id, 0));
    }

    @Test
    void serializeParseKeepsGraphAndRemoveDropsLinks() {
        EffectGraph g = EffectGraph.createDefault();
        GNode src = first(g, NodeType.SRC_COLOR), out = first(g, NodeType.OUTPUT);
        GNode math = g.addNode(NodeType.COLOR_MATH, 10, 20);
        math.data.put("op", "滤色");
        assertTrue(g.connect(src.id, 0, math.id, 0));
        assertTrue(g.connect(math.id, 0, out.id, 0));
        // The copy must generate the same code and keep each node's position.
        EffectGraph copy = EffectGraph.parse(g.serialize());
        assertEquals(g.generateCode(), copy.generateCode());
        assertEquals(20f, copy.node(math.id).y);
        // Ids keep counting after a parse, so a new node gets an id above math, the highest parsed
        // id.
        assertTrue(copy.addNode(NodeType.INVERT, 0, 0).id > math.id);

        // Removing OUTPUT is ignored and the node stays. Removing math also drops both links
        // touching it, which leaves the pass-through code.
        copy.removeNode(out.id);
        assertNotNull(copy.node(out.id));
        copy.removeNode(math.id);
        assertNull(copy.node(math.id));
        assertTrue(copy.links.isEmpty());
        assertEquals("color = color;", copy.generateCode());
    }

    @Test
    void everyNodeAndOpCompilesToGlsl() throws Exception {
        // Adds one node per type, and one per op for MATH and COLOR_MATH, skipping the 宏 category,
        // CUSTOM and OUTPUT. Every output slot is then folded into a chain of MIX nodes, so all of
        // them reach OUTPUT and land in a single shader.
        EffectGraph g = EffectGraph.createDefault();
        GNode acc = first(g, NodeType.SRC_COLOR);
        List<GNode> nodes = new ArrayList<>();
        for (NodeType t : NodeType.values()) {
            if (t.category.equals("宏") || t == NodeType.CUSTOM || t == NodeType.OUTPUT) continue;
            String[] ops = t == NodeType.MATH ? EffectGraph.MATH_OPS : t == NodeType.COLOR_MATH ? EffectGraph.COLOR_OPS : new String[]{""};
            for (String op : ops) {
                GNode n = g.addNode(t, 0, 0);
                n.data.put("op", op);
                nodes.add(n);
            }
        }
        for (GNode n : nodes) {
            for (int slot = 0; slot < n.type.outputs.size(); slot++) {
                GNode c = n;
                Port port = n.type.outputs.get(slot).type();
                // Non-COLOR outputs are adapted first: FLOAT goes through GRAY and any other port
                // through TEX_SAMPLE's input 0, and each connect is asserted to pass.
                if (port != Port.COLOR) {
                    c = g.addNode(port == Port.FLOAT ? NodeType.GRAY : NodeType.TEX_SAMPLE, 0, 0);
                    assertTrue(g.connect(n.id, slot, c.id, 0));
                }
                // Each MIX takes the running accumulator in slot 0 and the new color in slot 1,
                // then becomes the accumulator.
                GNode mix = g.addNode(NodeType.MIX, 0, 0);
                assertTrue(g.connect(acc.id, 0, mix.id, 0));
                assertTrue(g.connect(c.id, 0, mix.id, 1));
                acc = mix;
            }
        }
        assertTrue(g.connect(acc.id, 0, first(g, NodeType.OUTPUT).id, 0));
        // The generated .fsh is read from the first virtual resource pack and written to disk for
        // the external validator.
        StudioCommon.saveDefinition(g.toDefinition("allnodes", "", false));
        ResourceLocation program = effect("allnodes").programId();
        var loc = new ResourceLocation(program.m_135827_(), "shaders/program/" + program.m_135815_() + ".fsh");
        Path file = TestGame.gameDir.resolve("allnodes.frag");
        try (var in = SelvaLixAPI.getVirtualResources().get(0).m_213713_(loc).orElseThrow().m_215507_()) {
            Files.write(file, in.readAllBytes());
        }
        // -S frag compiles the file as a fragment shader. A non-zero exit fails the test and
        // reports the validator's merged output.
        Process p = new ProcessBuilder("glslangValidator", "-S", "frag", file.toString()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
    }
}
