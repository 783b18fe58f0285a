// Stand-in for Minecraft 1.20.1's BufferBuilder (not the game): accepts vertices and counts them.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class BufferBuilder {
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private int vertices;

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
        this.vertices = 0;
    }

    /** vertex(matrix, x, y, z) */
    public BufferBuilder m_252986_(Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    /** uv */
    public BufferBuilder m_7421_(float u, float v) {
        return this;
    }

    /** endVertex */
    public void m_5752_() {
        vertices++;
    }

    /** end: the built buffer. */
    public RenderedBuffer m_231175_() {
        RenderedBuffer out = new RenderedBuffer(mode, format, vertices);
        vertices = 0;
        return out;
    }

    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {}
}
