// Stand-in for Minecraft 1.20.1's Structure (not the game): a structure kind, named by its registry id.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
