// Stand-in for Minecraft 1.20.1's KeyMapping (not the game): a named key with a queue of presses.
package net.minecraft.client;

public class KeyMapping {
    private final int keyCode;
    private int clicks;

    public KeyMapping(String name, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() { return keyCode; }

    /** The host calls this on a key press. */
    public synchronized void click() {
        clicks++;
    }

    /** consumeClick: true (and one press used up) while presses remain. */
    public synchronized boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }
}
