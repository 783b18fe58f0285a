// Stand-in for Minecraft 1.20.1's MultiPlayerGameMode (not the game): game mode and block breaking in public fields.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    public GameType gameMode = GameType.SURVIVAL;
    public boolean destroying;

    /** getPlayerMode */
    public GameType m_105295_() { return gameMode; }

    /** isDestroying */
    public boolean m_105296_() { return destroying; }
}
