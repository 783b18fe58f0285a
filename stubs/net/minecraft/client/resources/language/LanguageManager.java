// Stand-in for Minecraft 1.20.1's LanguageManager (not the game): holds the selected language code.
package net.minecraft.client.resources.language;

public class LanguageManager {
    /** The selected language code; a host or a test may set it. */
    public String selected = "en_us";

    /** getSelected. */
    public String m_264236_() {
        return selected;
    }
}
