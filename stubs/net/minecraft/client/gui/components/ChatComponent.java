// Stand-in for Minecraft 1.20.1's ChatComponent (not the game): records chat lines.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    public final List<String> messages = new ArrayList<>();

    /** addMessage. */
    public void m_93785_(Component message) {
        System.out.println("[chat] " + message.getString());
        messages.add(message.getString());
    }
}
