// Stand-in for Minecraft 1.20.1's EditBox (not the game): a one-line text field with cursor and selection.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int highlight;
    private int firstShown;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private Component hint;
    /** Told the new value after every change. */
    public Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** getValue */
    public String m_94155_() { return value; }

    /** setValue: cut to the max length; cursor and selection go to the end. */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = highlight = value.length();
        changed();
    }

    /** setMaxLength */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) m_94144_(value);
    }

    /** setHint: shown while the value is empty. */
    public void m_257771_(Component hint) { this.hint = hint; }
    /** setBordered */
    public void m_94182_(boolean bordered) { this.bordered = bordered; }
    /** setCanLoseFocus: whether a click outside unfocuses the box. */
    public void m_94190_(boolean canLoseFocus) { this.canLoseFocus = canLoseFocus; }
    /** getCursorPosition */
    public int m_94207_() { return cursor; }

    /** moveCursorTo: with Shift held the selection grows, otherwise it collapses to the cursor. */
    public void m_94196_(int pos) {
        cursor = Math.max(0, Math.min(value.length(), pos));
        if (!Screen.m_96638_()) highlight = cursor;
    }

    /** setHighlightPos: the other end of the selection. */
    public void m_94208_(int pos) { highlight = Math.max(0, Math.min(value.length(), pos)); }

    /** insertText: replaces the selection; cut to what fits in the max length; control characters dropped. */
    public void m_94164_(String text) {
        int start = Math.min(cursor, highlight), end = Math.max(cursor, highlight);
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= ' ' && c != 127 && c != '§') clean.append(c);
        int room = maxLength - (value.length() - (end - start));
        String add = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        value = value.substring(0, start) + add + value.substring(end);
        cursor = highlight = start + add.length();
        changed();
    }

    /** deleteChars: the selection if any, else n characters after (n > 0) or before (n < 0) the cursor. */
    public void m_94180_(int n) {
        if (cursor != highlight) {
            m_94164_("");
            return;
        }
        int a = Math.max(0, Math.min(cursor, cursor + n)), b = Math.min(value.length(), Math.max(cursor, cursor + n));
        if (a == b) return;
        value = value.substring(0, a) + value.substring(b);
        cursor = highlight = a;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (!visible) return false;
        boolean inside = isMouseOver(mx, my);
        if (canLoseFocus && !inside) m_93692_(false);
        if (!inside || button != 0) return inside;
        m_93692_(true);
        int textX = m_252754_() + (bordered ? 4 : 0);
        m_94196_(firstShown + (int) Math.round((mx - textX) / Font.CHAR_WIDTH));
        return true;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!isFocused() || c < ' ' || c == 127 || c == '§') return false;
        m_94164_(Character.toString(c));
        return true;
    }

    /** keyPressed: Backspace, Delete, Left, Right, Home and End while focused. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!isFocused()) return false;
        switch (keyCode) {
            case 259 -> m_94180_(-1);
            case 261 -> m_94180_(1);
            case 262 -> m_94196_(cursor + 1);
            case 263 -> m_94196_(cursor - 1);
            case 268 -> m_94196_(0);
            case 269 -> m_94196_(value.length());
            default -> { return false; }
        }
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float partialTick) {
        int x = m_252754_(), y = m_252907_(), w = f_93618_, h = f_93619_;
        if (bordered) {
            g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.m_280509_(x, y, x + w, y + h, 0xFF000000);
        }
        int tx = bordered ? x + 4 : x, ty = bordered ? y + (h - 8) / 2 : y;
        int cols = Math.max(1, (bordered ? w - 8 : w) / Font.CHAR_WIDTH);
        if (cursor < firstShown) firstShown = cursor;
        if (cursor > firstShown + cols) firstShown = cursor - cols;
        firstShown = Math.max(0, Math.min(firstShown, value.length()));
        String shown = value.substring(firstShown, Math.min(value.length(), firstShown + cols));
        if (value.isEmpty() && hint != null) g.m_280056_(font, font.m_92834_(hint.getString(), cols * Font.CHAR_WIDTH), tx, ty, 0xFF707070, false);
        else g.m_280056_(font, shown, tx, ty, 0xFFE0E0E0, false);
        int s0 = Math.max(Math.min(cursor, highlight), firstShown) - firstShown;
        int s1 = Math.min(Math.max(cursor, highlight), firstShown + shown.length()) - firstShown;
        if (s0 < s1) g.m_280509_(tx + s0 * Font.CHAR_WIDTH, ty - 1, tx + s1 * Font.CHAR_WIDTH, ty + 9, 0x803060FF);
        if (isFocused()) {
            int cx = tx + (cursor - firstShown) * Font.CHAR_WIDTH;
            g.m_280509_(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}
