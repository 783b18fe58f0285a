// Stand-in for Minecraft 1.20.1's Util (not the game): the millisecond clock and the OS opener.
package net.minecraft;

import java.io.File;

public class Util {
    /** Added to the clock, so a host or a test can move time on. */
    public static long clockOffsetMs;

    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L + clockOffsetMs;
    }

    public static OS m_137581_() {
        return OS.INSTANCE;
    }

    public enum OS {
        INSTANCE;

        /** Opens a file or folder with the system: here it prints the path it would open. */
        public void m_137644_(File file) {
            System.out.println("[open] " + file.getAbsolutePath());
        }
    }
}
