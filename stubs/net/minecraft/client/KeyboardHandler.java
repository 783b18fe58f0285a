// Stand-in for Minecraft 1.20.1's KeyboardHandler (not the game): holds the clipboard text.
package net.minecraft.client;

public class KeyboardHandler {
    public String clipboard = "";

    /** getClipboard */
    public String m_90876_() {
        return clipboard;
    }
}
