// Stand-in for Minecraft 1.20.1's Block (not the game): a block kind, named by its registry id.
package net.minecraft.world.level.block;

public class Block {
}
