// Stand-in for Minecraft 1.20.1's BufferUploader (not the game): takes built buffers, draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** How many buffers were handed over. */
    public static int draws;

    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        draws++;
    }
}
