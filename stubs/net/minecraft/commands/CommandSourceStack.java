// Stand-in for Minecraft 1.20.1's CommandSourceStack (not the game): who runs a command; records replies.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    public final List<String> messages = new ArrayList<>();

    public CommandSourceStack() {}

    /** sendSystemMessage */
    public void m_243053_(Component message) {
        String text = message.getString();
        System.out.println("[system] " + text);
        messages.add(text);
    }
}
