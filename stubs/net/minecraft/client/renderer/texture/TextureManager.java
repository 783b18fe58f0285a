// Stand-in for Minecraft 1.20.1's TextureManager (not the game): textures registered by location.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new LinkedHashMap<>();

    /** register: a texture replaced by another is closed. */
    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = textures.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    /** getTexture: the registered texture, or null. */
    public AbstractTexture m_118506_(ResourceLocation location) {
        return textures.get(location);
    }
}
