// Stand-in for Minecraft 1.20.1's ServerLevel (not the game): the integrated server's level, whose chunks hold the structure starts.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
}
