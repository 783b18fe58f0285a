// Stand-in for Minecraft 1.20.1's ShaderInstance (not the game): a named placeholder for a core shader.
package net.minecraft.client.renderer;

public class ShaderInstance {
    public ShaderInstance(String name) {
    }
}
