/*
 * Checks NodePreview.render, which returns a row-major array of width times height ARGB pixels for
 * a node type at a given time. It also checks that each preview reflects its node's operation on
 * the same sample image.
 */
package com.selvalix.studio.graph;

import static org.junit.jupiter.api.Assertions.*;

import com.selvalix.studio.graph.EffectGraph.NodeType;
import org.junit.jupiter.api.Test;

class NodePreviewTest {

    /**
     * Each helper extracts one 8-bit channel from a packed ARGB int.
     */
    static int red(int argb) { return argb >> 16 & 0xff; }
    static int green(int argb) { return argb >> 8 & 0xff; }
    static int blue(int argb) { return argb & 0xff; }

    @Test
    void everyNodeTypeRendersOpaquePixels() {
        for (NodeType t : NodeType.values()) {
            int[] px = NodePreview.render(t, 5, 3, 1.25);
            assertEquals(15, px.length, t.name());
            // The unsigned shift reads the alpha byte, which must be 0xff for every pixel.
            for (int p : px) assertEquals(0xff, p >>> 24, t.name());
        }
        // A zero width gives an empty array.
        assertEquals(0, NodePreview.render(NodeType.MIX, 0, 4, 0).length);
    }

    @Test
    void previewsFollowTheNodesEffect() {
        int w = 4, h = 2;
        int[] uv = NodePreview.render(NodeType.SRC_UV, w, h, 0);
        // row-major, u grows to the right, v grows upward
        assertEquals((int) (0.125 * 255), red(uv[0]));
        assertEquals((int) (0.875 * 255), red(uv[3]));
        assertEquals((int) (0.75 * 255), green(uv[0]));
        assertEquals((int) (0.25 * 255), green(uv[w]));

        int[] src = NodePreview.render(NodeType.SRC_COLOR, w, h, 0);
        int[] inv = NodePreview.render(NodeType.INVERT, w, h, 0);
        int[] gray = NodePreview.render(NodeType.GRAYSCALE, w, h, 0);
        int[] hue = NodePreview.render(NodeType.HUE_ROTATE, w, h, 0);
        for (int i = 0; i < w * h; i++) {
            // Invert must complement src within a rounding tolerance of 1, grayscale must have
            // equal channels, and hue rotation must change every pixel.
            assertEquals(255, red(src[i]) + red(inv[i]), 1);
            assertEquals(255, blue(src[i]) + blue(inv[i]), 1);
            assertTrue(red(gray[i]) == green(gray[i]) && green(gray[i]) == blue(gray[i]));
            assertNotEquals(src[i], hue[i]);
        }
        // The time argument drives SRC_TIME, so times 0 and 1 must give different pixels.
        assertNotEquals(NodePreview.render(NodeType.SRC_TIME, 1, 1, 0)[0], NodePreview.render(NodeType.SRC_TIME, 1, 1, 1)[0]);
    }
}
