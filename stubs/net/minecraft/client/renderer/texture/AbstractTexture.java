// Stand-in for Minecraft 1.20.1's AbstractTexture (not the game): a texture id and its lifetime.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractTexture implements AutoCloseable {
    private static final Map<Integer, AbstractTexture> LIVE = new ConcurrentHashMap<>();
    private int id = -1;
    private boolean closed;

    /** getId: allocated on first use from the global counter; -1 once closed. */
    public int m_117963_() {
        if (id == -1 && !closed) {
            id = RenderSystem.nextTextureId();
            LIVE.put(id, this);
        }
        return id;
    }

    /** bind */
    public void m_117966_() {
        RenderSystem.bindTexture(m_117963_());
    }

    public boolean isClosed() {
        return closed;
    }

    /** The open texture holding this id, or null, so a host or a test can read a bound sampler back. */
    public static AbstractTexture byId(int id) {
        return LIVE.get(id);
    }

    @Override
    public void close() {
        LIVE.remove(id);
        closed = true;
        id = -1;
    }
}
