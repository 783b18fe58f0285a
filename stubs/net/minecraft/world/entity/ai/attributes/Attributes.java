// Stand-in for Minecraft 1.20.1's Attributes (not the game): the attribute the mod reads.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /** armor toughness */
    public static final Attribute f_22285_ = new Attribute("generic.armor_toughness", 0.0);

    private Attributes() {}
}
