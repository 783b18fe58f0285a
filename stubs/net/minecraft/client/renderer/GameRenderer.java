// Stand-in for Minecraft 1.20.1's GameRenderer (not the game): the core shaders the mod asks for.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");

    /** The position-tex shader. */
    public static ShaderInstance m_172817_() {
        return POSITION_TEX;
    }
}
