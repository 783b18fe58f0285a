// Stand-in for Minecraft 1.20.1's DynamicTexture (not the game): a texture over an in-memory NativeImage.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;
    /** How often the pixels were uploaded. */
    public int uploads;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /** getPixels */
    public NativeImage m_117991_() {
        return pixels;
    }

    /** upload */
    public void m_117985_() {
        if (pixels == null || pixels.isClosed()) throw new IllegalStateException("Trying to upload a closed texture");
        m_117966_();
        uploads++;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
        super.close();
    }
}
