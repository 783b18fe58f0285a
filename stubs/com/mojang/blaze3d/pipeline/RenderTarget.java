// Stand-in for Minecraft 1.20.1's RenderTarget (not the game): a sized picture with a colour texture id.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import java.awt.image.BufferedImage;

public class RenderTarget {
    public int f_83915_;
    public int f_83916_;
    /** The target's picture; for the main target it is the stand-in window. */
    public BufferedImage image;
    private int colorTextureId;

    public RenderTarget(boolean useDepth) {
    }

    /** resize: new size, a fresh (transparent) picture and colour texture. */
    public void m_83941_(int width, int height, boolean onOsx) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Bad target size " + width + "x" + height);
        f_83915_ = width;
        f_83916_ = height;
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        colorTextureId = RenderSystem.nextTextureId();
    }

    /** bindWrite */
    public void m_83947_(boolean setViewport) {
    }

    /** Colour texture id: distinct per target (and per resize). */
    public int m_83975_() {
        return colorTextureId;
    }

    /** Releases the picture; the target is unusable afterwards. */
    public void destroyBuffers() {
        image = null;
        colorTextureId = -1;
    }
}
