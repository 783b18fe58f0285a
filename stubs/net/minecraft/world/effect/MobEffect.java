// Stand-in for Minecraft 1.20.1's MobEffect (not the game): an effect kind, named by its registry id.
package net.minecraft.world.effect;

public class MobEffect {
}
