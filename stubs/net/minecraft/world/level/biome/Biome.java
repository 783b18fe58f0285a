// Stand-in for Minecraft 1.20.1's Biome (not the game): named by its key.
package net.minecraft.world.level.biome;

public class Biome {
}
