// Stand-in for Minecraft 1.20.1's in-game Gui (not the game): overlay messages and the chat.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    public final List<String> overlayMessages = new ArrayList<>();
    private final ChatComponent chat = new ChatComponent();

    /** setOverlayMessage (the action-bar line). */
    public void m_93063_(Component message, boolean animateColor) {
        System.out.println("[overlay] " + message.getString());
        overlayMessages.add(message.getString());
    }

    /** getChat. */
    public ChatComponent m_93076_() {
        return chat;
    }
}
