// Stand-in for Minecraft 1.20.1's SoundInstance (not the game): a sound to be played.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();

    float getVolume();

    float getPitch();

    enum Attenuation {
        NONE
    }
}
