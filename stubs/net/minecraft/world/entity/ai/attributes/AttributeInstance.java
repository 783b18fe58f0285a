// Stand-in for Minecraft 1.20.1's AttributeInstance (not the game): an entity's value of an attribute.
package net.minecraft.world.entity.ai.attributes;

public record AttributeInstance(Attribute attribute, double value) {
}
