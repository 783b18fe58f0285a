// Stand-in for Minecraft 1.20.1's SoundManager (not the game): prints and records the sounds played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        System.out.println("[sound] " + sound.getLocation() + " " + sound.getVolume() + " " + sound.getPitch());
        played.add(sound);
    }
}
