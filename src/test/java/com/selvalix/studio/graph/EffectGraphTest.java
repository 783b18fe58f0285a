package com.selvalix.studio.graph;

import static org.junit.jupiter.api.Assertions.*;

import com.selvalix.studio.graph.EffectGraph.GNode;
import com.selvalix.studio.graph.EffectGraph.NodeType;
import org.junit.jupiter.api.Test;

class EffectGraphTest {

    private static GNode first(EffectGraph g, NodeType type) {
        return g.nodes.stream().filter(n -> n.type == type).findFirst().orElseThrow();
    }

    @Test
    void grayscaleBetweenScreenAndOutputCompiles() {
        EffectGraph g = EffectGraph.createDefault();
        assertEquals("color = color;", g.generateCode());
        GNode src = first(g, NodeType.SRC_COLOR), out = first(g, NodeType.OUTPUT);
        GNode gray = g.addNode(NodeType.GRAYSCALE, 200, 120);
        assertTrue(g.connect(src.id, 0, gray.id, 0));
        assertTrue(g.connect(gray.id, 0, out.id, 0));
        assertEquals("color = mix(color, vec3(dot(color, vec3(0.2126, 0.7152, 0.0722))), clamp(1.0, 0.0, 1.0));",
                g.generateCode());
    }

    @Test
    void connectRefusesMismatchedPortsAndCycles() {
        EffectGraph g = EffectGraph.createDefault();
        GNode uv = g.addNode(NodeType.SRC_UV, 0, 0);
        GNode gray = g.addNode(NodeType.GRAYSCALE, 0, 0);
        GNode invert = g.addNode(NodeType.INVERT, 0, 0);
        assertFalse(g.connect(uv.id, 0, gray.id, 0), "VEC2 into COLOR");
        assertTrue(g.connect(gray.id, 0, invert.id, 0));
        int before = g.links.size();
        assertFalse(g.connect(invert.id, 0, gray.id, 0), "cycle");
        assertEquals(before, g.links.size());
    }
}
