// Stand-in for Minecraft 1.20.1's SoundEvent (not the game): a sound identified by its location.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    public SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation getLocation() { return location; }

    @Override
    public String toString() {
        return location.toString();
    }
}
