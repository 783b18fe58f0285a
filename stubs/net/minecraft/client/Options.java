// Stand-in for Minecraft 1.20.1's Options (not the game): the settings the mod reads, in public fields.
package net.minecraft.client;

public class Options {
    public CameraType cameraType = CameraType.FIRST_PERSON;

    /** getCameraType */
    public CameraType m_92176_() { return cameraType; }
}
