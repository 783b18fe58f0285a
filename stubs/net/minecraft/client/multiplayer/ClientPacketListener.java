// Stand-in for Minecraft 1.20.1's ClientPacketListener (not the game): commands sent to the server are printed and recorded.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

public class ClientPacketListener {
    public final List<String> commands = new ArrayList<>();

    /** sendCommand (text without the slash) */
    public void m_246979_(String command) {
        System.out.println("[command] /" + command);
        commands.add(command);
    }
}
