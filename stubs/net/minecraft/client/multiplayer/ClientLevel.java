// Stand-in for Minecraft 1.20.1's ClientLevel (not the game): the client's level, with Level's defaults (overworld, noon, plains).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
