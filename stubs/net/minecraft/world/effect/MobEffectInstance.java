// Stand-in for Minecraft 1.20.1's MobEffectInstance (not the game): an effect with duration and amplifier.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
