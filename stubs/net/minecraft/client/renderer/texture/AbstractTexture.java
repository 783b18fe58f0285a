// Stand-in for Minecraft 1.20.1's AbstractTexture (not the game): a texture id and its lifetime.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;

public abstract class AbstractTexture implements AutoCloseable {
    private int id = -1;
    private boolean closed;

    /** getId: allocated on first use from the global counter; -1 once closed. */
    public int m_117963_() {
        if (id == -1 && !closed) id = RenderSystem.nextTextureId();
        return id;
    }

    /** bind */
    public void m_117966_() {
        RenderSystem.bindTexture(m_117963_());
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
        id = -1;
    }
}
