// Stand-in for Minecraft 1.20.1's chat Component (not the game): plain text only.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component m_237113_(String text) {
        return new Literal(text);
    }

    static Component m_237119_() {
        return new Literal("");
    }

    record Literal(String getString) implements Component {
        @Override
        public String toString() {
            return getString;
        }
    }
}
