// Stand-in for Minecraft 1.20.1's Font (not the game): a fixed 6 px cell per character, drawn with java.awt.
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    private final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);

    /** width. */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** plainSubstrByWidth: the longest start of the text that fits in maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        int n = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= n) return text;
        return text.substring(0, text.offsetByCodePoints(0, n));
    }

    /** split: word-wraps the text into lines no wider than maxWidth (long words are cut). */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String para : text.getString().split("\n", -1)) {
            int[] cps = para.codePoints().toArray();
            if (cps.length == 0) lines.add(FormattedCharSequence.of(""));
            int start = 0;
            while (start < cps.length) {
                int end = Math.min(cps.length, start + perLine);
                boolean atSpace = false;
                for (int i = end; end < cps.length && i > start; i--) {
                    if (cps[i] == ' ') { end = i; atSpace = true; break; }
                }
                lines.add(FormattedCharSequence.of(new String(cps, start, end - start)));
                start = atSpace ? end + 1 : end;
            }
        }
        return lines;
    }

    /** Paints the text with its top-left at (x, y) in g2's current transform; wide glyphs are squeezed into their cell. */
    void draw(Graphics2D g2, String text, float x, float y, int argb) {
        g2.setFont(awtFont);
        g2.setColor(new java.awt.Color(argb, true));
        java.awt.FontMetrics fm = g2.getFontMetrics();
        AffineTransform base = g2.getTransform();
        float cx = x;
        for (int cp : text.codePoints().toArray()) {
            if (!Character.isWhitespace(cp)) {
                String s = new String(Character.toChars(cp));
                int adv = fm.stringWidth(s);
                if (adv <= CHAR_WIDTH) {
                    g2.drawString(s, cx + (CHAR_WIDTH - 1 - adv) / 2f, y + 7);
                } else {
                    g2.translate(cx, y + 7);
                    g2.scale((CHAR_WIDTH - 1) / (double) adv, 1);
                    g2.drawString(s, 0, 0);
                    g2.setTransform(base);
                }
            }
            cx += CHAR_WIDTH;
        }
    }
}
