// Stand-in for Minecraft 1.20.1's Attribute (not the game): a named attribute with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    public final double defaultValue;

    public Attribute(String id, double defaultValue) {
        this.defaultValue = defaultValue;
    }
}
