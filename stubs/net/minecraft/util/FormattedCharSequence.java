// Stand-in for Minecraft 1.20.1's FormattedCharSequence (not the game): a line of plain text.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The text this sequence holds. */
    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
